package financeiro.jobs.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;

import com.sun.net.httpserver.HttpServer;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoRegistro;

import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import servicos.MaxiPago;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * A maxiPago boleto through the queue: PAY_REGISTRAR_BOLETO registers it at the replacement of
 * stubs/servicos (bar code, digitable line, link to its PDF) and PAY_CANCELAR_BOLETO checks its
 * payment at the reports API before cancelling it. Needs the MariaDB of .ci/run.
 */
class JobPayBoletoMaxipagoTest {

	private final int id = 960_000 + (int) (System.nanoTime() % 30_000);
	private HttpServer maxipago;
	private Transaction banco;

	@BeforeEach
	void prepara() throws Exception {
		maxipago = MaxiPago.iniciar(0);
		System.setProperty("maxipago.url", "http://localhost:" + maxipago.getAddress().getPort());
		System.setProperty("server.name", "maxipago-" + id);
		banco = DataModulo.newTransaction();
		banco.execute("insert into tb_perfil (id_perfil, nome, cpf, tipo_pessoa, logradouro, cep, email, id_cliente, status) values (" + id
				+ ", 'Pagador Maxipago', '52998224725', 'FISICA', 'Rua A', '01001-000', 'pagador@example.com', 1, 'ATIVO')");
		banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta) values (" + id + ", 'Boleto maxiPago', 'ATIVO', 1)");
		banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, "
				+ "maxipago_merchant_id, maxipago_merchant_key, maxipago_boleto_processor_id) values (" + id + ", 1, 'MAXIPAGO', 'ATIVO', 'HOMOLOGACAO', 'maxipago-" + id
				+ "', 1, 'loja" + id + "', 'chave" + id + "', '12')");
		banco.execute("insert into tb_boleto (id_boleto, id_org, id_metodo_recebimento, id_pagador, status, valor_boleto, data_vencimento, data_emissao) values ("
				+ id + ", 1, " + id + ", " + id + ", 'ABERTO', 150, date_add(curdate(), interval 10 day), curdate())");
		banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor, quantidade_tentativas) values ("
				+ id + ", " + id + ", " + id + ", 'AGUARDANDO_AUTORIZACAO', 150, 0)");
	}

	@AfterEach
	void limpa() throws Exception {
		System.clearProperty("maxipago.url");
		System.clearProperty("server.name");
		maxipago.stop(0);
		banco.execute("delete from tb_fila_processamento where id_referencia = " + id);
		banco.execute("delete from tb_boleto_registro_pagamento_pjbank where id_boleto_gateway = " + id);
		banco.execute("delete from tb_boleto_registro_log where id_boleto_registro = " + id);
		banco.execute("delete from tb_boleto_registro where id_boleto_gateway = " + id);
		banco.execute("delete from tb_boleto where id_boleto = " + id);
		banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
		banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
		banco.execute("delete from tb_perfil where id_perfil = " + id);
		banco.closeConnection();
	}

	@Test
	void registraAbreOPdfECancela() throws Exception {
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
		String transacao;
		try (ResultSet rs = banco.executeQuery("select br.status, br.maxipago_transaction_id, br.linha_digitavel, br.link_boleto, b.nosso_numero "
				+ "from tb_boleto_registro br join tb_boleto b on b.id_boleto = br.id_boleto where br.id_boleto_registro = " + id)) {
			rs.next();
			assertEquals("AUTORIZADO", rs.getString("status"));
			transacao = rs.getString("maxipago_transaction_id");
			assertEquals(String.valueOf(id), rs.getString("nosso_numero"));
			assertTrue(rs.getString("linha_digitavel").startsWith("2379"), rs.getString("linha_digitavel"));
			assertTrue(rs.getString("link_boleto").endsWith("/boleto/" + transacao));
		}
		byte[] pdf = manager().downloadPDF(registro(), usuario()).getContent();
		assertEquals("%PDF", new String(pdf, 0, 4));

		banco.execute("update tb_boleto_registro set status = 'AGUARDANDO_CANCELAMENTO' where id_boleto_registro = " + id);
		assertEquals("PROCESSADO", processa("PAY_CANCELAR_BOLETO"));
		assertEquals("CANCELADO", status());
	}

	@Test
	void boletoPagoNaoECanceladoEFicaRecebido() throws Exception {
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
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
			assertEquals(150.0, rs.getDouble("valor_recebido"));
			assertEquals(1.5, rs.getDouble("valor_tarifa"));
		}
	}

	@Test
	void chaveErradaMostraAMensagemDoGateway() throws Exception {
		assertEquals("PROCESSADO", processa("PAY_REGISTRAR_BOLETO"));
		banco.execute("update tb_boleto_gateway set maxipago_merchant_key = 'outra' where id_boleto_gateway = " + id);
		banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor, quantidade_tentativas) values ("
				+ (id + 1) + ", " + id + ", " + id + ", 'AGUARDANDO_AUTORIZACAO', 150, 0)");
		FilaProcessamentoManager fpm = (FilaProcessamentoManager) ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
		BoletoRegistro outro = new BoletoRegistro();
		outro.setIdBoletoRegistro(id + 1);
		fpm.agendarProcessamento(outro, "PAY_REGISTRAR_BOLETO", FilaProcessamentoPriority.NORMAL, null, usuario());
		try {
			Application.processarFila();
			try (ResultSet rs = banco.executeQuery("select status, mensagem_retorno from tb_boleto_registro where id_boleto_registro = " + (id + 1))) {
				rs.next();
				assertEquals("REJEITADO", rs.getString("status"));
				assertTrue(rs.getString("mensagem_retorno").contains("Erro Interno: Authentication failed: invalid merchantId or merchantKey"), rs.getString("mensagem_retorno"));
			}
		} finally {
			banco.execute("delete from tb_fila_processamento where id_referencia = " + (id + 1));
		}
	}

	/** Queues the routine for the boleto's registration and runs the queue as the server does. */
	private String processa(String rotina) throws Exception {
		FilaProcessamentoManager fpm = (FilaProcessamentoManager) ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
		BoletoRegistro br = new BoletoRegistro();
		br.setIdBoletoRegistro(id);
		fpm.agendarProcessamento(br, rotina, FilaProcessamentoPriority.NORMAL, null, usuario());
		Application.processarFila();
		try (ResultSet rs = banco.executeQuery("select status, mensagem from tb_fila_processamento where id_referencia = " + id + " and rotina = '" + rotina + "'")) {
			rs.next();
			return rs.getString("status") + (rs.getString("mensagem") == null ? "" : ": " + rs.getString("mensagem"));
		}
	}

	private String status() throws Exception {
		try (ResultSet rs = banco.executeQuery("select status from tb_boleto_registro where id_boleto_registro = " + id)) {
			rs.next();
			return rs.getString(1);
		}
	}

	private BoletoRegistro registro() throws Exception {
		BoletoRegistro br = new BoletoRegistro();
		br.setIdBoletoRegistro(id);
		return (BoletoRegistro) manager().findByOnlyPrimaryKey(br, null);
	}

	private static BoletoGatewayManager manager() throws Exception {
		return (BoletoGatewayManager) ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
	}

	private static Usuario usuario() {
		Usuario u = new Usuario();
		u.setIdUsuario(1);
		u.setId_org(1);
		return u;
	}
}
