/*
 * Stands in for the PJBank receivables API (financeiro.webservice.pjbank.PJBankServiceImpl), on the port of
 * pjbank.url: the accreditation of an account (recebimentos, which issues its credencial and chave), boleto and
 * Pix charges (recebimentos/{credencial}/transacoes: the boleto's nosso número, bar code and digitable line
 * through stubs/jboleto and its PDF at linkBoleto, the Pix copia-e-cola), card tokens and card payments with their
 * parcelas, each read back by id or by period and cancelled. The chave is required where the module sends it
 * (X-CHAVE). What it is sent stays in memory; nothing is ever paid here: a test may set a charge's data_pagamento
 * and valor_pago in TRANSACOES, or a card payment's autorizada in TRANSACOES.
 */
package servicos;

import static servicos.Servicos.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.jboleto.Banco;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;

/**
 * Holds every account, charge, card token and boleto in static maps and serves them through one
 * synchronized handler, so requests run one at a time. An account must be accredited first by a
 * POST to recebimentos, because every other route looks up the credencial in its path in CONTAS
 * and answers 404 when it is missing. Charges and card payments share TRANSACOES and are told
 * apart by having id_unico or tid. Registering a charge again with a pedido_numero that is still
 * open returns the existing charge rather than a new one. The PDF at boletos/{id} is served
 * without a chave.
 */
public class PJBank {

	/** Bradesco's layout for the boletos this replacement issues, carteira 09. */
	private static final int BANCO = 237;
	/** The fee of a boleto and of a Pix charge received, and of a card payment (fixed plus percent). */
	private static final BigDecimal TARIFA_BOLETO = new BigDecimal("1.90"), TARIFA_PIX = new BigDecimal("0.90"), TARIFA_CARTAO = new BigDecimal("0.30"), TAXA_CARTAO = new BigDecimal("2.50");
	private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	/** The accredited accounts by credencial. */
	public static final Map<String, JsonObject> CONTAS = new LinkedHashMap<String, JsonObject>();
	/**
	 * The charges by id_unico and the card payments by tid, each with its credencial; data_pagamento and valor_pago
	 * of a charge, autorizada of a card payment, are what a test may set.
	 */
	public static final Map<String, JsonObject> TRANSACOES = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, JBoletoBean> BOLETOS = new LinkedHashMap<String, JBoletoBean>();
	private static final Map<String, JsonObject> TOKENS = new LinkedHashMap<String, JsonObject>();
	/** Ids grow from the clock of the start, so a restarted replacement gives no number twice. */
	private static final AtomicLong CONTADOR = new AtomicLong(System.currentTimeMillis() / 1000 % 100_000_000 * 10);

	public static HttpServer iniciar(int porta) throws Exception {
		return Servicos.iniciar(porta, PJBank::atender);
	}

