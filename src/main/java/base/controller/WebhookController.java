package base.controller;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import base.persistencia.tables.permissoes.Usuario;
import base.server.ServerUtilities;
import swa.persistency.Transaction;

/**
 * Tells an integrated system that a record changed: a POST of
 * {"evento": "AFTER_UPDATE", "tipo": "TRANSACAO", "id": 10, "idOrg": 1} to the address in the
 * setting webhook.url of config.properties, sent on a thread of its own so the write that caused
 * it is not held up. With no address set, no webhook is configured and nothing is sent.
 */
public class WebhookController {

	private static final WebhookController instance = new WebhookController();

	private final String url;

	private WebhookController() {
		url = base.server.Application.getInstance().setting("webhook.url", null);
	}

	public static WebhookController getInstance() {
		return instance;
	}

	public void agendarExecucaoWebhook(String evento, String tipo, Integer id, Integer idOrg, Usuario usuario, Transaction trx) {
		if (url == null) {
			return;
		}
		String corpo = "{\"evento\": \"" + evento + "\", \"tipo\": \"" + tipo + "\", \"id\": " + id + ", \"idOrg\": " + idOrg + "}";
		ServerUtilities.invokeLater(() -> enviar(corpo));
	}

	private void enviar(String corpo) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream os = con.getOutputStream()) {
				os.write(corpo.getBytes(StandardCharsets.UTF_8));
			}
			if (con.getResponseCode() >= 300) {
				System.out.println("WebhookController - " + url + " respondeu " + con.getResponseCode() + " para " + corpo);
			}
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
