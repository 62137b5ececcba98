/*
 * Stands in for the Getnet API (setting getnet.url) on this machine: the OAuth token
 * (POST /auth/oauth/v2/token, client credentials), card number tokens (POST /v1/tokens/card), the
 * card vault (POST /v1/cards, GET /v1/cards/{card_id}), card payments (POST /v1/payments/credit,
 * then .../{payment_id}/confirm and .../{payment_id}/cancel), boletos (POST /v1/payments/boleto)
 * and the boleto's PDF (GET /v1/payments/boleto/{payment_id}/pdf). A client id's secret is the one
 * it first came with; every other call needs an unexpired token this replacement issued (signed,
 * so that one issued before a restart still holds, as the code keeps it until it expires). A delayed card
 * payment is authorised and waits for its confirmation, any other is approved at once; a boleto
 * gets its bar code and digitable line through stubs/jboleto (Santander layout) and stays
 * unpaid.
 */
package servicos;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jboleto.Banco;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;

/**
 * Holds cards, payments and boletos only in static in-memory maps that are lost on restart, and
 * approves every card payment whose token and fields pass the checks here; the real Getnet service
 * keeps them and can decline a card. Only the signed access tokens outlive a restart, because they
 * are checked by recomputing the signature instead of by lookup.
 */
public class Getnet {

	private static final int BANCO = 33;

