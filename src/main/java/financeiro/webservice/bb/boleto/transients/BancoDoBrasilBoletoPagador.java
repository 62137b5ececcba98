/*
 * Holds the payer block of a boleto as plain fields with no checks. Both identity pairs sit side
 * by side and nothing copies one into the other, so the caller fills the pair the target shape
 * expects.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

/**
 * Pagador do boleto: tipo de inscrição 1 = CPF, 2 = CNPJ (tipoRegistro/numeroRegistro são os nomes da versão 1).
 */
public class BancoDoBrasilBoletoPagador implements Serializable {

	private Integer tipoInscricao;
	/**
	 * Long because an 11-digit CPF or a 14-digit CNPJ exceeds the Integer maximum of 2147483647.
	 * As a number it drops leading zeros, so a CPF that starts with 0 is held with ten digits.
	 */
	private Long numeroInscricao;
	private Integer tipoRegistro;
	private Long numeroRegistro;
	private String nome;
	private String endereco;
	/**
	 * An Integer holds any 8-digit postal code but loses a leading zero, so a code starting with 0
	 * is held as a 7-digit number and needs left padding to show 8 digits.
	 */
	private Integer cep;
	private String cidade;
	private String bairro;
	private String uf;
	/**
	 * telefone is a String, so digits, spaces and symbols are kept exactly as set.
	 */
	private String telefone;

	public Integer getTipoInscricao() {
		return tipoInscricao;
	}

	public void setTipoInscricao(Integer tipoInscricao) {
		this.tipoInscricao = tipoInscricao;
	}

	public Long getNumeroInscricao() {
		return numeroInscricao;
	}

	public void setNumeroInscricao(Long numeroInscricao) {
		this.numeroInscricao = numeroInscricao;
	}

	public Integer getTipoRegistro() {
		return tipoRegistro;
	}

	public void setTipoRegistro(Integer tipoRegistro) {
		this.tipoRegistro = tipoRegistro;
	}

	public Long getNumeroRegistro() {
		return numeroRegistro;
	}

	public void setNumeroRegistro(Long numeroRegistro) {
		this.numeroRegistro = numeroRegistro;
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

	public Integer getCep() {
		return cep;
	}

	public void setCep(Integer cep) {
		this.cep = cep;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
}
