/*
 * Takes two receivables of one test organization, 80 and 120, to the received state through two
 * gateways. The first is charged by Pix at an Asaas replacement, marked RECEIVED there, and
 * checked by JobPayPixGatewayConsultaPagamentos. The second is linked to a boleto at a PJBank
 * replacement and registered by JobPayRegistrarBoleto; it is then marked paid in the replacement.
 * Next, verificaPagamentosByDatas puts the payment into BoletoGatewayPool, and the test takes it
 * out and passes it to processarPagamento. Between these steps, a Pix charge at PJBank through the
 * boleto gateway checks the charge text. The second test shows that a Pix gateway with no token of
 * its own creates its charge with the token of the Asaas boleto gateway it references.
 */
package financeiro.jobs.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.boleto.BoletoGatewayManagerImpl;
import financeiro.manager.impl.boleto.BoletoGatewayPool;
import financeiro.manager.impl.swa.pay.boleto.BoletoGatewayFactory;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;

import java.sql.Date;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import servicos.Asaas;
import servicos.PJBank;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (agência conta 1, usuário 1). Two receivables of an
 * organização of the test: one charged by Pix at the Asaas replacement, one by a boleto registered at the PJBank
 * replacement. The test sets each charge paid in its replacement; the Pix check job and the payment poller (the
 * query by dates that fills the pool, then the pool's processing) receive each transaction with its amount. A Pix
 * charge at PJBank for the payer, who has no social name, is described with the payer's name.
 */
class JobPayPixGatewayConsultaPagamentosTest {

	/**
	 * Asaas API token used by both tests' gateways; cleanup also deletes request-log rows by this
	 * value.
	 */
	private static final String CHAVE = "$aact_local_conta_principal";

	@Test
	void pixEBoletoPagosSaoRecebidosNaTransacao() throws Exception {
		// 950,000 plus the remainder of nanoTime by 40,000, which lies between -39,999 and 39,999.
		// Transactions and items use id and id + 1, and the second Pix gateway uses id + 1.
		int id = 950_000 + (int) (System.nanoTime() % 40_000);
		HttpServer asaas = Asaas.iniciar(0), pjbank = PJBank.iniciar(0);
		System.setProperty("asaas.url", "http://localhost:" + asaas.getAddress().getPort());
		System.setProperty("pjbank.url", "http://localhost:" + pjbank.getAddress().getPort());
		// Matches the server_name given to both gateway rows in this test.
		System.setProperty("server.name", "pagos-" + id);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_org (id_org, descricao, id_cliente, status) values (" + id + ", 'Org pagamentos', 1, 'ATIVO')");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, id_cliente, status) values (" + id + ", 'Pagador Pix', 'FISICA', '529.982.247-25', 'pix@example.com', 1, 'ATIVO')");
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Pix e boleto', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Mensalidade', '9.5', 'SOMA', 1, 'ATIVO')");
			banco.execute("insert into tb_centro_custo (id_centro_custo, descricao, codigo, id_cliente, status, tipo) values (" + id + ", 'Centro pagamentos', '9.5', 1, 'ATIVO', 'A')");
			banco.execute("insert into tb_config_financeiro (id_config_financeiro, id_org, id_usuario_padrao_processamento) values (" + id + ", " + id + ", 1)");
			// i = 0 gives transaction id with 80, and i = 1 gives id + 1 with 80 + 40 = 120. Each
			// has one item and a 100% cost-centre split of the same amount.
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, tipo_pagador, status, situacao, operacao, valor_original, valor, numero_parcela, "
						+ "data_vencimento, data_emissao, data_competencia) values (" + (id + i) + ", " + id + ", " + id + ", 'PERFIL', 'ATIVO', 'ABERTO', '+', " + (80 + 40 * i) + ", "
						+ (80 + 40 * i) + ", 1, date_add(curdate(), interval 10 day), curdate(), curdate())");
				banco.execute("insert into tb_transacao_item (id_transacao_item, id_org, id_transacao, valor, descricao, tipo, id_plano_conta, aplica_convenio) values ("
						+ (id + i) + ", " + id + ", " + (id + i) + ", " + (80 + 40 * i) + ", 'Mensalidade', 'NORMAL', " + id + ", 0)");
				banco.execute("insert into tb_transacao_centro_custo (id_transacao_centro_custo, id_org, id_centro_custo, id_transacao_item, valor, percentual, status) values ("
						+ (id + i) + ", " + id + ", " + id + ", " + (id + i) + ", " + (80 + 40 * i) + ", 100, 'ATIVO')");
			}
			Usuario usuario = new Usuario(1);
			usuario.setId_org(id);

			// Pix at Asaas
			banco.execute("insert into tb_pix_gateway (id_pix_gateway, descricao, id_agencia_conta, id_tipo_recebimento, gateway, status, ambiente, server_name, id_usuario_processamento, "
					+ "asaas_token_api, asaas_habilitar_notificacao_cliente) values (" + id + ", 'Pix Asaas', 1, " + id + ", 'ASAAS', 'ATIVO', 'PRODUCAO', 'pagos-" + id + "', 1, '" + CHAVE + "', 0)");
			PixGatewayManager pgm = ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
			PixGateway pixGateway = new PixGateway();
			pixGateway.setIdPixGateway(id);
			// new Transacao(id) is the 80 receivable.
			PagamentoPixTransacao pix = pgm.criarCobranca(pixGateway, new Transacao(id), usuario);
			JsonObject cobranca = Asaas.COBRANCAS.get(pix.getAsaasCobrancaId());
			assertEquals("PIX", cobranca.get("billingType").getAsString());
			assertTrue(pix.getQrCodeText().contains("540580.00"), pix.getQrCodeText());
			assertEquals("PENDING", cobranca.get("status").getAsString());

			// The replacement's charge is edited in place to RECEIVED, with today as both payment
			// dates; the job reads these values back.
			cobranca.addProperty("status", "RECEIVED");
			cobranca.addProperty("paymentDate", LocalDate.now().toString());
			cobranca.addProperty("clientPaymentDate", LocalDate.now().toString());
			FilaProcessamento fila = new FilaProcessamento();
			fila.setRotina("PAY_PIX_GATEWAY_VERIFICA_PAGAMENTO");
			fila.setIdReferencia(pix.getIdPagamentoPixTransacao());
			// The job runs directly with a queue entry naming the Pix payment.
			new JobPayPixGatewayConsultaPagamentos().execute(fila);

			try (ResultSet rs = banco.executeQuery("select t.situacao, ppt.status_pedido, (select sum(tr.valor_recebido) from tb_transacao_recebimento tr where tr.id_transacao = t.id_transacao "
					+ "and tr.status = 'ATIVO') recebido from tb_transacao t join tb_pagamento_pix_transacao ppt on ppt.id_transacao = t.id_transacao where t.id_transacao = " + id)) {
				assertTrue(rs.next());
				assertEquals("PAGO", rs.getString("situacao"));
				assertEquals("PAGO", rs.getString("status_pedido"));
				// The received amount is the sum of active receipts, so a duplicated receipt would
				// show here as 160.
				assertEquals(80.0, rs.getDouble("recebido"));
			}

			// boleto at PJBank
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, id_tipo_recebimento, "
					+ "id_plano_conta_operacional, id_pagador_operacional, cnpj, nome_empresa, conta_repasse, agencia_repasse, banco_repasse, ddd, telefone, email) values (" + id
					+ ", 'PJBank', 1, 'PJBANK', 'ATIVO', 'PRODUCAO', 'pagos-" + id + "', 1, " + id + ", " + id + ", 1, '11.222.333/0001-81', 'Escola Exemplo', '12345-6', '0001', '001', "
					+ "'11', '3333-4444', 'financeiro@example.com')");
			banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta, id_boleto_gateway, id_tipo_recebimento) values (" + id
					+ ", 'Boleto PJBank', 'ATIVO', 1, " + id + ", " + id + ")");
			banco.execute("insert into tb_boleto (id_boleto, id_org, id_metodo_recebimento, id_pagador, status, valor_boleto, data_vencimento, data_emissao) values (" + id + ", " + id + ", " + id
					+ ", " + id + ", 'ABERTO', 120, date_add(curdate(), interval 10 day), curdate())");
			// The boleto is tied to the 120 receivable both through tb_boleto_transacao and
			// through the transaction's id_boleto_ativo; the final query joins on the latter.
			banco.execute("insert into tb_boleto_transacao (id_boleto_transacao, id_boleto, id_transacao, status) values (" + id + ", " + id + ", " + (id + 1) + ", 'ATIVO')");
			banco.execute("update tb_transacao set id_boleto_ativo = " + id + " where id_transacao = " + (id + 1));
			// Registration of 120 awaiting authorization, which is the state JobPayRegistrarBoleto
			// picks up.
			banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor, quantidade_tentativas) values (" + id + ", " + id + ", " + id
					+ ", 'AGUARDANDO_AUTORIZACAO', 120, 0)");
			BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			BoletoGateway gateway = manager.findById(BoletoGateway.class, id, usuario);
			// Accredits the account through the PJBANK gateway implementation. The gateway
			// returned by credenciarConta is the one saved by update and used for the later
			// payment query.
			gateway = BoletoGatewayFactory.getInstance().create(ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class), "PJBANK").credenciarConta(gateway, usuario);
			manager.update(gateway, usuario);

			// a Pix charge at PJBank, through the boleto's account, for a payer with no social name: described with the name
			banco.execute("insert into tb_pix_gateway (id_pix_gateway, descricao, id_agencia_conta, id_tipo_recebimento, gateway, status, ambiente, server_name, id_usuario_processamento, "
					+ "id_boleto_gateway_referencia) values (" + (id + 1) + ", 'Pix PJBank', 1, " + id + ", 'PJBANK', 'ATIVO', 'PRODUCAO', 'pagos-" + id + "', 1, " + id + ")");
			pixGateway.setIdPixGateway(id + 1);
			PagamentoPixTransacao pixPjbank = pgm.criarCobranca(pixGateway, new Transacao(id + 1), usuario);
			// The payer has no social name, so the text is built from installment number 1, the
			// payer's name and the org's description.
			assertEquals("parcela 1 - Pagador Pix - Org pagamentos", PJBank.TRANSACOES.get(String.valueOf(pixPjbank.getPjbankIdUnico())).get("texto").getAsString());

			// The same queue entry object is reused with the boleto routine and the registration
			// id.
			fila.setRotina("PAY_REGISTRAR_BOLETO");
			fila.setIdReferencia(id);
			new JobPayRegistrarBoleto().execute(fila);
			String idUnico;
			// Reads id_unico only when the registration reached AUTORIZADO; this is the key under
			// which the replacement stores the boleto.
			try (ResultSet rs = banco.executeQuery("select id_unico from tb_boleto_registro where status = 'AUTORIZADO' and id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				idUnico = rs.getString(1);
			}

			// The payment date goes in month/day/year order, for example 03/15/2025 for the 15th
			// of March 2025.
			PJBank.TRANSACOES.get(idUnico).addProperty("data_pagamento", LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
			PJBank.TRANSACOES.get(idUnico).addProperty("valor_pago", 120);
			// The window from five days before today to five days after covers the payment date
			// set above, and exactly one payment is found.
			assertEquals(1, manager.verificaPagamentosByDatas(gateway, Date.valueOf(LocalDate.now().minusDays(5)), Date.valueOf(LocalDate.now().plusDays(5)), usuario));
			// The poller leaves the payment in the shared pool's map. Removing it here takes it
			// out of the pool before this test processes it.
			BoletoRegistroPagamento pagamento = BoletoGatewayPool.getInstance().getToProcessarPagamento().remove(id);
			assertNotNull(pagamento);
			BoletoGatewayManagerImpl.processarPagamento((BoletoGatewayManagerImpl) manager, pagamento, usuario, "Recebido via SWA.PAY Boleto - Automaticamente", null);

			try (ResultSet rs = banco.executeQuery("select t.situacao, br.status, br.valor_tarifa, (select sum(tr.valor_recebido) from tb_transacao_recebimento tr where tr.id_transacao = "
					+ "t.id_transacao and tr.status = 'ATIVO') recebido from tb_transacao t join tb_boleto_registro br on br.id_boleto = t.id_boleto_ativo where t.id_transacao = " + (id + 1))) {
				assertTrue(rs.next());
				assertEquals("PAGO", rs.getString("situacao"));
				assertEquals("RECEBIDO", rs.getString("status"));
				// The 1.9 fee is not set anywhere in this test; it comes from the processing of
				// the PJBank payment.
				assertEquals(1.9, rs.getDouble("valor_tarifa"));
				assertEquals(120.0, rs.getDouble("recebido"));
			}
		} finally {
			System.clearProperty("asaas.url");
			System.clearProperty("pjbank.url");
			System.clearProperty("server.name");
			asaas.stop(0);
			pjbank.stop(0);
			// Deletes children before parents: PJBank payment and log rows, the registration, the
			// boleto link and boleto, the method, the sequence, the gateways, the Pix payments and
			// Asaas rows. Then come the org's transaction rows, including the history of receipts,
			// and finally the org itself.
			banco.execute("delete from tb_boleto_registro_pagamento_pjbank where id_boleto_gateway = " + id);
			banco.execute("delete from tb_boleto_registro_log where id_boleto_registro = " + id);
			banco.execute("delete from tb_boleto_registro where id_boleto_registro = " + id);
			banco.execute("delete from tb_boleto_transacao where id_boleto = " + id);
			banco.execute("delete from tb_boleto where id_boleto = " + id);
			banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_pjbank_sequencia_numero_pedido where id_boleto_gateway = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.execute("delete from tb_pagamento_pix_transacao where id_pix_gateway in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_asaas_cliente where id_gateway = " + id);
			banco.execute("delete from tb_asaas_request_log where token_api = '" + CHAVE + "'");
			banco.execute("delete from tb_pix_gateway where id_pix_gateway in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_transacao_centro_custo where id_org = " + id);
			banco.execute("delete from tb_transacao_item where id_org = " + id);
			banco.execute("delete from tb_transacao_recebimento where id_org = " + id);
			banco.execute("delete from hist_tb_transacao_recebimento where id_org = " + id);
			banco.execute("delete from tb_transacao where id_org = " + id);
			banco.execute("delete from tb_config_financeiro where id_org = " + id);
			banco.execute("delete from tb_centro_custo where id_centro_custo = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.execute("delete from tb_org where id_org = " + id);
			banco.closeConnection();
		}
	}

	@Test
	void pixDeContaAprovadaQueReferenciaOGatewayDeBoletosUsaOTokenDele() throws Exception {
		// 910,000 plus the remainder of nanoTime by 30,000, which lies between -29,999 and 29,999.
		int id = 910_000 + (int) (System.nanoTime() % 30_000);
		HttpServer asaas = Asaas.iniciar(0);
		System.setProperty("asaas.url", "http://localhost:" + asaas.getAddress().getPort());
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_org (id_org, descricao, id_cliente, status) values (" + id + ", 'Org pix', 1, 'ATIVO')");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, id_cliente, status) values (" + id + ", 'Pagador Pix', 'FISICA', '529.982.247-25', 'pix@example.com', 1, 'ATIVO')");
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Pix', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_config_financeiro (id_config_financeiro, id_org, id_usuario_padrao_processamento) values (" + id + ", " + id + ", 1)");
			banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, tipo_pagador, status, situacao, operacao, valor_original, valor, numero_parcela, data_vencimento, data_emissao, "
					+ "data_competencia) values (" + id + ", " + id + ", " + id + ", 'PERFIL', 'ATIVO', 'ABERTO', '+', 70, 70, 1, date_add(curdate(), interval 10 day), curdate(), curdate())");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Tarifas', '9.7', 'SUBTRAI', 1, 'ATIVO')");
			// Asaas boleto gateway with account type CONTA_SWA, status APROVADA and the token; the
			// Pix gateway below has no token column set.
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, id_agencia_conta, gateway, status, ambiente, id_tipo_recebimento, id_plano_conta_operacional, "
					+ "id_pagador_operacional, asaas_tipo_conta, asaas_status_conta, asaas_token_api) values (" + id + ", 'Asaas', 1, 'ASAAS', 'ATIVO', 'PRODUCAO', " + id + ", " + id + ", " + id
					+ ", 'CONTA_SWA', 'APROVADA', '" + CHAVE + "')");
			// The Pix gateway only references the boleto gateway, so any token its charge uses
			// must come from that gateway.
			banco.execute("insert into tb_pix_gateway (id_pix_gateway, descricao, id_agencia_conta, id_tipo_recebimento, gateway, status, ambiente, id_boleto_gateway_referencia, "
					+ "asaas_habilitar_notificacao_cliente) values (" + id + ", 'Pix Asaas', 1, " + id + ", 'ASAAS', 'ATIVO', 'PRODUCAO', " + id + ", 0)");
			Usuario usuario = new Usuario(1);
			usuario.setId_org(id);
			PixGateway pixGateway = new PixGateway();
			pixGateway.setIdPixGateway(id);
			PagamentoPixTransacao pix = ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class).criarCobranca(pixGateway, new Transacao(id), usuario);
			// A PENDING charge stored in the replacement shows that the charge was created at
			// Asaas.
			assertEquals("PENDING", Asaas.COBRANCAS.get(pix.getAsaasCobrancaId()).get("status").getAsString());
		} finally {
			System.clearProperty("asaas.url");
			asaas.stop(0);
			banco.execute("delete from tb_pagamento_pix_transacao where id_pix_gateway = " + id);
			banco.execute("delete from tb_asaas_cliente where id_gateway = " + id);
			banco.execute("delete from tb_asaas_request_log where token_api = '" + CHAVE + "'");
			banco.execute("delete from tb_pix_gateway where id_pix_gateway = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.execute("delete from tb_transacao where id_org = " + id);
			banco.execute("delete from tb_config_financeiro where id_org = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.execute("delete from tb_org where id_org = " + id);
			banco.closeConnection();
		}
	}
}
