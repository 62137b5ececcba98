/*
 * Creates Pix charges for two open receivables of 80.00 through PixGatewayManager: one at an Itaú
 * replacement and one at a Banco do Brasil replacement. Before the Itaú charge, a client
 * certificate is generated with a temporary token from the replacement; after it, the webhook is
 * registered. The test then marks the Itaú charge CONCLUIDA inside the replacement, with one Pix
 * entry, and runs JobPayPixGatewayConsultaPagamentos directly. It expects the charge to be PAGO
 * and the transaction to carry an active receipt of 80. A finally block stops both servers and
 * removes the certificate files, the tokens and every row tied to the test organization.
 */
package financeiro.jobs.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;

import java.io.File;
import java.sql.ResultSet;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import servicos.BancoDoBrasil;
import servicos.Itau;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (usuário 1, agência conta 1). With
 * the shipped settings (the certificates' folder, the Pix webhook address), a Pix charge of an open
 * receivable is created at Itaú (the replacement of stubs/servicos, itau.url pointing at it) after
 * the client certificate is asked for, with its webhook, and another at Banco do Brasil; once the test sets the
 * Itaú one CONCLUIDA in the replacement, the queue's job books the payment as a receipt of the
 * transaction.
 */
class JobPayPixGatewayConsultaPagamentosBancosTest {

	@Test
	void cobrancaPixPagaNoItauViraRecebimento() throws Exception {
		// 960,000 plus the remainder of nanoTime by 30,000, which lies between -29,999 and 29,999.
		// Org, payer, plan, cost centre, type and the Itaú gateway all use this number; the second
		// transaction and the BB gateway use id + 1.
		int id = 960_000 + (int) (System.nanoTime() % 30_000);
		HttpServer itau = Itau.iniciar(0);
		HttpServer bb = BancoDoBrasil.iniciar(0);
		Transaction banco = DataModulo.newTransaction();
		System.setProperty("itau.url", "http://localhost:" + itau.getAddress().getPort());
		System.setProperty("bb.url", "http://localhost:" + bb.getAddress().getPort());
		// Matches the server_name of both gateway rows below.
		System.setProperty("server.name", "pix-" + id);
		try {
			banco.execute("insert into tb_org (id_org, descricao, id_cliente, status) values (" + id + ", 'Org pix', 1, 'ATIVO')");
			banco.execute("insert into tb_config_financeiro (id_config_financeiro, id_org, id_usuario_padrao_processamento) values (" + id + ", " + id + ", 1)");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, id_cliente, status) values (" + id + ", 'João Pagador', 'FISICA', '529.982.247-25', 1, 'ATIVO')");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Mensalidade', '9.3', 'SOMA', 1, 'ATIVO')");
			banco.execute("insert into tb_centro_custo (id_centro_custo, descricao, codigo, id_cliente, status, tipo) values (" + id + ", 'Centro pix', '9.3', 1, 'ATIVO', 'A')");
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Pix', 'ATIVO', 1, 1)");
			// Two receivables t = id and t = id + 1, each with one item and one cost-centre split
			// of 100%. The first is charged at Itaú and the second at Banco do Brasil.
			for (int t = id; t <= id + 1; t++) {
				banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, tipo_pagador, status, situacao, operacao, valor_original, valor, numero_parcela, "
						+ "data_vencimento, data_emissao, data_competencia) values (" + t + ", " + id + ", " + id + ", 'PERFIL', 'ATIVO', 'ABERTO', '+', 80.00, 80.00, 1, "
						+ "date_add(curdate(), interval 5 day), curdate(), curdate())");
				banco.execute("insert into tb_transacao_item (id_transacao_item, id_org, id_transacao, valor, descricao, tipo, id_plano_conta, aplica_convenio) values ("
						+ t + ", " + id + ", " + t + ", 80.00, 'Mensalidade', 'NORMAL', " + id + ", 0)");
				banco.execute("insert into tb_transacao_centro_custo (id_transacao_centro_custo, id_org, id_centro_custo, id_transacao_item, valor, percentual, status) values ("
						+ t + ", " + id + ", " + id + ", " + t + ", 80.00, 100, 'ATIVO')");
			}
			// Itaú gateway in PRODUCAO, whose client id 'cliente-'+id is also the key used for the
			// token, the certificate record and the certificate file names.
			banco.execute("insert into tb_pix_gateway (id_pix_gateway, id_agencia_conta, id_tipo_recebimento, gateway, status, descricao, chave_pix, ambiente, server_name, "
					+ "id_usuario_processamento, itau_client_id, itau_client_secret) values (" + id + ", 1, " + id + ", 'BOLETO_ITAU', 'ATIVO', 'Itaú Pix', 'pix@escola.example', "
					+ "'PRODUCAO', 'pix-" + id + "', 1, 'cliente-" + id + "', 'segredo')");
			// Banco do Brasil gateway with id id + 1, sharing the type of receipt with the Itaú
			// gateway.
			banco.execute("insert into tb_pix_gateway (id_pix_gateway, id_agencia_conta, id_tipo_recebimento, gateway, status, descricao, chave_pix, ambiente, server_name, "
					+ "id_usuario_processamento, bol_bb_client_id, bol_bb_client_secret, bol_bb_gw_dev_app_key, bb_chave_pix_beneficiario) values (" + (id + 1) + ", 1, " + id
					+ ", 'BANCO_BRASIL', 'ATIVO', 'BB Pix', 'pix@escola.example', 'HOMOLOGACAO', 'pix-" + id + "', 1, 'bb-" + id + "', 'segredo', 'chave-app', 'pix@escola.example')");

			PixGatewayManager pgm = ObjectManagerServerCache.getInstance().getInstance(PixGatewayManager.class);
			Usuario usuario = pgm.findByOnlyPrimaryKey(new Usuario(1), null);
			// The loaded user is switched to the test org, so the charges are made for its
			// transactions.
			usuario.setId_org(id);
			PixGateway gateway = new PixGateway();
			gateway.setIdPixGateway(id);
			// the certificate asked for as the Pix configuration screen does, with a temporary token of the client id
			CertificadoDigitalWrapper pedido = new CertificadoDigitalWrapper();
			pedido.setClientId("cliente-" + id);
			// The token comes from the replacement's own issuer for the same client id that the
			// gateway row holds.
			pedido.setToken(Itau.banco.emitir("cliente-" + id, 300));
			pedido.setNomeCliente("Escola");
			pedido.setCidade("Curitiba");
			pedido.setSiglaEstado("PR");
			pedido.setSiglaPais("BR");
			pgm.gerarCertificadoDigital(gateway, pedido, usuario);
			Transacao transacao = new Transacao();
			transacao.setIdTransacao(id);
			// The gateway and transaction objects carry only ids; both are reused for the BB
			// charge after changing those ids.
			PagamentoPixTransacao cobranca = pgm.criarCobranca(gateway, transacao, usuario);
			assertEquals("ATIVA", cobranca.getStatus());
			assertTrue(cobranca.getQrCodeText().contains("pix@escola.example"), cobranca.getQrCodeText());
			// the webhook, registered as the Pix configuration screen does, under the installation's address (tb_cliente.url_dns)
			pgm.cadastrarWebhook(gateway, usuario);
			String webhook = Itau.banco.webhooks.get("pix@escola.example");
			assertTrue(webhook.endsWith("/academico/api/pix/banco-itau/webhook-recebimento/") && !webhook.replace("://", "").contains("//"), webhook);
			transacao.setIdTransacao(id + 1);
			gateway.setIdPixGateway(id + 1);
			// The same objects now point at transaction id + 1 and the BB gateway.
			PagamentoPixTransacao cobrancaBB = pgm.criarCobranca(gateway, transacao, usuario);
			assertEquals("80.00", BancoDoBrasil.banco.cobrancas.get(cobrancaBB.getOrder_id()).getAsJsonObject("valor").get("original").getAsString());

			// The replacement's stored charge object is changed in place. The job then reads it as
			// paid, with one Pix of 80.00 at the current time.
			JsonObject cob = Itau.banco.cobrancas.get(cobranca.getOrder_id());
			assertEquals("80.00", cob.getAsJsonObject("valor").get("original").getAsString());
			JsonObject pix = new JsonObject();
			pix.addProperty("endToEndId", "E60701190" + id);
			pix.addProperty("txid", cobranca.getOrder_id());
			pix.addProperty("valor", "80.00");
			pix.addProperty("horario", OffsetDateTime.now().withNano(0).toString());
			JsonArray pagos = new JsonArray();
			pagos.add(pix);
			cob.add("pix", pagos);
			cob.addProperty("status", "CONCLUIDA");

			FilaProcessamento fila = new FilaProcessamento();
			fila.setRotina("PAY_PIX_GATEWAY_VERIFICA_PAGAMENTO");
			fila.setIdReferencia(cobranca.getIdPagamentoPixTransacao());
			// The job runs directly on a queue entry that names the routine and the Pix payment
			// id, without going through the queue.
			new JobPayPixGatewayConsultaPagamentos().execute(fila);

			try (ResultSet rs = banco.executeQuery("select status_pedido, id_transacao_recebimento, taxa_processada from tb_pagamento_pix_transacao where id_transacao = " + id)) {
				assertTrue(rs.next());
				assertEquals("PAGO", rs.getString("status_pedido"));
				// its fee not yet generated, as the fee task looks for it
				assertEquals("0", rs.getString("taxa_processada"));
				assertNotNull(rs.getObject("id_transacao_recebimento"));
			}
			try (ResultSet rs = banco.executeQuery("select t.situacao, r.valor_recebido from tb_transacao t join tb_transacao_recebimento r on r.id_transacao = t.id_transacao "
					+ "where r.status = 'ATIVO' and t.id_transacao = " + id)) {
				assertTrue(rs.next());
				assertEquals("PAGO", rs.getString("situacao"));
				assertEquals(80.0, rs.getDouble("valor_recebido"));
			}
		} finally {
			itau.stop(0);
			bb.stop(0);
			System.clearProperty("itau.url");
			System.clearProperty("bb.url");
			System.clearProperty("server.name");
			banco.execute("delete from tb_swa_pay_oauth_token where client_id in ('cliente-" + id + "', 'bb-" + id + "')");
			banco.execute("delete from tb_certificado_digital_dinamico_registro where codigo_referencia = 'cliente-" + id + "'");
			// Certificate files are matched by name on "_cliente-<id>_" in the configured
			// certificates folder. listFiles returns null when the folder cannot be read, and the
			// loop stops in that case.
			File[] certificados = new File(Application.getInstance().getDiretorioCertificadoDigital()).listFiles((d, nome) -> nome.contains("_cliente-" + id + "_"));
			for (int i = 0; certificados != null && i < certificados.length; i++)
				certificados[i].delete();
			List<String> tabelas = new ArrayList<String>();
			// Lists every base table that has an id_org column, so rows the jobs created for the
			// test org are deleted even when this test never names their table.
			try (ResultSet rs = banco.executeQuery("select table_name from information_schema.columns where table_schema = database() and column_name = 'id_org' "
					+ "and table_name in (select table_name from information_schema.tables where table_schema = database() and table_type = 'BASE TABLE')")) {
				while (rs.next()) {
					tabelas.add(rs.getString(1));
				}
			}
			for (String tabela : tabelas) {
				banco.execute("delete from " + tabela + " where id_org = " + id);
			}
			// Rows without id_org are removed by their own keys after the org-wide sweep.
			banco.execute("delete from tb_pix_gateway where id_pix_gateway in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.execute("delete from tb_centro_custo where id_centro_custo = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}
}
