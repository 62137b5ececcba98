/*
 * Stands in for the Asaas payment API (financeiro.webservice.asaas: AsaasService, AsaasServiceCustomer,
 * AsaasServiceCredenciamento), on the port of asaas.url: customers and their notifications, boleto, Pix and
 * card charges (the boleto's bar code and digitable line through stubs/jboleto, its PDF at bankSlipUrl, the Pix
 * copia-e-cola and its QR code), the account's statement, balance and webhook, and the subaccounts a parent
 * account creates, with their commercial data, bank account, documents and status. It also answers the fee table
 * of the support API (api/v3/pay/asaas, where server.url.rest.api points) from stubs/servicos/asaas-tarifas.json,
 * whose keys are the accounts held from the start; the keys of the subaccounts are issued here. Every /v3 call
 * needs the access_token of one of them. What it is sent stays in memory; no charge is ever paid here: a test may
 * set one RECEIVED in COBRANCAS.
 */
package servicos;

import static servicos.Servicos.texto;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jboleto.Banco;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;

/**
 * Imitates the Asaas API on one HTTP server. atender takes each request under the class lock. It
 * answers the fee table and the boleto PDF links without an access_token, then finds the account
 * by that header and passes the path's resource, id and action to one handler per resource.
 * Accounts, charges, customers, notifications and card tokens live in static maps shared by every
 * account, with DONO recording which account owns each charge and customer, and CONTADOR numbering
 * the ids. valores rebuilds a charge's net value and boleto whenever the charge is created or
 * changed. atual reports a pending charge past its due date as OVERDUE without storing that
 * status.
 */
public class Asaas {

	/** Bradesco's layout for the boletos this replacement issues, carteira 09. */
	private static final int BANCO = 237;

	/** The accounts by their API key: those of the fee table, then the subaccounts created here. */
	public static final Map<String, Conta> CONTAS = new LinkedHashMap<String, Conta>();
	/** The charges by id, of every account; status, paymentDate and clientPaymentDate are what a test may set. */
	public static final Map<String, JsonObject> COBRANCAS = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, Conta> DONO = new LinkedHashMap<String, Conta>();
	private static final Map<String, JBoletoBean> BOLETOS = new LinkedHashMap<String, JBoletoBean>();
	private static final Map<String, JsonObject> CLIENTES = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, JsonObject> NOTIFICACOES = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, String> CARTOES = new LinkedHashMap<String, String>();
	/** Ids grow from the clock of the start, so a restarted replacement gives no number twice. */
	private static final AtomicLong CONTADOR = new AtomicLong(System.currentTimeMillis() / 1000 % 100_000_000 * 10);
	private static final Gson GSON = new Gson();

	/** An account: its data, fee plan, parent (for a subaccount), documents, bank account and webhook. */
	public static class Conta {
		JsonObject dados = new JsonObject();
		JsonObject tarifa;
		String pai;
		String chavePix = UUID.randomUUID().toString();
		JsonObject contaBancaria;
		JsonObject webhook;
		List<JsonObject> documentos = new ArrayList<JsonObject>();
	}

