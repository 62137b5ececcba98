/*
 * Stands in for Itaú's APIs (setting itau.url): the tokens (client credentials in Basic, in a form
 * or as the JSON of the sandbox's jwt), the boleto registration of version 1 (codigo_barras/registro)
 * and of version 2 (boletos, and boletos_pix with the Pix QR code of the bolecode), the Pix API (cob,
 * its qrcode, webhook) and the client certificate (solicitacao, renovacao: a certificate signed for
 * the CSR sent, by a CA of this replacement, whose CN must be the client id the bearer token was
 * issued to; the solicitação also issues the client's new secret, "Secret: …" on the first line). A
 * boleto's bar code and digitable line come from stubs/jboleto (bank 341) out of the beneficiary's
 * agency and account, carteira, nosso número, amount and due date sent. Pix charges answer ATIVA;
 * only a test sets one CONCLUIDA in banco.cobrancas.
 */
package servicos;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.jboleto.Banco;
import org.jboleto.JBoleto;

/**
 * Keeps clients, boletos and Pix charges only in memory and registers any boleto whose fields pass
 * the checks here, with no payment ever settling on its own. The real Itaú APIs keep them, and
 * their client certificates come from Itaú's own CA rather than from a key this class generates.
 */
public class Itau {

	/** Clients, tokens, keys (itau-chave, x-itau-apikey), the Pix charges and webhooks. */
	public static final Bancos banco = new Bancos();
	/** Boletos registered, by beneficiary, carteira and nosso número, as answered. */
	public static final Map<String, JsonObject> boletos = new ConcurrentHashMap<String, JsonObject>();
	/** The CA that signs the clients' certificates. */
	private static KeyPair ca;

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, Itau::atender);
	}

	private static void atender(HttpExchange t) throws IOException {
		String caminho = t.getRequestURI().getPath();
		boolean post = "POST".equals(t.getRequestMethod());
		// Any POST whose path is the root or ends in /token, /token.oauth2 or /jwt issues a token,
		// so one handler serves paths that the real APIs expose at their own separate token
		// addresses.
		if (post && (caminho.equals("/") || caminho.endsWith("/token") || caminho.endsWith("/token.oauth2") || caminho.endsWith("/jwt"))) {
			token(t);
			return;
		}
		String token = Bancos.bearer(t, "x-sandbox-token");
		String cliente = banco.cliente(token == null ? t.getRequestHeaders().getFirst("access_token") : token);
		if (cliente == null) {
			erro(t, 401, "401", "Token de acesso inválido ou expirado.");
		} else if (post && (caminho.endsWith("/certificado/solicitacao") || caminho.endsWith("/certificado/renovacao"))) {
			certificado(t, cliente, caminho.endsWith("/solicitacao"));
		} else if (post && caminho.endsWith("/codigo_barras/registro")) {
			if (banco.confereChave(cliente, t.getRequestHeaders().getFirst("itau-chave"))) {
				registrarV1(t);
			} else {
				erro(t, 401, "401", "itau-chave inválida.");
			}
		} else if (post && (caminho.endsWith("/boletos") || caminho.endsWith("/boletos_pix"))) {
			boolean bolecode = caminho.endsWith("/boletos_pix");
			if (banco.confereChave(cliente, t.getRequestHeaders().getFirst(bolecode ? "x-itau-apikey" : "itau-chave"))) {
				registrarV2(t, bolecode);
			} else {
				erro(t, 401, "401", "Chave da aplicação (itau-chave / x-itau-apikey) inválida.");
			}
		} else if (!banco.pix(t, cliente, "ITAU UNIBANCO", "SAO PAULO")) {
			erro(t, 404, "404", "Recurso não encontrado: " + t.getRequestMethod() + " " + caminho);
		}
	}

	/** Client credentials in Basic, in a form (client_id, client_secret) or in JSON. */
	private static void token(HttpExchange t) throws IOException {
		String[] credencial = Bancos.basic(t);
		String corpo = Servicos.corpo(t);
		if (credencial == null && corpo.trim().startsWith("{")) {
			JsonObject j = Bancos.json(corpo);
			credencial = new String[] { Bancos.texto(j, "client_id"), Bancos.texto(j, "client_secret") };
		} else if (credencial == null) {
			Map<String, String> form = Servicos.parametros(corpo);
			credencial = new String[] { form.get("client_id"), form.get("client_secret") };
		}
		if (!banco.confere(credencial[0], credencial[1])) {
			Servicos.responder(t, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"client_id ou client_secret inválido.\"}");
			return;
		}
		JsonObject r = new JsonObject();
		r.addProperty("access_token", banco.emitir(credencial[0], 300));
		r.addProperty("token_type", "Bearer");
		r.addProperty("expires_in", 300);
		Servicos.responder(t, 200, "application/json", r.toString());
	}

	private static void registrarV1(HttpExchange t) throws IOException {
		JsonObject b = Bancos.json(Servicos.corpo(t));
		JsonObject beneficiario = b.has("beneficiario") ? b.getAsJsonObject("beneficiario") : new JsonObject();
		String valor = centavos(Bancos.texto(b, "valor_cobrado"));
		Banco boleto = boleto(Bancos.texto(beneficiario, "agencia_beneficiario"), Bancos.texto(beneficiario, "conta_beneficiario"), Bancos.texto(b, "tipo_carteira_titulo"),
				Bancos.texto(b, "nosso_numero"), valor, Bancos.texto(b, "data_vencimento"));
		if (boleto == null) {
			erro(t, 400, "400", "Dados do boleto inválidos (agência, conta, carteira, nosso número, valor ou vencimento).");
			return;
		}
		String chave = Bancos.texto(beneficiario, "agencia_beneficiario") + Bancos.texto(beneficiario, "conta_beneficiario") + "/" + Bancos.texto(b, "tipo_carteira_titulo") + "/"
				+ Bancos.texto(b, "nosso_numero");
		if (boletos.putIfAbsent(chave, b) != null) {
			erro(t, 400, "400", "Nosso número já registrado para este beneficiário.");
			return;
		}
		b.addProperty("codigo_barras", boleto.getCodigoBarras());
		b.addProperty("numero_linha_digitavel", boleto.getLinhaDigitavel().replaceAll("\\D", ""));
		b.addProperty("codigo", "0");
		b.addProperty("mensagem", "Boleto registrado");
		Servicos.responder(t, 200, "application/vnd.itau+json", b.toString());
	}

	private static void registrarV2(HttpExchange t, boolean bolecode) throws IOException {
		JsonObject corpo = Bancos.json(Servicos.corpo(t));
		JsonObject d = corpo.has("data") ? corpo.getAsJsonObject("data") : corpo;
		String beneficiario = d.has("beneficiario") ? Bancos.texto(d.getAsJsonObject("beneficiario"), "id_beneficiario") : null;
		JsonObject dado = d.has("dado_boleto") ? d.getAsJsonObject("dado_boleto") : new JsonObject();
		JsonArray individuais = dado.has("dados_individuais_boleto") ? dado.getAsJsonArray("dados_individuais_boleto") : new JsonArray();
		JsonObject individual = individuais.size() == 1 ? individuais.get(0).getAsJsonObject() : null;
		String carteira = Bancos.texto(dado, "codigo_carteira");
		if (beneficiario == null || !beneficiario.matches("\\d{12}") || individual == null) {
			erroCampo(t, "beneficiario.id_beneficiario", "Beneficiário (agência, conta e dígito) e um boleto individual são obrigatórios.", beneficiario);
			return;
		}
		String nossoNumero = Bancos.texto(individual, "numero_nosso_numero");
		String valor = centavos(Bancos.texto(individual, "valor_titulo"));
		Banco boleto = boleto(beneficiario.substring(0, 4), beneficiario.substring(4, 11), carteira, nossoNumero, valor, Bancos.texto(individual, "data_vencimento"));
		if (boleto == null) {
			erroCampo(t, "dado_boleto", "Carteira, nosso número (até 8 dígitos), valor ou vencimento inválido.", nossoNumero);
			return;
		}
		if (bolecode && (!d.has("dados_qrcode") || Bancos.vazio(Bancos.texto(d.getAsJsonObject("dados_qrcode"), "chave")))) {
			erroCampo(t, "dados_qrcode.chave", "A chave Pix do bolecode é obrigatória.", null);
			return;
		}
		if (boletos.putIfAbsent(beneficiario + "/" + carteira + "/" + nossoNumero, d) != null) {
			erroCampo(t, "numero_nosso_numero", "Nosso número já registrado para este beneficiário.", nossoNumero);
			return;
		}
		String formatado = boleto.getNossoNumeroFormatted();
		d.addProperty("id_boleto", UUID.randomUUID().toString());
		individual.addProperty("id_boleto_individual", UUID.randomUUID().toString());
		individual.addProperty("status_vencimento", "a vencer");
		individual.addProperty("dac_titulo", formatado.substring(formatado.length() - 1));
		individual.addProperty("codigo_barras", boleto.getCodigoBarras());
		individual.addProperty("numero_linha_digitavel", boleto.getLinhaDigitavel().replaceAll("\\D", ""));
		if (bolecode) {
			JsonObject qr = d.getAsJsonObject("dados_qrcode");
			String txid = (banco.contador.incrementAndGet() + "00000000000000000000").substring(0, 32);
			String emv = Servicos.pix(Bancos.texto(qr, "chave"), new BigDecimal(valor), txid, "ITAU UNIBANCO", "SAO PAULO");
			qr.addProperty("txid", txid);
			// The location is built from the request's Host header, so it points back at this
			// replacement rather than at a real Pix location address.
			qr.addProperty("location", t.getRequestHeaders().getFirst("Host") + "/qr/v2/cobv/" + txid);
			qr.addProperty("emv", emv);
			qr.addProperty("base64", Bancos.qrCode(emv));
		}
		JsonObject r = new JsonObject();
		r.add("data", d);
		Servicos.responder(t, 200, "application/json", r.toString());
	}

	/** A certificate signed for the CSR of the client the token was issued to. */
	private static void certificado(HttpExchange t, String cliente, boolean solicitacao) throws IOException {
		PKCS10CertificationRequest csr = null;
		try (PEMParser pem = new PEMParser(new StringReader(Servicos.corpo(t)))) {
			Object o = pem.readObject();
			csr = o instanceof PKCS10CertificationRequest ? (PKCS10CertificationRequest) o : null;
			if (csr != null && !csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
				csr = null;
			}
		} catch (Exception e) {
			csr = null;
		}
		if (csr == null) {
			Servicos.responder(t, 400, "text/plain", "CSR inválido.");
			return;
		}
		RDN[] cn = csr.getSubject().getRDNs(BCStyle.CN);
		if (cn.length == 0 || !cliente.equals(IETFUtils.valueToString(cn[0].getFirst().getValue()))) {
			Servicos.responder(t, 401, "text/plain", "O token não pertence ao client_id do CSR (CN).");
			return;
		}
		try {
			synchronized (Itau.class) {
				// The CA key pair is generated on first use and held only in this static field, so
				// certificates issued before a restart no longer chain to the key now in use;
				// nothing here publishes that CA for a client to check against.
				if (ca == null) {
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(2048);
					ca = g.generateKeyPair();
				}
			}
			Date inicio = new Date();
			JcaX509v3CertificateBuilder construtor = new JcaX509v3CertificateBuilder(new X500Name("CN=Itau substituto local,O=servicos"), BigInteger.valueOf(banco.contador.incrementAndGet()),
					inicio, new Date(inicio.getTime() + 365L * 24 * 3600 * 1000), csr.getSubject(), new JcaPKCS10CertificationRequest(csr).getPublicKey());
			StringWriter crt = new StringWriter();
			try (PemWriter w = new PemWriter(crt)) {
				w.writeObject(new PemObject("CERTIFICATE", construtor.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded()));
			}
			String resposta = crt.toString();
			if (solicitacao) {
				String segredo = UUID.randomUUID().toString();
				banco.trocarSegredo(cliente, segredo);
				resposta = "Secret: " + segredo + "\n" + resposta;
			}
			Servicos.responder(t, 200, "text/plain", resposta);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The boleto of bank 341; null when a field is missing or malformed. */
	private static Banco boleto(String agencia, String conta, String carteira, String nossoNumero, String valor, String vencimento) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			if (Bancos.vazio(carteira) || nossoNumero == null || !nossoNumero.matches("\\d{1,8}") || valor == null) {
				return null;
			}
			String c = String.valueOf(Long.parseLong(conta));
			return JBoleto.getInstanceBanco(Servicos.boleto(agencia, c, carteira, nossoNumero, new BigDecimal(valor), f.parse(vencimento), null), 341, null);
		} catch (Exception e) {
			return null;
		}
	}

	/** An amount sent in cents with leading zeros ("00000000000012345") as "123.45"; null when not positive. */
	private static String centavos(String texto) {
		try {
			return Bancos.valor(new BigDecimal(texto.trim()).movePointLeft(2).toPlainString());
		} catch (Exception e) {
			return null;
		}
	}

	private static void erro(HttpExchange t, int status, String codigo, String mensagem) throws IOException {
		JsonObject e = new JsonObject();
		e.addProperty("codigo", codigo);
		e.addProperty("mensagem", mensagem);
		Servicos.responder(t, status, "application/json", e.toString());
	}

	private static void erroCampo(HttpExchange t, String campo, String mensagem, String valor) throws IOException {
		JsonObject c = new JsonObject();
		c.addProperty("campo", campo);
		c.addProperty("mensagem", mensagem);
		c.addProperty("valor", valor);
		JsonArray campos = new JsonArray();
		campos.add(c);
		JsonObject e = new JsonObject();
		e.addProperty("codigo", "400");
		e.addProperty("mensagem", "Erro de validação");
		e.add("campos", campos);
		Servicos.responder(t, 400, "application/json", e.toString());
	}
}
