/*
 * Exercises the Asaas boleto flow against a local HTTP server whose charges the test reads back
 * through Asaas.COBRANCAS. Each test inserts its own payer, receiving type, chart-of-accounts
 * entry, gateway, method, boleto and registration under one generated id. It then runs the
 * registration job and checks the charge created and the fields copied back to the registration
 * and boleto. The first test cancels through the job and retries with a wrong key; the second
 * clears the charge codes and cancels through BoletoGatewayManager directly, so the charge has to
 * be found by reference. The asaas.url and server.name properties are set before any job runs and
 * are cleared in finally along with every inserted row.
 */
package financeiro.jobs.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import servicos.Asaas;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (agência conta 1, usuário 1, org 1). A boleto
 * waiting on an Asaas gateway is registered by the queue job at the Asaas replacement (a charge for its amount and
 * due date, its PDF link and nosso número stored), then, once marked for cancellation, cancelled there by the
 * cancellation job; with a key the replacement does not hold, the job fails with the client's own message.
 */
class JobPayRegistrarBoletoTest {

	/**
	 * API key written into the gateway; the cleanup also uses it to remove the request log rows
	 * written under it.
	 */
	private static final String CHAVE = "$aact_local_conta_principal";

	@Test
	void registraNoAsaasECancelaPeloJobDeCancelamento() throws Exception {
		// The base is 940 000 here and 890 000 in the other test, so with a non-negative nanoTime
		// their ranges (940 000–989 999 and 890 000–939 999) do not overlap.
		int id = 940_000 + (int) (System.nanoTime() % 50_000);
		HttpServer asaas = Asaas.iniciar(0);
		System.setProperty("asaas.url", "http://localhost:" + asaas.getAddress().getPort());
		// Matches the server_name written into the gateway row below.
		System.setProperty("server.name", "asaas-" + id);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, id_cliente, status) values (" + id + ", 'Pagador Asaas', 'FISICA', '529.982.247-25', 'pagador@example.com', 1, 'ATIVO')");
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Boleto', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Tarifas', '9.7', 'SUBTRAI', 1, 'ATIVO')");
			// The gateway refers to the receiving type and plan just inserted, uses payer 1 as its
			// operational payer, and carries the valid key.
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, id_tipo_recebimento, "
					+ "id_plano_conta_operacional, id_pagador_operacional, asaas_tipo_conta, asaas_token_api) values (" + id + ", 'Asaas', 1, 'ASAAS', 'ATIVO', 'PRODUCAO', 'asaas-" + id + "', 1, "
					+ id + ", " + id + ", 1, 'CONTA_CLIENTE', '" + CHAVE + "')");
			banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta, id_boleto_gateway) values (" + id + ", 'Boleto Asaas', 'ATIVO', 1, " + id + ")");
			// No nosso_numero is given here; the assertions below expect it to be filled from the
			// charge's invoice number.
			banco.execute("insert into tb_boleto (id_boleto, id_org, id_metodo_recebimento, id_pagador, status, valor_boleto, data_vencimento, data_emissao) values (" + id + ", 1, " + id + ", " + id
					+ ", 'ABERTO', 150, date_add(curdate(), interval 10 day), curdate())");
			// The registration shares its id with the boleto, and the charge's externalReference
			// is later compared with this same number.
			banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor, quantidade_tentativas) values (" + id + ", " + id + ", " + id
					+ ", 'AGUARDANDO_AUTORIZACAO', 150, 0)");

			new JobPayRegistrarBoleto().execute(fila("PAY_REGISTRAR_BOLETO", id));

			String cobrancaId;
			// Joins the boleto to read the nosso_numero the job wrote on it.
			try (ResultSet rs = banco.executeQuery("select br.status, br.link_boleto, br.asaas_cobranca_id, br.asaas_invoice_number, b.nosso_numero from tb_boleto_registro br "
					+ "join tb_boleto b on b.id_boleto = br.id_boleto where br.id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				assertEquals("AUTORIZADO", rs.getString("status"));
				cobrancaId = rs.getString("asaas_cobranca_id");
				// The charge is looked up by the id the job stored, so a missing or wrong id
				// leaves cobranca null and fails on the next line.
				JsonObject cobranca = Asaas.COBRANCAS.get(cobrancaId);
				assertEquals("BOLETO", cobranca.get("billingType").getAsString());
				// The boleto's 150 arrives as 150.0 in the charge.
				assertEquals(150.0, cobranca.get("value").getAsDouble());
				assertEquals(String.valueOf(id), cobranca.get("externalReference").getAsString());
				assertEquals(cobranca.get("bankSlipUrl").getAsString(), rs.getString("link_boleto"));
				assertEquals(cobranca.get("invoiceNumber").getAsString(), rs.getString("asaas_invoice_number"));
				// The invoice number is stored twice: on the registration and as the boleto's
				// nosso_numero.
				assertEquals(rs.getString("asaas_invoice_number"), rs.getString("nosso_numero"));
			}

			// Only the status is changed; the cancellation job is then handed the same id.
			banco.execute("update tb_boleto_registro set status = 'AGUARDANDO_CANCELAMENTO' where id_boleto_registro = " + id);
			new JobPayCancelarBoleto().execute(fila("PAY_CANCELAR_BOLETO", id));

			try (ResultSet rs = banco.executeQuery("select status from tb_boleto_registro where id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				assertEquals("CANCELADO", rs.getString("status"));
			}
			// The cancelled charge is still present in COBRANCAS, only flagged deleted.
			assertTrue(Asaas.COBRANCAS.get(cobrancaId).get("deleted").getAsBoolean());

			// a key the replacement does not hold: the registration is refused with the client's message
			banco.execute("update tb_boleto_gateway set asaas_token_api = 'chave-errada' where id_boleto_gateway = " + id);
			// Puts the registration back in the state it had before the first run.
			banco.execute("update tb_boleto_registro set status = 'AGUARDANDO_AUTORIZACAO' where id_boleto_registro = " + id);
			// Dropping the customer row saved for this gateway keeps the next attempt from
			// starting from the customer stored under the valid key.
			banco.execute("delete from tb_asaas_cliente where id_gateway = " + id);
			new JobPayRegistrarBoleto().execute(fila("PAY_REGISTRAR_BOLETO", id));
			try (ResultSet rs = banco.executeQuery("select status, mensagem_retorno from tb_boleto_registro where id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				assertEquals("REJEITADO", rs.getString("status"));
				// Only the start of the client's message is checked.
				assertTrue(rs.getString("mensagem_retorno").contains("Erro de autoriza"), rs.getString("mensagem_retorno"));
			}
			// Scans every charge on the server: none with this reference may be live, so the
			// refused attempt created no charge and the first charge stays deleted.
			assertFalse(Asaas.COBRANCAS.values().stream().anyMatch(c -> !c.get("deleted").getAsBoolean() && String.valueOf(id).equals(c.get("externalReference").getAsString())));
		} finally {
			// The properties are cleared and the server stopped before the rows are deleted
			// children first, including request logs under both keys.
			System.clearProperty("asaas.url");
			System.clearProperty("server.name");
			asaas.stop(0);
			banco.execute("delete from tb_boleto_registro_log where id_boleto_registro = " + id);
			banco.execute("delete from tb_asaas_request_log where token_api in ('" + CHAVE + "', 'chave-errada')");
			banco.execute("delete from tb_asaas_cliente where id_gateway = " + id);
			banco.execute("delete from tb_boleto_registro where id_boleto_registro = " + id);
			banco.execute("delete from tb_boleto where id_boleto = " + id);
			banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}

	@Test
	void cancelaNoAsaasOBoletoSemOsCodigosDaCobranca() throws Exception {
		// A separate base from the first test keeps the two tests' ids apart.
		int id = 890_000 + (int) (System.nanoTime() % 50_000);
		HttpServer asaas = Asaas.iniciar(0);
		System.setProperty("asaas.url", "http://localhost:" + asaas.getAddress().getPort());
		System.setProperty("server.name", "asaas-" + id);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, email, id_cliente, status) values (" + id + ", 'Pagador Asaas', 'FISICA', '529.982.247-25', 'pagador@example.com', 1, 'ATIVO')");
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Boleto', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Tarifas', '9.7', 'SUBTRAI', 1, 'ATIVO')");
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, descricao, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, id_tipo_recebimento, "
					+ "id_plano_conta_operacional, id_pagador_operacional, asaas_tipo_conta, asaas_token_api) values (" + id + ", 'Asaas', 1, 'ASAAS', 'ATIVO', 'PRODUCAO', 'asaas-" + id + "', 1, "
					+ id + ", " + id + ", " + id + ", 'CONTA_CLIENTE', '" + CHAVE + "')");
			banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta, id_boleto_gateway) values (" + id + ", 'Boleto Asaas', 'ATIVO', 1, " + id + ")");
			banco.execute("insert into tb_boleto (id_boleto, id_org, id_metodo_recebimento, id_pagador, status, valor_boleto, data_vencimento, data_emissao) values (" + id + ", 1, " + id + ", " + id
					+ ", 'ABERTO', 90, date_add(curdate(), interval 10 day), curdate())");
			banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor, quantidade_tentativas) values (" + id + ", " + id + ", " + id
					+ ", 'AGUARDANDO_AUTORIZACAO', 90, 0)");
			new JobPayRegistrarBoleto().execute(fila("PAY_REGISTRAR_BOLETO", id));

			String cobrancaId;
			// Filtering on AUTORIZADO makes rs.next() false, failing the test, if the registration
			// did not succeed.
			try (ResultSet rs = banco.executeQuery("select asaas_cobranca_id from tb_boleto_registro where status = 'AUTORIZADO' and id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				cobrancaId = rs.getString(1);
			}

			// forced cancellation of a registration whose charge codes were lost: the charge is found by the boleto's reference and deleted
			banco.execute("update tb_boleto_registro set status = 'CANCELADO', asaas_cobranca_id = null, asaas_invoice_number = null where id_boleto_registro = " + id);
			// Gets the manager from the server cache; the call below loads the registration and
			// gateway for seed user 1.
			BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			Usuario usuario = new Usuario(1);
			// Cancels directly rather than through the job, with the registration already marked
			// CANCELADO.
			manager.cancelarBoletoBancarioV2(manager.findById(BoletoRegistro.class, id, usuario), manager.findById(BoletoGateway.class, id, usuario), usuario);
			// The charge id read before the codes were cleared must now be flagged deleted on the
			// server.
			assertTrue(Asaas.COBRANCAS.get(cobrancaId).get("deleted").getAsBoolean());
		} finally {
			System.clearProperty("asaas.url");
			System.clearProperty("server.name");
			asaas.stop(0);
			banco.execute("delete from tb_boleto_registro_log where id_boleto_registro = " + id);
			banco.execute("delete from tb_asaas_request_log where token_api = '" + CHAVE + "'");
			banco.execute("delete from tb_asaas_cliente where id_gateway = " + id);
			banco.execute("delete from tb_boleto_registro where id_boleto_registro = " + id);
			banco.execute("delete from tb_boleto where id_boleto = " + id);
			banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}

	/**
	 * Builds the queue entry the jobs take as input, with only the routine and the referenced id
	 * set; it is never saved.
	 */
	private static FilaProcessamento fila(String rotina, int id) {
		FilaProcessamento fila = new FilaProcessamento();
		fila.setRotina(rotina);
		fila.setIdReferencia(id);
		return fila;
	}
}
