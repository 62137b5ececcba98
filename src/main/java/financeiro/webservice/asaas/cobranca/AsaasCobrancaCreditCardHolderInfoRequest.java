/*
 * Holds the card holder's identity, contact and address data as eight plain strings, with no
 * validation and no formatting applied. Unlike the account requests, cpfCnpj and the phones are
 * stored exactly as given. There is no toString override, so printing an instance shows only the
 * class name and hash code, never these personal fields.
 */
package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;

/**
 * Dados do titular do cartão enviados com a cobrança ou a tokenização.
 */
public class AsaasCobrancaCreditCardHolderInfoRequest implements Serializable {

	private String name;
	private String email;
	private String cpfCnpj;
	private String postalCode;
	private String addressNumber;
	private String addressComplement;
	/**
	 * Phone and mobile phone are independent fields. Either may be left null, since nothing here
	 * requires one of them.
	 */
	private String phone;
	private String mobilePhone;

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

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getAddressNumber() {
		return addressNumber;
	}

	public void setAddressNumber(String addressNumber) {
		this.addressNumber = addressNumber;
	}

	public String getAddressComplement() {
		return addressComplement;
	}

	public void setAddressComplement(String addressComplement) {
		this.addressComplement = addressComplement;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}
