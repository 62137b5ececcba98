/*
 * Holds one account from a listing: identity, contact, address, tax and wallet fields, plus a
 * nested AsaasAccountNumber. AsaasConsultaConta keeps a list of these as one page. Every field is
 * a plain bean property set through its setter, with no derived values. There is no toString
 * override, so printing an instance shows no field values, apiKey included.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

/**
 * Subconta do ASAAS, como devolvida pela listagem /v3/accounts.
 */
public class AsaasSearchAccountResponse implements Serializable {

	private String object;
	private String id;
	private String name;
	private String email;
	private String phone;
	private String mobilePhone;
	private String address;
	private String addressNumber;
	private String complement;
	/**
	 * Present here but absent from both AsaasCreateAccountRequest and
	 * AsaasUpdateAccountBasicDataRequest, so no request built in this package sends it.
	 */
	private String province;
	private String postalCode;
	private String cpfCnpj;
	/**
	 * The same name as the field the update request fills with FISICA or JURIDICA. Here it holds
	 * whatever value was set, without any check.
	 */
	private String personType;
	private String companyType;
	private String walletId;
	/**
	 * Stored as a plain String and included when an instance is serialized.
	 */
	private String apiKey;
	/**
	 * Null until set. Callers reading agency or account must check it first.
	 */
	private AsaasAccountNumber accountNumber;

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getPersonType() {
		return personType;
	}

	public void setPersonType(String personType) {
		this.personType = personType;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getWalletId() {
		return walletId;
	}

	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public AsaasAccountNumber getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(AsaasAccountNumber accountNumber) {
		this.accountNumber = accountNumber;
	}
}
