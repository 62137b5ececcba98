/*
 * Holds the beneficiary's tax id, branch, account and account check digit, all as text.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

public class ItauBoletoBeneficiario implements Serializable {

	/**
	 * Text, so leading zeros in the document number are preserved; no CPF or CNPJ validation
	 * happens here.
	 */
	private String cpf_cnpj_beneficiario;
	private String agencia_beneficiario;
	private String conta_beneficiario;
	/**
	 * The account and its check digit travel as two separate keys and must be set together.
	 */
	private String digito_verificador_conta_beneficiario;

	public String getCpf_cnpj_beneficiario() {
		return cpf_cnpj_beneficiario;
	}

	public void setCpf_cnpj_beneficiario(String cpf_cnpj_beneficiario) {
		this.cpf_cnpj_beneficiario = cpf_cnpj_beneficiario;
	}

	public String getAgencia_beneficiario() {
		return agencia_beneficiario;
	}

	public void setAgencia_beneficiario(String agencia_beneficiario) {
		this.agencia_beneficiario = agencia_beneficiario;
	}

	public String getConta_beneficiario() {
		return conta_beneficiario;
	}

	public void setConta_beneficiario(String conta_beneficiario) {
		this.conta_beneficiario = conta_beneficiario;
	}

	public String getDigito_verificador_conta_beneficiario() {
		return digito_verificador_conta_beneficiario;
	}

	public void setDigito_verificador_conta_beneficiario(String digito_verificador_conta_beneficiario) {
		this.digito_verificador_conta_beneficiario = digito_verificador_conta_beneficiario;
	}
}
