/*
 * Holds the single apiKey string from the key response; it is null until set.
 */
package financeiro.webservice.asaas.seguranca;

import java.io.Serializable;

public class AsaasRecuperarChaveResponse implements Serializable {

	private String apiKey;

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
}
