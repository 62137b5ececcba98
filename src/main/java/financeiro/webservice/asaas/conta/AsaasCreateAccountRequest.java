/*
 * Builds the request body for a new account from a BoletoGateway through the static get method.
 * get checks the required data first, then copies the ASAAS fields, passing document, phones and
 * postal code through StringUtil.retiraFormatacao. Failures are thrown as AsaasServiceException
 * with a Portuguese message. The instance returned holds plain strings only. Unlike the response
 * classes, this class is not Serializable and has no toString override.
 */
package financeiro.webservice.asaas.conta;

import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.webservice.AsaasServiceException;

/**
 * Corpo da criação de subconta (POST /v3/accounts), montado a partir dos dados ASAAS do gateway.
 */
public class AsaasCreateAccountRequest {

	private String name;
	private String email;
	private String cpfCnpj;
	private String companyType;
	private String phone;
	private String mobilePhone;
	private String address;
	private String addressNumber;
	private String complement;
	private String postalCode;

	/**
	 * The checks run in a fixed order and stop at the first failure: name, then document, then
	 * email. So a gateway missing both name and document reports only the name message, and a
	 * later check is reached only after the earlier ones pass.
	 */
	public static AsaasCreateAccountRequest get(BoletoGateway pGateway) throws AsaasServiceException {
		if (Validate.isNullOrEmpty(pGateway.getAsaasNome()))
			throw new AsaasServiceException("O nome da conta é obrigatório");
		else if (Validate.isNullOrEmpty(pGateway.getAsaasDoc()))
			throw new AsaasServiceException("O CPF/CNPJ da conta é obrigatório");
		else if (!Validate.isValidEmail(pGateway.getAsaasEmail()))
			throw new AsaasServiceException("O e-mail de contato é obrigatório e precisa estar informado corretamente");

		// Built only after all three checks pass, so get never returns a partly validated
		// instance.
		AsaasCreateAccountRequest account = new AsaasCreateAccountRequest();
		account.setName(pGateway.getAsaasNome());
		account.setEmail(pGateway.getAsaasEmail().toLowerCase());
		// Only the document is trimmed after retiraFormatacao. Phones and postal code go through
		// retiraFormatacao untrimmed.
		account.setCpfCnpj(StringUtil.retiraFormatacao(pGateway.getAsaasDoc()).trim());
		// Copied as is. The company type gets no validation or default here, so a null value stays
		// null.
		account.setCompanyType(pGateway.getAsaasTipoEmpresa());
		account.setPhone(StringUtil.retiraFormatacao(pGateway.getAsaasTelefone()));
		account.setMobilePhone(StringUtil.retiraFormatacao(pGateway.getAsaasCelular()));
		// Address, number and complement are copied without any change or check.
		account.setAddress(pGateway.getAsaasEndereco());
		account.setAddressNumber(pGateway.getAsaasEnderecoNum());
		account.setComplement(pGateway.getAsaasComplemento());
		account.setPostalCode(StringUtil.retiraFormatacao(pGateway.getAsaasCep()));
		return account;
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