	private static synchronized void atender(HttpExchange t) throws IOException {
		String endereco = "http://" + t.getRequestHeaders().getFirst("Host");
		String metodo = t.getRequestMethod();
		String[] p = t.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		if (p.length == 2 && p[0].equals("boletos")) {
			JBoletoBean bean = BOLETOS.get(p[1]);
			if (bean == null) {
				Servicos.responder(t, 404, "text/plain", "Boleto não encontrado");
			} else {
				Servicos.responder(t, 200, "application/pdf", Servicos.pdf(bean, BANCO));
			}
			return;
		}
		if (!p[0].equals("recebimentos")) {
			responder(t, 404, "Recurso não encontrado");
			return;
		}
		Map<String, String> form = Servicos.parametros(metodo.matches("POST|PUT") ? Servicos.corpo(t) : t.getRequestURI().getRawQuery());
		if (p.length == 1 && metodo.equals("POST")) {
			credenciar(t, form);
			return;
		}
		JsonObject conta = CONTAS.get(p[1]);
		String chave = t.getRequestHeaders().getFirst("X-CHAVE");
		boolean autorizado = conta != null && conta.get("chave").getAsString().equals(chave);
		if (conta == null) {
			responder(t, 404, "Credencial não encontrada.");
		} else if (p.length == 2 && metodo.equals("PUT")) {
			if (!autorizado) {
				responder(t, 401, "Chave inválida para esta credencial.");
				return;
			}
			for (String campo : new String[] { "ddd", "telefone", "email" }) {
				if (form.get(campo) != null && !form.get(campo).isEmpty()) {
					conta.addProperty(campo, form.get(campo));
				}
			}
			JsonObject r = conta.deepCopy();
			r.addProperty("status", 200);
			r.addProperty("msg", "Sucesso.");
			r.remove("chave");
			r.remove("chave_pix");
			Servicos.responder(t, 200, "application/json", r.toString());
		} else if (p.length == 3 && p[2].equals("tokens") && metodo.equals("POST")) {
			if (!autorizado) {
				responder(t, 401, "Chave inválida para esta credencial.");
				return;
			}
			String numero = form.getOrDefault("numero_cartao", "").replaceAll("\\D", "");
			if (!numero.matches("\\d{13,19}") || form.getOrDefault("nome_cartao", "").isEmpty() || form.getOrDefault("codigo_cvv", "").isEmpty()
					|| !form.getOrDefault("mes_vencimento", "").matches("\\d{1,2}") || !form.getOrDefault("ano_vencimento", "").matches("\\d{4}")) {
				responder(t, 400, "Dados do cartão inválidos.");
				return;
			}
			JsonObject token = new JsonObject();
			token.addProperty("status", "201");
			token.addProperty("msg", "Sucesso.");
			token.addProperty("token_cartao", UUID.randomUUID().toString().replace("-", ""));
			token.addProperty("bandeira", Asaas.bandeira(numero).toLowerCase());
			token.addProperty("cartao_truncado", numero.substring(0, 6) + "******" + numero.substring(numero.length() - 4));
			token.addProperty("credencial", p[1]);
			TOKENS.put(token.get("token_cartao").getAsString(), token);
			JsonObject r = token.deepCopy();
			r.remove("cartao_truncado");
			r.remove("credencial");
			Servicos.responder(t, 201, "application/json", r.toString());
		} else if (p.length == 3 && p[2].equals("transacoes") && metodo.equals("POST")) {
			if (form.containsKey("token_cartao")) {
				if (!autorizado) {
					responder(t, 401, "Chave inválida para esta credencial.");
				} else {
					pagarCartao(t, p[1], form);
				}
			} else {
				registrar(t, endereco, p[1], form);
			}
		} else if (p.length == 3 && p[2].equals("transacoes") && metodo.equals("GET")) {
			if (!autorizado) {
				responder(t, 401, "Chave inválida para esta credencial.");
				return;
			}
			LocalDate inicio = LocalDate.parse(form.get("data_inicio"), DATA), fim = LocalDate.parse(form.get("data_fim"), DATA);
			boolean pagos = "1".equals(form.get("pago"));
			int pagina = form.get("pagina") == null ? 1 : Integer.parseInt(form.get("pagina"));
			JsonArray todas = new JsonArray();
			for (JsonObject x : TRANSACOES.values()) {
				if (p[1].equals(x.get("credencial").getAsString()) && x.has("id_unico")) {
					String data = texto(x, pagos ? "data_pagamento" : "data_vencimento");
					if (data != null && !LocalDate.parse(data, DATA).isBefore(inicio) && !LocalDate.parse(data, DATA).isAfter(fim)) {
						todas.add(consulta(x));
					}
				}
			}
			JsonArray pagina50 = new JsonArray();
			for (int i = (pagina - 1) * 50; i < Math.min(todas.size(), pagina * 50); i++) {
				pagina50.add(todas.get(i));
			}
			Servicos.responder(t, 200, "application/json", pagina50.toString());
		} else if (p.length == 4 && p[2].equals("transacoes")) {
			if (!autorizado) {
				responder(t, 401, "Chave inválida para esta credencial.");
				return;
			}
			JsonObject x = TRANSACOES.get(p[3]);
			if (metodo.equals("DELETE") && (x == null || !x.has("tid"))) {
				// a boleto is cancelled by its pedido_numero
				x = TRANSACOES.values().stream().filter(y -> p[1].equals(texto(y, "credencial")) && y.has("id_unico") && p[3].equals(texto(y, "pedido_numero"))).findFirst().orElse(null);
			}
			if (x != null && !p[1].equals(texto(x, "credencial"))) {
				x = null;
			}
			if (metodo.equals("GET")) {
				JsonArray r = new JsonArray();
				if (x != null) {
					r.add(consulta(x));
				}
				Servicos.responder(t, 200, "application/json", r.toString());
			} else if (metodo.equals("DELETE")) {
				cancelar(t, x);
			} else {
				responder(t, 405, "Método não permitido.");
			}
		} else {
			responder(t, 404, "Recurso não encontrado");
		}
	}

