/*
 * Callback settings for a company: the HTTP method, target URL, headers object and nfse object,
 * each with plain accessors.
 */
package financeiro.webservice.nfse.plugnotas.beans;

/**
 * Webhook da empresa (/empresa/{cnpj}/webhook): método, endereço e cabeçalhos da chamada de retorno.
 */
public class PlugNotasWebhook {

	/**
	 * Kept as free text; no check against valid HTTP methods is made here.
	 */
	private String method;
	private String url;
	/**
	 * Nested objects held by reference and null until set.
	 */
	private PlugNotasWebhookHeaders headers;
	private PlugNotasWebhookNfse nfse;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public PlugNotasWebhookHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(PlugNotasWebhookHeaders headers) {
		this.headers = headers;
	}

	public PlugNotasWebhookNfse getNfse() {
		return nfse;
	}

	public void setNfse(PlugNotasWebhookNfse nfse) {
		this.nfse = nfse;
	}
}
