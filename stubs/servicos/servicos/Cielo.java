/*
 * Stands in for Cielo's e-commerce API (setting cielo.url) on this machine: sales by card or
 * boleto (POST /1/sales/), card tokens (POST /1/card/), a sale by its PaymentId
 * (GET /1/sales/{id}), the payments of a merchant order (GET /1/sales?merchantOrderId=) and the
 * boleto's PDF at the Url it answers (GET /boleto/{PaymentId}). A merchant's MerchantKey is the
 * one its MerchantId first came with; another key is refused with 401. A card sale is
 * authorised, and captured when Capture is asked; a boleto gets its bar code and digitable line
 * through stubs/jboleto (Banco do Brasil for the BancoDoBrasil2 provider, else Bradesco) and
 * stays unpaid.
 */
package servicos;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboleto.Banco;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;

public class Cielo {

	/** The key of each MerchantId: the one of its first call. */
	public static final Map<String, String> lojas = new ConcurrentHashMap<String, String>();
	/** Card tokens: merchant id and the card. */
	static final Map<String, JsonObject> cartoes = new ConcurrentHashMap<String, JsonObject>();
	/** The sales by PaymentId, as answered, with the merchant id. */
	public static final Map<String, JsonObject> vendas = new ConcurrentHashMap<String, JsonObject>();
	static final Map<String, JBoletoBean> boletos = new ConcurrentHashMap<String, JBoletoBean>();
	private static final AtomicInteger contador = new AtomicInteger(1000);

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, Cielo::atender);
	}

	private static void atender(HttpExchange t) throws Exception {
		String caminho = t.getRequestURI().getPath();
		if ("GET".equals(t.getRequestMethod()) && caminho.startsWith("/boleto/")) {
			MaxiPago.pdf(t, boletos, id -> banco(vendas.get(id)));
			return;
		}
		String loja = t.getRequestHeaders().getFirst("MerchantId");
		if (!MaxiPago.confere(lojas, loja, t.getRequestHeaders().getFirst("MerchantKey"))) {
			erro(t, 401, 129, "MerchantId or MerchantKey is invalid");
		} else if ("POST".equals(t.getRequestMethod()) && "/1/card/".equals(caminho)) {
			JsonObject cartao = Bancos.json(Servicos.corpo(t));
			if (!valido(cartao)) {
				erro(t, 400, 126, "Credit Card Number or Expiration Date is invalid");
				return;
			}
			String token = UUID.randomUUID().toString();
			cartao.addProperty("MerchantId", loja);
			cartoes.put(token, cartao);
			JsonObject resposta = new JsonObject();
			resposta.addProperty("CardToken", token);
			json(t, 201, resposta);
		} else if ("POST".equals(t.getRequestMethod()) && "/1/sales/".equals(caminho)) {
			venda(t, Bancos.json(Servicos.corpo(t)), loja);
		} else if ("GET".equals(t.getRequestMethod()) && caminho.startsWith("/1/sales/")) {
			JsonObject venda = vendas.get(caminho.substring("/1/sales/".length()));
			if (venda == null || !loja.equals(venda.get("MerchantId").getAsString())) {
				Servicos.responder(t, 404, "application/json", "");
			} else {
				json(t, 200, publica(venda));
			}
		} else if ("GET".equals(t.getRequestMethod()) && "/1/sales".equals(caminho)) {
			String pedido = Servicos.parametros(t.getRequestURI().getRawQuery()).get("merchantOrderId");
			JsonArray pagamentos = new JsonArray();
			for (JsonObject venda : vendas.values()) {
				if (loja.equals(venda.get("MerchantId").getAsString()) && venda.get("MerchantOrderId").getAsString().equals(pedido)) {
					JsonObject p = new JsonObject();
					p.add("PaymentId", venda.getAsJsonObject("Payment").get("PaymentId"));
					p.add("ReceivedDate", venda.getAsJsonObject("Payment").get("ReceivedDate"));
					pagamentos.add(p);
				}
			}
			if (pagamentos.size() == 0) {
				Servicos.responder(t, 404, "application/json", "");
			} else {
				JsonObject resposta = new JsonObject();
				resposta.add("Payments", pagamentos);
				json(t, 200, resposta);
			}
		} else {
			Servicos.responder(t, 404, "application/json", "");
		}
	}

	private static void venda(HttpExchange t, JsonObject venda, String loja) throws Exception {
		JsonObject pagamento = venda.getAsJsonObject("Payment");
		if (pagamento == null || !pagamento.has("Amount") || pagamento.get("Amount").getAsInt() <= 0) {
			erro(t, 400, 114, "Amount is invalid");
			return;
		}
		String id = UUID.randomUUID().toString();
		int numero = contador.incrementAndGet();
		pagamento.addProperty("PaymentId", id);
		pagamento.addProperty("ReceivedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if ("Boleto".equals(pagamento.get("Type").getAsString())) {
			String nome = venda.has("Customer") ? venda.getAsJsonObject("Customer").get("Name").getAsString() : null;
			JBoletoBean bean = Servicos.boleto("1234", "12345678", "17", String.valueOf(numero), new BigDecimal(pagamento.get("Amount").getAsInt()).movePointLeft(2),
					new SimpleDateFormat("yyyy-MM-dd").parse(pagamento.get("ExpirationDate").getAsString()), nome);
			Banco banco = JBoleto.getInstanceBanco(bean, banco(venda), null);
			boletos.put(id, bean);
			pagamento.addProperty("BoletoNumber", String.valueOf(numero));
			pagamento.addProperty("BarCodeNumber", banco.getCodigoBarras());
			pagamento.addProperty("DigitableLine", banco.getLinhaDigitavel());
			pagamento.addProperty("Url", "http://" + t.getRequestHeaders().getFirst("Host") + "/boleto/" + id);
			pagamento.addProperty("Status", 1);
			pagamento.addProperty("ReturnCode", "0");
			pagamento.addProperty("ReturnMessage", "Boleto gerado");
		} else {
			JsonObject cartao = pagamento.getAsJsonObject("CreditCard");
			JsonObject guardado = cartao == null || !cartao.has("CardToken") ? null : cartoes.get(cartao.get("CardToken").getAsString());
			if (cartao == null || (guardado == null ? !valido(cartao) : !loja.equals(guardado.get("MerchantId").getAsString()))) {
				erro(t, 400, 126, "Credit Card Number or Expiration Date is invalid");
				return;
			}
			boolean captura = pagamento.has("Capture") && pagamento.get("Capture").getAsBoolean();
			pagamento.addProperty("Tid", String.format("%020d", numero));
			pagamento.addProperty("ProofOfSale", String.valueOf(numero));
			pagamento.addProperty("AuthorizationCode", String.format("%06d", numero % 1000000));
			pagamento.addProperty("Status", captura ? 2 : 1);
			pagamento.addProperty("ReturnCode", captura ? "6" : "4");
			pagamento.addProperty("ReturnMessage", captura ? "Operation Successful" : "Authorized");
			if (!pagamento.has("Installments")) {
				pagamento.addProperty("Installments", 1);
			}
			cartao.remove("SecurityCode");
		}
		venda.addProperty("MerchantId", loja);
		vendas.put(id, venda);
		json(t, 201, publica(venda));
	}

	private static int banco(JsonObject venda) {
		JsonObject pagamento = venda.getAsJsonObject("Payment");
		return pagamento.has("Provider") && "BancoDoBrasil2".equals(pagamento.get("Provider").getAsString()) ? 1 : 237;
	}

	/** A card number that passes the Luhn check and an expiry of MM/yyyy. */
	private static boolean valido(JsonObject cartao) {
		String numero = cartao.has("CardNumber") ? cartao.get("CardNumber").getAsString() : "";
		String validade = cartao.has("ExpirationDate") ? cartao.get("ExpirationDate").getAsString() : "";
		return MaxiPago.luhn(numero) && validade.matches("(0[1-9]|1[0-2])/\\d{4}");
	}

	/** The sale as answered: without the merchant id it is kept under. */
	private static JsonObject publica(JsonObject venda) {
		JsonObject copia = venda.deepCopy();
		copia.remove("MerchantId");
		return copia;
	}

	/** An error of Cielo's and Braspag's API: a list of one Code and Message. */
	static void erro(HttpExchange t, int status, int codigo, String mensagem) throws IOException {
		JsonObject erro = new JsonObject();
		erro.addProperty("Code", codigo);
		erro.addProperty("Message", mensagem);
		JsonArray lista = new JsonArray();
		lista.add(erro);
		Servicos.responder(t, status, "application/json", lista.toString());
	}

	private static void json(HttpExchange t, int status, JsonObject corpo) throws IOException {
		Servicos.responder(t, status, "application/json", corpo.toString());
	}
}
