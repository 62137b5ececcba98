package financeiro.webservice.braspag;

import base.server.Application;

import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;

public class CartaoCreditoUrlResolver {

	private static CartaoCreditoUrlResolver instance = null;
	
	private static final String URL_BRASPAG_PRODUCAO_TRANSACIONAL = "https://api.braspag.com.br/v2/";
	private static final String URL_BRASPAG_PRODUCAO_CONSULTAS = "https://apiquery.braspag.com.br/v2/";
	
	private CartaoCreditoUrlResolver() {
		
	}
	
	public static CartaoCreditoUrlResolver getInstance() {
		if (instance == null) {
			instance = new CartaoCreditoUrlResolver();
		}
		return instance;
	}
	
	/**
	 * Returns null for any gateway except an exact, case-sensitive "BRASPAG". A null gateway
	 * argument throws NullPointerException. The setting braspag.url, when set, takes the place of
	 * the host (base.server.Application.url).
	 */
	public String getUrlTransacional(CartaoCreditoGateway gateway) {
		if (CartaoCreditoGateway.BRASPAG.equals(gateway.getGateway())) {
			return Application.getInstance().url("braspag.url", URL_BRASPAG_PRODUCAO_TRANSACIONAL);
		}
		return null;
	}
	
	/**
	 * Same rule as getUrlTransacional, but returns the query host.
	 */
	public String getUrlConsultas(CartaoCreditoGateway gateway) {
		if (CartaoCreditoGateway.BRASPAG.equals(gateway.getGateway())) {
			return Application.getInstance().url("braspag.url", URL_BRASPAG_PRODUCAO_CONSULTAS);
		}
		return null;
	}
}
