/*
 * Buyer address for the e-commerce API: eight String fields that Gson writes and reads under the
 * capitalized names given in the SerializedName annotations. Each setter returns the same
 * instance, so calls chain while a request is built. A default Gson, such as the one in
 * CieloEcommerce, leaves null fields out of the JSON, so unset parts are simply not sent.
 */
package financeiro.webservice.cielo.ecommerce;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Endereço do comprador.
 */
public class Address implements Serializable {

	@SerializedName("Street")
	private String street;

	@SerializedName("Number")
	private String number;

	@SerializedName("Complement")
	private String complement;

	/**
	 * Held as a String, so leading zeros in the postal code survive.
	 */
	@SerializedName("ZipCode")
	private String zipCode;

	@SerializedName("City")
	private String city;

	@SerializedName("State")
	private String state;

	@SerializedName("Country")
	private String country;

	@SerializedName("District")
	private String district;

	public String getStreet() {
		return street;
	}

	/**
	 * Fluent setter that returns this so the next setter can be called on the result; every setter
	 * in this class follows the same pattern.
	 */
	public Address setStreet(String street) {
		this.street = street;
		return this;
	}

	public String getNumber() {
		return number;
	}

	public Address setNumber(String number) {
		this.number = number;
		return this;
	}

	public String getComplement() {
		return complement;
	}

	public Address setComplement(String complement) {
		this.complement = complement;
		return this;
	}

	public String getZipCode() {
		return zipCode;
	}

	public Address setZipCode(String zipCode) {
		this.zipCode = zipCode;
		return this;
	}

	public String getCity() {
		return city;
	}

	public Address setCity(String city) {
		this.city = city;
		return this;
	}

	public String getState() {
		return state;
	}

	public Address setState(String state) {
		this.state = state;
		return this;
	}

	public String getCountry() {
		return country;
	}

	public Address setCountry(String country) {
		this.country = country;
		return this;
	}

	public String getDistrict() {
		return district;
	}

	public Address setDistrict(String district) {
		this.district = district;
		return this;
	}
}