	private static void credenciar(HttpExchange t, Map<String, String> form) throws IOException {
		String cnpj = form.getOrDefault("cnpj", "").replaceAll("\\D", "");
		for (String campo : new String[] { "nome_empresa", "conta_repasse", "agencia_repasse", "banco_repasse", "ddd", "telefone", "email" }) {
			if (form.get(campo) == null || form.get(campo).isEmpty()) {
				responder(t, 400, "O campo " + campo + " é obrigatório.");
				return;
			}
		}
		if (!cnpj.matches("\\d{14}")) {
			responder(t, 400, "CNPJ inválido.");
			return;
		}
		JsonObject conta = new JsonObject();
		conta.addProperty("status", 201);
		conta.addProperty("msg", "Sucesso.");
		conta.addProperty("credencial", UUID.randomUUID().toString().replace("-", "") + Long.toHexString(CONTADOR.incrementAndGet()));
		conta.addProperty("chave", UUID.randomUUID().toString().replace("-", "") + Long.toHexString(CONTADOR.incrementAndGet()));
		conta.addProperty("conta_virtual", String.valueOf(CONTADOR.incrementAndGet() % 10_000_000));
		conta.addProperty("agencia_virtual", form.getOrDefault("agencia", "0001"));
		for (String campo : new String[] { "nome_empresa", "conta_repasse", "agencia_repasse", "banco_repasse", "ddd", "telefone", "email" }) {
			conta.addProperty(campo, form.get(campo));
		}
		conta.addProperty("cnpj", cnpj);
		conta.addProperty("cartao", "true".equals(form.get("cartao")));
		conta.addProperty("chave_pix", UUID.randomUUID().toString());
		CONTAS.put(conta.get("credencial").getAsString(), conta);
		Servicos.responder(t, 201, "application/json", conta.toString());
	}

