/*
 * Carries the raw card and cardholder data that cartaoCriarToken receives, as a serializable bag
 * of String fields with plain getters and setters and no validation or formatting.
 */
package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;

public class PJBankCartao implements Serializable {

	private String nome_cartao;
	/**
	 * Only this class, not PJBankPagamentoCartao, has a card-number field; the payment object
	 * carries token_cartao instead.
	 */
	private String numero_cartao;
	/**
	 * Month and year stay Strings and are never converted here, so their exact format, such as
	 * zero padding, is whatever the caller sets.
	 */
	private String mes_vencimento;
	private String ano_vencimento;
	private String cpf_cartao;
	private String email_cartao;
	private String celular_cartao;
	private String codigo_cvv;

	public String getNome_cartao() {
		return nome_cartao;
	}

	public void setNome_cartao(String nome_cartao) {
		this.nome_cartao = nome_cartao;
	}

	public String getNumero_cartao() {
		return numero_cartao;
	}

	public void setNumero_cartao(String numero_cartao) {
		this.numero_cartao = numero_cartao;
	}

	public String getMes_vencimento() {
		return mes_vencimento;
	}

	public void setMes_vencimento(String mes_vencimento) {
		this.mes_vencimento = mes_vencimento;
	}

	public String getAno_vencimento() {
		return ano_vencimento;
	}

	public void setAno_vencimento(String ano_vencimento) {
		this.ano_vencimento = ano_vencimento;
	}

	public String getCpf_cartao() {
		return cpf_cartao;
	}

	public void setCpf_cartao(String cpf_cartao) {
		this.cpf_cartao = cpf_cartao;
	}

	public String getEmail_cartao() {
		return email_cartao;
	}

	public void setEmail_cartao(String email_cartao) {
		this.email_cartao = email_cartao;
	}

	public String getCelular_cartao() {
		return celular_cartao;
	}

	public void setCelular_cartao(String celular_cartao) {
		this.celular_cartao = celular_cartao;
	}

	public String getCodigo_cvv() {
		return codigo_cvv;
	}

	public void setCodigo_cvv(String codigo_cvv) {
		this.codigo_cvv = codigo_cvv;
	}

}
