/*
 * Serializable bean of fifteen String fields, each with a getter and a setter and no logic. Every
 * value, including the amount, the due date and the postal code, is held as text, so any
 * formatting or padding must be done before the setter is called. Nothing here checks lengths,
 * formats or which fields are filled.
 */
package financeiro.webservice.cielo;

import java.io.Serializable;

/**
 * Campos do formulário de emissão do boleto Banco do Brasil registrado pela Cielo (mpag), já formatados.
 */
public class CieloBoletoBancoBrasilValidate implements Serializable {

	private String idConv;
	private String refTran;
	/**
	 * Kept as a String rather than a number, so the caller decides the decimal format; nothing
	 * here parses or validates it.
	 */
	private String valor;
	/**
	 * The due date is text as well, so its layout is whatever the caller passes.
	 */
	private String dtVenc;
	private String tpPagamento;
	private String tpDuplicata;
	/**
	 * One field holds either document kind; the person indicator beside it is set separately, and
	 * nothing here ties the two together.
	 */
	private String cpfCnpj;
	private String indicadorPessoa;
	private String nome;
	private String endereco;
	private String cidade;
	private String uf;
	private String cep;
	/**
	 * Carried as plain text with the other fields; no URL form is checked.
	 */
	private String urlRetorno;
	private String msgLoja;

	public String getIdConv() {
		return idConv;
	}

	public void setIdConv(String idConv) {
		this.idConv = idConv;
	}

	public String getRefTran() {
		return refTran;
	}

	public void setRefTran(String refTran) {
		this.refTran = refTran;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDtVenc() {
		return dtVenc;
	}

	public void setDtVenc(String dtVenc) {
		this.dtVenc = dtVenc;
	}

	public String getTpPagamento() {
		return tpPagamento;
	}

	public void setTpPagamento(String tpPagamento) {
		this.tpPagamento = tpPagamento;
	}

	public String getTpDuplicata() {
		return tpDuplicata;
	}

	public void setTpDuplicata(String tpDuplicata) {
		this.tpDuplicata = tpDuplicata;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getIndicadorPessoa() {
		return indicadorPessoa;
	}

	public void setIndicadorPessoa(String indicadorPessoa) {
		this.indicadorPessoa = indicadorPessoa;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getUrlRetorno() {
		return urlRetorno;
	}

	public void setUrlRetorno(String urlRetorno) {
		this.urlRetorno = urlRetorno;
	}

	public String getMsgLoja() {
		return msgLoja;
	}

	public void setMsgLoja(String msgLoja) {
		this.msgLoja = msgLoja;
	}
}