	/** A boleto, a Pix charge or both (pix: boleto, pix, pix-e-boleto) for the amount and due date sent. */
	private static void registrar(HttpExchange t, String endereco, String credencial, Map<String, String> form) throws IOException {
		LocalDate vencimento;
		BigDecimal valor;
		try {
			vencimento = LocalDate.parse(form.get("vencimento"), DATA);
			valor = new BigDecimal(form.get("valor")).setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			responder(t, 400, "Informe o vencimento (MM/DD/AAAA) e o valor do boleto.");
			return;
		}
		String documento = form.getOrDefault("cpf_cliente", "").replaceAll("\\D", "");
		if (valor.signum() <= 0) {
			responder(t, 400, "O valor deve ser maior que zero.");
		} else if (form.getOrDefault("nome_cliente", "").isEmpty() || !documento.matches("\\d{11}|\\d{14}")) {
			responder(t, 400, "Informe o nome e um CPF ou CNPJ válido do pagador.");
		} else if (form.get("pedido_numero") == null || !form.get("pedido_numero").matches("\\d+")) {
			responder(t, 400, "Informe o número do pedido.");
		} else {
			String pedido = form.get("pedido_numero");
			JsonObject x = TRANSACOES.values().stream().filter(y -> credencial.equals(texto(y, "credencial")) && y.has("id_unico") && pedido.equals(texto(y, "pedido_numero"))
					&& !"baixado".equals(texto(y, "registro_sistema_bancario"))).findFirst().orElse(null);
			if (x == null) {
				String id = String.valueOf(CONTADOR.incrementAndGet());
				String modo = form.getOrDefault("pix", "boleto");
				x = new JsonObject();
				x.addProperty("credencial", credencial);
				x.addProperty("id_unico", id);
				x.addProperty("pedido_numero", pedido);
				x.addProperty("valor", valor);
				x.addProperty("data_vencimento", vencimento.format(DATA));
				x.addProperty("pagador", form.get("nome_cliente"));
				x.addProperty("texto", form.get("texto"));
				x.addProperty("token_facilitador", UUID.randomUUID().toString().replace("-", ""));
				x.addProperty("registro_sistema_bancario", "confirmado");
				x.addProperty("data_registro_sistema_bancario", LocalDate.now().format(DATA));
				x.addProperty("link_info", endereco + "/boletos/" + id);
				if (!modo.equals("pix")) {
					String nossoNumero = String.valueOf(CONTADOR.incrementAndGet());
					JBoletoBean bean = Servicos.boleto(CONTAS.get(credencial).get("agencia_virtual").getAsString(), CONTAS.get(credencial).get("conta_virtual").getAsString(), "09",
							nossoNumero, valor, java.sql.Date.valueOf(vencimento), form.get("nome_cliente"));
					bean.setCedente(CONTAS.get(credencial).get("nome_empresa").getAsString());
					bean.setEspecieDocumento("DM");
					bean.setAceite("N");
					bean.setInstrucao1(form.get("texto"));
					BOLETOS.put(id, bean);
					Banco banco = JBoleto.getInstanceBanco(bean, BANCO, null);
					x.addProperty("nosso_numero", nossoNumero);
					x.addProperty("banco_numero", String.valueOf(BANCO));
					x.addProperty("linhaDigitavel", banco.getLinhaDigitavel().replaceAll("\\D", ""));
					x.addProperty("link", endereco + "/boletos/" + id);
				}
				if (!modo.equals("boleto")) {
					x.addProperty("qrcode", Servicos.pix(CONTAS.get(credencial).get("chave_pix").getAsString(), valor, id, CONTAS.get(credencial).get("nome_empresa").getAsString(), form.getOrDefault("cidade_cliente", "SAO PAULO")));
				}
				TRANSACOES.put(id, x);
			}
			JsonObject r = new JsonObject();
			r.addProperty("status", "201");
			r.addProperty("msg", "Sucesso.");
			r.addProperty("nossonumero", texto(x, "nosso_numero"));
			r.addProperty("id_unico", texto(x, "id_unico"));
			r.addProperty("banco_numero", texto(x, "banco_numero"));
			r.addProperty("token_facilitador", texto(x, "token_facilitador"));
			r.addProperty("credencial", credencial);
			r.addProperty("linkBoleto", texto(x, "link"));
			r.addProperty("linhaDigitavel", texto(x, "linhaDigitavel"));
			r.addProperty("pedido_numero", pedido);
			r.addProperty("vencimento_original", texto(x, "data_vencimento"));
			r.addProperty("vencimento_atualizado", texto(x, "data_vencimento"));
			Servicos.responder(t, 201, "application/json", r.toString());
		}
	}

