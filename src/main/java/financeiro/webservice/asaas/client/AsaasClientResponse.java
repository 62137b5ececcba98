/*
 * Holds one Asaas customer record as plain fields, with no logic beyond getters and setters.
 * Besides the fields of AsaasClientRequest, it adds object, id, dateCreated, province and deleted.
 */
package financeiro.webservice.asaas.client;

import java.io.Serializable;

/**
 * Cliente (customer) do ASAAS, como devolvido pelos endpoints /v3/customers.
 */
public class AsaasClientResponse implements Serializable {

	private String object;
	/**
	 * id is a String, the same type as AsaasCliente.idAsaas, and nothing here parses it.
	 */
	private String id;
	/**
	 * Kept as the raw string received; no date parsing or time zone is applied here.
	 */
	private String dateCreated;
	private String name;
	private String email;
	private String phone;
	private String mobilePhone;
	private String cpfCnpj;
	private String postalCode;
	private String address;
	private String addressNumber;
	private String complement;
	private String province;
	/**
	 * For a customer sent through AsaasClientRequest.create, this holds the perfil key as text, so
	 * getting the Integer back needs a null check and Integer.valueOf.
	 */
	private String externalReference;
	/**
	 * notificationDisabled and deleted are boxed Booleans, so a missing value reads as null, not
	 * false; Boolean.TRUE.equals treats null as false.
	 */
	private Boolean notificationDisabled;
	private Boolean deleted;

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

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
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

	public String getExternalReference() {
		return externalReference;
	}

	public void setExternalReference(String externalReference) {
		this.externalReference = externalReference;
	}

	public Boolean getNotificationDisabled() {
		return notificationDisabled;
	}

	public void setNotificationDisabled(Boolean notificationDisabled) {
		this.notificationDisabled = notificationDisabled;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
}
