/*
 * Holds the postal address of an invoice payer as separate fields, all of them text except the
 * house number.
 */
package financeiro.webservice.iugu.beans;

import java.io.Serializable;

/**
 * Endereço do pagador da fatura.
 */
public class PayerAddress implements Serializable {

	/**
	 * Text, so a zip code with leading zeros such as 01310-100 keeps them.
	 */
	private String zip_code;
	private String street;
	/**
	 * Integer, so a house number with letters, such as 12A, does not fit here.
	 */
	private Integer number;
	private String district;
	private String city;
	private String state;
	private String country;
	private String complement;

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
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

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}
}
