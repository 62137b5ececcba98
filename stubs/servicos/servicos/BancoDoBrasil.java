/*
 * Stands in for Banco do Brasil's APIs (setting bb.url): the OAuth token (client credentials in
 * Basic), the Cobrança API (register a boleto, its detail, the list of the paid ones, and /baixar),
 * the Pix API (a charge under the txid of its path) and MPAG (a boleto's PDF from its form). A
 * boleto's bar code and digitable line come from stubs/jboleto (convênio of 7 digits: the nosso
 * número is the numeroTituloCliente sent less its leading "000"); a Pix charge's copia-e-cola from
 * its key, amount and txid. What it is sent is kept in boletos and banco.cobrancas, under BB's own
 * field names of the detail. Boletos answer unpaid (codigoEstadoTituloCobranca 1); /baixar writes
 * them off (7); only a test sets one paid (6).
 */
package servicos;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboleto.Banco;
import org.jboleto.JBoleto;

public class BancoDoBrasil {

	private static final Pattern BOLETO = Pattern.compile(".*/boletos/(\\d+)(/baixar)?/?");
	private static final Pattern COB = Pattern.compile(".*/pix/v\\d/cob/([^/]+)/?");
	private static final Pattern TXID = Pattern.compile("[a-zA-Z0-9]{26,35}");

