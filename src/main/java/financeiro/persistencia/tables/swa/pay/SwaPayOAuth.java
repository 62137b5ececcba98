/*
 * A plain holder of a gateway's OAuth settings behind ISwaPayOAuth. Every field is set and read as
 * is, with no defaults, checks or derived values, so each stays null until its setter runs.
 */
package financeiro.persistencia.tables.swa.pay;

import java.io.Serializable;

/**
 * OAuth settings of a gateway, built by the manager from the gateway's own columns; not stored.
 */
public class SwaPayOAuth implements ISwaPayOAuth, Serializable {

	private String gateway;
	private String urlAutenticacao;
	/**
	 * Kept next to urlAutenticacao; this class does not choose between the two URLs.
	 */
	private String urlAutenticacaoAlternativa;
	/**
	 * Two credential pairs sit side by side, clientId/clientSecret and accessKey/secretKey, and
	 * authType is a free string. Nothing here checks that the pair matching authType is filled.
	 */
	private String clientId;
	private String clientSecret;
	private String scope;
	private String accessKey;
	private String secretKey;
	private String authType;
	/**
	 * idPixGateway is the only numeric field and is boxed, so it can be null; gateway, ambiente
	 * and referencia are free strings.
	 */
	private Integer idPixGateway;
	private String ambiente;
	private String referencia;

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getUrlAutenticacao() {
		return urlAutenticacao;
	}

	public void setUrlAutenticacao(String urlAutenticacao) {
		this.urlAutenticacao = urlAutenticacao;
	}

	public String getUrlAutenticacaoAlternativa() {
		return urlAutenticacaoAlternativa;
	}

	public void setUrlAutenticacaoAlternativa(String urlAutenticacaoAlternativa) {
		this.urlAutenticacaoAlternativa = urlAutenticacaoAlternativa;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public Integer getIdPixGateway() {
		return idPixGateway;
	}

	public void setIdPixGateway(Integer idPixGateway) {
		this.idPixGateway = idPixGateway;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
}
