/*
 * Runs the boleto queue routines against local replacements of the maxiPago, Cielo and Getnet
 * gateways, then checks the rows and files they produce. prepara inserts a payer, a receiving
 * method, a boleto of 150 and its registration awaiting authorization, all keyed by one random id.
 * Each test calls gateway() to start a replacement, point its URL property at it and insert the
 * gateway row. processa() queues a routine for the registration and runs the queue. limpa undoes
 * all of this in dependency order.
 */
package financeiro.jobs.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoRegistro;

import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import servicos.Cielo;
import servicos.Getnet;
import servicos.MaxiPago;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Boletos of the maxiPago, Cielo and Getnet gateways through the queue: PAY_REGISTRAR_BOLETO
 * registers them at the replacements of stubs/servicos (started on free ports), which give the bar
 * code, the digitable line and the PDF (Getnet's under the gateway's token, an unknown one
 * refused); PAY_CANCELAR_BOLETO checks a maxiPago boleto's payment at its reports API before
 * cancelling it. Needs the MariaDB of .ci/run.
 */
class JobPayBoletoGatewaysTest {

	/**
	 * 960,000 plus the remainder of nanoTime by 30,000, which lies between -29,999 and 29,999;
	 * every row, the server name and the store credentials reuse this one number.
	 */
	private final int id = 960_000 + (int) (System.nanoTime() % 30_000);
	/**
	 * Replacement gateway server started by gateway(); limpa stops it.
	 */
	private HttpServer servidor;
	/**
	 * Name of the system property holding the replacement's URL, such as maxipago.url; limpa
	 * clears it.
	 */
	private String configuracao;
	/**
	 * One connection used for setup, for reading results and for cleanup.
	 */
	private Transaction banco;

