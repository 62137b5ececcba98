/*
 * Stands in for Shipay's API (setting shipay.url): pdvauth (access key, secret key and client id
 * give an access token and a refresh token), refresh-token (the refresh token as Bearer gives new
 * ones), order (a Pix order of the total sent: its id from a counter, the copia-e-cola and its QR
 * code) and order/{id} (its status). A client (access key and client id) is taken with the secret
 * key it first sends. Orders answer pending; only a test sets one approved in pedidos (with its
 * payment_date).
 */
package servicos;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Shipay {

	private static final Pattern PEDIDO = Pattern.compile(".*/order/([^/]+)/?");

	/** Clients, their access and refresh tokens. */
	public static final Bancos banco = new Bancos();
	/** Orders by id, as order/{id} answers them, with the client under "_cliente". */
	public static final Map<String, JsonObject> pedidos = new ConcurrentHashMap<String, JsonObject>();
	/** Client of each refresh token. */
	private static final Bancos renovacoes = new Bancos();

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, Shipay::atender);
	}

	private static void atender(HttpExchange t) throws IOException {
		String caminho = t.getRequestURI().getPath();
		boolean post = "POST".equals(t.getRequestMethod());
		Matcher pedido = PEDIDO.matcher(caminho);
		if (post && caminho.endsWith("/pdvauth")) {
			JsonObject a = Bancos.json(Servicos.corpo(t));
			String cliente = Bancos.texto(a, "access_key") + "/" + Bancos.texto(a, "client_id");
			if (Bancos.vazio(Bancos.texto(a, "access_key")) || Bancos.vazio(Bancos.texto(a, "client_id")) || !banco.confere(cliente, Bancos.texto(a, "secret_key"))) {
				erro(t, 401, "Credenciais inválidas (access_key, secret_key ou client_id).");
			} else {
				tokens(t, cliente);
			}
		} else if (post && caminho.endsWith("/refresh-token")) {
			String cliente = renovacoes.cliente(Bancos.bearer(t, null));
			if (cliente == null) {
				erro(t, 401, "Refresh token inválido ou expirado.");
			} else {
				tokens(t, cliente);
			}
		} else {
			String cliente = banco.cliente(Bancos.bearer(t, null));
			if (cliente == null) {
				erro(t, 401, "Token de acesso inválido ou expirado.");
			} else if (post && caminho.endsWith("/order")) {
				criar(t, cliente);
			} else if (pedido.matches() && "GET".equals(t.getRequestMethod())) {
				JsonObject p = pedidos.get(pedido.group(1));
				if (p == null || !cliente.equals(Bancos.texto(p, "_cliente"))) {
					erro(t, 404, "Pedido não encontrado.");
				} else {
					JsonObject r = p.deepCopy();
					r.remove("_cliente");
					Servicos.responder(t, 200, "application/json", r.toString());
				}
			} else {
				erro(t, 404, "Recurso não encontrado: " + t.getRequestMethod() + " " + caminho);
			}
		}
	}

	private static void criar(HttpExchange t, String cliente) throws IOException {
		JsonObject o = Bancos.json(Servicos.corpo(t));
		String total = Bancos.valor(Bancos.texto(o, "total"));
		if (total == null) {
			erro(t, 400, "O total do pedido deve ser maior que zero.");
		} else if (!"pix".equals(Bancos.texto(o, "wallet"))) {
			erro(t, 400, "Carteira não habilitada: " + Bancos.texto(o, "wallet"));
		} else if (Bancos.vazio(Bancos.texto(o, "order_ref"))) {
			erro(t, 400, "order_ref é obrigatório.");
		} else {
			String id = String.valueOf(banco.contador.incrementAndGet());
			String emv = Servicos.pix(Bancos.texto(o, "order_ref"), new BigDecimal(total), id, "SHIPAY", "SAO PAULO");
			JsonObject p = new JsonObject();
			p.addProperty("order_id", id);
			p.add("external_id", o.get("order_ref"));
			p.addProperty("status", "pending");
			p.addProperty("wallet", "pix");
			p.addProperty("total", total);
			p.add("callback_url", o.get("callback_url"));
			p.addProperty("_cliente", cliente);
			pedidos.put(id, p);
			JsonObject r = new JsonObject();
			r.addProperty("order_id", id);
			r.addProperty("status", "pending");
			r.addProperty("wallet", "pix");
			r.addProperty("qr_code", "data:image/png;base64," + Bancos.qrCode(emv));
			r.addProperty("qr_code_text", emv);
			Servicos.responder(t, 201, "application/json", r.toString());
		}
	}

	private static void tokens(HttpExchange t, String cliente) throws IOException {
		JsonObject r = new JsonObject();
		r.addProperty("access_token", banco.emitir(cliente, 72 * 3600));
		r.addProperty("refresh_token", renovacoes.emitir(cliente, 30 * 24 * 3600));
		Servicos.responder(t, 200, "application/json", r.toString());
	}

	private static void erro(HttpExchange t, int status, String mensagem) throws IOException {
		JsonObject e = new JsonObject();
		e.addProperty("code", String.valueOf(status));
		e.addProperty("message", mensagem);
		Servicos.responder(t, status, "application/json", e.toString());
	}
}
