/*
 * Drives the Banco do Brasil boleto jobs end to end against a local HTTP server and the test
 * database. The test writes a payer and a receiving method. For two consecutive ids it also writes
 * a gateway, a boleto and a registration awaiting authorisation, then hands each job an in-memory
 * queue entry naming the registration. The first registration is registered, its stored line and
 * bar code are checked against the server's record, and it is then cancelled; the second, whose
 * gateway has another client secret, must end rejected. The system properties and the OAuth token
 * table are state the jobs share, so they are set before the runs and cleared afterwards.
 */
package financeiro.jobs.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.job.FilaProcessamento;

import com.sun.net.httpserver.HttpServer;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import servicos.BancoDoBrasil;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded. A Banco do Brasil boleto waiting
 * for authorisation is registered by the queue's job through the replacement of stubs/servicos
 * (bb.url pointing at it), then written off by the cancelling job; a gateway whose client secret
 * the bank does not know leaves its boleto REJEITADO with the token's error.
 */
class JobPayRegistrarBoletoBancosTest {

	@Test
	void registraECancelaBoletoNoBancoDoBrasil() throws Exception {
		// With a non-negative nanoTime the id falls between 940 000 and 989 999; id and id + 1 key
		// every row of the two rounds, and the cleanup deletes by these same values.
		int id = 940_000 + (int) (System.nanoTime() % 50_000);
		String servidor = "bb-" + id;
		// Port 0 lets the system pick a free port, which the lines below read back into bb.url.
		HttpServer bb = BancoDoBrasil.iniciar(0);
		Transaction banco = DataModulo.newTransaction();
		System.setProperty("bb.url", "http://localhost:" + bb.getAddress().getPort());
		// The same value is written into each gateway's server_name column below.
		System.setProperty("server.name", servidor);
		try {
			// Removes any token stored for this gateway type so the first job has to ask the local
			// server for a fresh one.
			banco.execute("delete from tb_swa_pay_oauth_token where gateway = 'BOLETO_BANCO_BRASIL'");
			banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, cpf, cep, logradouro, numero, bairro, id_cliente, status) values (" + id
					+ ", 'Maria da Silva', 'FISICA', '529.982.247-25', '01001-000', 'Praça da Sé', '10', 'Sé', 1, 'ATIVO')");
			banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta) values (" + id + ", 'Boleto BB', 'ATIVO', 1)");
			// Round 0 gets client secret "segredo" and round 1 gets "outro"; each round's gateway,
			// boleto and registration share the id id + i.
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, bol_bb_numero_convenio, "
						+ "bol_bb_numero_carteira, bol_bb_numero_variacao_carteira, bol_bb_codigo_modalidade, bol_bb_gw_dev_app_key, bol_bb_client_id, bol_bb_client_secret, bol_bb_version) values ("
						+ (id + i) + ", 1, 'BOLETO_BANCO_BRASIL', 'ATIVO', 'PRODUCAO', '" + servidor + "', 1, 3128557, 17, 35, 1, 'chave-app-" + id + "', 'cliente-" + id + "', '"
						+ (i == 0 ? "segredo" : "outro") + "', 'V2')");
				banco.execute("insert into tb_boleto (id_boleto, id_org, id_metodo_recebimento, id_pagador, status, valor_boleto, nosso_numero, data_vencimento, data_emissao) values ("
						+ (id + i) + ", 1, " + id + ", " + id + ", 'ABERTO', 150.25, '" + (id + i) + "', date_add(curdate(), interval 10 day), curdate())");
				// the nosso número as SwaPayBancoBrasilNossoNumero gives it: 000, the convênio and a sequence of 10 digits
				banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, status_api, valor, nosso_numero, quantidade_tentativas) values ("
						+ (id + i) + ", " + (id + i) + ", " + (id + i) + ", 'AGUARDANDO_AUTORIZACAO', 'AGUARDANDO_AUTORIZACAO', 150.25, '0003128557" + String.format("%010d", id + i) + "', 0)");
			}

			// The queue entry is only built in memory, and its reference is the registration id.
			new JobPayRegistrarBoleto().execute(fila("PAY_REGISTRAR_BOLETO", id));

			// For id 940123 this gives "00031285570000940123", the same text written into the
			// registration's nosso_numero.
			String numero = "0003128557" + String.format("%010d", id);
			try (ResultSet rs = banco.executeQuery("select status, bol_bb_numero, linha_digitavel, codigo_barras from tb_boleto_registro where id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				assertEquals("AUTORIZADO", rs.getString("status"));
				assertEquals(numero, rs.getString("bol_bb_numero"));
				// 47 digits in all: 00190 followed by 42 more.
				assertTrue(rs.getString("linha_digitavel").matches("00190\\d{42}"), rs.getString("linha_digitavel"));
				// The stored bar code must equal the one the local server keeps for this number,
				// not a value rebuilt by the test.
				assertEquals(BancoDoBrasil.boletos.get(numero).get("textoCodigoBarrasTituloCobranca").getAsString(), rs.getString("codigo_barras"));
			}

			// Only the status is changed by hand; the cancelling job is then handed the same
			// registration id.
			banco.execute("update tb_boleto_registro set status = 'AGUARDANDO_CANCELAMENTO' where id_boleto_registro = " + id);
			new JobPayCancelarBoleto().execute(fila("PAY_CANCELAR_BOLETO", id));
			try (ResultSet rs = banco.executeQuery("select status from tb_boleto_registro where id_boleto_registro = " + id)) {
				assertTrue(rs.next());
				assertEquals("CANCELADO", rs.getString("status"));
			}
			// The local server's record for the number must now carry state code 7.
			assertEquals(7, BancoDoBrasil.boletos.get(numero).get("codigoEstadoTituloCobranca").getAsInt());

			// Clearing the tokens again keeps the token obtained with "segredo" out of the second
			// gateway's run, so that gateway requests its own token and gets 401.
			banco.execute("delete from tb_swa_pay_oauth_token where gateway = 'BOLETO_BANCO_BRASIL'");
			new JobPayRegistrarBoleto().execute(fila("PAY_REGISTRAR_BOLETO", id + 1));
			try (ResultSet rs = banco.executeQuery("select status, mensagem_retorno from tb_boleto_registro where id_boleto_registro = " + (id + 1))) {
				assertTrue(rs.next());
				assertEquals("REJEITADO", rs.getString("status"));
				assertTrue(rs.getString("mensagem_retorno").contains("Erro ao obter o token de autenticação. Status 401"), rs.getString("mensagem_retorno"));
			}
		} finally {
			// Cleanup runs even after a failed assertion. Rows go children first (logs,
			// registrations, boletos, gateways, method, payer), so none is deleted while another
			// inserted row still refers to it.
			bb.stop(0);
			System.clearProperty("bb.url");
			System.clearProperty("server.name");
			banco.execute("delete from tb_swa_pay_oauth_token where gateway = 'BOLETO_BANCO_BRASIL'");
			// Matching on the routine pattern covers both PAY_REGISTRAR_BOLETO and
			// PAY_CANCELAR_BOLETO rows for the two references.
			banco.execute("delete from tb_fila_processamento where id_referencia in (" + id + ", " + (id + 1) + ") and rotina like 'PAY_%BOLETO'");
			banco.execute("delete from tb_boleto_registro_log where id_boleto_registro in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_boleto_registro where id_boleto_gateway in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_boleto where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.closeConnection();
		}
	}

	/**
	 * Builds the jobs' input with only the routine and the referenced registration id set; nothing
	 * is saved to the queue table.
	 */
	private static FilaProcessamento fila(String rotina, int id) {
		FilaProcessamento fila = new FilaProcessamento();
		fila.setRotina(rotina);
		fila.setIdReferencia(id);
		return fila;
	}
}