	public static HttpServer iniciar(int porta) throws Exception {
		synchronized (CONTAS) {
			if (CONTAS.isEmpty()) {
				for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servicos/asaas-tarifas.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
					Conta conta = new Conta();
					conta.tarifa = e.getAsJsonObject();
					conta.dados.addProperty("id", "acc_" + CONTADOR.incrementAndGet());
					conta.dados.addProperty("name", conta.tarifa.get("descricao").getAsString());
					conta.dados.addProperty("walletId", UUID.randomUUID().toString());
					conta.dados.addProperty("apiKey", conta.tarifa.get("apiKey").getAsString());
					CONTAS.put(conta.tarifa.get("apiKey").getAsString(), conta);
				}
			}
		}
		return Servicos.iniciar(porta, Asaas::atender);
	}

	private static synchronized void atender(HttpExchange t) throws IOException {
		String metodo = t.getRequestMethod();
		endereco = "http://" + t.getRequestHeaders().getFirst("Host");
		if (t.getRequestURI().getPath().equals("/api/v3/pay/asaas")) {
			tarifas(t);
			return;
		}
		// the sandbox's addresses carry /api before /v3
		String caminho = t.getRequestURI().getPath().replaceFirst("^/api(?=/v3/)", "");
		// Both /b/pdf/{id} and /i/{id} answer the boleto's PDF, and a PIX or card charge has no
		// boleto here, so its invoiceUrl gives 404. On Asaas the invoiceUrl opens a payment page
		// for any billing type.
		if (caminho.matches("/(b/pdf|i)/[^/]+")) {
			String id = caminho.substring(caminho.lastIndexOf('/') + 1);
			if (!BOLETOS.containsKey(id)) {
				Servicos.responder(t, 404, "text/plain", "Boleto não encontrado");
			} else {
				Servicos.responder(t, 200, "application/pdf", Servicos.pdf(BOLETOS.get(id), BANCO));
			}
			return;
		}
		Conta conta = CONTAS.get(t.getRequestHeaders().getFirst("access_token"));
		if (conta == null) {
			erro(t, 401, "invalid_access_token", "A chave de API informada não pertence a este ambiente");
			return;
		}
		Map<String, String> query = Servicos.parametros(t.getRequestURI().getRawQuery());
		String[] p = caminho.replaceAll("/+$", "").split("/");
		String recurso = p.length > 2 ? p[2] : "";
		String id = p.length > 3 ? p[3] : null;
		String acao = p.length > 4 ? p[4] : null;
		if (recurso.equals("payments")) {
			cobrancas(t, conta, metodo, id, acao, query);
		} else if (recurso.equals("customers")) {
			clientes(t, conta, metodo, id, acao, query);
		} else if (recurso.equals("notifications") && id != null && metodo.equals("POST")) {
			JsonObject n = NOTIFICACOES.get(id);
			if (n == null || !DONO.get(n.get("customer").getAsString()).equals(conta)) {
				erro(t, 404, "invalid_object", "Notificação não encontrada");
				return;
			}
			for (Map.Entry<String, JsonElement> e : json(t).entrySet()) {
				if (!e.getValue().isJsonNull()) {
					n.add(e.getKey(), e.getValue());
				}
			}
			responder(t, n);
		} else if (recurso.equals("financialTransactions")) {
			responder(t, lista(extrato(conta, query.get("startDate"), query.get("finishDate")), query));
		} else if (recurso.equals("finance") && "balance".equals(id)) {
			List<JsonObject> extrato = extrato(conta, null, null);
			JsonObject saldo = new JsonObject();
			saldo.addProperty("balance", extrato.isEmpty() ? 0d : extrato.get(extrato.size() - 1).get("balance").getAsDouble());
			responder(t, saldo);
		} else if (recurso.equals("creditCard") && "tokenize".equals(id)) {
			JsonObject corpo = json(t);
			String cliente = texto(corpo, "customer");
			if (cliente == null || DONO.get(cliente) != conta) {
				erro(t, 400, "invalid_customer", "Customer inválido ou não informado.");
				return;
			}
			JsonObject cartao = cartao(corpo.getAsJsonObject("creditCard"), cliente);
			if (cartao == null) {
				erro(t, 400, "invalid_creditCard", "Informe os dados do cartão de crédito: titular, número válido, validade e código de segurança.");
				return;
			}
			responder(t, cartao);
		} else if (recurso.equals("webhooks") || recurso.equals("webhook")) {
			if (metodo.equals("POST")) {
				JsonObject w = json(t);
				if (texto(w, "url") == null) {
					erro(t, 400, "invalid_url", "Informe a URL do webhook.");
					return;
				}
				conta.webhook = w;
			}
			JsonObject w = conta.webhook != null ? conta.webhook.deepCopy() : new JsonObject();
			w.addProperty("enabled", conta.webhook != null && !Boolean.FALSE.equals(booleano(conta.webhook, "enabled")));
			w.addProperty("interrupted", conta.webhook != null && Boolean.TRUE.equals(booleano(conta.webhook, "interrupted")));
			responder(t, w);
		} else if (recurso.equals("accounts")) {
			contas(t, conta, metodo, id, query);
		} else if (recurso.equals("myAccount")) {
			minhaConta(t, conta, metodo, id, acao);
		} else if (recurso.equals("bankAccounts") && "mainAccount".equals(id) && metodo.equals("POST")) {
			JsonObject b = json(t);
			for (String campo : new String[] { "bank", "agency", "account", "cpfCnpj", "name" }) {
				if (texto(b, campo) == null) {
					erro(t, 400, "invalid_" + campo, "O campo " + campo + " deve ser informado.");
					return;
				}
			}
			b.addProperty("bankAccountInfoId", CONTADOR.incrementAndGet());
			b.addProperty("status", "APPROVED");
			b.addProperty("mainAccount", true);
			if (texto(b, "bankAccountType") == null) {
				b.addProperty("bankAccountType", "CONTA_CORRENTE");
			}
			conta.contaBancaria = b;
			responder(t, b);
		} else {
			erro(t, 404, "not_found", "Recurso não encontrado: " + metodo + " " + caminho);
		}
	}

	/** The support API: the fee table of the Asaas accounts, to a request that carries its token. */
	private static void tarifas(HttpExchange t) throws IOException {
		String token = Servicos.parametros(Servicos.corpo(t)).get("token");
		if (token == null || token.isEmpty()) {
			erro(t, 401, "invalid_token", "Token de acesso à API do suporte não informado");
			return;
		}
		JsonArray tabela = new JsonArray();
		for (Conta c : CONTAS.values()) {
			if (c.tarifa != null) {
				tabela.add(c.tarifa);
			}
		}
		Servicos.responder(t, 200, "application/json", tabela.toString());
	}

	private static void cobrancas(HttpExchange t, Conta conta, String metodo, String id, String acao, Map<String, String> query) throws IOException {
		if (id == null && metodo.equals("POST")) {
			criarCobranca(t, conta, json(t));
			return;
		}
		if (id == null) {
			Predicate<JsonObject> filtro = c -> DONO.get(c.get("id").getAsString()) == conta && !c.get("deleted").getAsBoolean();
			for (String campo : new String[] { "customer", "billingType", "externalReference", "status" }) {
				if (query.get(campo) != null) {
					filtro = filtro.and(c -> query.get(campo).equals(texto(atual(c), campo)));
				}
			}
			if (query.get("paymentDate[ge]") != null) {
				filtro = filtro.and(c -> texto(c, "paymentDate") != null && texto(c, "paymentDate").compareTo(query.get("paymentDate[ge]")) >= 0);
			}
			if (query.get("paymentDate[le]") != null) {
				filtro = filtro.and(c -> texto(c, "paymentDate") != null && texto(c, "paymentDate").compareTo(query.get("paymentDate[le]")) <= 0);
			}
			responder(t, lista(COBRANCAS.values().stream().filter(filtro).map(Asaas::atual).collect(Collectors.toList()), query));
			return;
		}
		JsonObject c = COBRANCAS.get(id);
		if (c == null) {
			// the charge is also found by its invoice number, which the module sends in its place
			c = COBRANCAS.values().stream().filter(x -> id.equals(texto(x, "invoiceNumber"))).findFirst().orElse(null);
		}
		if (c == null || DONO.get(c.get("id").getAsString()) != conta) {
			erro(t, 404, "invalid_object", "Cobrança " + id + " não encontrada.");
			return;
		}
		String status = texto(atual(c), "status");
		boolean aberta = status.equals("PENDING") || status.equals("OVERDUE");
		if (acao == null && metodo.equals("GET")) {
			responder(t, atual(c));
		} else if (acao == null && metodo.equals("DELETE")) {
			if (!aberta || c.get("deleted").getAsBoolean()) {
				erro(t, 400, "invalid_action", "Somente cobranças aguardando pagamento ou vencidas podem ser removidas.");
				return;
			}
			c.addProperty("deleted", true);
			JsonObject r = new JsonObject();
			r.addProperty("deleted", true);
			r.addProperty("id", c.get("id").getAsString());
			responder(t, r);
		} else if (acao == null && metodo.equals("POST")) {
			if (!aberta || c.get("deleted").getAsBoolean()) {
				erro(t, 400, "invalid_action", "Somente cobranças aguardando pagamento ou vencidas podem ser alteradas.");
				return;
			}
			JsonObject corpo = json(t);
			for (String campo : new String[] { "value", "dueDate", "description", "externalReference" }) {
				if (corpo.has(campo) && !corpo.get(campo).isJsonNull()) {
					c.add(campo, corpo.get(campo));
				}
			}
			valores(conta, c);
			responder(t, atual(c));
		} else if ("refund".equals(acao) && metodo.equals("POST")) {
			if (!status.equals("CONFIRMED") && !status.equals("RECEIVED")) {
				erro(t, 400, "invalid_action", "Somente cobranças confirmadas ou recebidas podem ser estornadas.");
				return;
			}
			c.addProperty("status", "REFUNDED");
			responder(t, atual(c));
		} else if ("identificationField".equals(acao) && metodo.equals("GET")) {
			JBoletoBean bean = BOLETOS.get(c.get("id").getAsString());
			if (bean == null) {
				erro(t, 400, "invalid_billingType", "A cobrança não é um boleto.");
				return;
			}
			Banco banco = JBoleto.getInstanceBanco(bean, BANCO, null);
			JsonObject r = new JsonObject();
			r.addProperty("identificationField", banco.getLinhaDigitavel().replaceAll("\\D", ""));
			r.addProperty("nossoNumero", bean.getNossoNumero());
			r.addProperty("barCode", banco.getCodigoBarras());
			responder(t, r);
		} else if ("pixQrCode".equals(acao) && metodo.equals("GET")) {
			if ("CREDIT_CARD".equals(texto(c, "billingType"))) {
				erro(t, 400, "invalid_billingType", "Não há QR code Pix para cobranças por cartão de crédito.");
				return;
			}
			String payload = Servicos.pix(conta.chavePix, c.get("value").getAsBigDecimal(), c.get("id").getAsString().replaceAll("\\W", ""), texto(conta.dados, "name"), "SAO PAULO");
			JsonObject r = new JsonObject();
			r.addProperty("encodedImage", Bancos.qrCode(payload));
			r.addProperty("payload", payload);
			r.addProperty("expirationDate", LocalDate.parse(texto(c, "dueDate")).plusDays(1) + " 23:59:59");
			responder(t, r);
		} else {
			erro(t, 404, "not_found", "Recurso não encontrado.");
		}
	}

	private static void criarCobranca(HttpExchange t, Conta conta, JsonObject corpo) throws IOException {
		String cliente = texto(corpo, "customer");
		String tipo = texto(corpo, "billingType");
		int parcelas = corpo.has("installmentCount") && !corpo.get("installmentCount").isJsonNull() ? corpo.get("installmentCount").getAsInt() : 1;
		BigDecimal total = corpo.has(parcelas > 1 && corpo.has("totalValue") ? "totalValue" : "value") ? corpo.get(parcelas > 1 && corpo.has("totalValue") ? "totalValue" : "value").getAsBigDecimal() : null;
		// A customer's CPF/CNPJ is checked at creation only by its count of digits, 11 or 14.
		// Asaas also rejects a number whose check digits do not match.
		if (cliente == null || DONO.get(cliente) != conta || CLIENTES.get(cliente).get("deleted").getAsBoolean()) {
			erro(t, 400, "invalid_customer", "Customer inválido ou não informado.");
		} else if (tipo == null || !tipo.matches("BOLETO|PIX|CREDIT_CARD|UNDEFINED")) {
			erro(t, 400, "invalid_billingType", "Informe uma forma de pagamento válida.");
		} else if (total == null || total.signum() <= 0) {
			erro(t, 400, "invalid_value", "O valor da cobrança deve ser maior que zero.");
		} else if (texto(corpo, "dueDate") == null || LocalDate.parse(texto(corpo, "dueDate")).isBefore(LocalDate.now())) {
			erro(t, 400, "invalid_dueDate", "Não é permitido data de vencimento inferior a hoje.");
		} else {
			JsonObject cartao = null;
			// A card charge is created PENDING, like any other, and nothing here ever moves it on.
			// Asaas authorizes the card when the charge is created and answers CONFIRMED when it
			// is approved.
			if (tipo.equals("CREDIT_CARD")) {
				String token = texto(corpo, "creditCardToken");
				if (token != null) {
					cartao = cliente.equals(CARTOES.get(token)) ? new JsonObject() : null;
					if (cartao != null) {
						cartao.addProperty("creditCardToken", token);
					}
				} else {
					cartao = cartao(corpo.getAsJsonObject("creditCard"), cliente);
				}
				if (cartao == null) {
					erro(t, 400, "invalid_creditCard", "Cartão de crédito inválido ou não informado.");
					return;
				}
			}
			String parcelamento = parcelas > 1 ? "ins_" + CONTADOR.incrementAndGet() : null;
			BigDecimal parcela = total.divide(BigDecimal.valueOf(parcelas), 2, RoundingMode.DOWN);
			JsonObject primeira = null;
			for (int i = 0; i < parcelas; i++) {
				JsonObject c = new JsonObject();
				String id = "pay_" + CONTADOR.incrementAndGet();
				c.addProperty("object", "payment");
				c.addProperty("id", id);
				c.addProperty("dateCreated", LocalDate.now().toString());
				c.addProperty("customer", cliente);
				c.addProperty("installment", parcelamento);
				c.addProperty("installmentNumber", parcelas > 1 ? i + 1 : null);
				c.addProperty("billingType", tipo);
				c.addProperty("status", "PENDING");
				c.addProperty("value", i == parcelas - 1 ? total.subtract(parcela.multiply(BigDecimal.valueOf(parcelas - 1))) : parcela);
				c.addProperty("description", texto(corpo, "description"));
				c.addProperty("externalReference", texto(corpo, "externalReference"));
				c.addProperty("dueDate", LocalDate.parse(texto(corpo, "dueDate")).plusMonths(i).toString());
				c.addProperty("invoiceNumber", String.format("%08d", CONTADOR.incrementAndGet()));
				c.addProperty("deleted", false);
				c.addProperty("anticipated", false);
				c.add("creditCard", cartao);
				COBRANCAS.put(id, c);
				DONO.put(id, conta);
				valores(conta, c);
				primeira = primeira == null ? c : primeira;
			}
			responder(t, atual(primeira));
		}
	}

	/** The amounts and links a charge's value, due date and billing type give: fee, boleto and its PDF. */
	private static void valores(Conta conta, JsonObject c) {
		String id = c.get("id").getAsString();
		String tipo = c.get("billingType").getAsString();
		String plano = tipo.equals("PIX") ? "valorPix" : tipo.equals("CREDIT_CARD") ? "valorCartaoCredito" : "valorBoleto";
		BigDecimal valor = c.get("value").getAsBigDecimal();
		c.addProperty("netValue", valor.subtract(conta.tarifa.get(plano).getAsBigDecimal()).max(BigDecimal.ZERO));
		c.addProperty("invoiceUrl", endereco + "/i/" + id);
		if (tipo.equals("BOLETO") || tipo.equals("UNDEFINED")) {
			String nossoNumero = BOLETOS.containsKey(id) ? BOLETOS.get(id).getNossoNumero() : String.valueOf(CONTADOR.incrementAndGet());
			JBoletoBean bean = Servicos.boleto("0001", String.valueOf(Math.abs(texto(conta.dados, "walletId").hashCode()) % 10_000_000), "09", nossoNumero, valor,
					Date.valueOf(c.get("dueDate").getAsString()), texto(CLIENTES.get(c.get("customer").getAsString()), "name"));
			bean.setCedente(texto(conta.dados, "name"));
			bean.setEspecieDocumento("DM");
			bean.setAceite("N");
			BOLETOS.put(id, bean);
			c.addProperty("nossoNumero", nossoNumero);
			c.addProperty("bankSlipUrl", endereco + "/b/pdf/" + id);
		}
	}

	/** The address the request came to, for the links the answers give. */
	private static String endereco;

	/** A charge as answered: a pending one whose due date has passed is overdue. */
	private static JsonObject atual(JsonObject c) {
		JsonObject r = c.deepCopy();
		if ("PENDING".equals(texto(c, "status")) && LocalDate.parse(texto(c, "dueDate")).isBefore(LocalDate.now())) {
			r.addProperty("status", "OVERDUE");
		}
		return r;
	}

	/** A card's token and last digits, when its holder, number (Luhn), expiry and code are given. */
	private static JsonObject cartao(JsonObject dados, String cliente) {
		String numero = dados == null ? null : texto(dados, "number");
		// A card is accepted on its Luhn sum and the presence of holder, code and expiry year
		// alone. No expiry month is required and a past expiry passes, where Asaas would refuse
		// the card.
		if (numero == null || texto(dados, "holderName") == null || texto(dados, "ccv") == null || texto(dados, "expiryYear") == null || !numero.matches("\\d{13,19}")) {
			return null;
		}
		int soma = 0;
		for (int i = 0; i < numero.length(); i++) {
			int d = numero.charAt(numero.length() - 1 - i) - '0';
			soma += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		if (soma % 10 != 0) {
			return null;
		}
		JsonObject r = new JsonObject();
		r.addProperty("creditCardNumber", numero.substring(numero.length() - 4));
		r.addProperty("creditCardBrand", bandeira(numero));
		r.addProperty("creditCardToken", UUID.randomUUID().toString());
		CARTOES.put(r.get("creditCardToken").getAsString(), cliente);
		return r;
	}

	static String bandeira(String numero) {
		return numero.startsWith("4") ? "VISA" : numero.matches("5[1-5].*|2[2-7].*") ? "MASTERCARD" : numero.matches("3[47].*") ? "AMEX" : numero.matches("(4011|4312|4389|5041|5066|5067|6277|6362|6363|6504|6505|6516).*") ? "ELO" : "UNKNOWN";
	}

	private static void clientes(HttpExchange t, Conta conta, String metodo, String id, String acao, Map<String, String> query) throws IOException {
		if (id == null && metodo.equals("POST")) {
			JsonObject c = json(t);
			if (texto(c, "name") == null) {
				erro(t, 400, "invalid_name", "O nome do cliente deve ser informado.");
				return;
			}
			// Only the count of digits is checked, 11 or 14, so a number with wrong check digits
			// is accepted, which Asaas rejects with this same invalid_cpfCnpj error.
			if (texto(c, "cpfCnpj") == null || !texto(c, "cpfCnpj").replaceAll("\\D", "").matches("\\d{11}|\\d{14}")) {
				erro(t, 400, "invalid_cpfCnpj", "O CPF/CNPJ informado é inválido.");
				return;
			}
			String novo = "cus_" + String.format("%012d", CONTADOR.incrementAndGet());
			c.addProperty("object", "customer");
			c.addProperty("id", novo);
			c.addProperty("dateCreated", LocalDate.now().toString());
			c.addProperty("cpfCnpj", texto(c, "cpfCnpj").replaceAll("\\D", ""));
			c.addProperty("deleted", false);
			CLIENTES.put(novo, c);
			DONO.put(novo, conta);
			// the notifications Asaas gives every new customer
			Object[][] eventos = { { "PAYMENT_CREATED", 0 }, { "PAYMENT_UPDATED", 0 }, { "PAYMENT_RECEIVED", 0 }, { "PAYMENT_OVERDUE", 0 }, { "PAYMENT_OVERDUE", 7 },
					{ "PAYMENT_DUEDATE_WARNING", 0 }, { "PAYMENT_DUEDATE_WARNING", 10 }, { "SEND_LINHA_DIGITAVEL", 0 } };
			boolean ativas = !Boolean.TRUE.equals(booleano(c, "notificationDisabled"));
			for (Object[] e : eventos) {
				JsonObject n = new JsonObject();
				n.addProperty("object", "notification");
				n.addProperty("id", "not_" + CONTADOR.incrementAndGet());
				n.addProperty("customer", novo);
				n.addProperty("event", (String) e[0]);
				n.addProperty("scheduleOffset", (Integer) e[1]);
				for (String canal : new String[] { "enabled", "emailEnabledForProvider", "emailEnabledForCustomer", "smsEnabledForCustomer" }) {
					n.addProperty(canal, ativas);
				}
				for (String canal : new String[] { "smsEnabledForProvider", "phoneCallEnabledForCustomer", "whatsappEnabledForCustomer", "deleted" }) {
					n.addProperty(canal, false);
				}
				NOTIFICACOES.put(n.get("id").getAsString(), n);
			}
			responder(t, c);
			return;
		}
		if (id == null) {
			Predicate<JsonObject> filtro = c -> DONO.get(c.get("id").getAsString()) == conta && !c.get("deleted").getAsBoolean();
			for (String campo : new String[] { "cpfCnpj", "name", "email", "externalReference" }) {
				if (query.get(campo) != null) {
					String valor = campo.equals("cpfCnpj") ? query.get(campo).replaceAll("\\D", "") : query.get(campo);
					filtro = filtro.and(c -> valor.equals(texto(c, campo)));
				}
			}
			responder(t, lista(CLIENTES.values().stream().filter(filtro).collect(Collectors.toList()), query));
			return;
		}
		JsonObject c = CLIENTES.get(id);
		if (c == null || DONO.get(id) != conta || c.get("deleted").getAsBoolean()) {
			erro(t, 404, "invalid_object", "Cliente " + id + " não encontrado.");
		} else if ("notifications".equals(acao)) {
			JsonObject r = lista(NOTIFICACOES.values().stream().filter(n -> id.equals(texto(n, "customer"))).collect(Collectors.toList()), Map.of("limit", "100"));
			responder(t, r);
		} else if (metodo.equals("GET")) {
			responder(t, c);
		} else if (metodo.equals("DELETE")) {
			// Deleting a customer answers the whole customer with deleted set to true. Asaas
			// answers only the deleted flag and the id, as the charge deletion above does.
			c.addProperty("deleted", true);
			responder(t, c);
		} else {
			for (Map.Entry<String, JsonElement> e : json(t).entrySet()) {
				if (!e.getValue().isJsonNull()) {
					c.add(e.getKey(), e.getKey().equals("cpfCnpj") ? GSON.toJsonTree(e.getValue().getAsString().replaceAll("\\D", "")) : e.getValue());
				}
			}
			responder(t, c);
		}
	}

	/** The statement of an account: each received charge's amount and its fee, with the running balance. */
	private static List<JsonObject> extrato(Conta conta, String inicio, String fim) {
		List<JsonObject> movimentos = new ArrayList<JsonObject>();
		BigDecimal saldo = BigDecimal.ZERO;
		List<JsonObject> recebidas = COBRANCAS.values().stream().filter(c -> DONO.get(c.get("id").getAsString()) == conta && texto(c, "paymentDate") != null
				&& texto(c, "status").matches("RECEIVED|RECEIVED_IN_CASH|CONFIRMED|REFUNDED")).sorted((a, b) -> texto(a, "paymentDate").compareTo(texto(b, "paymentDate")))
				.collect(Collectors.toList());
		for (JsonObject c : recebidas) {
			BigDecimal valor = c.get("value").getAsBigDecimal();
			BigDecimal taxa = valor.subtract(c.get("netValue").getAsBigDecimal());
			String data = texto(c, "paymentDate");
			for (Object[] m : new Object[][] { { "PAYMENT_RECEIVED", valor, "Cobrança recebida" }, { "PAYMENT_FEE", taxa.negate(), "Taxa da cobrança" } }) {
				saldo = saldo.add((BigDecimal) m[1]);
				JsonObject e = new JsonObject();
				e.addProperty("object", "financialTransaction");
				e.addProperty("id", "ft_" + c.get("id").getAsString().substring(4) + ("PAYMENT_FEE".equals(m[0]) ? "_fee" : ""));
				e.addProperty("value", (BigDecimal) m[1]);
				e.addProperty("balance", saldo);
				e.addProperty("type", (String) m[0]);
				e.addProperty("date", data);
				e.addProperty("description", m[2] + " " + texto(c, "invoiceNumber"));
				e.addProperty("paymentId", c.get("id").getAsString());
				if ((inicio == null || data.compareTo(inicio) >= 0) && (fim == null || data.compareTo(fim) <= 0)) {
					movimentos.add(e);
				}
			}
		}
		return movimentos;
	}

	/** Subaccounts: created and searched under the parent account's key; the key's settings changed. */
	private static void contas(HttpExchange t, Conta conta, String metodo, String id, Map<String, String> query) throws IOException {
		if (id == null && metodo.equals("POST")) {
			JsonObject d = json(t);
			for (String campo : new String[] { "name", "email", "cpfCnpj", "mobilePhone", "address", "addressNumber", "postalCode" }) {
				if (texto(d, campo) == null) {
					erro(t, 400, "invalid_" + campo, "O campo " + campo + " deve ser informado.");
					return;
				}
			}
			String documento = texto(d, "cpfCnpj").replaceAll("\\D", "");
			// As for customers, only the count of digits is checked, not the CPF/CNPJ check digits
			// that Asaas verifies.
			if (!documento.matches("\\d{11}|\\d{14}")) {
				erro(t, 400, "invalid_cpfCnpj", "O CPF/CNPJ informado é inválido.");
				return;
			}
			if (documento.length() == 14 && texto(d, "companyType") == null) {
				erro(t, 400, "invalid_companyType", "Informe o tipo de empresa.");
				return;
			}
			if (CONTAS.values().stream().anyMatch(c -> texto(d, "email").equalsIgnoreCase(texto(c.dados, "email")))) {
				erro(t, 400, "invalid_email", "Já existe uma conta com o e-mail " + texto(d, "email") + ".");
				return;
			}
			Conta nova = new Conta();
			nova.pai = texto(conta.dados, "apiKey");
			nova.tarifa = conta.tarifa;
			nova.dados = d;
			d.addProperty("object", "account");
			d.addProperty("id", "acc_" + CONTADOR.incrementAndGet());
			d.addProperty("cpfCnpj", documento);
			d.addProperty("personType", documento.length() == 11 ? "FISICA" : "JURIDICA");
			d.addProperty("walletId", UUID.randomUUID().toString());
			d.addProperty("apiKey", "$aact_" + UUID.randomUUID().toString().replace("-", ""));
			JsonObject numero = new JsonObject();
			numero.addProperty("agency", "0001");
			numero.addProperty("account", String.valueOf(CONTADOR.incrementAndGet() % 1_000_000));
			numero.addProperty("accountDigit", String.valueOf(numero.get("account").getAsLong() % 9));
			d.add("accountNumber", numero);
			String[][] exigidos = documento.length() == 11 ? new String[][] { { "IDENTIFICATION", "Documento de identificação", "RG, CNH ou passaporte do titular da conta" } }
					: new String[][] { { "IDENTIFICATION", "Documento de identificação", "RG, CNH ou passaporte do responsável pela empresa" },
							{ "SOCIAL_CONTRACT", "Contrato social", "Contrato social ou requerimento de empresário da empresa" } };
			for (String[] e : exigidos) {
				JsonObject doc = new JsonObject();
				doc.addProperty("id", "doc_" + CONTADOR.incrementAndGet());
				doc.addProperty("status", "NOT_SENT");
				doc.addProperty("type", e[0]);
				doc.addProperty("title", e[1]);
				doc.addProperty("description", e[2]);
				doc.add("rejectReasons", new JsonArray());
				doc.add("documents", new JsonArray());
				nova.documentos.add(doc);
			}
			CONTAS.put(texto(d, "apiKey"), nova);
			responder(t, d);
		} else if (id == null && metodo.equals("GET")) {
			List<JsonObject> filhas = CONTAS.values().stream().filter(c -> texto(conta.dados, "apiKey").equals(c.pai)).map(c -> {
				JsonObject d = c.dados.deepCopy();
				d.remove("apiKey");
				return d;
			}).filter(d -> query.entrySet().stream().allMatch(q -> q.getKey().matches("offset|limit") || q.getValue().equalsIgnoreCase(texto(d, q.getKey()))))
					.collect(Collectors.toList());
			responder(t, lista(filhas, query));
		} else if ("updateConfig".equals(id) && metodo.equals("POST")) {
			JsonObject corpo = json(t);
			JsonObject r = new JsonObject();
			if (corpo.has("enableAutomaticTransfer")) {
				conta.dados.add("enableAutomaticTransfer", corpo.get("enableAutomaticTransfer"));
				r.addProperty("success", true);
			} else {
				Conta filha = CONTAS.values().stream().filter(c -> texto(conta.dados, "apiKey").equals(c.pai) && texto(c.dados, "id").equals(texto(corpo, "id"))).findFirst().orElse(null);
				if (filha == null || texto(corpo, "email") == null || !texto(corpo, "email").equalsIgnoreCase(texto(filha.dados, "email")) || texto(corpo, "password") == null) {
					erro(t, 400, "invalid_account", "Conta, e-mail ou senha não conferem.");
					return;
				}
				CONTAS.remove(texto(filha.dados, "apiKey"));
				filha.dados.addProperty("apiKey", "$aact_" + UUID.randomUUID().toString().replace("-", ""));
				CONTAS.put(texto(filha.dados, "apiKey"), filha);
				r.addProperty("apiKey", texto(filha.dados, "apiKey"));
			}
			responder(t, r);
		} else {
			erro(t, 404, "not_found", "Recurso não encontrado.");
		}
	}

	/** The account's own registration: commercial data, documents (a file sent is taken) and status. */
	private static void minhaConta(HttpExchange t, Conta conta, String metodo, String id, String acao) throws IOException {
		if ("commercialInfo".equals(id) && metodo.equals("POST")) {
			for (Map.Entry<String, JsonElement> e : json(t).entrySet()) {
				if (!e.getValue().isJsonNull()) {
					conta.dados.add(e.getKey(), e.getValue());
				}
			}
			JsonObject r = conta.dados.deepCopy();
			r.remove("apiKey");
			r.addProperty("status", status(conta).get("commercialInfo").getAsString());
			responder(t, r);
		} else if ("documents".equals(id) && acao == null && metodo.equals("GET")) {
			JsonObject r = new JsonObject();
			r.add("data", GSON.toJsonTree(conta.documentos));
			responder(t, r);
		} else if ("documents".equals(id) && metodo.equals("POST")) {
			JsonObject doc = conta.documentos.stream().filter(d -> texto(d, "id").equals(acao)).findFirst().orElse(null);
			Map<String, byte[]> partes = multipart(t);
			if (doc == null) {
				erro(t, 404, "invalid_object", "Documento não encontrado.");
			} else if (partes.get("documentFile") == null || partes.get("documentFile").length == 0) {
				erro(t, 400, "invalid_documentFile", "Envie o arquivo do documento.");
			} else if (!texto(doc, "type").equals(new String(partes.getOrDefault("type", new byte[0]), StandardCharsets.UTF_8))) {
				erro(t, 400, "invalid_type", "O tipo informado não é o do documento.");
			} else {
				JsonObject arquivo = new JsonObject();
				arquivo.addProperty("id", "file_" + CONTADOR.incrementAndGet());
				// A file sent approves its document at once, so the account's documentation turns
				// APPROVED as soon as every required file is uploaded. On Asaas the files wait for
				// analysis before any approval.
				arquivo.addProperty("status", "APPROVED");
				doc.getAsJsonArray("documents").add(arquivo);
				doc.addProperty("status", "APPROVED");
				responder(t, arquivo);
			}
		} else if ("status".equals(id) && metodo.equals("GET")) {
			responder(t, status(conta));
		} else {
			erro(t, 404, "not_found", "Recurso não encontrado.");
		}
	}

	/** The account's situation from what it was sent: data complete, bank account given, every document sent. */
	private static JsonObject status(Conta conta) {
		JsonObject s = new JsonObject();
		boolean dados = conta.pai == null || java.util.stream.Stream.of("name", "email", "cpfCnpj", "address", "postalCode").allMatch(c -> texto(conta.dados, c) != null);
		boolean banco = conta.pai == null || conta.contaBancaria != null;
		boolean documentos = conta.documentos.stream().allMatch(d -> "APPROVED".equals(texto(d, "status")));
		boolean algum = conta.documentos.stream().anyMatch(d -> "APPROVED".equals(texto(d, "status")));
		s.addProperty("commercialInfo", dados ? "APPROVED" : "PENDING");
		s.addProperty("bankAccountInfo", banco ? "APPROVED" : "PENDING");
		s.addProperty("documentation", documentos ? "APPROVED" : algum ? "AWAITING_APPROVAL" : "PENDING");
		s.addProperty("general", dados && banco && documentos ? "APPROVED" : algum || conta.contaBancaria != null ? "AWAITING_APPROVAL" : "PENDING");
		return s;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange t) throws IOException {
		Map<String, byte[]> partes = new LinkedHashMap<String, byte[]>();
		String tipo = t.getRequestHeaders().getFirst("Content-Type");
		byte[] corpo = t.getRequestBody().readAllBytes();
		if (tipo == null || !tipo.contains("boundary=")) {
			return partes;
		}
		String texto = new String(corpo, StandardCharsets.ISO_8859_1);
		String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		for (String parte : texto.split(java.util.regex.Pattern.quote(limite))) {
			int fim = parte.indexOf("\r\n\r\n");
			java.util.regex.Matcher nome = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(fim < 0 ? "" : parte.substring(0, fim));
			if (nome.find()) {
				partes.put(nome.group(1), parte.substring(fim + 4, parte.length() - (parte.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return partes;
	}

	/** A page of a list as Asaas answers it, by offset and limit (at most 100). */
	private static JsonObject lista(List<JsonObject> itens, Map<String, String> query) {
		int offset = query.get("offset") == null ? 0 : Integer.parseInt(query.get("offset"));
		int limit = Math.min(100, query.get("limit") == null ? 10 : Integer.parseInt(query.get("limit")));
		JsonObject r = new JsonObject();
		r.addProperty("object", "list");
		r.addProperty("hasMore", offset + limit < itens.size());
		r.addProperty("totalCount", itens.size());
		r.addProperty("limit", limit);
		r.addProperty("offset", offset);
		r.add("data", GSON.toJsonTree(itens.subList(Math.min(offset, itens.size()), Math.min(offset + limit, itens.size()))));
		return r;
	}

	private static JsonObject json(HttpExchange t) throws IOException {
		String corpo = Servicos.corpo(t);
		return corpo.isBlank() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
	}

	private static Boolean booleano(JsonObject o, String campo) {
		JsonElement e = o.get(campo);
		return e == null || e.isJsonNull() ? null : e.getAsBoolean();
	}

	private static void responder(HttpExchange t, JsonObject corpo) throws IOException {
		Servicos.responder(t, 200, "application/json", corpo.toString());
	}

	private static void erro(HttpExchange t, int status, String codigo, String descricao) throws IOException {
		JsonObject item = new JsonObject();
		item.addProperty("code", codigo);
		item.addProperty("description", descricao);
		JsonArray erros = new JsonArray();
		erros.add(item);
		JsonObject r = new JsonObject();
		r.add("errors", erros);
		Servicos.responder(t, status, "application/json", r.toString());
	}
}