	/** The secret of each client id: the one of its first call. */
	public static final Map<String, String> clientes = new ConcurrentHashMap<String, String>();
	private static final String ASSINATURA = "servicos.Getnet";
	/** Card numbers by number_token. */
	static final Map<String, String> numeros = new ConcurrentHashMap<String, String>();
	/** The vault's cards by card_id, as answered. */
	static final Map<String, JsonObject> cartoes = new ConcurrentHashMap<String, JsonObject>();
	/** Card payments and boletos by payment_id, as answered. */
	public static final Map<String, JsonObject> pagamentos = new ConcurrentHashMap<String, JsonObject>();
	static final Map<String, JBoletoBean> boletos = new ConcurrentHashMap<String, JBoletoBean>();
	private static final AtomicInteger contador = new AtomicInteger(1000);

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, Getnet::atender);
	}

	private static void atender(HttpExchange t) throws Exception {
		String caminho = t.getRequestURI().getPath();
		boolean post = "POST".equals(t.getRequestMethod());
		if (post && "/auth/oauth/v2/token".equals(caminho)) {
			token(t);
			return;
		}
		String autorizacao = Bancos.bearer(t, null);
		String[] acesso = autorizacao == null ? new String[0] : autorizacao.split("\\.");
		if (acesso.length != 3 || !acesso[1].matches("\\d+") || !acesso[2].equals(assina(acesso[0] + "." + acesso[1])) || Long.parseLong(acesso[1]) < System.currentTimeMillis()) {
			erro(t, 401, "Invalid or expired access token");
			return;
		}
		if (!post && caminho.matches("/v1/payments/boleto/[^/]+/pdf")) {
			String id = caminho.split("/")[4];
			if (boletos.get(id) == null) {
				erro(t, 404, "Boleto not found");
			} else {
				Servicos.responder(t, 200, "application/pdf", Servicos.pdf(boletos.get(id), BANCO));
			}
			return;
		}
		JsonObject pedido = Bancos.json(Servicos.corpo(t));
		if (post && "/v1/tokens/card".equals(caminho)) {
			String numero = Bancos.texto(pedido, "card_number");
			if (!MaxiPago.luhn(numero)) {
				erro(t, 400, "card_number is invalid");
				return;
			}
			String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
			numeros.put(token, numero);
			JsonObject resposta = new JsonObject();
			resposta.addProperty("number_token", token);
			json(t, 201, resposta);
		} else if (post && "/v1/cards".equals(caminho)) {
			if (numeros.get(Bancos.texto(pedido, "number_token")) == null) {
				erro(t, 400, "number_token is invalid");
				return;
			}
			String id = UUID.randomUUID().toString();
			pedido.addProperty("card_id", id);
			pedido.addProperty("status", "active");
			pedido.remove("security_code");
			cartoes.put(id, pedido);
			JsonObject resposta = new JsonObject();
			resposta.addProperty("card_id", id);
			resposta.addProperty("number_token", Bancos.texto(pedido, "number_token"));
			json(t, 201, resposta);
		} else if (!post && caminho.startsWith("/v1/cards/")) {
			JsonObject cartao = cartoes.get(caminho.substring("/v1/cards/".length()));
			if (cartao == null) {
				erro(t, 404, "Card not found");
			} else {
				json(t, 200, cartao);
			}
		} else if (post && "/v1/payments/credit".equals(caminho)) {
			credito(t, pedido);
		} else if (post && caminho.matches("/v1/payments/credit/[^/]+/(confirm|cancel)")) {
			String[] partes = caminho.split("/");
			JsonObject pagamento = pagamentos.get(partes[4]);
			boolean confirmar = "confirm".equals(partes[5]);
			String permitido = confirmar ? "AUTHORIZED" : "AUTHORIZED APPROVED CONFIRMED";
			if (pagamento == null || !pagamento.has("credit")) {
				erro(t, 404, "Payment not found");
			} else if (!permitido.contains(Bancos.texto(pagamento, "status"))) {
				erro(t, 400, "Payment can not be " + (confirmar ? "confirmed" : "canceled") + " in status " + Bancos.texto(pagamento, "status"));
			} else if (confirmar && pedido.has("amount") && pedido.get("amount").getAsInt() > pagamento.get("amount").getAsInt()) {
				erro(t, 400, "amount is greater than the authorized amount");
			} else {
				String agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				JsonObject detalhe = new JsonObject();
				detalhe.addProperty(confirmar ? "confirm_date" : "canceled_at", agora);
				detalhe.addProperty("message", confirmar ? "Credit transaction confirmed successfully" : "Credit transaction cancelled successfully");
				pagamento.addProperty("status", confirmar ? "CONFIRMED" : "CANCELED");
				JsonObject resposta = new JsonObject();
				for (String campo : new String[] { "payment_id", "seller_id", "amount", "currency", "order_id", "status" }) {
					resposta.add(campo, pagamento.get(campo));
				}
				resposta.add(confirmar ? "credit_confirm" : "credit_cancel", detalhe);
				json(t, 200, resposta);
			}
		} else if (post && "/v1/payments/boleto".equals(caminho)) {
			boleto(t, pedido);
		} else {
			erro(t, 404, "Not found");
		}
	}

	private static void token(HttpExchange t) throws IOException {
		String[] credenciais = Bancos.basic(t);
		Map<String, String> campos = Servicos.parametros(Servicos.corpo(t));
		if (credenciais == null || !MaxiPago.confere(clientes, credenciais[0], credenciais[1])) {
			erro(t, 401, "Invalid client credentials");
		} else if (!"client_credentials".equals(campos.get("grant_type"))) {
			erro(t, 400, "Unsupported grant_type");
		} else {
			String token = UUID.randomUUID().toString() + "." + (System.currentTimeMillis() + 3600_000L);
			JsonObject resposta = new JsonObject();
			resposta.addProperty("access_token", token + "." + assina(token));
			resposta.addProperty("token_type", "Bearer");
			resposta.addProperty("expires_in", 3600);
			resposta.addProperty("scope", campos.getOrDefault("scope", "oob"));
			json(t, 200, resposta);
		}
	}

	private static void credito(HttpExchange t, JsonObject pedido) throws IOException {
		JsonObject credito = pedido.getAsJsonObject("credit");
		JsonObject cartao = credito == null ? null : credito.getAsJsonObject("card");
		if (cartao == null || numeros.get(Bancos.texto(cartao, "number_token")) == null) {
			erro(t, 400, "credit.card.number_token is invalid");
			return;
		}
		if (Bancos.texto(pedido, "seller_id") == null || !pedido.has("amount") || pedido.get("amount").getAsInt() <= 0) {
			erro(t, 400, "seller_id and amount are required");
			return;
		}
		// The authorization code, acquirer id and transaction id all derive from this local
		// counter, which starts again at 1001 after a restart, so the numbers can repeat across
		// runs, unlike values issued by a real acquirer.
		int numero = contador.incrementAndGet();
		boolean adiado = credito.has("delayed") && credito.get("delayed").getAsBoolean();
		JsonObject resultado = new JsonObject();
		resultado.addProperty("delayed", adiado);
		resultado.addProperty("authorization_code", String.format("%06d", numero % 1000000));
		resultado.addProperty("authorized_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		resultado.addProperty("reason_code", "0");
		resultado.addProperty("reason_message", "transaction approved");
		resultado.addProperty("brand", Bancos.texto(cartao, "brand"));
		resultado.addProperty("acquirer_transaction_id", String.valueOf(numero));
		resultado.addProperty("transaction_id", "T" + numero);
		resultado.add("number_installments", credito.get("number_installments"));
		resultado.add("transaction_type", credito.get("transaction_type"));
		JsonObject pagamento = new JsonObject();
		pagamento.addProperty("payment_id", UUID.randomUUID().toString());
		pagamento.add("seller_id", pedido.get("seller_id"));
		pagamento.add("amount", pedido.get("amount"));
		pagamento.addProperty("currency", "BRL");
		pagamento.addProperty("order_id", pedido.has("order") ? Bancos.texto(pedido.getAsJsonObject("order"), "order_id") : null);
		pagamento.addProperty("status", adiado ? "AUTHORIZED" : "APPROVED");
		pagamento.add("credit", resultado);
		pagamentos.put(Bancos.texto(pagamento, "payment_id"), pagamento);
		json(t, 200, pagamento);
	}

	private static void boleto(HttpExchange t, JsonObject pedido) throws Exception {
		JsonObject dados = pedido.getAsJsonObject("boleto");
		JsonObject cliente = pedido.getAsJsonObject("customer");
		if (dados == null || cliente == null || Bancos.texto(pedido, "seller_id") == null || !pedido.has("amount") || Bancos.texto(dados, "expiration_date") == null) {
			erro(t, 400, "seller_id, amount, boleto.expiration_date and customer are required");
			return;
		}
		int numero = contador.incrementAndGet();
		Date vencimento = new SimpleDateFormat("dd/MM/yyyy").parse(Bancos.texto(dados, "expiration_date"));
		// Every boleto gets the same fixed agency, account, carteira and client code whatever
		// seller_id is sent, so its bar code never reflects the seller's own account, whereas a
		// real boleto carries the beneficiary's registered account.
		JBoletoBean bean = Servicos.boleto("1234", "1234567", "101", String.valueOf(numero), new BigDecimal(pedido.get("amount").getAsInt()).movePointLeft(2), vencimento,
				Bancos.texto(cliente, "name"));
		bean.setCodCliente("1234567");
		Banco banco = JBoleto.getInstanceBanco(bean, BANCO, null);
		String id = UUID.randomUUID().toString();
		boletos.put(id, bean);
		JsonObject resultado = new JsonObject();
		resultado.addProperty("boleto_id", UUID.randomUUID().toString());
		resultado.addProperty("bank", BANCO);
		resultado.addProperty("status_code", 1);
		resultado.addProperty("status_label", "Pendente");
		resultado.addProperty("typeful_line", banco.getLinhaDigitavel());
		resultado.addProperty("bar_code", banco.getCodigoBarras());
		resultado.addProperty("issue_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		resultado.addProperty("expiration_date", new SimpleDateFormat("yyyy-MM-dd").format(vencimento));
		resultado.addProperty("our_number", String.valueOf(numero));
		resultado.add("document_number", dados.get("document_number"));
		JsonObject link = new JsonObject();
		link.addProperty("href", "http://" + t.getRequestHeaders().getFirst("Host") + "/v1/payments/boleto/" + id + "/pdf");
		link.addProperty("rel", "boleto_pdf");
		link.addProperty("type", "GET");
		JsonArray links = new JsonArray();
		links.add(link);
		resultado.add("_links", links);
		JsonObject pagamento = new JsonObject();
		pagamento.addProperty("payment_id", id);
		pagamento.add("seller_id", pedido.get("seller_id"));
		pagamento.add("amount", pedido.get("amount"));
		pagamento.addProperty("currency", "BRL");
		pagamento.addProperty("order_id", pedido.has("order") ? Bancos.texto(pedido.getAsJsonObject("order"), "order_id") : null);
		pagamento.addProperty("status", "PENDING");
		pagamento.add("boleto", resultado);
		pagamentos.put(id, pagamento);
		json(t, 201, pagamento);
	}

	private static String assina(String texto) throws IOException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(ASSINATURA.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void erro(HttpExchange t, int status, String mensagem) throws IOException {
		JsonObject erro = new JsonObject();
		erro.addProperty("message", mensagem);
		erro.addProperty("status_code", status);
		json(t, status, erro);
	}

	private static void json(HttpExchange t, int status, JsonObject corpo) throws IOException {
		Servicos.responder(t, status, "application/json", corpo.toString());
	}
}
