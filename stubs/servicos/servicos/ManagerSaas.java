/*
 * Replacement of ManagerSaaS, the NFS-e and NF-e web API that financeiro.nfse.impl.ManagerSaasServiceImpl,
 * ManagerSaasServiceUnirestImpl and ManagerSaasServiceV2Impl call (setting managersaas.url):
 * ManagerAPIWeb/nfse/ and ManagerAPIWeb/nfe/ envia, consulta, resolve, descarta, cancela and imprime, with
 * Basic credentials (the user and password this replacement issues at its start, printed, in USUARIO and
 * SENHA) and a Grupo; a wrong one is refused with EspdAPIWebAuthenticationException. Answers are the
 * plain-text lines the clients parse. The Tx2 file sent is read: each RPS (or the NF-e) is kept with a
 * handle from a counter, its lote and RPS number (the ones sent, else the next of its CNPJ) and, for an
 * NF-e, its access key (chave) with its check digit. An RPS missing the tomador's CPF/CNPJ, name or value
 * is refused (EspdManNFSeCheckParamsException naming the RPS and the field), and so is an idintegracao
 * already kept. A nota kept is ENVIADA until a consulta of
 * its CNPJ comes: it is then AUTORIZADA with the next number of its CNPJ. consulta answers the Campos asked
 * for of the notas its Filtro (campo=valor joined by and/or, in parentheses) selects, in the Ordem and
 * Limite asked; cancela cancels an authorised nota, descarta discards one not authorised; a correction
 * letter (Documento=CCE) is registered on an authorised NF-e; imprime gives the link of a PDF (iText) that
 * this replacement serves, drawn from the nota kept.
 */
