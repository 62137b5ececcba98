/*
 * Describes one card charge for cartaoRegistrarPagamento. It repeats the cardholder fields of
 * PJBankCartao but replaces the card number with token_cartao. It then adds the amount, instalment
 * count, order number, a payment description and a webhook field. All values are set and read
 * directly with no checks, so nulls pass through unchanged.
 */
package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;

public class PJBankPagamentoCartao implements Serializable {

	private String token_cartao;
	private String nome_cartao;
	private String mes_vencimento;
	private String ano_vencimento;
	private String cpf_cartao;
	private String email_cartao;
	private String celular_cartao;
	private String codigo_cvv;
	/**
	 * Amount as a boxed binary floating-point Double; it may be null and is not rounded here.
	 */
	private Double valor;
	private Integer parcelas;
	/**
	 * An Integer, the same type that getNumeroPedido in PJBankSequenciaNumeroPedidoGenerator
	 * returns.
	 */
	private Integer pedido_numero;
	private String descricao_pagamento;

	/**
	 * cartaoRegistrarPagamento also takes a separate webook argument, so the two values can
	 * differ; nothing here ties them together.
	 */
	private String webhook;

	public String getToken_cartao() {
		return token_cartao;
	}

	public void setToken_cartao(String token_cartao) {
		this.token_cartao = token_cartao;
	}

	public String getNome_cartao() {
		return nome_cartao;
	}

	public void setNome_cartao(String nome_cartao) {
		this.nome_cartao = nome_cartao;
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

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public Integer getParcelas() {
		return parcelas;
	}

	public void setParcelas(Integer parcelas) {
		this.parcelas = parcelas;
	}

	public Integer getPedido_numero() {
		return pedido_numero;
	}

	public void setPedido_numero(Integer pedido_numero) {
		this.pedido_numero = pedido_numero;
	}

	public String getDescricao_pagamento() {
		return descricao_pagamento;
	}

	public void setDescricao_pagamento(String descricao_pagamento) {
		this.descricao_pagamento = descricao_pagamento;
	}

	public String getWebhook() {
		return webhook;
	}

	public void setWebhook(String webhook) {
		this.webhook = webhook;
	}

}