	/**
	 * The registration points at gateway id `id` before that gateway row exists; each test inserts
	 * it through gateway(), so the registration is complete only after that call.
	 */
	@BeforeEach
	void prepara() throws Exception {
		// Same value that gateway() writes to the gateway row's server_name column.
		System.setProperty("server.name", "boleto-" + id);
		banco = DataModulo.newTransaction();
		banco.execute("insert into tb_perfil (id_perfil, nome, cpf, tipo_pessoa, logradouro, cep, email, id_cliente, status) values (" + id
				+ ", 'Pagador Maxipago', '52998224725', 'FISICA', 'Rua A', '01001-000', 'pagador@example.com', 1, 'ATIVO')");
		banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta) values (" + id + ", 'Boleto gateway', 'ATIVO', 1)");
		banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Boleto', 'ATIVO', 1, 1)");
		banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Tarifas', '9.7', 'SUBTRAI', 1, 'ATIVO')");
		banco.execute("insert into tb_boleto (id_boleto, id_org, id_metodo_recebimento, id_pagador, status, valor_boleto, data_vencimento, data_emissao) values ("
				+ id + ", 1, " + id + ", " + id + ", 'ABERTO', 150, date_add(curdate(), interval 10 day), curdate())");
		// Status AGUARDANDO_AUTORIZACAO with zero attempts is the state the PAY_REGISTRAR_BOLETO
		// routine starts from in every test here.
		banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor, quantidade_tentativas) values ("
				+ id + ", " + id + ", " + id + ", 'AGUARDANDO_AUTORIZACAO', 150, 0)");
	}

	/**
	 * Relies on gateway() having run, since it clears configuracao and stops servidor; every test
	 * here calls it.
	 */
	@AfterEach
	void limpa() throws Exception {
		System.clearProperty(configuracao);
		System.clearProperty("server.name");
		servidor.stop(0);
		// Child rows go before their parents: queue entries, payment and log rows, then the
		// registration, boleto and gateway, and last the method, type, plan and payer.
		banco.execute("delete from tb_fila_processamento where id_referencia = " + id);
		banco.execute("delete from tb_boleto_registro_pagamento_pjbank where id_boleto_gateway = " + id);
		banco.execute("delete from tb_boleto_registro_log where id_boleto_registro = " + id);
		banco.execute("delete from tb_boleto_registro where id_boleto_gateway = " + id);
		banco.execute("delete from tb_boleto where id_boleto = " + id);
		banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
		banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
		banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
		banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
		banco.execute("delete from tb_perfil where id_perfil = " + id);
		banco.closeConnection();
	}

	/**
	 * One registration goes from authorized to cancelled. The same queue is used for both
	 * routines, with the status set by hand in between.
	 */
	@Test
	void maxipagoRegistraAbreOPdfECancela() throws Exception {
		maxipago();
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
		String transacao;
		try (ResultSet rs = banco.executeQuery("select br.status, br.maxipago_transaction_id, br.linha_digitavel, br.link_boleto, b.nosso_numero "
				+ "from tb_boleto_registro br join tb_boleto b on b.id_boleto = br.id_boleto where br.id_boleto_registro = " + id)) {
			rs.next();
			assertEquals("AUTORIZADO", rs.getString("status"));
			transacao = rs.getString("maxipago_transaction_id");
			// The boleto's nosso_numero comes back equal to the test id.
			assertEquals(String.valueOf(id), rs.getString("nosso_numero"));
			assertTrue(rs.getString("linha_digitavel").startsWith("2379"), rs.getString("linha_digitavel"));
			// The link ends with the gateway transaction id read just above, so both values come
			// from the same registration.
			assertTrue(rs.getString("link_boleto").endsWith("/boleto/" + transacao));
		}
		// The PDF is fetched through the manager, with the registration reloaded from the database
		// after the job.
		byte[] pdf = manager().downloadPDF(registro(), usuario()).getContent();
		assertEquals("%PDF", new String(pdf, 0, 4));

		// Setting AGUARDANDO_CANCELAMENTO directly puts the registration in the state that
		// PAY_CANCELAR_BOLETO handles.
		banco.execute("update tb_boleto_registro set status = 'AGUARDANDO_CANCELAMENTO' where id_boleto_registro = " + id);
		assertEquals("PROCESSADO", processa("PAY_CANCELAR_BOLETO"));
		assertEquals("CANCELADO", status());
	}

	/**
	 * The replacement's stored transaction is edited after registration, so that the cancel
	 * routine finds a payment and records a receipt instead of cancelling.
	 */
	@Test
	void maxipagoPagoNaoECanceladoEFicaRecebido() throws Exception {
		maxipago();
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
		// The replacement keeps its transactions in a shared map keyed by the transaction id that
		// the registration saved.
		Map<String, String> registro = MaxiPago.transacoes.get(registro().getMaxipagoTransactionID());
		registro.put("transactionState", "10");
		registro.put("paidAmount", "148.50");
		registro.put("bankFee", "1.50");
		registro.put("netAmount", "148.50");
		registro.put("dateOfPayment", java.time.LocalDate.now().toString());

		banco.execute("update tb_boleto_registro set status = 'AGUARDANDO_CANCELAMENTO' where id_boleto_registro = " + id);
		assertEquals("PROCESSADO", processa("PAY_CANCELAR_BOLETO"));
		try (ResultSet rs = banco.executeQuery("select br.status, br.valor_recebido, br.valor_tarifa from tb_boleto_registro br where br.id_boleto_registro = " + id)) {
			rs.next();
			assertEquals("RECEBIDO", rs.getString("status"));
			// The replacement reports paidAmount 148.50 and bankFee 1.50; the registration records
			// 150 received, which is 148.50 + 1.50, with the fee 1.5 kept apart.
			assertEquals(150.0, rs.getDouble("valor_recebido"));
			assertEquals(1.5, rs.getDouble("valor_tarifa"));
		}
	}

	@Test
	void maxipagoComChaveErradaMostraAMensagemDoGateway() throws Exception {
		maxipago();
		// Registers the store under a key other than the 'chave'+id the gateway row sends, so the
		// replacement rejects the credentials.
		MaxiPago.lojas.put("loja" + id, "outra");
		// The queue entry still ends PROCESSADO; the failure shows up only on the registration, as
		// REJEITADO with the gateway's text.
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
		try (ResultSet rs = banco.executeQuery("select status, mensagem_retorno from tb_boleto_registro where id_boleto_registro = " + id)) {
			rs.next();
			assertEquals("REJEITADO", rs.getString("status"));
			assertTrue(rs.getString("mensagem_retorno").contains("Erro Interno: Authentication failed: invalid merchantId or merchantKey"), rs.getString("mensagem_retorno"));
		}
	}

	@Test
	void cieloRegistraEAbreOBoleto() throws Exception {
		// The SIMULADO provider and the store credentials go into the Cielo-specific columns
		// through the colunas/valores arguments.
		gateway(Cielo.iniciar(0), "cielo.url", "CIELO", "cielo_merchant_id, cielo_merchant_key, cielo_boleto_provider", "'loja" + id + "', 'chave" + id + "', 'SIMULADO'");
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
		BoletoRegistro br = registro();
		assertEquals("AUTORIZADO", br.getStatus().toString());
		JsonObject pagamento = Cielo.vendas.get(br.getCieloPaymentId()).getAsJsonObject("Payment");
		// Cielo receives the amount in cents: the 150 of the registration becomes 15000.
		assertEquals(15000, pagamento.get("Amount").getAsInt());
		assertEquals(pagamento.get("DigitableLine").getAsString(), br.getLinhaDigitavel());
		assertEquals(pagamento.get("BoletoNumber").getAsString(), br.getNossoNumero());
		try (ResultSet rs = banco.executeQuery("select codigo_barras from tb_boleto where id_boleto = " + id)) {
			rs.next();
			assertEquals(pagamento.get("BarCodeNumber").getAsString(), rs.getString(1));
		}
		// The link is opened directly over HTTP, so it must point at the running replacement.
		try (InputStream pdf = new URL(br.getLinkBoleto()).openStream()) {
			assertEquals("%PDF", new String(pdf.readNBytes(4)));
		}
	}

	@Test
	void cieloRegistraOValorComCentavosExatos() throws Exception {
		// Changed before the gateway row is inserted and before the routine runs, so the
		// registration sends 19.99.
		banco.execute("update tb_boleto_registro set valor = 19.99 where id_boleto_registro = " + id);
		gateway(Cielo.iniciar(0), "cielo.url", "CIELO", "cielo_merchant_id, cielo_merchant_key, cielo_boleto_provider", "'loja" + id + "', 'chave" + id + "', 'SIMULADO'");
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
		// 19.99 must arrive as exactly 1999 cents, not 1998.
		assertEquals(1999, Cielo.vendas.get(registro().getCieloPaymentId()).getAsJsonObject("Payment").get("Amount").getAsInt());
	}

	@Test
	void getnetRegistraEAbreOPdf() throws Exception {
		// Removes any stored GETNET OAuth token, so the registration obtains a new one from this
		// replacement.
		banco.execute("delete from tb_swa_pay_oauth_token where gateway = 'GETNET'");
		gateway(Getnet.iniciar(0), "getnet.url", "GETNET", "getnet_saller_id, getnet_client_id, getnet_client_secret", "'vendedor" + id + "', 'cliente" + id + "', 'segredo" + id + "'");
		// With nosso_numero set to the id, Getnet's document_number is that id zero-padded to 15
		// digits; for example id 960123 gives 000000000960123.
		banco.execute("update tb_boleto_registro set nosso_numero = '" + id + "' where id_boleto_registro = " + id);
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
		BoletoRegistro br = registro();
		assertEquals("AUTORIZADO", br.getStatus().toString());
		JsonObject boleto = Getnet.pagamentos.get(br.getGetNetPaymentId()).getAsJsonObject("boleto");
		assertEquals(boleto.get("typeful_line").getAsString(), br.getLinhaDigitavel());
		assertEquals(String.format("%015d", id), boleto.get("document_number").getAsString());
		assertEquals("%PDF", new String(manager().downloadPDF(br, usuario()).getContent(), 0, 4));
		// A payment id the replacement does not know makes the PDF download fail with a
		// GenericException carrying HTTP 404.
		br.setGetNetPaymentId("desconhecido");
		assertTrue(assertThrows(GenericException.class, () -> manager().downloadPDF(br, usuario())).getMessage().contains("Status code: 404"));
	}

	private void maxipago() throws Exception {
		gateway(MaxiPago.iniciar(0), "maxipago.url", "MAXIPAGO", "maxipago_merchant_id, maxipago_merchant_key, maxipago_boleto_processor_id", "'loja" + id + "', 'chave" + id + "', '12'");
	}

	/** The boleto's gateway, of the kind, at the replacement started for it. */
	private void gateway(HttpServer substituto, String configuracao, String tipo, String colunas, String valores) throws Exception {
		servidor = substituto;
		this.configuracao = configuracao;
		System.setProperty(configuracao, "http://localhost:" + servidor.getAddress().getPort());
		// The gateway row links to the type of receipt and plan from prepara, to payer 1 as
		// operational payer and to server_name 'boleto-'+id; the gateway-specific columns and
		// values are appended unchanged.
		banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, id_tipo_recebimento, "
				+ "id_plano_conta_operacional, id_pagador_operacional, " + colunas + ") values (" + id + ", 1, '" + tipo + "', 'ATIVO', 'HOMOLOGACAO', 'boleto-" + id + "', 1, " + id
				+ ", " + id + ", 1, " + valores + ")");
	}

	/** Queues the routine for the boleto's registration and runs the queue as the server does. */
	private String processa(String rotina) throws Exception {
		// Only the registration id is set on the BoletoRegistro passed as the queue reference.
		FilaProcessamentoManager fpm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
		BoletoRegistro br = new BoletoRegistro();
		br.setIdBoletoRegistro(id);
		fpm.agendarProcessamento(br, rotina, FilaProcessamentoPriority.NORMAL, null, usuario());
		Application.processarFila();
		// Reads the first queue row for this reference and routine; each test runs a given routine
		// once, so there is one.
		try (ResultSet rs = banco.executeQuery("select status, mensagem from tb_fila_processamento where id_referencia = " + id + " and rotina = '" + rotina + "'")) {
			rs.next();
			// Returns "PROCESSADO" alone when there is no message, and "STATUS: message"
			// otherwise, so a failing assertion shows the job's message.
			return rs.getString("status") + (rs.getString("mensagem") == null ? "" : ": " + rs.getString("mensagem"));
		}
	}

	private String status() throws Exception {
		try (ResultSet rs = banco.executeQuery("select status from tb_boleto_registro where id_boleto_registro = " + id)) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * Loads the current registration through the manager, so values written by the jobs are seen.
	 */
	private BoletoRegistro registro() throws Exception {
		BoletoRegistro br = new BoletoRegistro();
		br.setIdBoletoRegistro(id);
		return manager().findByOnlyPrimaryKey(br, null);
	}

	private static BoletoGatewayManager manager() throws Exception {
		return ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
	}

	/**
	 * User 1 in organization 1, the seeded user and org that the setup rows are tied to.
	 */
	private static Usuario usuario() {
		Usuario u = new Usuario();
		u.setIdUsuario(1);
		u.setId_org(1);
		return u;
	}
}
