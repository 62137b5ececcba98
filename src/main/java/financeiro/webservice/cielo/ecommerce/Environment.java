package financeiro.webservice.cielo.ecommerce;

/**
 * Ambientes da API e-commerce da Cielo: um endereço para transações e outro para consultas.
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
		return apiUrl;
	}

	@Override
	public String getApiQueryURL() {
		return apiQueryUrl;
	}
}
