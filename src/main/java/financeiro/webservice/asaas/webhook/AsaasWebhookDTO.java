/*
 * Holds the webhook settings exchanged with Asaas: target url, email, API version, the enabled and
 * interrupted states and an auth token. The two booleans are primitives and read false until set,
 * while apiVersion is boxed and stays null until set.
 */
package financeiro.webservice.asaas.webhook;

import java.io.Serializable;

/**
 * Configuração do webhook de cobranças do ASAAS (GET/POST /v3/webhooks).
 */
public class AsaasWebhookDTO implements Serializable {

	private String url;
	private String email;
	private Integer apiVersion;
	private boolean enabled;
	/**
	 * interrupted is a separate field from enabled; nothing in this class links the two states.
	 */
	private boolean interrupted;
	private String authToken;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(Integer apiVersion) {
		this.apiVersion = apiVersion;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