	/** A card payment with the token of this account's card: its tid and its parcelas, not yet authorized. */
	private static void pagarCartao(HttpExchange t, String credencial, Map<String, String> form) throws IOException {
		JsonObject token = TOKENS.get(form.get("token_cartao"));
		BigDecimal valor;
		int parcelas;
		try {
			valor = new BigDecimal(form.get("valor")).setScale(2, RoundingMode.HALF_UP);
			parcelas = form.getOrDefault("parcelas", "").isEmpty() ? 1 : Integer.parseInt(form.get("parcelas"));
		} catch (Exception e) {
			responder(t, 400, "Informe o valor e o número de parcelas.");
			return;
		}
		if (token == null || !credencial.equals(texto(token, "credencial"))) {
			responder(t, 400, "Token do cartão inválido.");
		} else if (valor.signum() <= 0 || parcelas < 1 || parcelas > 12) {
			responder(t, 400, "Valor ou número de parcelas inválido.");
		} else if (!form.getOrDefault("pedido_numero", "").matches("\\d+")) {
			responder(t, 400, "Informe o número do pedido.");
		} else {
			String tid = String.valueOf(CONTADOR.incrementAndGet());
			BigDecimal tarifa = TARIFA_CARTAO.add(valor.multiply(TAXA_CARTAO).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
			BigDecimal parcela = valor.divide(BigDecimal.valueOf(parcelas), 2, RoundingMode.DOWN);
			JsonArray dados = new JsonArray();
			for (int i = 1; i <= parcelas; i++) {
				BigDecimal v = i == parcelas ? valor.subtract(parcela.multiply(BigDecimal.valueOf(parcelas - 1))) : parcela;
				BigDecimal tp = tarifa.multiply(v).divide(valor, 2, RoundingMode.HALF_UP);
				JsonObject d = new JsonObject();
				d.addProperty("nm_parcela", i);
				d.addProperty("valor", v);
				d.addProperty("tarifa", tp);
				d.addProperty("valor_liquido", v.subtract(tp));
				d.addProperty("previsao_credito", LocalDate.now().plusDays(30L * i).format(DATA));
				dados.add(d);
			}
			JsonObject x = new JsonObject();
			x.addProperty("credencial", credencial);
			x.addProperty("tid", tid);
			x.addProperty("valor", valor);
			x.addProperty("valor_liquido", valor.subtract(tarifa));
			x.addProperty("pedido_numero", Integer.parseInt(form.get("pedido_numero")));
			x.addProperty("autorizada", 0);
			x.addProperty("cancelada", 0);
			x.addProperty("parcelas", parcelas);
			x.addProperty("data_transacao", LocalDate.now().format(DATA));
			x.addProperty("previsao_credito", LocalDate.now().plusDays(30).format(DATA));
			x.addProperty("convenio_proprio", 0);
			x.addProperty("tid_conciliacao", tid);
			x.add("dados_parcela", dados);
			TRANSACOES.put(tid, x);
			JsonObject r = new JsonObject();
			r.addProperty("status", "201");
			r.addProperty("msg", "Sucesso.");
			r.addProperty("tid", tid);
			r.addProperty("tid_conciliacao", tid);
			r.addProperty("token_cartao", texto(token, "token_cartao"));
			r.addProperty("bandeira", texto(token, "bandeira"));
			r.addProperty("cartao_truncado", texto(token, "cartao_truncado"));
			r.addProperty("autorizacao", String.format("%06d", Long.parseLong(tid) % 1_000_000));
			r.addProperty("previsao_credito", texto(x, "previsao_credito"));
			r.addProperty("statuscartao", 0);
			r.addProperty("tarifa", TARIFA_CARTAO);
			r.addProperty("taxa", TAXA_CARTAO);
			r.addProperty("pedido_numero", x.get("pedido_numero").getAsInt());
			r.addProperty("pago_anteriormente", 0);
			r.add("dados_parcela", dados);
			Servicos.responder(t, 201, "application/json", r.toString());
		}
	}

	private static void cancelar(HttpExchange t, JsonObject x) throws IOException {
		if (x == null) {
			responder(t, 404, "Transação não encontrada.");
		} else if (x.has("tid")) {
			if (x.get("cancelada").getAsInt() == 1) {
				responder(t, 400, "Transação já cancelada.");
				return;
			}
			x.addProperty("cancelada", 1);
			x.addProperty("data_cancelamento", LocalDate.now().format(DATA));
			x.addProperty("motivo_cancelamento", "Cancelada pelo lojista");
			responder(t, 200, "Transação cancelada.");
		} else if (texto(x, "data_pagamento") != null) {
			responder(t, 400, "O boleto já foi pago e não pode ser cancelado.");
		} else {
			x.addProperty("registro_sistema_bancario", "baixado");
			responder(t, 200, "Boleto cancelado.");
		}
	}

	/** A charge as read back: once paid, its fee, net amount and credit date (the next day). */
	private static JsonObject consulta(JsonObject x) {
		JsonObject r = x.deepCopy();
		r.remove("credencial");
		if (r.has("id_unico")) {
			r.addProperty("status", 200);
			if (texto(x, "data_pagamento") != null && texto(x, "valor_pago") != null) {
				BigDecimal pago = x.get("valor_pago").getAsBigDecimal();
				BigDecimal tarifa = x.has("nosso_numero") ? TARIFA_BOLETO : TARIFA_PIX;
				r.addProperty("valor_tarifa", tarifa);
				r.addProperty("valor_liquido", pago.subtract(tarifa));
				r.addProperty("data_credito", LocalDate.parse(texto(x, "data_pagamento"), DATA).plusDays(1).format(DATA));
				if (!x.has("forma_liquidacao")) {
					r.addProperty("forma_liquidacao", x.has("nosso_numero") ? "Liquidado via compensação." : "Liquidado via pix.");
				}
			}
		}
		return r;
	}

	private static void responder(HttpExchange t, int status, String msg) throws IOException {
		JsonObject r = new JsonObject();
		r.addProperty("status", String.valueOf(status));
		r.addProperty("msg", msg);
		Servicos.responder(t, status, "application/json", r.toString());
	}
}
