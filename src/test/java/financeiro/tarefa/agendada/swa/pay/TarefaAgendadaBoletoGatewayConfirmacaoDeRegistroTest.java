/*
 * Drives one PJBank boleto through its whole life against a local HTTP server from PJBank.iniciar
 * and the real database. Fixture rows are inserted under one shared id, the gateway is accredited,
 * and then the registration job, the confirmation task and the cancellation job run in that order.
 * Each stage is checked both in tb_boleto_registro and in the server's PJBank.CONTAS and
 * PJBank.TRANSACOES records. System properties point the code under test at that server and at
 * this run's server name, and the finally block undoes all of it.
 */
package financeiro.tarefa.agendada.swa.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import financeiro.jobs.pay.JobPayCancelarBoleto;
import financeiro.jobs.pay.JobPayRegistrarBoleto;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.boleto.BoletoGatewayFactory;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import servicos.PJBank;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (agência conta 1, usuário 1, org 1). A PJBank
 * gateway accredited at the PJBank replacement has a boleto registered by the queue job (its nosso número, digitable
 * line and PDF link stored, the digitable line the one of the amount and due date sent, its instructions sent); the scheduled task confirms
 * its registration at the bank, its PDF is opened, and the cancellation job writes it off at PJBank.
 */
class TarefaAgendadaBoletoGatewayConfirmacaoDeRegistroTest {