package servicos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManagerSaas {

	/** The credentials issued at start; requests with others are refused. */
	public static final String USUARIO = "financeiro";
	public static final String SENHA = UUID.randomUUID().toString().substring(0, 12);

	/** Every RPS and NF-e received: its state under lower-case keys (handle, situacao, nnota, …) and the Tx2 fields sent. */
	static final List<Map<String, String>> notas = new ArrayList<>();
	/** The last number given per CNPJ and kind (rps, lote, nnota, nnf:serie, handle). */
	static final Map<String, Integer> contadores = new ConcurrentHashMap<>();
	/** The PDF links given: token to the nota and document. */
	static final Map<String, String[]> impressoes = new ConcurrentHashMap<>();

	public static HttpServer iniciar(int porta) throws Exception {
		HttpServer servidor = Servicos.iniciar(porta, ManagerSaas::atender);
		System.out.println("ManagerSaaS em http://localhost:" + servidor.getAddress().getPort() + "/ (usuário " + USUARIO + ", senha " + SENHA + ")");
		return servidor;
	}

	private static void atender(HttpExchange t) throws java.io.IOException {
		String[] p = t.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		if (p.length == 3 && "ManagerAPIWeb".equals(p[0]) && "pdf".equals(p[1])) {
			String[] impressao = impressoes.get(p[2]);
			if (impressao == null) {
				Servicos.responder(t, 404, "text/plain", "Link expirado ou inexistente");
			} else {
				Servicos.responder(t, 200, "application/pdf", pdf(buscar(impressao[0], "handle", impressao[1]), impressao[2]));
			}
			return;
		}
		String credencial = "Basic " + Base64.getEncoder().encodeToString((USUARIO + ":" + SENHA).getBytes(StandardCharsets.UTF_8));
		if (!credencial.equals(t.getRequestHeaders().getFirst("Authorization"))) {
			Servicos.responder(t, 401, "text/plain", "EXCEPTION,EspdAPIWebAuthenticationException,Usuario ou senha invalidos");
			return;
		}
		Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		q.putAll(Servicos.parametros(t.getRequestURI().getRawQuery()));
		if ("POST".equals(t.getRequestMethod())) {
			q.putAll(Servicos.parametros(Servicos.corpo(t)));
		}
		if (p.length != 3 || !"ManagerAPIWeb".equals(p[0]) || !p[1].matches("nfse|nfe")) {
			Servicos.responder(t, 404, "text/plain", "EXCEPTION,EspdAPIWebRouteNotFoundException,Rota nao encontrada: " + t.getRequestURI().getPath());
		} else if (vazio(q.get("Grupo"))) {
			Servicos.responder(t, 200, "text/plain", "EXCEPTION,EspdManNFSeConfigException,Grupo invalido");
		} else {
			String resposta;
			synchronized (notas) {
				resposta = operar(p[1], p[2], q, "http://" + t.getRequestHeaders().getFirst("Host") + "/ManagerAPIWeb/pdf/");
			}
			Servicos.responder(t, 200, "text/plain", resposta);
		}
	}

	private static String operar(String modelo, String operacao, Map<String, String> q, String links) {
		boolean nfe = "nfe".equals(modelo);
		String documento = nfe ? "NF-e" : "NFS-e";
		if ("envia".equals(operacao)) {
			return nfe ? enviaNfe(q.get("arquivo")) : enviaNfse(q.get("arquivo"));
		}
		if ("consulta".equals(operacao)) {
			return consulta(modelo, q);
		}
		Map<String, String> n = !vazio(q.get("Handle")) ? buscar(modelo, "handle", q.get("Handle"))
				: !vazio(q.get("ChaveNota")) ? buscar(modelo, "chave", q.get("ChaveNota")) : buscar(modelo, "nlote", q.get("NumeroLote"));
		if (n == null) {
			return "EXCEPTION,EspdManNFSeNotFoundException,Nenhuma " + documento + " foi encontrada";
		}
		processar(n);
		String situacao = n.get("situacao");
		switch (operacao) {
		case "resolve":
			return nfe ? linha(n, "handle,nnf,motivo") : linha(n, "handle,nlote,nnota,motivo");
		case "descarta":
			if ("AUTORIZADA".equals(situacao) || "CANCELADA".equals(situacao)) {
				return "EXCEPTION,EspdManNFSeDescarteException,A " + documento + " esta " + situacao + " e nao pode ser descartada";
			}
			n.put("situacao", "DESCARTADA");
			n.put("motivo", "Descartada");
			return "OK";
		case "cancela":
			if (!"AUTORIZADA".equals(situacao)) {
				return "EXCEPTION,EspdManNFSeCancelamentoException,Somente notas autorizadas podem ser canceladas; situacao atual: " + situacao;
			}
			n.put("situacao", "CANCELADA");
			n.put("dtcancelamento", hoje("dd/MM/yyyy"));
			n.put("motivo", nfe ? "Evento registrado e vinculado a NF-e" : "Cancelamento de NFS-e Homologado");
			return nfe ? linha(n, "handle,nnf,motivo") : linha(n, "handle,nnota,nprotocolo,motivo");
		case "imprime":
			if (!"AUTORIZADA".equals(situacao) && !"CANCELADA".equals(situacao)) {
				return "EXCEPTION,EspdManNFSeImpressaoException,A " + documento + " ainda nao foi autorizada";
			}
			boolean carta = "CCe".equalsIgnoreCase(q.get("Documento"));
			if (carta && vazio(n.get("cartas"))) {
				return "EXCEPTION,EspdManNFSeImpressaoException,Nenhuma carta de correcao registrada para a NF-e";
			}
			String token = UUID.randomUUID().toString();
			impressoes.put(token, new String[] { modelo, n.get("handle"), carta ? "CCe" : "" });
			return links + token;
		default:
			return "EXCEPTION,EspdAPIWebRouteNotFoundException,Operacao nao encontrada: " + operacao;
		}
	}

	/** NFS-e envia: one Tx2 with one or more RPS (INCLUIRRPS … SALVARRPS) of one lote. */
	private static String enviaNfse(String arquivo) {
		if (vazio(arquivo)) {
			return "EXCEPTION,EspdManNFSeCheckParamsException,Arquivo Tx2 nao informado";
		}
		Map<String, String> cabecalho = new LinkedHashMap<>();
		List<Map<String, String>> rpss = new ArrayList<>();
		Map<String, String> atual = cabecalho;
		for (String l : arquivo.split("\r?\n")) {
			if ("INCLUIRRPS".equals(l.trim())) {
				atual = new LinkedHashMap<>();
				rpss.add(atual);
			} else if ("SALVARRPS".equals(l.trim())) {
				atual = cabecalho;
			} else if (l.contains("=")) {
				atual.put(l.substring(0, l.indexOf('=')).trim(), l.substring(l.indexOf('=') + 1).trim());
			}
		}
		String cnpj = !vazio(cabecalho.get("cnpj")) ? cabecalho.get("cnpj") : cabecalho.get("CpfCnpjRemetente");
		if (vazio(cnpj) || rpss.isEmpty()) {
			return "EXCEPTION,EspdManNFSeCheckParamsException,O Tx2 deve informar o cnpj e ao menos um RPS";
		}
		for (Map<String, String> rps : rpss) {
			if (vazio(rps.get("IdIntegracao"))) {
				return "EXCEPTION,EspdManNFSeCheckParamsException,RPS sem IdIntegracao,IdIntegracao nao informado";
			}
			Map<String, String> existente = buscar("nfse", "idintegracao", rps.get("IdIntegracao"));
			if (existente != null && cnpj.equals(existente.get("cnpj")) && !"DESCARTADA".equals(existente.get("situacao"))) {
				return "EXCEPTION,EspdManNFSeJaExisteException,RPS " + rps.get("IdIntegracao") + ",Ja existe uma NFS-e com este IdIntegracao (handle " + existente.get("handle") + ")";
			}
			String erro = vazio(rps.get("CpfCnpjTomador")) ? "O CPF/CNPJ do tomador (CpfCnpjTomador) nao foi informado"
					: vazio(rps.get("RazaoSocialTomador")) ? "A razao social do tomador (RazaoSocialTomador) nao foi informada"
					: numero(rps.get("ValorServicos")) <= 0 ? "O valor dos servicos (ValorServicos) deve ser maior que zero" : null;
			if (erro != null) {
				return "EXCEPTION,EspdManNFSeCheckParamsException,RPS " + rps.get("IdIntegracao") + "," + erro;
			}
		}
		String lote = !vazio(cabecalho.get("NumeroLote")) ? cabecalho.get("NumeroLote") : String.valueOf(contar(cnpj + ":lote"));
		StringBuilder resposta = new StringBuilder();
		for (int i = 0; i < rpss.size(); i++) {
			Map<String, String> n = new LinkedHashMap<>(rpss.get(i));
			n.put("modelo", "nfse");
			n.put("handle", String.valueOf(contar("handle")));
			n.put("idintegracao", rpss.get(i).get("IdIntegracao"));
			n.put("cnpj", cnpj);
			n.put("nlote", lote);
			n.put("nrps", !vazio(n.get("NumeroRps")) ? n.get("NumeroRps") : String.valueOf(contar(cnpj + ":rps")));
			n.put("serie", n.getOrDefault("SerieRps", ""));
			n.put("serieprestacao", n.getOrDefault("SerieRps", ""));
			n.put("tipo", n.getOrDefault("TipoRps", ""));
			n.put("email", n.getOrDefault("EmailTomador", ""));
			n.put("dtemissao", hoje("dd/MM/yyyy"));
			n.put("situacao", "ENVIADA");
			n.put("motivo", "Lote ainda em processamento");
			notas.add(n);
			resposta.append(linha(n, "handle,nlote,nrps,motivo")).append("\n");
		}
		return resposta.toString();
	}

	/** NF-e envia: the Tx2 of one NF-e, or of a correction letter (Documento=CCE) of an authorised one. */
	private static String enviaNfe(String arquivo) {
		Map<String, String> tx2 = new LinkedHashMap<>();
		for (String l : String.valueOf(arquivo).split("\r?\n")) {
			if (l.contains("=")) {
				tx2.putIfAbsent(l.substring(0, l.indexOf('=')).trim(), l.substring(l.indexOf('=') + 1).trim());
			}
		}
		if ("CCE".equalsIgnoreCase(tx2.get("Documento"))) {
			Map<String, String> n = buscar("nfe", "chave", tx2.get("ChaveNota"));
			if (n == null) {
				return "EXCEPTION,EspdManNFeNotFoundException,Nenhuma NF-e foi encontrada com a chave " + tx2.get("ChaveNota");
			}
			processar(n);
			if (!"AUTORIZADA".equals(n.get("situacao")) || vazio(tx2.get("Correcao"))) {
				return "REJEITADA," + n.get("chave") + ",494,Rejeicao: carta de correcao de NF-e " + n.get("situacao") + " ou sem texto";
			}
			n.put("cartas", (vazio(n.get("cartas")) ? "" : n.get("cartas") + "\n") + tx2.get("SeqEvento") + ": " + tx2.get("Correcao"));
			return "AUTORIZADA," + contar("protocolo") + "," + n.get("chave") + ",135,Evento registrado e vinculado a NF-e";
		}
		String cnpj = tx2.get("CNPJ_C02");
		if (vazio(cnpj) || vazio(tx2.get("idintegracao"))) {
			return "EXCEPTION,EspdManNFeCheckParamsException,O Tx2 deve informar o CNPJ do emitente (CNPJ_C02) e o idintegracao";
		}
		Map<String, String> existente = buscar("nfe", "idintegracao", tx2.get("idintegracao"));
		if (existente != null && !"DESCARTADA".equals(existente.get("situacao"))) {
			return "EXCEPTION,EspdManNFSeJaExisteException,NF-e " + tx2.get("idintegracao") + ",Ja existe uma NF-e com este idintegracao (handle " + existente.get("handle") + ")";
		}
		String erro = vazio(tx2.get("CPF_E03")) && vazio(tx2.get("CNPJ_E02")) ? "O CPF/CNPJ do destinatario (CPF_E03/CNPJ_E02) nao foi informado"
				: vazio(tx2.get("xNome_E04")) ? "O nome do destinatario (xNome_E04) nao foi informado"
				: numero(tx2.get("vNF_W16")) <= 0 ? "O valor total da NF-e (vNF_W16) deve ser maior que zero" : null;
		if (erro != null) {
			return "EXCEPTION,EspdManNFSeCheckParamsException,NF-e " + tx2.get("idintegracao") + "," + erro;
		}
		Map<String, String> n = new LinkedHashMap<>(tx2);
		String serie = String.valueOf((int) numero(tx2.get("serie_B07")));
		n.put("modelo", "nfe");
		n.put("handle", String.valueOf(contar("handle")));
		n.put("cnpj", cnpj);
		n.put("lote", String.valueOf(contar(cnpj + ":lote")));
		n.put("nnf", numero(tx2.get("nNF_B08")) > 0 ? String.valueOf((int) numero(tx2.get("nNF_B08"))) : String.valueOf(contar(cnpj + ":nnf:" + serie)));
		n.put("email", tx2.getOrDefault("email_e19", ""));
		n.put("dtemissao", hoje("dd/MM/yyyy"));
		String cnf = tx2.getOrDefault("cNF_B03", "").matches("\\d{8}") ? tx2.get("cNF_B03") : String.format("%08d", Integer.parseInt(n.get("handle")) * 7919 % 100000000);
		String chave = String.format("%02d", (int) numero(tx2.get("cUF_B02"))) + hoje("yyMM") + String.format("%14s", cnpj).replace(' ', '0')
				+ String.format("%02d", numero(tx2.get("mod_B06")) > 0 ? (int) numero(tx2.get("mod_B06")) : 55) + String.format("%03d", Integer.parseInt(serie))
				+ String.format("%09d", Integer.parseInt(n.get("nnf"))) + (numero(tx2.get("tpEmis_B22")) > 0 ? (int) numero(tx2.get("tpEmis_B22")) : 1) + cnf;
		int soma = 0;
		for (int i = chave.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
			soma += (chave.charAt(i) - '0') * peso;
		}
		n.put("chave", chave + (soma % 11 < 2 ? 0 : 11 - soma % 11));
		n.put("situacao", "ENVIADA");
		n.put("cstat", "103");
		n.put("motivo", "Lote ainda em processamento");
		notas.add(n);
		return linha(n, "motivo,situacao,nnf,chave,handle,cstat,lote");
	}

	private static String consulta(String modelo, Map<String, String> q) {
		if (vazio(q.get("Filtro"))) {
			return "EXCEPTION,EspdManNFSeCheckParamsException,Filtro nao informado";
		}
		List<Map<String, String>> achadas = new ArrayList<>();
		List<String> filtro = new ArrayList<>();
		Matcher m = Pattern.compile("\\(|\\)|[^\\s()=]+\\s*=\\s*[^\\s()]*|[^\\s()]+").matcher(q.get("Filtro"));
		while (m.find()) {
			filtro.add(m.group());
		}
		for (Map<String, String> n : notas) {
			if (modelo.equals(n.get("modelo")) && (vazio(q.get("CNPJ")) || q.get("CNPJ").equals(n.get("cnpj")))) {
				processar(n);
				if (avaliar(filtro, new int[] { 0 }, n)) {
					achadas.add(n);
				}
			}
		}
		if (achadas.isEmpty()) {
			return "Nenhum registro encontrado.";
		}
		Comparator<Map<String, String>> ordem = Comparator.comparingInt(n -> Integer.parseInt(n.get("handle")));
		achadas.sort(String.valueOf(q.get("Ordem")).toLowerCase().contains("desc") ? ordem.reversed() : ordem);
		int limite = numero(q.get("Limite")) > 0 ? (int) numero(q.get("Limite")) : achadas.size();
		StringBuilder resposta = new StringBuilder();
		String campos = vazio(q.get("Campos")) ? "handle,situacao,motivo" : q.get("Campos");
		for (Map<String, String> n : achadas.subList(0, Math.min(limite, achadas.size()))) {
			resposta.append(linha(n, campos)).append("\n");
		}
		return resposta.toString();
	}

	/** The Filtro from position i[0]: terms campo=valor joined by and/or, and before or, with parentheses. */
	private static boolean avaliar(List<String> f, int[] i, Map<String, String> n) {
		boolean ou = false;
		while (true) {
			boolean e = true;
			while (true) {
				boolean termo;
				if (i[0] < f.size() && "(".equals(f.get(i[0]))) {
					i[0]++;
					termo = avaliar(f, i, n);
					i[0]++;
				} else {
					String[] c = i[0] < f.size() ? f.get(i[0]++).split("=", 2) : new String[] { "" };
					termo = c.length == 2 && c[1].trim().equalsIgnoreCase(String.valueOf(n.get(c[0].trim().toLowerCase())));
				}
				e &= termo;
				if (i[0] < f.size() && "and".equalsIgnoreCase(f.get(i[0]))) {
					i[0]++;
				} else {
					break;
				}
			}
			ou |= e;
			if (i[0] < f.size() && "or".equalsIgnoreCase(f.get(i[0]))) {
				i[0]++;
			} else {
				return ou;
			}
		}
	}

	/** What the city hall (or SEFAZ) answers when a nota sent is asked for: it is authorised with the next number of its CNPJ. */
	static void processar(Map<String, String> n) {
		if ("ENVIADA".equals(n.get("situacao"))) {
			boolean nfe = "nfe".equals(n.get("modelo"));
			if (!nfe) {
				n.put("nnota", String.valueOf(contar(n.get("cnpj") + ":nnota")));
			}
			n.put("situacao", "AUTORIZADA");
			n.put("dtautorizacao", hoje("dd/MM/yyyy"));
			n.put("nprotocolo", String.valueOf(contar("protocolo")));
			n.put("cstat", "100");
			n.put("motivo", nfe ? "Autorizado o uso da NF-e" : "RPS Autorizada com sucesso");
		}
	}

	private static byte[] pdf(Map<String, String> n, String documento) {
		if ("CCe".equals(documento)) {
			return Servicos.pdf("Carta de Correção da NF-e " + n.get("chave"), ("Emitente CNPJ " + n.get("cnpj") + "\n" + n.get("cartas")).split("\n"));
		}
		if ("nfe".equals(n.get("modelo"))) {
			return Servicos.pdf("DANFE - NF-e nº " + n.get("nnf") + " série " + n.get("serie_B07") + " - " + n.get("situacao"), "Chave de acesso: " + n.get("chave"),
					"Emitente: " + n.get("xNome_C03") + " - CNPJ " + n.get("cnpj"), "Destinatário: " + n.get("xNome_E04") + " - " + (vazio(n.get("CPF_E03")) ? "CNPJ " + n.get("CNPJ_E02") : "CPF " + n.get("CPF_E03")),
					"Emissão: " + n.get("dtemissao") + "   Autorização: " + n.get("dtautorizacao") + "   Protocolo: " + n.get("nprotocolo"), "Valor total: R$ " + n.get("vNF_W16"));
		}
		return Servicos.pdf("NFS-e nº " + n.get("nnota") + " - " + n.get("situacao"), "Prestador: " + n.get("RazaoSocialPrestador") + " - CNPJ " + n.get("cnpj"),
				"Tomador: " + n.get("RazaoSocialTomador") + " - CPF/CNPJ " + n.get("CpfCnpjTomador"), "Emissão: " + n.get("dtemissao") + "   Autorização: " + n.get("dtautorizacao"),
				"RPS: " + n.get("nrps") + " série " + n.get("serie") + "   Lote: " + n.get("nlote"), "Serviço " + n.get("CodigoItemListaServico") + ": " + n.get("DiscriminacaoServico"),
				"Valor dos serviços: R$ " + n.get("ValorServicos"));
	}

	private static Map<String, String> buscar(String modelo, String campo, String valor) {
		Map<String, String> achada = null;
		for (Map<String, String> n : notas) {
			if (modelo.equals(n.get("modelo")) && valor != null && valor.equals(n.get(campo))) {
				achada = n;
			}
		}
		return achada;
	}

	/** The values of the fields, comma-separated; a comma or line break inside a value becomes a space. */
	private static String linha(Map<String, String> n, String campos) {
		List<String> valores = new ArrayList<>();
		for (String c : campos.split(",")) {
			valores.add(n.getOrDefault(c.trim().toLowerCase(), "").replaceAll("[,\r\n]+", " "));
		}
		return String.join(",", valores);
	}

	private static int contar(String chave) {
		return contadores.merge(chave, 1, Integer::sum);
	}

	private static double numero(String texto) {
		try {
			return Double.parseDouble(texto.trim().replace(",", "."));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean vazio(String texto) {
		return texto == null || texto.trim().isEmpty() || "null".equals(texto.trim());
	}

	private static String hoje(String formato) {
		return new SimpleDateFormat(formato).format(new Date());
	}
}
