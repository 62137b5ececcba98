/*
 * Exercises a CONTA_SWA Asaas subaccount against a local HTTP server from Asaas.iniciar and the
 * database. The gateway row is accredited through PayManager and a file is attached to each of its
 * document rows. The documents thread and then the status thread are started, and the test polls
 * the tables with espera until each has made its pass. Last, a change of transfer account with no
 * agency must be refused. The finally block stops the server and deletes the rows, including the
 * documents the test never inserts itself.
 */
package financeiro.tarefa.agendada.swa.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import com.sun.net.httpserver.HttpServer;

import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import servicos.Asaas;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (agência conta 1, usuário 1). A CONTA_SWA subaccount
 * accredited under the parent key at the Asaas replacement has its document delivered as the Docs screen does (the
 * replacement approves what it is sent); the documents thread, started as the server starts it, marks the local
 * document approved in its pass, and the status thread reads the account's approval back in its own. Changing the
 * transfer account with no agency is refused with the request's own message.
 */
class ThreadPayContaTest {

	@Test
	void threadsSincronizamDocumentosEStatusDaSubconta() throws Exception {
		// Ids are offset by nanoTime, within 30_000, so reruns are unlikely to meet leftover rows.
		int id = 960_000 + (int) (System.nanoTime() % 30_000);
		HttpServer asaas = Asaas.iniciar(0);
		System.setProperty("asaas.url", "http://localhost:" + asaas.getAddress().getPort());
		// Matches the server_name of the inserted gateway.
		System.setProperty("server.name", "conta-" + id);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Boleto', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Tarifas', '9.4', 'SUBTRAI', 1, 'ATIVO')");
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, id_tipo_recebimento, "
					+ "id_plano_conta_operacional, id_pagador_operacional, asaas_tipo_conta, "
					+ "asaas_conta_mae_api_key, asaas_nome, asaas_doc, asaas_email, asaas_celular, asaas_endereco, asaas_endereco_num, asaas_cep, asaas_repasse_banco_num, asaas_repasse_tipo_conta, "
					+ "asaas_repasse_agencia, asaas_repasse_conta_numero, asaas_repasse_conta_dv, asaas_repasse_titular_nome, asaas_repasse_titular_doc) values (" + id + ", 'Subconta', 1, 'ASAAS', "
					+ "'ATIVO', 'PRODUCAO', 'conta-" + id + "', 1, " + id + ", " + id + ", 1, 'CONTA_SWA', '$aact_local_conta_principal', 'Ana Souza', '529.982.247-25', 'conta" + id + "@example.com', '(11) 98888-7777', "
					+ "'Rua A', '10', '01001-000', '001', 'CONTA_CORRENTE', '0001', '12345', '6', 'Ana Souza', '529.982.247-25')");
			Usuario usuario = new Usuario(1);
			usuario.setId_org(1);
			PayManager manager = ObjectManagerServerCache.getInstance().getInstance(PayManager.class);
			BoletoGateway gateway = manager.findById(BoletoGateway.class, id, usuario);
			manager.credenciarConta(gateway, usuario);
			BoletoGatewayDocumento filtro = new BoletoGatewayDocumento();
			filtro.setIdBoletoGateway(id);
			// The test inserts no document rows, so these are the ones accreditation left for the
			// gateway; each gets the same two-byte file, its size 2L matching "rg".
			for (Object documento : manager.findByOthersFields(filtro, usuario)) {
				manager.anexarDocumento(gateway, (BoletoGatewayDocumento) documento, new RMIFile("rg".getBytes(StandardCharsets.UTF_8), "rg.pdf", "rg.pdf", "application/pdf", 2L), usuario);
			}
			// group_concat(distinct status) collapses to one word only when every document shares
			// it, so this shows that all of them await validation.
			assertEquals("AGUARDANDO_VALIDACAO", valor(banco, "select group_concat(distinct status) from tb_boleto_gateway_documento where id_boleto_gateway = " + id));

			// espera allows the thread's pass up to 20 seconds; the thread is then stopped with
			// kill and interrupt before the status thread starts, so the two passes are checked
			// one after the other.
			ThreadPayDocumentacaoConta documentos = new ThreadPayDocumentacaoConta(60_000);
			documentos.start();
			assertEquals("APROVADO", espera(banco, "select group_concat(distinct status) from tb_boleto_gateway_documento where id_boleto_gateway = " + id, "APROVADO"));
			documentos.kill();
			documentos.interrupt();

			ThreadPayStatusConta status = new ThreadPayStatusConta(60_000);
			status.start();
			assertEquals("APROVADA", espera(banco, "select asaas_status_conta from tb_boleto_gateway where id_boleto_gateway = " + id, "APROVADA"));
			status.kill();
			status.interrupt();

			// The agency is cleared in the table and the gateway is read again, so
			// alterarContaRepasse sees it missing; the exception must carry the request's own
			// message.
			banco.execute("update tb_boleto_gateway set asaas_repasse_agencia = null where id_boleto_gateway = " + id);
			GenericException semAgencia = assertThrows(GenericException.class, () -> manager.alterarContaRepasse(manager.findById(BoletoGateway.class, id, usuario), usuario));
			assertTrue(semAgencia.getMessage().contains("A agência, o número e o dígito da conta bancária são obrigatórios"), semAgencia.getMessage());
		} finally {
			// Runs even after a failure: attachments are deleted through their documents before
			// the documents and the gateway they belong to.
			System.clearProperty("asaas.url");
			System.clearProperty("server.name");
			asaas.stop(0);
			banco.execute("delete from tb_boleto_gateway_documento_anexo where id_boleto_gateway_documento in (select id_boleto_gateway_documento from tb_boleto_gateway_documento "
					+ "where id_boleto_gateway = " + id + ")");
			banco.execute("delete from tb_boleto_gateway_documento where id_boleto_gateway = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.closeConnection();
		}
	}

	/** The query's value once it is the one expected, or its last value after 20 seconds. */
	private static String espera(Transaction banco, String sql, String esperado) throws Exception {
		String atual = null;
		// atual starts null, so at least one poll always happens; 40 polls 500 ms apart make the
		// 20 seconds, and the loop ends at the first match.
		for (int i = 0; i < 40 && !esperado.equals(atual); i++) {
			Thread.sleep(500);
			atual = valor(banco, sql);
		}
		return atual;
	}

	private static String valor(Transaction banco, String sql) throws Exception {
		try (ResultSet rs = banco.executeQuery(sql)) {
			// Reads only the first column of the first row; an aggregate such as group_concat over
			// no rows still gives one row, whose value is null.
			rs.next();
			return rs.getString(1);
		}
	}
}
