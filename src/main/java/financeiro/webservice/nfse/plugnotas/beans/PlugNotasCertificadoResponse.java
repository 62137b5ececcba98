/*
 * Holds the fields of a registered digital certificate, with plain getters and setters and no
 * logic.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import java.io.Serializable;

/**
 * Certificado digital cadastrado (GET /certificado/{id}).
 */
public class PlugNotasCertificadoResponse implements Serializable {

	private String id;
	private String nome;
	private String email;
	/**
	 * Expiry is kept as received text; nothing here parses or checks it as a date.
	 */
	private String vencimento;
	/**
	 * Kept as a String, so leading zeros and any punctuation stay as given.
	 */
	private String cnpj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getVencimento() {
		return vencimento;
	}

	public void setVencimento(String vencimento) {
		this.vencimento = vencimento;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
}
