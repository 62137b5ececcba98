/*
 * Replacement of PlugNotas, the NFS-e issuing API that financeiro.webservice.nfse.plugnotas.PlugNotasService
 * calls (setting plugnotas.url): certificado (POST, PUT, GET), empresa (POST, PATCH, GET) and its webhook
 * (GET, POST, PUT), nfse (POST; GET by id; consultar by id or idIntegracao and by period; resolve; cancelar;
 * pdf; xml). Every call needs the x-api-key this replacement issues at its start (printed, and in CHAVE).
 * What it is sent is kept in memory: a certificate is read with its password (PKCS#12) for its name, CNPJ
 * and expiry; an empresa needs a kept certificate; a nota needs a registered prestador and the fields the
 * service requires, else the batch is refused with the field at fault. A nota kept is PROCESSANDO until it
 * is asked for: it is then authorised (CONCLUIDO) with the next NFS-e number of its empresa and the next RPS
 * number of its series, or REJEITADO when the empresa's certificate has expired; a cancelled one answers
 * CANCELADO. Its PDF (iText) and XML are drawn from the nota kept. The webhook is kept, never called.
 */
package servicos;

import static servicos.Servicos.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import base.util.StringUtil;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlugNotas {

	/** The API key issued at start; requests without it are refused. */
	public static final String CHAVE = UUID.randomUUID().toString();

	/**
	 * These maps live only in this process, so every certificate, empresa, webhook and nota kept
	 * here is lost when it stops, while the real service keeps an account's records from one
	 * session to the next.
	 */
	static final Map<String, JsonObject> certificados = new ConcurrentHashMap<>();
	/** Empresas by CPF/CNPJ, each with its _id. */
	static final Map<String, JsonObject> empresas = new ConcurrentHashMap<>();
	static final Map<String, JsonObject> webhooks = new ConcurrentHashMap<>();
	/** Notas by id, in the order received: the nota as sent with its id, plus the resumo under "_resumo". */
	static final Map<String, JsonObject> notas = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
	/** Per empresa: the last NFS-e number, the last lote and, per series, the next RPS number. */
	static final Map<String, Integer> contadores = new ConcurrentHashMap<>();
	private static final AtomicInteger ids = new AtomicInteger();

	public static HttpServer iniciar(int porta) throws Exception {
		HttpServer servidor = Servicos.iniciar(porta, PlugNotas::atender);
		System.out.println("PlugNotas em http://localhost:" + servidor.getAddress().getPort() + "/ (x-api-key " + CHAVE + ")");
		return servidor;
	}

	private static void atender(HttpExchange t) throws Exception {
		// Only the CHAVE drawn when this class loads is accepted, so the key changes on every
		// start, unlike a real PlugNotas account, whose issued key stays the same; a client must
		// be given the new key after each restart.
		if (!CHAVE.equals(t.getRequestHeaders().getFirst("x-api-key"))) {
			erro(t, 401, "Token inválido ou não informado (x-api-key).", null);
			return;
		}
		String metodo = t.getRequestMethod();
		String[] p = t.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		String recurso = p[0];
		if ("certificado".equals(recurso)) {
			certificado(t, metodo, p.length > 1 ? p[1] : null);
		} else if ("empresa".equals(recurso) && p.length > 2 && "webhook".equals(p[2])) {
			webhook(t, metodo, p[1]);
		} else if ("empresa".equals(recurso)) {
			empresa(t, metodo, p.length > 1 ? p[1] : null);
		} else if ("nfse".equals(recurso) && p.length == 1 && "POST".equals(metodo)) {
			emitir(t, JsonParser.parseString(Servicos.corpo(t)).getAsJsonArray());
		} else if ("nfse".equals(recurso) && p.length > 1) {
			nfse(t, metodo, p);
		} else {
			erro(t, 404, "Rota não encontrada: " + metodo + " " + t.getRequestURI().getPath(), null);
		}
	}

	private static void certificado(HttpExchange t, String metodo, String id) throws Exception {
		if ("GET".equals(metodo)) {
			JsonObject c = id == null ? null : certificados.get(id);
			if (c == null) {
				erro(t, 404, "Certificado não encontrado.", null);
			} else {
				json(t, 200, c);
			}
			return;
		}
		if ("PUT".equals(metodo) && (id == null || !certificados.containsKey(id))) {
			erro(t, 404, "Certificado não encontrado.", null);
			return;
		}
		String arquivo = null, senha = null, email = null;
		byte[] conteudo = null;
		MimeMultipart partes = new MimeMultipart(new ByteArrayDataSource(t.getRequestBody().readAllBytes(), t.getRequestHeaders().getFirst("Content-Type")));
		for (int i = 0; i < partes.getCount(); i++) {
			BodyPart parte = partes.getBodyPart(i);
			Matcher nome = Pattern.compile("name=\"([^\"]*)\"").matcher(String.valueOf(parte.getHeader("Content-Disposition")[0]));
			String campo = nome.find() ? nome.group(1) : "";
			byte[] valor = parte.getInputStream().readAllBytes();
			if ("arquivo".equals(campo)) {
				arquivo = parte.getFileName();
				conteudo = valor;
			} else if ("senha".equals(campo)) {
				senha = new String(valor, "UTF-8");
			} else if ("email".equals(campo)) {
				email = new String(valor, "UTF-8");
			}
		}
		if (conteudo == null || conteudo.length == 0 || senha == null) {
			erro(t, 400, "Informe o arquivo do certificado e a senha.", null);
			return;
		}
		X509Certificate x509 = null;
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(conteudo), senha.toCharArray());
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.getCertificate(alias) instanceof X509Certificate) {
					x509 = (X509Certificate) ks.getCertificate(alias);
					break;
				}
			}
		} catch (Exception e) {
			erro(t, 400, "Não foi possível abrir o certificado " + arquivo + ": senha incorreta ou arquivo inválido.", null);
			return;
		}
		if (x509 == null) {
			erro(t, 400, "O arquivo " + arquivo + " não contém um certificado.", null);
			return;
		}
		if (x509.getNotAfter().before(new Date())) {
			erro(t, 400, "Certificado vencido em " + new SimpleDateFormat("dd/MM/yyyy").format(x509.getNotAfter()) + ".", null);
			return;
		}
		String sujeito = x509.getSubjectX500Principal().getName();
		Matcher cn = Pattern.compile("CN=([^,]*)").matcher(sujeito);
		Matcher cnpj = Pattern.compile("(\\d{14})").matcher(sujeito);
		JsonObject c = new JsonObject();
		c.addProperty("id", id != null ? id : novoId());
		c.addProperty("nome", cn.find() ? cn.group(1) : sujeito);
		c.addProperty("email", email);
		c.addProperty("vencimento", new SimpleDateFormat("yyyy-MM-dd").format(x509.getNotAfter()));
		c.addProperty("cnpj", cnpj.find() ? cnpj.group(1) : null);
		certificados.put(c.get("id").getAsString(), c);
		json(t, id == null ? 201 : 200, resposta(id == null ? "Certificado cadastrado com sucesso." : "Certificado atualizado com sucesso.", "id", c.get("id").getAsString()));
	}

	private static void empresa(HttpExchange t, String metodo, String cnpj) throws Exception {
		JsonObject kept = cnpj == null ? null : empresas.get(cnpj);
		if ("GET".equals(metodo)) {
			if (kept == null) {
				erro(t, 404, "Empresa não encontrada.", null);
			} else {
				json(t, 200, kept);
			}
			return;
		}
		JsonObject e = JsonParser.parseString(Servicos.corpo(t)).getAsJsonObject();
		if ("PATCH".equals(metodo)) {
			if (kept == null) {
				erro(t, 404, "Empresa não encontrada.", null);
				return;
			}
			JsonObject novo = kept.deepCopy();
			e.entrySet().forEach(c -> novo.add(c.getKey(), c.getValue()));
			e = novo;
		} else if (texto(e, "cpfCnpj") != null && empresas.containsKey(texto(e, "cpfCnpj"))) {
			erro(t, 409, "Empresa já cadastrada: " + texto(e, "cpfCnpj") + ".", null);
			return;
		}
		JsonObject campos = new JsonObject();
		if (texto(e, "cpfCnpj") == null || !texto(e, "cpfCnpj").matches("\\d{11}|\\d{14}")) {
			campos.addProperty("cpfCnpj", "CPF/CNPJ inválido.");
		}
		if (texto(e, "razaoSocial") == null) {
			campos.addProperty("razaoSocial", "Campo obrigatório.");
		}
		if (texto(e, "certificado") == null || !certificados.containsKey(texto(e, "certificado"))) {
			campos.addProperty("certificado", "Certificado não encontrado.");
		}
		if (campos.size() > 0) {
			erro(t, 400, "Falha na validação do JSON de Empresa", campos);
			return;
		}
		if (kept == null) {
			e.addProperty("_id", novoId());
		}
		empresas.put(texto(e, "cpfCnpj"), e);
		json(t, kept == null ? 201 : 200, resposta(kept == null ? "Empresa cadastrada com sucesso." : "Empresa alterada com sucesso.", "cnpj", texto(e, "cpfCnpj")));
	}

	private static void webhook(HttpExchange t, String metodo, String cnpj) throws Exception {
		if (!empresas.containsKey(cnpj)) {
			erro(t, 404, "Empresa não encontrada.", null);
			return;
		}
		JsonObject w = webhooks.get(cnpj);
		if ("GET".equals(metodo)) {
			if (w == null) {
				erro(t, 400, "Nenhum webhook cadastrado para a empresa " + cnpj + ".", null);
			} else {
				json(t, 200, w);
			}
			return;
		}
		if ("POST".equals(metodo) == (w != null)) {
			erro(t, 400, w != null ? "A empresa já possui um webhook; altere-o com PUT." : "Nenhum webhook cadastrado para a empresa " + cnpj + ".", null);
			return;
		}
		JsonObject novo = JsonParser.parseString(Servicos.corpo(t)).getAsJsonObject();
		if (texto(novo, "url") == null) {
			erro(t, 400, "Informe a url do webhook.", null);
			return;
		}
		webhooks.put(cnpj, novo);
		json(t, 200, resposta("Webhook " + (w == null ? "cadastrado" : "alterado") + " com sucesso.", "cnpj", cnpj));
	}

	/** POST /nfse: the whole batch is refused at the first nota at fault or already kept; else every nota is kept. */
	private static synchronized void emitir(HttpExchange t, JsonArray lote) throws Exception {
		for (int i = 0; i < lote.size(); i++) {
			JsonObject n = lote.get(i).getAsJsonObject();
			JsonObject campos = new JsonObject();
			String prestador = texto(n.getAsJsonObject("prestador"), "cpfCnpj");
			exigir(campos, i, "idIntegracao", texto(n, "idIntegracao"));
			exigir(campos, i, "prestador.cpfCnpj", prestador);
			if (prestador != null && !empresas.containsKey(prestador)) {
				campos.addProperty("[" + i + "].prestador.cpfCnpj", "Empresa " + prestador + " não cadastrada.");
			}
			String tomador = texto(n.getAsJsonObject("tomador"), "cpfCnpj");
			exigir(campos, i, "tomador.cpfCnpj", tomador);
			if (tomador != null && !tomador.matches("\\d{11}|\\d{14}")) {
				campos.addProperty("[" + i + "].tomador.cpfCnpj", "CPF/CNPJ do tomador inválido: " + tomador + ".");
			}
			exigir(campos, i, "tomador.razaoSocial", texto(n.getAsJsonObject("tomador"), "razaoSocial"));
			JsonObject servico = n.getAsJsonObject("servico");
			exigir(campos, i, "servico.codigo", texto(servico, "codigo"));
			exigir(campos, i, "servico.discriminacao", texto(servico, "discriminacao"));
			String valor = servico == null ? null : texto(servico.getAsJsonObject("valor"), "servico");
			if (valor == null || Double.parseDouble(valor) <= 0) {
				campos.addProperty("[" + i + "].servico.valor.servico", "O valor do serviço deve ser maior que zero.");
			}
			if (campos.size() > 0) {
				erro(t, 400, "Falha na validação do JSON de NFSe", campos);
				return;
			}
			for (JsonObject kept : notas.values()) {
				JsonObject r = kept.getAsJsonObject("_resumo");
				if (texto(n, "idIntegracao").equals(texto(r, "idIntegracao")) && prestador.equals(texto(r, "prestador")) && !"REJEITADO".equals(texto(r, "situacao"))) {
					JsonObject dados = new JsonObject();
					dados.add("current", resumo(kept));
					erro(t, 409, "Nota fiscal já existente para o idIntegracao " + texto(n, "idIntegracao") + ".", dados);
					return;
				}
			}
		}
		JsonArray documentos = new JsonArray();
		Map<String, Integer> lotes = new java.util.HashMap<>();
		for (JsonElement e : lote) {
			JsonObject n = e.getAsJsonObject().deepCopy();
			String prestador = texto(n.getAsJsonObject("prestador"), "cpfCnpj");
			JsonObject r = new JsonObject();
			r.addProperty("lote", lotes.computeIfAbsent(prestador, c -> contadores.merge(c + ":lote", 1, Integer::sum) + loteInicial(empresas.get(c)) - 1));
			r.addProperty("id", novoId());
			r.addProperty("idIntegracao", texto(n, "idIntegracao"));
			r.addProperty("situacao", "PROCESSANDO");
			r.addProperty("prestador", prestador);
			r.addProperty("tomador", texto(n.getAsJsonObject("tomador"), "cpfCnpj"));
			r.addProperty("emissao", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
			r.addProperty("mensagem", "Nota em processamento");
			n.addProperty("id", texto(r, "id"));
			n.add("_resumo", r);
			notas.put(texto(r, "id"), n);
			JsonObject d = new JsonObject();
			d.addProperty("id", texto(r, "id"));
			d.addProperty("idIntegracao", texto(r, "idIntegracao"));
			documentos.add(d);
		}
		JsonObject resposta = new JsonObject();
		resposta.add("documents", documentos);
		resposta.addProperty("message", "Nota(as) em processamento");
		resposta.addProperty("protocol", UUID.randomUUID().toString());
		json(t, 200, resposta);
	}

	private static void nfse(HttpExchange t, String metodo, String[] p) throws Exception {
		if ("consultar".equals(p[1]) && p.length > 2 && "periodo".equals(p[2])) {
			Map<String, String> q = Servicos.parametros(t.getRequestURI().getRawQuery());
			SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd");
			Date inicio = dia.parse(q.get("dataInicial"));
			Date fim = new Date(dia.parse(q.get("dataFinal")).getTime() + 24L * 3600 * 1000);
			JsonArray lista = new JsonArray();
			for (JsonObject n : lista()) {
				Date emissao = new SimpleDateFormat("dd/MM/yyyy").parse(texto(n.getAsJsonObject("_resumo"), "emissao"));
				if (q.get("cpfCnpj").equals(texto(n.getAsJsonObject("_resumo"), "prestador")) && !emissao.before(inicio) && emissao.before(fim)) {
					lista.add(resumo(n));
				}
			}
			JsonObject resposta = new JsonObject();
			resposta.add("notas", lista);
			json(t, 200, resposta);
			return;
		}
		String id = p.length > 2 ? p[2] : p[1];
		JsonObject n = notas.get(id);
		if (n == null && "consultar".equals(p[1]) && p.length > 3) {
			for (JsonObject kept : lista()) {
				if (id.equals(texto(kept, "idIntegracao")) && p[3].equals(texto(kept.getAsJsonObject("_resumo"), "prestador"))) {
					n = kept;
				}
			}
		}
		if (n == null) {
			erro(t, 404, "Nota fiscal não encontrada: " + id + ".", null);
			return;
		}
		JsonObject r = n.getAsJsonObject("_resumo");
		if ("cancelar".equals(p[1]) || "resolve".equals(p[1])) {
			if ("resolve".equals(p[1])) {
				processar(n);
			}
			String identificacao = texto(JsonParser.parseString(Servicos.corpo(t)).getAsJsonObject(), "identificacaoNota");
			if (identificacao == null || !identificacao.equals(texto(r, "numeroNfse"))) {
				erro(t, 400, "A identificação " + identificacao + " não corresponde à nota " + id + ".", null);
			} else if ("cancelar".equals(p[1]) && !"CONCLUIDO".equals(texto(r, "situacao"))) {
				erro(t, 400, "Somente notas autorizadas podem ser canceladas; situação atual: " + texto(r, "situacao") + ".", null);
			} else {
				if ("cancelar".equals(p[1])) {
					r.addProperty("_cancelar", true);
				}
				json(t, 200, resposta("cancelar".equals(p[1]) ? "Cancelamento em processamento" : "Nota em processamento", "id", id));
			}
			return;
		}
		processar(n);
		if ("consultar".equals(p[1])) {
			JsonArray lista = new JsonArray();
			lista.add(resumo(n));
			json(t, 200, lista);
		} else if ("pdf".equals(p[1])) {
			JsonObject tomador = n.getAsJsonObject("tomador"), servico = n.getAsJsonObject("servico");
			// The PDF is a handful of plain text lines drawn by Servicos.pdf, not the formatted
			// municipal NFS-e document the real service returns, so only its text, not its layout,
			// can be checked against it.
			Servicos.responder(t, 200, "application/pdf", Servicos.pdf("NFS-e nº " + texto(r, "numeroNfse") + " - " + texto(r, "situacao"),
					"Prestador: " + texto(empresas.get(texto(r, "prestador")), "razaoSocial") + " - CNPJ " + texto(r, "prestador"),
					"Tomador: " + texto(tomador, "razaoSocial") + " - CPF/CNPJ " + texto(tomador, "cpfCnpj"),
					"Emissão: " + texto(r, "emissao") + "   Autorização: " + texto(r, "autorizacao"),
					"RPS: " + texto(r, "numero") + " série " + texto(r, "serie") + "   Lote: " + texto(r, "lote"),
					"Serviço " + texto(servico, "codigo") + ": " + texto(servico, "discriminacao"),
					"Valor do serviço: R$ " + StringUtil.formataValorMonetario(Double.parseDouble(texto(servico.getAsJsonObject("valor"), "servico")))));
		} else if ("xml".equals(p[1])) {
			// The XML is one flat nfse element of the resumo fields plus four fields of the nota,
			// not the authorised municipal NFS-e XML the real service returns, so code that reads
			// that schema finds none of its elements here.
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nfse>\n");
			for (Map.Entry<String, JsonElement> c : resumo(n).entrySet()) {
				xml.append("  <").append(c.getKey()).append('>').append(escapar(c.getValue().getAsString())).append("</").append(c.getKey()).append(">\n");
			}
			JsonObject servico = n.getAsJsonObject("servico");
			xml.append("  <razaoSocialTomador>").append(escapar(texto(n.getAsJsonObject("tomador"), "razaoSocial"))).append("</razaoSocialTomador>\n");
			xml.append("  <codigoServico>").append(escapar(texto(servico, "codigo"))).append("</codigoServico>\n");
			xml.append("  <discriminacao>").append(escapar(texto(servico, "discriminacao"))).append("</discriminacao>\n");
			xml.append("  <valorServico>").append(texto(servico.getAsJsonObject("valor"), "servico")).append("</valorServico>\n</nfse>\n");
			Servicos.responder(t, 200, "application/xml", xml.toString());
		} else {
			JsonObject copia = n.deepCopy();
			copia.remove("_resumo");
			json(t, 200, copia);
		}
	}

	/**
	 * What the city hall answers when a nota is asked for: one PROCESSANDO is authorised with its
	 * empresa's next NFS-e number and its series' next RPS number (rejected when the empresa's
	 * certificate has expired); one asked to be cancelled is cancelled.
	 */
	static synchronized void processar(JsonObject n) throws Exception {
		JsonObject r = n.getAsJsonObject("_resumo");
		String prestador = texto(r, "prestador");
		if ("PROCESSANDO".equals(texto(r, "situacao"))) {
			JsonObject empresa = empresas.get(prestador);
			JsonObject certificado = certificados.get(texto(empresa, "certificado"));
			String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (certificado == null || texto(certificado, "vencimento").compareTo(hoje) < 0) {
				r.addProperty("situacao", "REJEITADO");
				r.addProperty("mensagem", "Certificado digital do prestador vencido ou não encontrado.");
				return;
			}
			JsonObject rps = n.has("rps") && n.get("rps").isJsonObject() ? n.getAsJsonObject("rps") : new JsonObject();
			JsonObject config = empresa.has("nfse") ? empresa.getAsJsonObject("nfse").getAsJsonObject("config") : null;
			JsonObject numeracao = null;
			if (config != null && config.has("rps") && config.getAsJsonObject("rps").has("numeracao")) {
				for (JsonElement s : config.getAsJsonObject("rps").getAsJsonArray("numeracao")) {
					if (numeracao == null || s.getAsJsonObject().get("serie").getAsString().equals(texto(rps, "serie"))) {
						numeracao = s.getAsJsonObject();
					}
				}
			}
			String serie = texto(rps, "serie") != null ? texto(rps, "serie") : numeracao != null ? texto(numeracao, "serie") : "1";
			int inicioRps = numeracao != null && serie.equals(texto(numeracao, "serie")) && texto(numeracao, "numero") != null ? Integer.parseInt(texto(numeracao, "numero")) : 1;
			r.addProperty("numeroNfse", String.valueOf(contadores.merge(prestador + ":nfse", 1, Integer::sum)));
			r.addProperty("numero", contadores.merge(prestador + ":rps:" + serie, 1, Integer::sum) + inicioRps - 1);
			r.addProperty("serie", serie);
			r.addProperty("autorizacao", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
			r.addProperty("situacao", "CONCLUIDO");
			r.addProperty("mensagem", "Nota autorizada com sucesso");
		} else if (r.has("_cancelar") && "CONCLUIDO".equals(texto(r, "situacao"))) {
			r.remove("_cancelar");
			r.addProperty("situacao", "CANCELADO");
			r.addProperty("cancelamento", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			r.addProperty("mensagem", "Nota cancelada com sucesso");
		}
	}

	/** The first lote of the empresa's RPS settings (nfse.config.rps.lote), 1 when unset. */
	private static int loteInicial(JsonObject empresa) {
		try {
			return empresa.getAsJsonObject("nfse").getAsJsonObject("config").getAsJsonObject("rps").get("lote").getAsInt();
		} catch (RuntimeException e) {
			return 1;
		}
	}

	private static List<JsonObject> lista() {
		synchronized (notas) {
			return new ArrayList<>(notas.values());
		}
	}

	private static JsonObject resumo(JsonObject n) throws Exception {
		processar(n);
		JsonObject r = n.getAsJsonObject("_resumo").deepCopy();
		r.remove("_cancelar");
		return r;
	}

	private static void exigir(JsonObject campos, int i, String campo, String valor) {
		if (valor == null) {
			campos.addProperty("[" + i + "]." + campo, "Campo obrigatório.");
		}
	}

	private static String novoId() {
		return String.format("%024x", ids.incrementAndGet() + 0x5f0000000000L);
	}

	private static String escapar(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static JsonObject resposta(String mensagem, String campo, String valor) {
		JsonObject o = new JsonObject();
		o.addProperty("message", mensagem);
		JsonObject data = new JsonObject();
		data.addProperty(campo, valor);
		o.add("data", data);
		return o;
	}

	private static void erro(HttpExchange t, int status, String mensagem, JsonObject dados) throws Exception {
		JsonObject e = new JsonObject();
		e.addProperty("message", mensagem);
		if (dados != null) {
			e.add("data", dados.has("current") ? dados : wrap("fields", dados));
		}
		json(t, status, wrap("error", e));
	}

	private static JsonObject wrap(String campo, JsonObject valor) {
		JsonObject o = new JsonObject();
		o.add(campo, valor);
		return o;
	}

	private static void json(HttpExchange t, int status, JsonElement corpo) throws Exception {
		Servicos.responder(t, status, "application/json", corpo.toString());
	}
}
