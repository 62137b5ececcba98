/*
 * Buyer address sent to the card gateway. It is either left empty for a JSON library to fill, or
 * built from a Perfil record. Every property keeps its Java name except postalCode, which maps to
 * postal_code: for Gson through the shaded SerializedName, and for Jackson through JsonAlias,
 * which applies only when reading.
 */
package financeiro.webservice.getnet.beans;

import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonAlias;
import org.apache.commons.lang3.StringUtils;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Endereço do comprador (billing_address/address), montado a partir do perfil.
 */
public class GetnetAdress {

	private String street;
	private String number;
	private String complement;
	private String district;
	private String city;
	private String state;
	private String country;
	@SerializedName("postal_code")
	@JsonAlias("postal_code")
	private String postalCode;

	/**
	 * Empty constructor, so a JSON library can create the instance before filling its fields.
	 */
	public GetnetAdress() {
	}

	public GetnetAdress(Perfil perfil) {
		// Street and complement lose their accents and are cut to 60 characters, and district and
		// city to 40. StringUtils.substring leaves shorter text whole, so a 25-character street
		// stays as is, and a 75-character one keeps its first 60.
		this.street = StringUtils.substring(StringUtil.removeAcentos(perfil.getLogradouro()), 0, 60);
		// Number and state are copied unchanged, without the accent removal or cut applied to the
		// text fields.
		this.number = perfil.getNumero();
		this.complement = StringUtils.substring(StringUtil.removeAcentos(perfil.getComplemento()), 0, 60);
		this.district = StringUtils.substring(StringUtil.removeAcentos(perfil.getBairro()), 0, 40);
		this.city = StringUtils.substring(StringUtil.removeAcentos(perfil.get_cidade()), 0, 40);
		this.state = perfil.get_uf();
		// The country is fixed text and is not read from the profile.
		this.country = "Brasil";
		// The postal code goes through retiraFormatacao with no length cut.
		this.postalCode = StringUtil.retiraFormatacao(perfil.getCep());
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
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

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
