/*
 * Carries the inputs of one certificate generation request as a plain Serializable bean that is
 * mapped to no table. The subject fields, the client id with its token, and the registry row being
 * renewed travel together as a single object.
 */
package base.persistencia.tables.certificado.digital;

import java.io.Serializable;

/**
 * Request to generate a bank API certificate: the subject of the certificate (names, e-mail,
 * city, state, country), the bank client id with its temporary token, and the certificate in
 * use when this one renews it.
 */
public class CertificadoDigitalWrapper implements Serializable {

	/**
	 * A fixed version id, so serialized requests stay compatible while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The registry row this request renews, held as a CertificadoDigitalDinamicoRegistro.
	 */
	private CertificadoDigitalDinamicoRegistro certificadoDigitalAtual;
	/**
	 * The bank client id, which the registry row stores as codigoReferencia.
	 */
	private String clientId;
	/**
	 * A temporary bank token, held as an ordinary field, so it goes wherever the wrapper is
	 * serialized.
	 */
	private String token;
	/**
	 * nomeComum through siglaPais make up the certificate subject. siglaEstado and siglaPais hold
	 * abbreviations, not full names.
	 */
	private String nomeComum;
	private String nomeCliente;
	private String nomeOrg;
	private String email;
	private String cidade;
	private String siglaEstado;
	private String siglaPais;

	public CertificadoDigitalDinamicoRegistro getCertificadoDigitalAtual() {
		return certificadoDigitalAtual;
	}

	public void setCertificadoDigitalAtual(CertificadoDigitalDinamicoRegistro certificadoDigitalAtual) {
		this.certificadoDigitalAtual = certificadoDigitalAtual;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNomeComum() {
		return nomeComum;
	}

	public void setNomeComum(String nomeComum) {
		this.nomeComum = nomeComum;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getNomeOrg() {
		return nomeOrg;
	}

	public void setNomeOrg(String nomeOrg) {
		this.nomeOrg = nomeOrg;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getSiglaEstado() {
		return siglaEstado;
	}

	public void setSiglaEstado(String siglaEstado) {
		this.siglaEstado = siglaEstado;
	}

	public String getSiglaPais() {
		return siglaPais;
	}

	public void setSiglaPais(String siglaPais) {
		this.siglaPais = siglaPais;
	}
}
