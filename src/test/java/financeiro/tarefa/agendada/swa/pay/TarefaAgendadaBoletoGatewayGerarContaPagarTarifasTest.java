/*
 * Seeds two boletos received today, each with a 1.25 fee not yet turned into a payable, on a
 * gateway with gerar_conta_pagar_tarifa set. It then runs the fee task as that gateway's server
 * and checks that exactly one payable of 2.5 was opened and that both registros were flagged. The
 * fixtures and the transaction the task creates are removed in nested finally blocks.
 */
package financeiro.tarefa.agendada.swa.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (agência conta 1, perfil 1). The
 * scheduled task sums the fees of the boletos the gateway of this server received today into one
 * conta a pagar and marks them; its query's where begins with "and".
 */
class TarefaAgendadaBoletoGatewayGerarContaPagarTarifasTest {

	@Test
	void geraContaPagarDasTarifasRecebidas() throws Exception {
		// Ids are offset by nanoTime so leftover rows of earlier runs are unlikely to clash; the
		// two boletos take id and id + 1, and the gateway, plan, cost centre and method take id.
		int id = 930_000 + (int) (System.nanoTime() % 50_000);
		String servidor = "tarifas-" + id;
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_tipo_recebimento (id_tipo_recebimento, descricao, status, id_agencia_conta, id_cliente) values (" + id + ", 'Boleto', 'ATIVO', 1, 1)");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Tarifas', '9.8', 'SUBTRAI', 1, 'ATIVO')");
			banco.execute("insert into tb_centro_custo (id_centro_custo, descricao, codigo, id_cliente, status, tipo) values (" + id + ", 'Centro tarifas', '9.8', 1, 'ATIVO', 'A')");
			banco.execute("insert into tb_metodo_recebimento (id_metodo_recebimento, nome, status, id_agencia_conta) values (" + id + ", 'Boleto gateway', 'ATIVO', 1)");
			banco.execute("insert into tb_boleto_gateway (id_boleto_gateway, id_agencia_conta, gateway, status, ambiente, server_name, id_usuario_processamento, gerar_conta_pagar_tarifa, "
					+ "id_tipo_recebimento, id_plano_conta_operacional, id_pagador_operacional, id_centro_custo_operacional) values (" + id + ", 1, 'PJBANK', 'ATIVO', 'PRODUCAO', '" + servidor
					+ "', 1, 1, " + id + ", " + id + ", 1, " + id + ")");
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_boleto (id_boleto, id_org, id_metodo_recebimento, id_pagador, status, valor_boleto, data_vencimento, data_emissao) values ("
						+ (id + i) + ", 1, " + id + ", 1, 'RECEBIDO', 100, curdate(), curdate())");
				banco.execute("insert into tb_boleto_registro (id_boleto_registro, id_boleto, id_boleto_gateway, status, valor, valor_tarifa, data_pagamento, gerou_conta_pagar_tarifa) values ("
						+ (id + i) + ", " + (id + i) + ", " + id + ", 'RECEBIDO', 100, 1.25, curdate(), 0)");
				banco.execute("insert into tb_boleto_registro_pagamento_pjbank (id_boleto_registro_pagamento_pjbank, id_boleto_registro, id_boleto, id_boleto_gateway, situacao_processamento) values ("
						+ (id + i) + ", " + (id + i) + ", " + (id + i) + ", " + id + ", 'PROCESSADO')");
			}
			// Set only once the fixtures exist and cleared in the inner finally, so the task runs
			// under the server_name of the inserted gateway and no other test inherits it.
			System.setProperty("server.name", servidor);
			try {
				new TarefaAgendadaBoletoGatewayGerarContaPagarTarifas().executaTarefa(null);

				try (ResultSet rs = banco.executeQuery("select t.operacao, t.valor, t.situacao, t.id_pagador from tb_transacao t join tb_transacao_item ti on ti.id_transacao = t.id_transacao "
						+ "where ti.id_plano_conta = " + id)) {
					assertTrue(rs.next(), "a conta a pagar for the day's fees");
					assertEquals("-", rs.getString("operacao"));
					// The total is 2 × 1.25; the payable is a debit ("-") against the gateway's
					// id_pagador_operacional, 1.
					assertEquals(2.5, rs.getDouble("valor"));
					assertEquals("ABERTO", rs.getString("situacao"));
					assertEquals(1, rs.getInt("id_pagador"));
					// No second row means the two fees went into one payable rather than one each.
					assertTrue(!rs.next());
				}
				try (ResultSet rs = banco.executeQuery("select count(*) from tb_boleto_registro where gerou_conta_pagar_tarifa = 1 and id_boleto_gateway = " + id)) {
					rs.next();
					assertEquals(2, rs.getInt(1));
				}
			} finally {
				System.clearProperty("server.name");
				// The task's rows go before the fixtures. tb_transacao is deleted through a
				// subquery on tb_transacao_item, so it must run before the items themselves are
				// deleted or the subquery would find no ids.
				banco.execute("delete from tb_transacao_centro_custo where id_centro_custo = " + id);
				banco.execute("delete from tb_transacao where id_transacao in (select id_transacao from tb_transacao_item where id_plano_conta = " + id + ")");
				banco.execute("delete from tb_transacao_item where id_plano_conta = " + id);
			}
		} finally {
			// Fixtures are deleted in reverse order of insertion; boletos are deleted by method
			// id, so both id and id + 1 are caught.
			banco.execute("delete from tb_boleto_registro_pagamento_pjbank where id_boleto_gateway = " + id);
			banco.execute("delete from tb_boleto_registro where id_boleto_gateway = " + id);
			banco.execute("delete from tb_boleto where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_boleto_gateway where id_boleto_gateway = " + id);
			banco.execute("delete from tb_metodo_recebimento where id_metodo_recebimento = " + id);
			banco.execute("delete from tb_centro_custo where id_centro_custo = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.execute("delete from tb_tipo_recebimento where id_tipo_recebimento = " + id);
			banco.closeConnection();
		}
	}
}
