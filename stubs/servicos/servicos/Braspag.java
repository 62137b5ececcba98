/*
 * Stands in for Braspag's card API (setting braspag.url) on this machine: card sales
 * (POST /v2/sales/), their capture (PUT /v2/sales/{PaymentId}/capture) and void
 * (PUT /v2/sales/{PaymentId}/void). A merchant's MerchantKey is the one its MerchantId first came
 * with; another key is refused with 401. A sale is authorised (Status 1), or captured at once
 * (Status 2) when Capture is asked; a capture gives 2 and a void 10.
 */
package servicos;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps every merchant and sale only in static in-memory maps, so all of them vanish on restart,
 * and approves any sale whose fields pass the format checks here; the real Braspag service keeps
 * its sales and can decline a card for reasons these checks never see.
 */
public class Braspag {

	/** The key of each MerchantId: the one of its first call. */
	public static final Map<String, String> lojas = new ConcurrentHashMap<String, String>();
	/** The sales by PaymentId, as answered, with the merchant id. */
	public static final Map<String, JsonObject> vendas = new ConcurrentHashMap<String, JsonObject>();
	private static final AtomicInteger contador = new AtomicInteger(1000);

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, t -> {
			String caminho = t.getRequestURI().getPath();
			String loja = t.getRequestHeaders().getFirst("MerchantId");
			if (!MaxiPago.confere(lojas, loja, t.getRequestHeaders().getFirst("MerchantKey"))) {
				Servicos.responder(t, 401, "application/json", "");
			} else if ("POST".equals(t.getRequestMethod()) && "/v2/sales/".equals(caminho)) {
				venda(t, Bancos.json(Servicos.corpo(t)), loja);
			} else if ("PUT".equals(t.getRequestMethod()) && caminho.matches("/v2/sales/[^/]+/(capture|void)")) {
				String[] partes = caminho.split("/");
				JsonObject venda = vendas.get(partes[3]);
				boolean captura = "capture".equals(partes[4]);
				int status = venda == null ? 0 : venda.getAsJsonObject("Payment").get("Status").getAsInt();
				if (venda == null || !loja.equals(venda.get("MerchantId").getAsString())) {
					Servicos.responder(t, 404, "application/json", "");
				} else if (captura ? status != 1 : status != 1 && status != 2) {
					Cielo.erro(t, 400, 308, "Transaction not available to " + partes[4]);
				} else {
					venda.getAsJsonObject("Payment").addProperty("Status", captura ? 2 : 10);
					JsonObject resposta = new JsonObject();
					resposta.addProperty("Status", captura ? 2 : 10);
					resposta.addProperty("ReasonCode", 0);
					resposta.addProperty("ReasonMessage", "Successful");
					resposta.addProperty("ProviderReturnCode", captura ? "6" : "9");
					resposta.addProperty("ProviderReturnMessage", "Operation Successful");
					Servicos.responder(t, 200, "application/json", resposta.toString());
				}
			} else {
				Servicos.responder(t, 404, "application/json", "");
			}
		});
	}

	private static void venda(HttpExchange t, JsonObject venda, String loja) throws IOException {
		JsonObject pagamento = venda.getAsJsonObject("Payment");
		JsonObject cartao = pagamento == null ? null : pagamento.getAsJsonObject("CreditCard");
		if (pagamento == null || !pagamento.has("Amount") || pagamento.get("Amount").getAsInt() <= 0) {
			Cielo.erro(t, 400, 114, "Amount is invalid");
		} else if (cartao == null || !cartao.has("Holder")) {
			Cielo.erro(t, 400, 117, "Credit Card Holder is required");
		} else if (!cartao.has("CardNumber") || !MaxiPago.luhn(cartao.get("CardNumber").getAsString())) {
			Cielo.erro(t, 400, 177, "Credit Card Number is invalid");
		} else if (!cartao.has("ExpirationDate") || !cartao.get("ExpirationDate").getAsString().matches("(0[1-9]|1[0-2])/\\d{4}")) {
			Cielo.erro(t, 400, 126, "Credit Card Expiration Date is invalid");
		} else {
			int numero = contador.incrementAndGet();
			boolean captura = pagamento.has("Capture") && pagamento.get("Capture").getAsBoolean();
			String numeroCartao = cartao.get("CardNumber").getAsString();
			cartao.addProperty("CardNumber", numeroCartao.substring(0, 6) + "******" + numeroCartao.substring(numeroCartao.length() - 4));
			cartao.remove("SecurityCode");
			venda.remove("MerchantKey");
			pagamento.addProperty("PaymentId", UUID.randomUUID().toString());
			pagamento.addProperty("ReceivedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			pagamento.addProperty("Status", captura ? 2 : 1);
			pagamento.addProperty("ReasonCode", 0);
			pagamento.addProperty("ReasonMessage", "Successful");
			pagamento.addProperty("ProviderReturnCode", "4");
			pagamento.addProperty("ProviderReturnMessage", "Operation Successful");
			// The authorization code, proof of sale and acquirer id all come from one local
			// counter that starts again at 1001 after a restart, whereas the real service returns
			// values issued by the acquirer.
			pagamento.addProperty("AuthorizationCode", String.format("%06d", numero % 1000000));
			pagamento.addProperty("ProofOfSale", String.valueOf(numero));
			pagamento.addProperty("AcquirerTransactionId", String.format("%020d", numero));
			if (!pagamento.has("Installments")) {
				pagamento.addProperty("Installments", 1);
			}
			venda.addProperty("MerchantId", loja);
			vendas.put(pagamento.get("PaymentId").getAsString(), venda);
			Servicos.responder(t, 201, "application/json", venda.toString());
		}
	}
}
