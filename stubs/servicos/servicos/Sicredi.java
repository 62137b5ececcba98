/*
 * Stands in for Sicredi's Pix API (setting sicredi.url): the OAuth token (client credentials in
 * Basic, with the scope in the form) and the Pix API of the Banco Central's standard (cob: create
 * with a new txid and its copia-e-cola, get, cancel by PATCH; webhook/{chave}: PUT, DELETE). The
 * client certificate of the mutual TLS stays with the caller: this replacement speaks plain HTTP.
 * Charges answer ATIVA; only a test sets one CONCLUIDA in banco.cobrancas.
 */
package servicos;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

public class Sicredi {

	/** Clients, tokens, the Pix charges and webhooks. */
	public static final Bancos banco = new Bancos();

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, Sicredi::atender);
	}

	private static void atender(HttpExchange t) throws IOException {
		if (t.getRequestURI().getPath().endsWith("/oauth/token") && "POST".equals(t.getRequestMethod())) {
			String[] credencial = Bancos.basic(t);
			Map<String, String> form = Servicos.parametros(Servicos.corpo(t));
			if (!"client_credentials".equals(form.get("grant_type"))) {
				Servicos.responder(t, 400, "application/json", "{\"error\":\"unsupported_grant_type\",\"error_description\":\"grant_type deve ser client_credentials\"}");
			} else if (credencial == null || !banco.confere(credencial[0], credencial[1])) {
				Servicos.responder(t, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"Bad client credentials\"}");
			} else {
				JsonObject r = new JsonObject();
				r.addProperty("access_token", banco.emitir(credencial[0], 3600));
				r.addProperty("token_type", "bearer");
				r.addProperty("expires_in", 3600);
				r.addProperty("scope", form.get("scope"));
				Servicos.responder(t, 200, "application/json", r.toString());
			}
			return;
		}
		String cliente = banco.cliente(Bancos.bearer(t, null));
		if (cliente == null) {
			Bancos.erroPix(t, 401, "Nao Autorizado", "Token de acesso inválido ou expirado.", null, null);
		} else if (!banco.pix(t, cliente, "SICREDI", "PORTO ALEGRE")) {
			Bancos.erroPix(t, 404, "Nao Encontrado", "Recurso não encontrado: " + t.getRequestMethod() + " " + t.getRequestURI().getPath(), null, null);
		}
	}
}
