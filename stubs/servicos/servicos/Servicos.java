/*
 * Replacements of the outside services (NFS-e, payment gateways, banks) on this machine, for runs and
 * tests: main starts each one on the port of its setting (plugnotas.url, asaas.url, …, read through
 * base.server.Application.setting), and this class holds what they share: the JDK HTTP server, reading a
 * request and writing an answer, a one-page PDF through iText, a boleto's bar code, digitable line and
 * PDF through stubs/jboleto, and a Pix copia-e-cola payload. No replacement pays a charge.
 */
package servicos;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;
import org.jboleto.control.Generator;

import base.server.Application;

public class Servicos {

	/** Starts every replacement on the port of its setting; they answer until the process ends. */
	public static void main(String[] args) throws Exception {
		Asaas.iniciar(porta("asaas.url"));
		PJBank.iniciar(porta("pjbank.url"));
		BancoDoBrasil.iniciar(porta("bb.url"));
		Itau.iniciar(porta("itau.url"));
		Sicredi.iniciar(porta("sicredi.url"));
		Sicoob.iniciar(porta("sicoob.url"));
		Shipay.iniciar(porta("shipay.url"));
		PlugNotas.iniciar(porta("plugnotas.url"));
		ManagerSaas.iniciar(porta("managersaas.url"));
		MaxiPago.iniciar(porta("maxipago.url"));
		Getnet.iniciar(porta("getnet.url"));
		Cielo.iniciar(porta("cielo.url"));
		Braspag.iniciar(porta("braspag.url"));
		System.out.println("Serviços locais iniciados");
	}

	/** The port of the setting's address (such as http://localhost:8083). */
	public static int porta(String chave) {
		String url = Application.getInstance().setting(chave, null);
		if (url == null) {
			throw new IllegalStateException("Configuração " + chave + " não informada");
		}
		return URI.create(url).getPort();
	}

	/** What a replacement does with a request; an exception answers 500 with its message. */
	public interface Atendimento {
		void atender(HttpExchange t) throws Exception;
	}

	/** A server on this machine's port (0: a free one) handing every request to the atendimento. */
	public static HttpServer iniciar(int porta, Atendimento atendimento) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		servidor.createContext("/", t -> {
			try {
				atendimento.atender(t);
			} catch (Exception e) {
				e.printStackTrace();
				responder(t, 500, "text/plain", String.valueOf(e.getMessage()));
			} finally {
				t.close();
			}
		});
		servidor.setExecutor(Executors.newCachedThreadPool());
		servidor.start();
		return servidor;
	}

	/** The request's body as UTF-8 text. */
	public static String corpo(HttpExchange t) throws IOException {
		return new String(t.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The pairs of a query string or a form body (a=1&b=2), decoded. */
	public static Map<String, String> parametros(String texto) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (texto != null) {
			for (String par : texto.split("&")) {
				if (!par.isEmpty()) {
					int i = par.indexOf('=');
					m.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	/** A text field of a JSON object; null when the object or the field is absent, null or blank. */
	public static String texto(JsonObject o, String campo) {
		JsonElement e = o == null ? null : o.get(campo);
		return e == null || e.isJsonNull() || e.getAsString().isBlank() ? null : e.getAsString();
	}

	public static void responder(HttpExchange t, int status, String tipo, String corpo) throws IOException {
		responder(t, status, tipo, corpo == null ? new byte[0] : corpo.getBytes(StandardCharsets.UTF_8));
	}

	public static void responder(HttpExchange t, int status, String tipo, byte[] corpo) throws IOException {
		t.getResponseHeaders().set("Content-Type", tipo.contains("charset") || !tipo.startsWith("text") && !tipo.contains("json") && !tipo.contains("xml") ? tipo : tipo + "; charset=UTF-8");
		t.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
		if (corpo.length > 0) {
			try (OutputStream out = t.getResponseBody()) {
				out.write(corpo);
			}
		}
	}

	/** A one-page PDF of a title and lines of text. */
	public static byte[] pdf(String titulo, String... linhas) {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		try {
			Document documento = new Document();
			PdfWriter.getInstance(documento, saida);
			documento.open();
			documento.add(new Paragraph(titulo));
			for (String linha : linhas) {
				documento.add(new Paragraph(linha));
			}
			documento.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return saida.toByteArray();
	}

	/**
	 * A boleto's fields; JBoleto.getInstanceBanco(boleto, banco, null) gives its bar code and digitable
	 * line in the layout of the bank (its number, as 1 or 341), and {@link #pdf(JBoletoBean, int)} its PDF.
	 */
	public static JBoletoBean boleto(String agencia, String conta, String carteira, String nossoNumero, BigDecimal valor, Date vencimento, String sacado) {
		JBoletoBean bean = new JBoletoBean();
		SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
		bean.setAgencia(agencia);
		bean.setContaCorrente(conta);
		bean.setCarteira(carteira);
		bean.setNossoNumero(nossoNumero);
		bean.setValorBoleto(valor.setScale(2, RoundingMode.HALF_UP).toPlainString());
		bean.setDataVencimento(data.format(vencimento));
		bean.setDataDocumento(data.format(new Date()));
		bean.setDataProcessamento(data.format(new Date()));
		bean.setNoDocumento(nossoNumero);
		bean.setNomeSacado(sacado);
		bean.setLocalPagamento("Pagável em qualquer banco até o vencimento");
		return bean;
	}

	/** The boleto's PDF in the layout of the bank, through stubs/jboleto. */
	public static byte[] pdf(JBoletoBean boleto, int banco) {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		try {
			Generator gerador = new Generator(saida);
			new JBoleto(gerador, boleto, banco, null);
			gerador.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return saida.toByteArray();
	}

	/** The Pix copia-e-cola (BR Code) of a charge: the receiver's key, the amount and the txid, with its CRC16. */
	public static String pix(String chave, BigDecimal valor, String txid, String nome, String cidade) {
		String conta = campo("00", "br.gov.bcb.pix") + campo("01", chave);
		String payload = campo("00", "01") + campo("26", conta) + campo("52", "0000") + campo("53", "986")
				+ (valor == null ? "" : campo("54", valor.setScale(2, RoundingMode.HALF_UP).toPlainString())) + campo("58", "BR")
				+ campo("59", corte(nome, 25)) + campo("60", corte(cidade, 15)) + campo("62", campo("05", corte(txid, 25))) + "6304";
		int crc = 0xFFFF;
		for (byte b : payload.getBytes(StandardCharsets.UTF_8)) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return payload + String.format("%04X", crc & 0xFFFF);
	}

	private static String campo(String id, String valor) {
		return id + String.format("%02d", valor.length()) + valor;
	}

	private static String corte(String texto, int tamanho) {
		String t = texto == null || texto.isEmpty() ? "***" : texto;
		return t.length() > tamanho ? t.substring(0, tamanho) : t;
	}
}
