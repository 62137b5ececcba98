/*
 * Stands in for the maxiPago gateway (setting maxipago.url) on this machine: the transaction API
 * (POST /UniversalAPI/postXML: boleto, card sale with a card on file, void), the register API
 * (POST /UniversalAPI/postAPI: add-consumer, add-card-onfile), the reports API
 * (POST /ReportsAPI/servlet/ReportsAPI: transactionDetailReport) and the boleto's PDF at the
 * boletoUrl it answers (GET /boleto/{transactionID}). A merchant's key is the one its id first
 * came with; another key is refused with an api-error. A boleto gets its bar code and digitable
 * line through stubs/jboleto, in the layout of the bank of its processorID (the codes the boleto
 * gateway screen offers) and stays unpaid: only a test changes its kept record to paid. The
 * merchant key check, the Luhn check and the /boleto/{id} PDF are shared with the other gateways.
 */
package servicos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.ToIntFunction;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jboleto.Banco;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MaxiPago {

	/** The key of each merchant id: the one of its first call. */
	public static final Map<String, String> lojas = new ConcurrentHashMap<String, String>();
	/** Customers by customerId: merchant id and customerIdExt. */
	static final Map<String, String[]> clientes = new ConcurrentHashMap<String, String[]>();
	/** Cards on file by token: merchant id, customerId, card number. */
	static final Map<String, String[]> cartoes = new ConcurrentHashMap<String, String[]>();
	/** Transactions by transactionID: the fields of their report record, with the merchantId. */
	public static final Map<String, Map<String, String>> transacoes = new ConcurrentHashMap<String, Map<String, String>>();
	/** The boleto of each boleto transaction, for its PDF. */
	static final Map<String, JBoletoBean> boletos = new ConcurrentHashMap<String, JBoletoBean>();
	private static final AtomicInteger contador = new AtomicInteger(1000);

	public static HttpServer iniciar(int porta) throws IOException {
		return Servicos.iniciar(porta, MaxiPago::atender);
	}

	private static void atender(HttpExchange t) throws Exception {
		String caminho = t.getRequestURI().getPath();
		if ("GET".equals(t.getRequestMethod()) && caminho.startsWith("/boleto/")) {
			pdf(t, boletos, id -> banco(transacoes.get(id).get("processorID")));
			return;
		}
		Element pedido = ler(Servicos.corpo(t));
		String loja = texto(pedido, "merchantId");
		if (!confere(lojas, loja, texto(pedido, "merchantKey"))) {
			xml(t, "<api-error><errorCode>1</errorCode><errorMsg>Authentication failed: invalid merchantId or merchantKey</errorMsg></api-error>");
		} else if ("/UniversalAPI/postXML".equals(caminho)) {
			transacao(t, pedido, loja);
		} else if ("/UniversalAPI/postAPI".equals(caminho)) {
			api(t, pedido, loja);
		} else if ("/ReportsAPI/servlet/ReportsAPI".equals(caminho)) {
			relatorio(t, pedido, loja);
		} else {
			Servicos.responder(t, 404, "text/plain", "Not found");
		}
	}

	private static void transacao(HttpExchange t, Element pedido, String loja) throws Exception {
		Element venda = elemento(pedido, "sale");
		Map<String, String> resposta = new LinkedHashMap<String, String>();
		if (venda != null) {
			String id = String.valueOf(contador.incrementAndGet());
			Map<String, String> registro = new LinkedHashMap<String, String>();
			registro.put("merchantId", loja);
			registro.put("transactionId", id);
			registro.put("referenceNumber", texto(venda, "referenceNum"));
			registro.put("orderId", "0A0104A" + id);
			registro.put("transactionDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			registro.put("transactionAmount", texto(venda, "chargeTotal"));
			Element boleto = elemento(venda, "boleto");
			if (boleto != null) {
				SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");
				// Every boleto here is drawn with the fixed agency 1234, account 1234567 and
				// wallet 09, whichever merchant asks. The real gateway issues it under the
				// merchant's own bank account.
				JBoletoBean bean = Servicos.boleto("1234", "1234567", "09", texto(boleto, "number"), new BigDecimal(texto(venda, "chargeTotal")),
						data.parse(texto(boleto, "expirationDate")), texto(venda, "name"));
				bean.setCodCliente("1234567");
				Banco banco = JBoleto.getInstanceBanco(bean, banco(texto(venda, "processorID")), null);
				boletos.put(id, bean);
				registro.put("transactionType", "Boleto Payment");
				registro.put("transactionState", "22");
				registro.put("billingName", texto(venda, "name"));
				registro.put("boletoNumber", texto(boleto, "number"));
				registro.put("expirationDate", texto(boleto, "expirationDate"));
				registro.put("processorID", texto(venda, "processorID"));
				resposta.put("responseMessage", "ISSUED");
				resposta.put("processorCode", banco.getLinhaDigitavel());
				resposta.put("processorMessage", "ISSUED");
				resposta.put("boletoUrl", "http://" + t.getRequestHeaders().getFirst("Host") + "/boleto/" + id);
			} else {
				String token = texto(venda, "token");
				String[] cartao = token == null ? null : cartoes.get(token);
				if (cartao == null || !loja.equals(cartao[0]) || !cartao[1].equals(texto(venda, "customerId"))) {
					resposta.put("responseCode", "1024");
					resposta.put("responseMessage", "INVALID REQUEST");
					resposta.put("errorMessage", "Card on file not found for this customer");
					xml(t, resposta("transaction-response", resposta));
					return;
				}
				// A sale with a card on file is always answered CAPTURED and APPROVED, whatever
				// the amount or the installments. The real gateway passes it to the acquirer,
				// which can decline it. Only a missing token, a token of another merchant or a
				// token of another customer is refused here.
				registro.put("transactionType", "Sale");
				registro.put("transactionState", "3");
				registro.put("numberOfInstallments", texto(venda, "numberOfInstallments") == null ? "1" : texto(venda, "numberOfInstallments"));
				resposta.put("authCode", String.format("%06d", Integer.parseInt(id) % 1000000));
				resposta.put("responseMessage", "CAPTURED");
				resposta.put("processorCode", "A");
				resposta.put("processorMessage", "APPROVED");
				resposta.put("processorTransactionID", "9" + id);
				resposta.put("processorReferenceNumber", "R" + id);
			}
			transacoes.put(id, registro);
			resposta.put("orderID", registro.get("orderId"));
			resposta.put("referenceNum", registro.get("referenceNumber"));
			resposta.put("transactionID", id);
			resposta.put("responseCode", "0");
		} else if (elemento(pedido, "void") != null) {
			Map<String, String> registro = transacoes.get(String.valueOf(texto(pedido, "transactionID")));
			// Only a captured card sale (state 3) of the same merchant can be voided here. A
			// voided sale goes to state 9, so a second void of it is refused. A boleto can never
			// be voided.
			if (registro == null || !loja.equals(registro.get("merchantId")) || !"Sale".equals(registro.get("transactionType"))
					|| !"3".equals(registro.get("transactionState"))) {
				resposta.put("responseCode", "1024");
				resposta.put("responseMessage", "INVALID REQUEST");
				resposta.put("processorMessage", registro == null ? "Transaction not found" : "Transaction can not be voided");
			} else {
				registro.put("transactionState", "9");
				resposta.put("orderID", registro.get("orderId"));
				resposta.put("referenceNum", registro.get("referenceNumber"));
				resposta.put("transactionID", registro.get("transactionId"));
				resposta.put("responseCode", "0");
				resposta.put("responseMessage", "VOIDED");
				resposta.put("processorMessage", "APPROVED");
			}
		} else {
			xml(t, "<api-error><errorCode>2</errorCode><errorMsg>Unsupported order</errorMsg></api-error>");
			return;
		}
		xml(t, resposta("transaction-response", resposta));
	}

	private static void api(HttpExchange t, Element pedido, String loja) throws IOException {
		String comando = texto(pedido, "command");
		Map<String, String> resposta = new LinkedHashMap<String, String>();
		String resultado = "";
		if ("add-consumer".equals(comando)) {
			String externo = texto(pedido, "customerIdExt");
			String id = null;
			for (Map.Entry<String, String[]> c : clientes.entrySet()) {
				if (loja.equals(c.getValue()[0]) && c.getValue()[1].equals(externo)) {
					id = c.getKey();
				}
			}
			if (id == null) {
				id = String.valueOf(contador.incrementAndGet());
				clientes.put(id, new String[] { loja, externo });
			}
			resposta.put("errorCode", "0");
			resultado = "<customerId>" + id + "</customerId>";
		} else if ("add-card-onfile".equals(comando)) {
			String cliente = texto(pedido, "customerId");
			String numero = texto(pedido, "creditCardNumber");
			if (cliente == null || clientes.get(cliente) == null || !loja.equals(clientes.get(cliente)[0])) {
				resposta.put("errorCode", "1");
				resposta.put("errorMessage", "Customer not found");
			} else if (!luhn(numero)) {
				resposta.put("errorCode", "1");
				resposta.put("errorMessage", "Invalid credit card number");
			} else {
				String token = Integer.toHexString(contador.incrementAndGet()).toUpperCase() + "TK" + numero.substring(numero.length() - 4);
				cartoes.put(token, new String[] { loja, cliente, numero });
				resposta.put("errorCode", "0");
				resultado = "<token>" + token + "</token>";
			}
		} else {
			resposta.put("errorCode", "1");
			resposta.put("errorMessage", "Unknown command");
		}
		resposta.put("time", String.valueOf(System.currentTimeMillis()));
		xml(t, resposta("api-response", resposta).replace("</api-response>", "<result>" + resultado + "</result></api-response>"));
	}

	private static void relatorio(HttpExchange t, Element pedido, String loja) throws Exception {
		List<Map<String, String>> registros = new ArrayList<Map<String, String>>();
		String id = texto(pedido, "transactionId");
		if (id != null) {
			Map<String, String> r = transacoes.get(id);
			if (r != null && loja.equals(r.get("merchantId"))) {
				registros.add(r);
			}
		} else if (texto(pedido, "startDate") != null) {
			SimpleDateFormat entrada = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat guardada = new SimpleDateFormat("yyyy-MM-dd");
			String inicio = guardada.format(entrada.parse(texto(pedido, "startDate")));
			String fim = guardada.format(entrada.parse(texto(pedido, "endDate")));
			int primeiro = Math.max(1, Integer.parseInt(texto(pedido, "startRecordNumber")));
			int ultimo = Integer.parseInt(texto(pedido, "endRecordNumber"));
			int n = 0;
			for (Map<String, String> r : new ArrayList<Map<String, String>>(transacoes.values())) {
				if (loja.equals(r.get("merchantId")) && r.get("transactionDate").compareTo(inicio) >= 0 && r.get("transactionDate").compareTo(fim) <= 0
						&& ++n >= primeiro && n <= ultimo) {
					registros.add(r);
				}
			}
		}
		StringBuilder corpo = new StringBuilder("<rapi-response><header><errorCode>0</errorCode><errorMsg/><command>transactionDetailReport</command></header><result>");
		corpo.append("<resultSetInfo><totalNumberOfRecords>").append(registros.size()).append("</totalNumberOfRecords><pageToken/><pageNumber>1</pageNumber><numberOfPages>1</numberOfPages></resultSetInfo><records>");
		for (Map<String, String> r : registros) {
			Map<String, String> campos = new LinkedHashMap<String, String>(r);
			campos.remove("merchantId");
			corpo.append(resposta("record", campos));
		}
		xml(t, corpo.append("</records></result></rapi-response>").toString());
	}

	/** The bank of a boleto processorID: Itaú, Bradesco, Banco do Brasil, HSBC, Santander, Caixa. */
	private static int banco(String processador) {
		switch (String.valueOf(processador)) {
		case "11":
			return 341;
		case "13":
			return 1;
		case "14":
			return 399;
		case "15":
			return 33;
		case "16":
			return 104;
		default:
			return 237;
		}
	}

	/** Whether the key is the merchant's (of maxiPago, Cielo, Braspag, a Getnet client): the first key its id comes with becomes its own. */
	static boolean confere(Map<String, String> lojas, String loja, String chave) {
		// In this stub a merchant id seen for the first time adopts whatever non-null key comes
		// with it, and later calls must repeat that key. The real gateway checks the key against
		// one it issued to the merchant, so an unknown merchant id is never accepted there.
		return loja != null && chave != null && chave.equals(lojas.computeIfAbsent(loja, k -> chave));
	}

	/** GET /boleto/{id} of maxiPago and Cielo: the PDF of the boleto kept under the id, in the layout of its bank. */
	static void pdf(HttpExchange t, Map<String, JBoletoBean> boletos, ToIntFunction<String> banco) throws IOException {
		String id = t.getRequestURI().getPath().substring("/boleto/".length());
		if (boletos.get(id) == null) {
			Servicos.responder(t, 404, "text/plain", "Boleto não encontrado");
		} else {
			Servicos.responder(t, 200, "application/pdf", Servicos.pdf(boletos.get(id), banco.applyAsInt(id)));
		}
	}

	/** Whether the card number passes the Luhn check. */
	static boolean luhn(String numero) {
		if (numero == null || !numero.matches("\\d{12,19}")) {
			return false;
		}
		int soma = 0;
		for (int i = 0; i < numero.length(); i++) {
			int d = numero.charAt(numero.length() - 1 - i) - '0';
			soma += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		return soma % 10 == 0;
	}

	private static Element ler(String corpo) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return fabrica.newDocumentBuilder().parse(new InputSource(new StringReader(corpo))).getDocumentElement();
	}

	private static Element elemento(Element pai, String nome) {
		NodeList lista = pai.getElementsByTagName(nome);
		return lista.getLength() == 0 ? null : (Element) lista.item(0);
	}

	/** The text of the first element of that name under pai; null when there is none. */
	private static String texto(Element pai, String nome) {
		Node n = elemento(pai, nome);
		return n == null ? null : n.getTextContent().trim();
	}

	private static String resposta(String raiz, Map<String, String> campos) {
		StringBuilder xml = new StringBuilder("<" + raiz + ">");
		for (Map.Entry<String, String> c : campos.entrySet()) {
			if (c.getValue() != null) {
				xml.append('<').append(c.getKey()).append('>').append(c.getValue().replace("&", "&amp;").replace("<", "&lt;")).append("</").append(c.getKey()).append('>');
			}
		}
		return xml.append("</").append(raiz).append('>').toString();
	}

	private static void xml(HttpExchange t, String corpo) throws IOException {
		Servicos.responder(t, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + corpo);
	}
}
