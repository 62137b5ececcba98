package financeiro.webservice.cielo.ecommerce;

import base.server.Application;

/**
 * Ambientes da API e-commerce da Cielo: um endereço para transações e outro para consultas. The
 * setting cielo.url, when set, takes the place of both hosts (base.server.Application.url).
 */
public enum Environment implements financeiro.webservice.cielo.Environment {

	PRODUCTION("https://api.cieloecommerce.cielo.com.br/", "https://apiquery.cieloecommerce.cielo.com.br/"),
	SANDBOX("https://apisandbox.cieloecommerce.cielo.com.br/", "https://apiquerysandbox.cieloecommerce.cielo.com.br/");

	private final String apiUrl;
	private final String apiQueryUrl;

	Environment(String apiUrl, String apiQueryUrl) {
		this.apiUrl = apiUrl;
		this.apiQueryUrl = apiQueryUrl;
	}

	@Override
	public String getApiUrl() {
		return Application.getInstance().url("cielo.url", apiUrl);
	}

	@Override
	public String getApiQueryURL() {
		return Application.getInstance().url("cielo.url", apiQueryUrl);
	}
}
