/*
 * Holds the sub-merchant's street address, city, state and postal code as plain strings with
 * getters and setters.
 */
package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Subcredenciado do pagamento.
 */
public class GetnetSubMerchant {

	/**
	 * Unlike the shipping bean's nested address object, this is a single flat string.
	 */
	private String address;
	private String city;
	private String state;
	/**
	 * Held as text, so any leading zeros in the postal code survive a round trip instead of being
	 * dropped as they would be in a numeric field.
	 */
	@SerializedName("postal_code")
	@JsonAlias("postal_code")
	private String postalCode;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
