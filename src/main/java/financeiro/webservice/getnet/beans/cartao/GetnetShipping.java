/*
 * Groups the delivery recipient's name, e-mail, phone number and a nested GetnetAdress, exposed
 * only through getters and setters.
 */
package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;
import financeiro.webservice.getnet.beans.GetnetAdress;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Entrega do pedido.
 */
public class GetnetShipping {

	private String name;
	private String email;
	/**
	 * Only this field needs a key mapping; name, email and address already match their wire keys.
	 */
	@SerializedName("phone_number")
	@JsonAlias("phone_number")
	private String phoneNumber;
	/**
	 * A nested object, so it travels as a JSON object under address and stays null when the key is
	 * absent.
	 */
	private GetnetAdress address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public GetnetAdress getAddress() {
		return address;
	}

	public void setAddress(GetnetAdress address) {
		this.address = address;
	}
}
