/*
 * Stands in for Sicoob's boleto generator (setting sicoob.url, GerarBoleto.do): the form of the
 * boleto's fields is answered with the boleto's page, whose nosso número, bar code and digitable
 * line come from stubs/jboleto (bank 756) out of the cooperative, client number, nosso número (the
 * numTitulo sent less its check digit, its last 7 digits), amount and due date. A client number is
 * taken with the chaveAcessoWeb it first sends; another key, a missing field or a nosso número
 * already used answers the generator's error page (title "Erro"). What it is sent is kept in
 * boletos.
 */
package servicos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboleto.Banco;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;

public class Sicoob {

	/** Clients and their access keys. */
	public static final Bancos banco = new Bancos();
	/** The forms received, by cooperative, client number and nosso número. */
	public static final Map<String, Map<String, String>> boletos = new ConcurrentHashMap<String, Map<String, String>>();

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, Sicoob::atender);
	}

	private static void atender(HttpExchange t) throws IOException {
		if (!t.getRequestURI().getPath().endsWith("/GerarBoleto.do") || !"POST".equals(t.getRequestMethod())) {
			pagina(t, 404, "Erro", "Página não encontrada.");
			return;
		}
		Map<String, String> f = Servicos.parametros(Servicos.corpo(t));
		String cliente = f.get("coopCartao") + "/" + f.get("numCliente");
		String titulo = f.getOrDefault("numTitulo", "");
		Date vencimento = null;
		try {
			SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
			d.setLenient(false);
			vencimento = d.parse(f.get("dataVencimentoTit"));
		} catch (Exception e) {
		}
		String valor = Bancos.valor(f.getOrDefault("valorTitulo", ""));
		if (Bancos.vazio(f.get("coopCartao")) || Bancos.vazio(f.get("numCliente")) || !banco.confere(cliente, f.get("chaveAcessoWeb"))) {
			pagina(t, 200, "Erro", "Cooperativa, número do cliente ou chave de acesso inválidos.");
		} else if (!titulo.matches("\\d{2,12}") || valor == null || vencimento == null || Bancos.vazio(f.get("nomeSacado")) || Bancos.vazio(f.get("cpfCGC"))) {
			pagina(t, 200, "Erro", "Dados do título inválidos (número do título, valor, vencimento, sacado).");
		} else if (boletos.putIfAbsent(cliente + "/" + titulo, f) != null) {
			pagina(t, 200, "Erro", "Título " + titulo + " já cadastrado.");
		} else {
			JBoletoBean bean = Servicos.boleto(f.get("coopCartao"), f.get("numContaCorrente"), "1", titulo.substring(Math.max(0, titulo.length() - 8), titulo.length() - 1), new BigDecimal(valor), vencimento, f.get("nomeSacado"));
			bean.setCodCliente(f.get("numCliente"));
			Banco b = JBoleto.getInstanceBanco(bean, 756, null);
			pagina(t, 200, "Boleto Sicoob", "Beneficiário: " + b.getAgenciaCodCedenteFormatted() + "<br>Sacado: " + f.get("nomeSacado") + " (" + f.get("cpfCGC") + ")"
					+ "<br>Vencimento: " + new SimpleDateFormat("dd/MM/yyyy").format(vencimento) + "<br>Valor: " + valor + "<br>Nosso número: <span id=\"nossoNumero\">"
					+ b.getNossoNumeroFormatted() + "</span><br>Linha digitável: <span id=\"linhaDigitavel\">" + b.getLinhaDigitavel() + "</span><br>Código de barras: <span id=\"codigoBarras\">"
					+ b.getCodigoBarras() + "</span>");
		}
	}

	private static void pagina(HttpExchange t, int status, String titulo, String corpo) throws IOException {
		Servicos.responder(t, status, "text/html", "<html><head><title>" + titulo + "</title></head><body>" + corpo + "</body></html>");
	}
}
