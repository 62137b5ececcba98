/*
 * Holds the commercial data read back after an update: the same ten fields as
 * AsaasUpdateAccountBasicDataRequest plus status. Values arrive only through setters. Nothing here
 * compares them with what was sent or checks their format.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

/**
 * Dados comerciais da conta depois da alteração.
 */
public class AsaasUpdateAccountBasicDataResponse implements Serializable {

	/**
	 * Holds whatever person type was set, with no check against the FISICA or JURIDICA values the
	 * request derives.
	 */
	private String personType;
	private String cpfCnpj;
	private String companyType;
	private String email;
	private String phone;
	private String mobilePhone;
	private String postalCode;
	private String address;
	private String addressNumber;
	private String complement;
	/**
	 * The only field not present in the request. It is a plain string with no constant set defined
	 * here.
	 */
	private String status;

	public String getPersonType() {
		return personType;
	}

	public void setPersonType(String personType) {
		this.personType = personType;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressNumber() {
		return addressNumber;
	}

	public void setAddressNumber(String addressNumber) {
		this.addressNumber = addressNumber;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
