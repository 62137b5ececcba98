/*
 * What the replacements of the banks (BancoDoBrasil, Itau, Sicredi, Sicoob, Shipay) share, one
 * instance for each bank: the clients that present themselves and the tokens issued to them, the
 * keys bound to each client, and the immediate charges (cob) and webhooks of the Pix API in the
 * Banco Central's standard, which Itaú and Sicredi follow. A client id is taken with the secret it
 * first presents, as the bank's portal would have issued it; a later call with another secret is
 * refused. Nothing here pays a charge: a test may set one CONCLUIDA in cobrancas.
 */
package servicos;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bancos {

	private static final Pattern COB = Pattern.compile(".*/cob(?:/([^/]+))?(/qrcode)?/?");
	private static final Pattern WEBHOOK = Pattern.compile(".*/webhook/([^/]+)/?");

	/** Secret of each client id. */
	private final Map<String, String> segredos = new ConcurrentHashMap<String, String>();
	/** Client id and expiry (epoch milliseconds) of each token issued. */
	private final Map<String, Object[]> tokens = new ConcurrentHashMap<String, Object[]>();
	/** Key (app key, itau-chave, …) bound to each client id by its first call. */
	private final Map<String, String> chaves = new ConcurrentHashMap<String, String>();
	/** Pix charges by txid, as the API answers them, with the client id that created them under "_cliente". */
	public final Map<String, JsonObject> cobrancas = new ConcurrentHashMap<String, JsonObject>();
	/** Webhook address of each Pix key. */
	public final Map<String, String> webhooks = new ConcurrentHashMap<String, String>();
	/** Ids (txid, numbers) from a counter begun at the start's time, so a restart gives no id twice. */
	public final AtomicLong contador = new AtomicLong(System.currentTimeMillis());

	/** Whether the secret is the client's; the first secret a client id presents becomes its own. */
	public boolean confere(String clientId, String segredo) {
		if (vazio(clientId) || vazio(segredo)) {
			return false;
		}
		return segredos.computeIfAbsent(clientId, k -> segredo).equals(segredo);
	}

	/** The client's new secret (issued with a certificate). */
	public void trocarSegredo(String clientId, String segredo) {
		segredos.put(clientId, segredo);
	}

	/** A new token of the client, valid for the seconds given. */
	public String emitir(String clientId, int segundos) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new Object[] { clientId, System.currentTimeMillis() + segundos * 1000L });
		return token;
	}

	/** The client id of a token still valid; null for an unknown or expired one. */
	public String cliente(String token) {
		Object[] t = token == null ? null : tokens.get(token);
		return t == null || (Long) t[1] < System.currentTimeMillis() ? null : (String) t[0];
	}

	/** Whether the key is the client's: the first key a client sends is bound to it. */
	public boolean confereChave(String clientId, String chave) {
		return !vazio(chave) && chaves.computeIfAbsent(clientId, k -> chave).equals(chave);
	}

	/** The client id and secret of a Basic authorization; null without one. */
	public static String[] basic(HttpExchange t) {
		String a = t.getRequestHeaders().getFirst("Authorization");
		if (a == null || !a.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		String par = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
		int i = par.indexOf(':');
		return i < 0 ? null : new String[] { par.substring(0, i), par.substring(i + 1) };
	}

	/** The token of a Bearer authorization, or of the header given (x-sandbox-token, access_token). */
	public static String bearer(HttpExchange t, String cabecalho) {
		String a = t.getRequestHeaders().getFirst("Authorization");
		if (a != null && a.regionMatches(true, 0, "Bearer ", 0, 7)) {
			return a.substring(7).trim();
		}
		return cabecalho == null ? null : t.getRequestHeaders().getFirst(cabecalho);
	}

	public static boolean vazio(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static JsonObject json(String texto) {
		try {
			return JsonParser.parseString(texto).getAsJsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	public static String texto(JsonObject o, String campo) {
		return o != null && o.has(campo) && o.get(campo).isJsonPrimitive() ? o.get(campo).getAsString() : null;
	}

	/** An amount as the Pix API writes it ("37.50"); null when it is not a positive number. */
	public static String valor(String texto) {
		try {
			BigDecimal v = new BigDecimal(texto.trim()).setScale(2, RoundingMode.HALF_UP);
			return v.signum() > 0 ? v.toPlainString() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The QR code of a text as a PNG in base64. */
	public static String qrCode(String texto) {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 256, 256), "PNG", png);
			return Base64.getEncoder().encodeToString(png.toByteArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An error of the Pix API (the problem details of the Banco Central's standard). */
	public static void erroPix(HttpExchange t, int status, String titulo, String detalhe, String propriedade, String razao) throws IOException {
		JsonObject erro = new JsonObject();
		erro.addProperty("type", "https://pix.bcb.gov.br/api/v2/error/" + titulo.replace(" ", ""));
		erro.addProperty("title", titulo);
		erro.addProperty("status", status);
		erro.addProperty("detail", detalhe);
		if (propriedade != null) {
			JsonArray violacoes = new JsonArray();
			JsonObject v = new JsonObject();
			v.addProperty("razao", razao);
			v.addProperty("propriedade", propriedade);
			violacoes.add(v);
			erro.add("violacoes", violacoes);
		}
		Servicos.responder(t, status, "application/problem+json", erro.toString());
	}

	/**
	 * Answers the Pix API's calls of a client: POST cob (a charge with a new txid and its
	 * copia-e-cola), GET and PATCH cob/{txid} (only the status REMOVIDA_PELO_USUARIO_RECEBEDOR of an
	 * ATIVA charge), GET cob/{txid}/qrcode, PUT and DELETE webhook/{chave}. False when the path is
	 * none of them.
	 */
	public boolean pix(HttpExchange t, String cliente, String nome, String cidade) throws IOException {
		String caminho = t.getRequestURI().getPath();
		String metodo = t.getRequestMethod();
		Matcher cob = COB.matcher(caminho);
		Matcher webhook = WEBHOOK.matcher(caminho);
		if (cob.matches() && cob.group(1) == null && "POST".equals(metodo)) {
			JsonObject pedido = json(Servicos.corpo(t));
			String chave = texto(pedido, "chave");
			String valor = pedido.has("valor") ? valor(texto(pedido.getAsJsonObject("valor"), "original")) : null;
			if (vazio(chave)) {
				erroPix(t, 400, "Cobranca Invalida", "A requisição que busca criar a cobrança não respeita o schema.", "cob.chave", "O campo cob.chave é obrigatório.");
			} else if (valor == null) {
				erroPix(t, 400, "Cobranca Invalida", "A requisição que busca criar a cobrança não respeita o schema.", "cob.valor.original", "O valor deve ser maior que zero.");
			} else {
				criar(t, pedido, (contador.incrementAndGet() + "00000000000000000000").substring(0, 32), valor, cliente, nome, cidade);
			}
			return true;
		}
		if (cob.matches() && cob.group(1) != null) {
			JsonObject c = cobrancas.get(cob.group(1));
			if (c == null || !cliente.equals(texto(c, "_cliente"))) {
				erroPix(t, 404, "Cobranca Nao Encontrada", "Não foi encontrada a cobrança com o txid informado.", null, null);
			} else if (cob.group(2) != null && "GET".equals(metodo)) {
				JsonObject qr = new JsonObject();
				qr.addProperty("emv", texto(c, "pixCopiaECola"));
				qr.addProperty("imagem_base64", qrCode(texto(c, "pixCopiaECola")));
				qr.addProperty("pix_link", texto(c, "location"));
				Servicos.responder(t, 200, "application/json", qr.toString());
			} else if ("GET".equals(metodo)) {
				responderCob(t, 200, c);
			} else if ("PATCH".equals(metodo)) {
				String status = texto(json(Servicos.corpo(t)), "status");
				if (status != null && !"REMOVIDA_PELO_USUARIO_RECEBEDOR".equals(status)) {
					erroPix(t, 400, "Cobranca Invalida", "A cobrança não pode ser alterada.", "cob.status", "O status só pode ser REMOVIDA_PELO_USUARIO_RECEBEDOR.");
				} else if (!"ATIVA".equals(texto(c, "status"))) {
					erroPix(t, 400, "Cobranca Invalida", "A cobrança não está ATIVA: " + texto(c, "status"), "cob.status", "Só uma cobrança ATIVA pode ser alterada.");
				} else {
					if (status != null) {
						c.addProperty("status", status);
					}
					c.addProperty("revisao", c.get("revisao").getAsInt() + 1);
					responderCob(t, 200, c);
				}
			} else {
				Servicos.responder(t, 405, "text/plain", "Método não permitido");
			}
			return true;
		}
		if (webhook.matches()) {
			String chave = webhook.group(1);
			if ("PUT".equals(metodo)) {
				String url = texto(json(Servicos.corpo(t)), "webhookUrl");
				URI uri = null;
				try {
					uri = URI.create(url);
				} catch (Exception e) {
				}
				if (uri == null || uri.getHost() == null || !uri.getScheme().startsWith("http")) {
					erroPix(t, 400, "Webhook Invalido", "A requisição que busca alterar ou criar um webhook não respeita o schema.", "webhookUrl", "Endereço inválido: " + url);
				} else {
					webhooks.put(chave, url);
					Servicos.responder(t, 200, "application/json", "");
				}
			} else if ("DELETE".equals(metodo)) {
				if (webhooks.remove(chave) == null) {
					erroPix(t, 404, "Webhook Nao Encontrado", "Não há webhook cadastrado para a chave " + chave + ".", null, null);
				} else {
					Servicos.responder(t, 204, "application/json", "");
				}
			} else {
				Servicos.responder(t, 405, "text/plain", "Método não permitido");
			}
			return true;
		}
		return false;
	}

	/** Keeps a charge sent with its key and amount (valor) under the txid, ATIVA with its copia-e-cola, and answers it. */
	public void criar(HttpExchange t, JsonObject pedido, String txid, String valor, String cliente, String nome, String cidade) throws IOException {
		JsonObject calendario = pedido.has("calendario") ? pedido.getAsJsonObject("calendario") : new JsonObject();
		calendario.addProperty("criacao", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
		pedido.add("calendario", calendario);
		pedido.addProperty("txid", txid);
		pedido.addProperty("revisao", 0);
		pedido.addProperty("location", t.getRequestHeaders().getFirst("Host") + "/qr/v2/" + txid);
		pedido.addProperty("status", "ATIVA");
		pedido.getAsJsonObject("valor").addProperty("original", valor);
		pedido.addProperty("pixCopiaECola", Servicos.pix(texto(pedido, "chave"), new BigDecimal(valor), txid, nome, cidade));
		pedido.addProperty("_cliente", cliente);
		cobrancas.put(txid, pedido);
		responderCob(t, 201, pedido);
	}

	private static void responderCob(HttpExchange t, int status, JsonObject c) throws IOException {
		JsonObject resposta = c.deepCopy();
		resposta.remove("_cliente");
		Servicos.responder(t, status, "application/json", resposta.toString());
	}
}
