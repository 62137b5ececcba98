/*
 * The request body for an Asaas customer, filled from a Perfil by create and otherwise a plain
 * bean. create copies the name, e-mail and address lines straight across, and runs the document
 * number, both phones and the CEP through StringUtil.retiraFormatacao. It also turns the profile
 * key into the external reference.
 */
package financeiro.webservice.asaas.client;

import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;
import financeiro.config.ConfiguracaoFinanceiro;
import java.io.Serializable;

/**
 * Corpo do cadastro e da alteração de cliente (/v3/customers), montado a partir do perfil do pagador.
 */
public class AsaasClientRequest implements Serializable {

	private String name;
	private String email;
	private String phone;
	private String mobilePhone;
	private String cpfCnpj;
	private String postalCode;
	private String address;
	private String addressNumber;
	private String complement;
	private String externalReference;
	/**
	 * A boxed Boolean: a bean made with new rather than through create leaves it null.
	 */
	private Boolean notificationDisabled;

	/**
	 * CPF for pessoa física, CNPJ otherwise; e-mail and phones only when the profile has them.
	 * With notifications off, Asaas sends the customer no messages of its own.
	 */
	public static AsaasClientRequest create(Perfil perfil, boolean habilitarNotificacoes, ConfiguracaoFinanceiro config) {
		// perfil must not be null, since its getters are called without a check.
		AsaasClientRequest req = new AsaasClientRequest();
		req.setName(perfil.getNome());
		// "FISICA".equals is null-safe, so a null or any other tipoPessoa, such as "JURIDICA",
		// takes the CNPJ. Whichever number is chosen then passes through retiraFormatacao.
		req.setCpfCnpj(StringUtil.retiraFormatacao("FISICA".equals(perfil.getTipoPessoa()) ? perfil.getCpf() : perfil.getCnpj()));
		req.setEmail(perfil.getEmail());
		req.setPhone(StringUtil.retiraFormatacao(perfil.getFone()));
		req.setMobilePhone(StringUtil.retiraFormatacao(perfil.getCelular()));
		req.setPostalCode(StringUtil.retiraFormatacao(perfil.getCep()));
		req.setAddress(perfil.getLogradouro());
		req.setAddressNumber(perfil.getNumero());
		req.setComplement(perfil.getComplemento());
		// A null idPerfil gives a null externalReference; otherwise the key is sent as decimal
		// text, so 1234 becomes "1234".
		req.setExternalReference(perfil.getIdPerfil() == null ? null : perfil.getIdPerfil().toString());
		// The flag is inverted: habilitarNotificacoes true gives notificationDisabled false, and
		// false gives true.
		req.setNotificationDisabled(!habilitarNotificacoes);
		return req;
	}

	@Override
	public String toString() {
		// Shows only name, email and cpfCnpj; phones, address and externalReference are left out
		// of the text.
		return "AsaasClientRequest [name=" + name + ", email=" + email + ", cpfCnpj=" + cpfCnpj + "]";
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
}
