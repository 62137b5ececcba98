/*
 * Holds a name, postal fields, a phone and an email for one address, all as text.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

import java.io.Serializable;

/**
 * Endereço de cobrança ou de entrega (billing/shipping).
 */
public class Address implements Serializable {

	/**
	 * Every field is a String and may be null, and nothing here checks formats such as the postal
	 * code or the email.
	 */
	private String name;
	private String address;
	private String address2;
	private String city;
	private String state;
	/**
	 * Spelled as one word. ServiceBase.read removes hyphens from the tag and ignores case, so an
	 * element named postal-code or PostalCode would also land here.
	 */
	private String postalcode;
	private String country;
	private String phone;
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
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

	public String getPostalcode() {
		return postalcode;
	}

	public void setPostalcode(String postalcode) {
		this.postalcode = postalcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
