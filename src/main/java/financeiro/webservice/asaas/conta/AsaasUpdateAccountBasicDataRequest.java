/*
 * Builds the body that changes an account's commercial data from a BoletoGateway through the
 * static get method. get validates only the email and derives personType from the document's
 * trimmed length. Errors are thrown as CredenciamentoContaException, not the AsaasServiceException
 * used for account creation. Unlike AsaasCreateAccountRequest, it carries no name and does not
 * require a document.
 */
package financeiro.webservice.asaas.conta;

import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;

/**
 * Corpo da alteração dos dados comerciais da conta (POST /v3/myAccount/commercialInfo).
 */
public class AsaasUpdateAccountBasicDataRequest {

	private String personType;
	private String cpfCnpj;
	private String companyType;
	private String email;
	private String phone;
	private String mobilePhone;
	private String address;
	private String addressNumber;
	private String complement;
	private String postalCode;

	/**
	 * A missing document is not rejected. When retiraFormatacao returns null, cpfCnpj is null and
	 * personType falls to JURIDICA.
	 */
	public static AsaasUpdateAccountBasicDataRequest get(BoletoGateway pGateway) throws CredenciamentoContaException {
		if (!Validate.isValidEmail(pGateway.getAsaasEmail()))
			throw new CredenciamentoContaException("O e-mail de contato é obrigatório e precisa estar informado corretamente");

		AsaasUpdateAccountBasicDataRequest data = new AsaasUpdateAccountBasicDataRequest();
		// doc is stored untrimmed, while the person type check trims it. A result of " 12345678901
		// " trims to 11 characters and so gives FISICA, yet cpfCnpj keeps the spaces. A
		// 14-character result gives JURIDICA.
		String doc = StringUtil.retiraFormatacao(pGateway.getAsaasDoc());
		data.setCpfCnpj(doc);
		// 11 digits are a CPF, anything else a CNPJ.
		data.setPersonType(doc != null && doc.trim().length() == 11 ? "FISICA" : "JURIDICA");
		// Copied as is, even when personType comes out as FISICA.
		data.setCompanyType(pGateway.getAsaasTipoEmpresa());
		data.setEmail(pGateway.getAsaasEmail().toLowerCase());
		data.setPhone(StringUtil.retiraFormatacao(pGateway.getAsaasTelefone()));
		data.setMobilePhone(StringUtil.retiraFormatacao(pGateway.getAsaasCelular()));
		data.setAddress(pGateway.getAsaasEndereco());
		data.setAddressNumber(pGateway.getAsaasEnderecoNum());
		data.setComplement(pGateway.getAsaasComplemento());
		// Phones and postal code go through retiraFormatacao without a trim, unlike the document
		// check above.
		data.setPostalCode(StringUtil.retiraFormatacao(pGateway.getAsaasCep()));
		return data;
	}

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

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
