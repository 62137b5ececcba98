/*
 * Holds what the company lookup returns, with plain accessors only.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import java.io.Serializable;

/**
 * Empresa cadastrada (GET /empresa/{cnpj}); _id é o código de integração.
 */
public class PlugNotasEmpresaResponse implements Serializable {

	/**
	 * The leading underscore is part of the field name and its accessors, so a mapper that matches
	 * by name needs a key spelled the same way.
	 */
	private String _id;
	private String cpfCnpj;
	private String razaoSocial;
	private String nomeFantasia;
	/**
	 * Held as plain text; no certificate object is linked here.
	 */
	private String certificado;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public String getCertificado() {
		return certificado;
	}

	public void setCertificado(String certificado) {
		this.certificado = certificado;
	}
}