	/** Clients, tokens, app keys and the Pix charges. */
	public static final Bancos banco = new Bancos();
	/** Boletos by their number (numeroTituloCliente), as the detail answers them. */
	public static final Map<String, JsonObject> boletos = new ConcurrentHashMap<String, JsonObject>();
	/** Contract of each convênio. */
	private static final Map<String, Long> contratos = new ConcurrentHashMap<String, Long>();

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, BancoDoBrasil::atender);
	}

	private static void atender(HttpExchange t) throws IOException {
		String caminho = t.getRequestURI().getPath();
		String metodo = t.getRequestMethod();
		if (caminho.endsWith("/oauth/token") && "POST".equals(metodo)) {
			token(t);
			return;
		}
		if (caminho.contains("/mpag")) {
			mpag(t);
			return;
		}
		String cliente = banco.cliente(Bancos.bearer(t, null));
		Map<String, String> q = Servicos.parametros(t.getRequestURI().getRawQuery());
		String chave = q.containsKey("gw-dev-app-key") ? q.get("gw-dev-app-key") : q.get("gw-app-key");
		if (cliente == null) {
			erro(t, 401, "401", "Token de acesso inválido ou expirado.");
			return;
		}
		// A non-empty app key is accepted on a client's first call and bound to that client, while
		// Banco do Brasil checks it against the key registered for the application in its
		// developer portal.
		if (!banco.confereChave(cliente, chave)) {
			erro(t, 401, "401", "Chave de aplicação (gw-dev-app-key) inválida.");
			return;
		}
		Matcher boleto = BOLETO.matcher(caminho);
		Matcher cob = COB.matcher(caminho);
		if (caminho.endsWith("/boletos") && "POST".equals(metodo)) {
			registrar(t, cliente);
		} else if (caminho.endsWith("/boletos") && "GET".equals(metodo)) {
			listar(t, cliente, q);
		} else if (boleto.matches()) {
			JsonObject b = boletos.get(boleto.group(1));
			String convenio = boleto.group(2) == null ? q.get("numeroConvenio") : Bancos.texto(Bancos.json(Servicos.corpo(t)), "numeroConvenio");
			if (b == null || !cliente.equals(Bancos.texto(b, "_cliente")) || !Bancos.texto(b, "_numeroConvenio").equals(convenio)) {
				erro(t, 404, "4874920", "Boleto não encontrado para o convênio informado.");
			} else if (boleto.group(2) == null && "GET".equals(metodo)) {
				Servicos.responder(t, 200, "application/json", semPrivados(b).toString());
			} else if (boleto.group(2) != null && "POST".equals(metodo)) {
				baixar(t, b);
			} else {
				erro(t, 405, "405", "Método não permitido.");
			}
		} else if (cob.matches() && "PUT".equals(metodo)) {
			cobranca(t, cliente, cob.group(1));
		} else {
			erro(t, 404, "404", "Recurso não encontrado: " + metodo + " " + caminho);
		}
	}

	private static void token(HttpExchange t) throws IOException {
		String[] credencial = Bancos.basic(t);
		Map<String, String> form = Servicos.parametros(Servicos.corpo(t));
		if (!"client_credentials".equals(form.get("grant_type"))) {
			Servicos.responder(t, 400, "application/json", "{\"error\":\"unsupported_grant_type\",\"error_description\":\"grant_type deve ser client_credentials\"}");
		} else if (credencial == null || !banco.confere(credencial[0], credencial[1])) {
			Servicos.responder(t, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"Credenciais do cliente inválidas (client_id ou client_secret).\"}");
		} else {
			JsonObject token = new JsonObject();
			token.addProperty("access_token", banco.emitir(credencial[0], 600));
			token.addProperty("token_type", "Bearer");
			token.addProperty("expires_in", 600);
			token.addProperty("scope", form.get("scope"));
			Servicos.responder(t, 201, "application/json", token.toString());
		}
	}

	private static void registrar(HttpExchange t, String cliente) throws IOException {
		JsonObject pedido = Bancos.json(Servicos.corpo(t));
		String convenio = Bancos.texto(pedido, "numeroConvenio");
		String numero = Bancos.texto(pedido, "numeroTituloCliente");
		String valor = Bancos.valor(Bancos.texto(pedido, "valorOriginal"));
		Date vencimento = data(Bancos.texto(pedido, "dataVencimento"));
		JsonObject pagador = pedido.has("pagador") ? pedido.getAsJsonObject("pagador") : new JsonObject();
		if (convenio == null || !convenio.matches("\\d{7}")) {
			erro(t, 400, "4874901", "Número do convênio inválido (7 dígitos).");
		} else if (numero == null || !numero.matches("000" + convenio + "\\d{10}")) {
			erro(t, 400, "4874902", "numeroTituloCliente deve ser 000, o convênio e 10 dígitos.");
		} else if (valor == null) {
			erro(t, 400, "4874903", "Valor original do título inválido.");
		} else if (vencimento == null) {
			erro(t, 400, "4874904", "Data de vencimento inválida.");
		} else if (Bancos.vazio(Bancos.texto(pagador, "nome")) || Bancos.vazio(Bancos.texto(pagador, "numeroInscricao"))) {
			erro(t, 400, "4874905", "Nome e inscrição do pagador são obrigatórios.");
		} else if (boletos.containsKey(numero)) {
			erro(t, 400, "4874915", "Nosso Número já incluído anteriormente.");
		} else {
			String carteira = Bancos.texto(pedido, "numeroCarteira");
			Banco b = JBoleto.getInstanceBanco(Servicos.boleto("0", "0", carteira, numero.substring(3), new BigDecimal(valor), vencimento, Bancos.texto(pagador, "nome")), 1, null);
			String linha = b.getLinhaDigitavel().replaceAll("\\D", "");
			long contrato = contratos.computeIfAbsent(convenio, k -> banco.contador.incrementAndGet() % 1_000_000_000L);
			String hoje = bb(new Date());

			JsonObject d = new JsonObject();
			d.addProperty("numeroContratoCobranca", contrato);
			d.addProperty("codigoEstadoTituloCobranca", 1);
			d.add("codigoTipoTituloCobranca", pedido.get("codigoTipoTitulo"));
			d.add("codigoModalidadeTitulo", pedido.get("codigoModalidade"));
			d.add("codigoAceiteTituloCobranca", pedido.get("codigoAceite"));
			d.add("numeroTituloCedenteCobranca", pedido.get("numeroTituloBeneficiario"));
			d.addProperty("dataEmissaoTituloCobranca", bb(data(Bancos.texto(pedido, "dataEmissao"))));
			d.addProperty("dataRegistroTituloCobranca", hoje);
			d.addProperty("dataVencimentoTituloCobranca", bb(vencimento));
			d.addProperty("valorOriginalTituloCobranca", new BigDecimal(valor));
			d.addProperty("valorAtualTituloCobranca", new BigDecimal(valor));
			d.add("valorAbatimentoTituloCobranca", pedido.get("valorAbatimento"));
			d.add("numeroCarteiraCobranca", pedido.get("numeroCarteira"));
			d.add("numeroVariacaoCarteiraCobranca", pedido.get("numeroVariacaoCarteira"));
			d.add("quantidadeDiaProtesto", pedido.get("quantidadeDiasProtesto"));
			d.addProperty("textoCodigoBarrasTituloCobranca", b.getCodigoBarras());
			d.add("codigoTipoInscricaoSacado", pagador.get("tipoInscricao"));
			d.add("numeroInscricaoSacadoCobranca", pagador.get("numeroInscricao"));
			d.add("nomeSacadoCobranca", pagador.get("nome"));
			d.add("textoEnderecoSacadoCobranca", pagador.get("endereco"));
			d.add("nomeBairroSacadoCobranca", pagador.get("bairro"));
			d.add("nomeMunicipioSacadoCobranca", pagador.get("cidade"));
			d.add("siglaUnidadeFederacaoSacadoCobranca", pagador.get("uf"));
			d.add("numeroCepSacadoCobranca", pagador.get("cep"));
			d.addProperty("dataRecebimentoTitulo", "01.01.0001");
			d.addProperty("dataCreditoLiquidacao", "01.01.0001");
			d.addProperty("valorPagoSacado", 0);
			d.addProperty("valorCreditoCedente", 0);
			d.addProperty("_cliente", cliente);
			d.addProperty("_numeroConvenio", convenio);
			boletos.put(numero, d);

			JsonObject r = new JsonObject();
			r.addProperty("numero", numero);
			r.add("numeroCarteira", pedido.get("numeroCarteira"));
			r.add("numeroVariacaoCarteira", pedido.get("numeroVariacaoCarteira"));
			r.addProperty("codigoCliente", banco.contador.incrementAndGet() % 1_000_000_000L);
			r.addProperty("linhaDigitavel", linha);
			r.addProperty("codigoBarraNumerico", b.getCodigoBarras());
			r.addProperty("numeroContratoCobranca", contrato);
			if ("S".equals(Bancos.texto(pedido, "indicadorPix"))) {
				String txid = "BB" + numero + String.format("%013d", banco.contador.incrementAndGet() % 10_000_000_000_000L);
				String location = t.getRequestHeaders().getFirst("Host") + "/pix/qr/v2/" + txid;
				JsonObject qr = new JsonObject();
				qr.addProperty("url", location);
				qr.addProperty("txId", txid);
				qr.addProperty("emv", Servicos.pix(location, new BigDecimal(valor), txid, "BANCO DO BRASIL", "BRASILIA"));
				r.add("qrCode", qr);
			}
			Servicos.responder(t, 201, "application/json", r.toString());
		}
	}

	private static void baixar(HttpExchange t, JsonObject b) throws IOException {
		int estado = b.get("codigoEstadoTituloCobranca").getAsInt();
		if (estado == 6) {
			erro(t, 400, "4874930", "Título liquidado não pode ser baixado.");
		} else if (estado == 7) {
			erro(t, 400, "4874931", "Título já baixado.");
		} else {
			b.addProperty("codigoEstadoTituloCobranca", 7);
			b.addProperty("codigoTipoBaixaTitulo", 1);
			JsonObject r = new JsonObject();
			r.addProperty("numeroContratoCobranca", b.get("numeroContratoCobranca").getAsString());
			r.addProperty("dataBaixa", bb(new Date()));
			r.addProperty("horarioBaixa", new SimpleDateFormat("HH:mm:ss").format(new Date()));
			Servicos.responder(t, 200, "application/json", r.toString());
		}
	}

	/** The client's boletos of the state asked whose payment falls in the movement period; one page. */
	private static void listar(HttpExchange t, String cliente, Map<String, String> q) throws IOException {
		Date inicio = data(q.get("dataInicioMovimento"));
		Date fim = data(q.get("dataFimMovimento"));
		JsonArray lista = new JsonArray();
		for (Map.Entry<String, JsonObject> e : boletos.entrySet()) {
			JsonObject b = e.getValue();
			Date movimento = data(Bancos.texto(b, "dataRecebimentoTitulo"));
			if (cliente.equals(Bancos.texto(b, "_cliente")) && b.get("codigoEstadoTituloCobranca").getAsString().equals(q.get("codigoEstadoTituloCobranca"))
					&& igual(b.get("numeroCarteiraCobranca"), q.get("carteiraConvenio")) && igual(b.get("numeroVariacaoCarteiraCobranca"), q.get("variacaoCarteiraConvenio"))
					&& movimento != null && (inicio == null || !movimento.before(inicio)) && (fim == null || !movimento.after(fim))) {
				JsonObject i = new JsonObject();
				i.addProperty("numeroBoletoBB", e.getKey());
				i.add("dataRegistro", b.get("dataRegistroTituloCobranca"));
				i.add("dataVencimento", b.get("dataVencimentoTituloCobranca"));
				i.add("valorOriginal", b.get("valorOriginalTituloCobranca"));
				i.add("carteiraConvenio", b.get("numeroCarteiraCobranca"));
				i.add("variacaoCarteiraConvenio", b.get("numeroVariacaoCarteiraCobranca"));
				i.addProperty("estadoTituloCobranca", "Liquidado");
				i.add("contrato", b.get("numeroContratoCobranca"));
				i.add("dataMovimento", b.get("dataRecebimentoTitulo"));
				i.add("valorAtual", b.get("valorAtualTituloCobranca"));
				i.add("valorPago", b.get("valorPagoSacado"));
				lista.add(i);
			}
		}
		JsonObject r = new JsonObject();
		// Every matching boleto goes into this one answer, with indicadorContinuidade N and
		// proximoIndice 0, and any page index in the query is ignored; Banco do Brasil's list
		// pages a long result, answering S and the next index.
		r.addProperty("indicadorContinuidade", "N");
		r.addProperty("quantidadeRegistros", lista.size());
		r.addProperty("proximoIndice", 0);
		r.add("boletos", lista);
		Servicos.responder(t, 200, "application/json", r.toString());
	}

	private static void cobranca(HttpExchange t, String cliente, String txid) throws IOException {
		JsonObject pedido = Bancos.json(Servicos.corpo(t));
		String chave = Bancos.texto(pedido, "chave");
		String valor = pedido.has("valor") ? Bancos.valor(Bancos.texto(pedido.getAsJsonObject("valor"), "original")) : null;
		if (!TXID.matcher(txid).matches()) {
			erro(t, 400, "4769515", "O campo txid não respeita o tamanho ou o formato esperado (26 a 35 letras e números).");
		} else if (banco.cobrancas.containsKey(txid)) {
			erro(t, 400, "4769516", "Já existe uma cobrança com o txid informado.");
		} else if (Bancos.vazio(chave)) {
			erro(t, 400, "4769517", "O campo chave é obrigatório.");
		} else if (valor == null) {
			erro(t, 400, "4769518", "O campo valor.original deve ser maior que zero.");
		} else {
			banco.criar(t, pedido, txid, valor, cliente, "BANCO DO BRASIL", "BRASILIA");
		}
	}

	/** MPAG: the boleto of the form (convênio idConv, refTran the nosso número of 17 digits, valor in cents, dtVenc ddMMyyyy) as a PDF. */
	private static void mpag(HttpExchange t) throws IOException {
		Map<String, String> f = Servicos.parametros(Servicos.corpo(t));
		String ref = f.get("refTran");
		String valor = f.get("valor") == null ? "" : f.get("valor").replaceAll("\\D", "");
		Date vencimento = null;
		try {
			vencimento = new SimpleDateFormat("ddMMyyyy").parse(f.get("dtVenc"));
		} catch (Exception e) {
		}
		if (Bancos.vazio(f.get("idConv")) || ref == null || !ref.matches("\\d{17}") || valor.isEmpty() || vencimento == null) {
			Servicos.responder(t, 400, "text/html", "<html><head><title>Erro</title></head><body>Dados do boleto inválidos (idConv, refTran, valor, dtVenc).</body></html>");
			return;
		}
		BigDecimal v = new BigDecimal(valor).movePointLeft(2);
		Servicos.responder(t, 200, "application/pdf", Servicos.pdf(Servicos.boleto("0", "0", "18", ref, v, vencimento, f.get("nome")), 1));
	}

	private static void erro(HttpExchange t, int status, String codigo, String mensagem) throws IOException {
		JsonObject e = new JsonObject();
		e.addProperty("codigo", codigo);
		e.addProperty("versao", "1");
		e.addProperty("mensagem", mensagem);
		e.addProperty("ocorrencia", codigo);
		JsonArray erros = new JsonArray();
		erros.add(e);
		JsonObject r = new JsonObject();
		r.add("erros", erros);
		Servicos.responder(t, status, "application/json", r.toString());
	}

	private static JsonObject semPrivados(JsonObject o) {
		JsonObject r = o.deepCopy();
		o.keySet().stream().filter(k -> k.startsWith("_")).forEach(r::remove);
		return r;
	}

	private static boolean igual(JsonElement e, String valor) {
		return valor == null || e != null && !e.isJsonNull() && e.getAsString().equals(valor);
	}

	/** A date as BB writes it (dd.MM.yyyy). */
	private static String bb(Date d) {
		return d == null ? null : new SimpleDateFormat("dd.MM.yyyy").format(d);
	}

	/** A date sent as dd/MM/yyyy, dd.MM.yyyy or ddMMyyyy; null when none. */
	private static Date data(String texto) {
		if (texto == null || "01.01.0001".equals(texto)) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy");
			f.setLenient(false);
			return f.parse(texto.replaceAll("\\D", ""));
		} catch (Exception e) {
			return null;
		}
	}
}