	@Test
	void registraConfirmaAbreECancelaNoPjbank() throws Exception {
		// Offsets every id by System.nanoTime so a rerun against the same database is unlikely to
		// meet rows an earlier run left behind; a nanoTime whose remainder is 12_345 gives
		// 957_345.
		int id = 945_000 + (int) (System.nanoTime() % 50_000);
		HttpServer pjbank = PJBank.iniciar(0);
		// The port is read back from the server's bound address instead of being fixed, so the URL
		// follows whatever port the server got.
		System.setProperty("pjbank.url", "http://localhost:" + pjbank.getAddress().getPort());
		// Equals the server_name written into tb_boleto_gateway below, tying that gateway to this
		// run.
		System.setProperty("server.name", "pjbank-" + id);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, logradouro, numero, bairro, cep, id_cliente, status) values (" + id
					+ ", 'Pagador PJBank', 'FISICA', '529.982.247-25', 'Rua A', '10', 'Centro', '01001-000', 1, 'ATIVO')");
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Boleto', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Tarifas', '9.6', 'SUBTRAI', 1, 'ATIVO')");
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, id_tipo_recebimento, "
					+ "id_plano_conta_operacional, id_pagador_operacional, cnpj, nome_empresa, conta_repasse, agencia_repasse, banco_repasse, ddd, telefone, email) values (" + id
					+ ", 'PJBank', 1, 'PJBANK', 'ATIVO', 'PRODUCAO', 'pjbank-" + id + "', 1, " + id + ", " + id + ", 1, '11.222.333/0001-81', 'Escola Exemplo', '12345-6', '0001', '001', "
					+ "'11', '3333-4444', 'Financeiro@Example.com')");
			banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta, id_boleto_gateway) values (" + id + ", 'Boleto PJBank', 'ATIVO', 1, " + id + ")");
			banco.execute("insert into tb_boleto (id_boleto, id_org, id_metodo_recebimento, id_pagador, status, valor_boleto, data_vencimento, data_emissao) values (" + id + ", 1, " + id + ", " + id
					+ ", 'ABERTO', 230.4, '2099-03-10', curdate())");
			// The registro starts AGUARDANDO_AUTORIZACAO with zero attempts, and the registration
			// job is asserted to leave it AUTORIZADO; its instrucoes text comes back later as the
			// charge's texto at PJBank.
			banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor, quantidade_tentativas, instrucoes) values (" + id + ", " + id + ", " + id
					+ ", 'AGUARDANDO_AUTORIZACAO', 230.4, 0, 'Não receber após o vencimento')");
			Usuario usuario = new Usuario(1);
			usuario.setId_org(1);
			BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			BoletoGateway gateway = manager.findById(BoletoGateway.class, id, usuario);
			// credenciarConta returns the accredited gateway, and update saves it so the
			// credential it now carries is stored before the jobs load the gateway again.
			gateway = BoletoGatewayFactory.getInstance().create(ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class), "PJBANK").credenciarConta(gateway, usuario);
			manager.update(gateway, usuario);
			assertEquals("financeiro@example.com", PJBank.CONTAS.get(gateway.getCredencial()).get("email").getAsString());

			// Every fixture row shares id, so whichever table the job reads its reference against,
			// the reference names this test's row.
			new JobPayRegistrarBoleto().execute(fila("PAY_REGISTRAR_BOLETO", id));

			String idUnico;
			try (ResultSet rs = banco.executeQuery("select br.status, br.status_api, br.linha_digitavel, br.link_boleto, br.id_unico, br.nosso_numero, b.nosso_numero boleto_nosso_numero "
					+ "from tb_boleto_registro br join tb_boleto b on b.id_boleto = br.id_boleto where br.id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				assertEquals("AUTORIZADO", rs.getString("status"));
				assertEquals("aguardando-verificacao", rs.getString("status_api"));
				// Kept outside the result set because it keys PJBank.TRANSACOES again after the
				// cancellation.
				idUnico = rs.getString("id_unico");
				JsonObject cobranca = PJBank.TRANSACOES.get(idUnico);
				// The due date 2099-03-10 is sent month first, as 03/10/2099.
				assertEquals("03/10/2099", cobranca.get("data_vencimento").getAsString());
				assertEquals("Não receber após o vencimento", cobranca.get("texto").getAsString());
				assertEquals(cobranca.get("nosso_numero").getAsString(), rs.getString("nosso_numero"));
				assertEquals(rs.getString("nosso_numero"), rs.getString("boleto_nosso_numero"));
				// Bradesco (237), currency 9, due-date factor of 10/03/2099 and the amount in cents
				assertTrue(rs.getString("linha_digitavel").startsWith("2379"), rs.getString("linha_digitavel"));
				// 230.4 becomes 23040 cents, zero-padded to ten digits at the end of the line.
				assertTrue(rs.getString("linha_digitavel").endsWith("0000023040"), rs.getString("linha_digitavel"));
				assertEquals(cobranca.get("link").getAsString(), rs.getString("link_boleto"));
			}

			// The task gets no argument, so it must find the registro by itself; status_api moves
			// from aguardando-verificacao to confirmado while status stays AUTORIZADO.
			new TarefaAgendadaBoletoGatewayConfirmacaoDeRegistro().executaTarefa(null);

			try (ResultSet rs = banco.executeQuery("select status, status_api from tb_boleto_registro where id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				assertEquals("AUTORIZADO", rs.getString("status"));
				assertEquals("confirmado", rs.getString("status_api"));
			}

			RMIFile pdf = manager.downloadPDF(manager.findById(BoletoRegistro.class, id, usuario), usuario);
			assertNotNull(pdf);
			// Only the first five bytes are decoded, with ISO-8859-1 so each byte maps to one
			// char, to look for the %PDF signature.
			assertTrue(new String(pdf.getContent(), 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));

			// The registro is put in the awaiting-cancellation state straight in the table, then
			// handed to the cancellation job, which must leave it CANCELADO and the charge baixado
			// at PJBank.
			banco.execute("update tb_boleto_registro set status = 'AGUARDANDO_CANCELAMENTO' where id_boleto_registro = " + id);
			new JobPayCancelarBoleto().execute(fila("PAY_CANCELAR_BOLETO", id));

			try (ResultSet rs = banco.executeQuery("select status from tb_boleto_registro where id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				assertEquals("CANCELADO", rs.getString("status"));
			}
			assertEquals("baixado", PJBank.TRANSACOES.get(idUnico).get("registro_sistema_bancario").getAsString());
		} finally {
			// The cleanup runs even after a failed assertion. The properties are cleared so later
			// tests in the JVM don't inherit them, the server is stopped, and rows go in reverse
			// order of creation, including log and numbering-sequence rows that the code under
			// test wrote.
			System.clearProperty("pjbank.url");
			System.clearProperty("server.name");
			pjbank.stop(0);
			banco.execute("delete from tb_boleto_registro_log where id_boleto_registro = " + id);
			banco.execute("delete from tb_boleto_registro where id_boleto_registro = " + id);
			banco.execute("delete from tb_boleto where id_boleto = " + id);
			banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_pjbank_sequencia_numero_pedido where id_boleto_gateway = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}

	/**
	 * Builds a queue entry carrying only the routine name and the reference id, the two fields
	 * these jobs are given.
	 */
	private static FilaProcessamento fila(String rotina, int id) {
		FilaProcessamento fila = new FilaProcessamento();
		fila.setRotina(rotina);
		fila.setIdReferencia(id);
		return fila;
	}
}
