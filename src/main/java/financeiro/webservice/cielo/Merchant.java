package financeiro.webservice.cielo;

import java.io.Serializable;

/**
 * Credenciais da loja na Cielo, enviadas nos cabeçalhos MerchantId e MerchantKey de cada requisição.
 */
public class Merchant implements Serializable {

	private final String id;
	private final String key;

	public Merchant(String id, String key) {
		this.id = id;
		this.key = key;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}
}
