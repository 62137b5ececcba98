/*
 * Holds two independent tests, each with its own random id and a finally block that cleans up. The
 * first inserts three plans (revenue, discounts, charges) and a financial configuration for org 1
 * that points discount and charge processing at the second and third. It adds a settled receivable
 * of 100 and a receipt of 90 with a discount of 10, processes the accounting movements for that
 * transaction, and expects the discount movement's debit account to be the discount plan's
 * conta_resultado. The second links transfers of orgs 1 and 2 to one consolidação and expects the
 * query for org 1 to return the first transfer only.
 */
package financeiro.manager.impl.contabil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.dre.TransferenciaContabil;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A receita of 100 paid with a discount of 10: its discount movement takes the account of the
 * discount plan of the financial configuration. A consolidação holding transfers of orgs 1 and 2
 * lists, for org 1, its transfer alone. Needs the MariaDB of .ci/run.
 */
class MovimentoContabilManagerImplTest {

	@Test
	void descontoDoRecebimentoUsaContaDoPlanoDeDescontos() throws Exception {
		int id = 800_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			// Each code is '9' followed by the plan's id, so codes differ from run to run; the
			// conta_resultado values REC, DESC and ENC are what the movements are checked against.
			banco.execute("insert into tb_plano_conta (id_plano_conta, codigo, descricao, operacao, conta_resultado, id_cliente, status, tipo_conta) values ("
					+ id + ", '9" + id + "', 'Mensalidade', 'SOMA', 'REC', 1, 'ATIVO', 'A'), (" + (id + 1) + ", '9" + (id + 1) + "', 'Descontos', 'SUBTRAI', 'DESC', 1, 'ATIVO', 'A'), ("
					+ (id + 2) + ", '9" + (id + 2) + "', 'Encargos', 'SOMA', 'ENC', 1, 'ATIVO', 'A')");
			banco.execute("insert into tb_config_financeiro (id_config_financeiro, id_org, id_plano_conta_processa_dados_descontos, id_plano_conta_processa_dados_encargos) values ("
					+ id + ", 1, " + (id + 1) + ", " + (id + 2) + ")");
			banco.execute("insert into tb_transacao (id_transacao, operacao, status, situacao, id_org, valor, valor_original, data_vencimento, data_competencia) values ("
					+ id + ", '+', 'ATIVO', 'QUITADO', 1, 100, 100, '2090-03-10', '2090-03-10')");
			banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, id_plano_conta, valor) values (" + id + ", " + id + ", " + id + ", 100)");
			banco.execute("insert into tb_transacao_centro_custo (id_transacao_centro_custo, id_transacao_item, id_centro_custo, valor, percentual) values (" + id + ", " + id + ", 1, 100, 100)");
			// 90 received plus 10 of discount and 0 of charges adds up to the transaction's 100.
			banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_transacao, id_org, data_recebimento, valor_recebido, valor_descontos, valor_encargos, id_agencia_conta, status) values ("
					+ id + ", " + id + ", 1, '2090-03-10', 90, 10, 0, 1, 'ATIVO')");
			// Only the transaction id is passed; the other filters are null.
			FacadeFactoryLocal.newInstance(MovimentoContabilManager.class).processarMovimentoContabil(null, null, id, null, null, admin);
			// group_concat joins the debit account of every discount movement, so two movements
			// would read DESC,DESC and none would give null; a plain DESC means exactly one
			// movement, on the discount plan.
			try (ResultSet rs = banco.executeQuery("select group_concat(conta_debito) from tb_movimento_contabil where is_desconto = 1 and id_transacao = " + id)) {
				rs.next();
				assertEquals("DESC", rs.getString(1));
			}
		} finally {
			// Each table keyed by id_transacao is cleared, with tb_transacao last because the
			// others refer to it.
			for (String tabela : new String[] { "tb_movimento_contabil", "fin_calcula_transacao", "fin_calcula_ajuste_pagto", "fin_calcula_ajuste_baixa", "tb_transacao_recebimento",
					"tb_transacao_item", "tb_transacao" })
				banco.execute("delete from " + tabela + " where id_transacao = " + id);
			banco.execute("delete from tb_transacao_centro_custo where id_transacao_centro_custo = " + id);
			banco.execute("delete from tb_config_financeiro where id_config_financeiro = " + id);
			// The range covers the three plans, id to id+2.
			banco.execute("delete from tb_plano_conta where id_plano_conta between " + id + " and " + (id + 2));
			banco.closeConnection();
		}
	}

	@Test
	void transferenciasDaConsolidacaoFiltraAOrg() throws Exception {
		int id = 800_000 + (int) (System.nanoTime() % 50_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_consolidacao_financeira (id_consolidacao_financeira, ano, mes, id_cliente) values (" + id + ", 2090, 3, 1)");
			for (int i = 0; i < 2; i++) {
				// The org is i+1, so the transfer with key id belongs to org 1 and the one with
				// key id+1 belongs to org 2.
				banco.execute("insert into tb_transferencia (id_transferencia, id_conta_origem, id_conta_destino, data, id_usuario, valor, id_org, status) values ("
						+ (id + i) + ", 1, 1, '2090-03-10', 1, 100, " + (i + 1) + ", 'ATIVO')");
				banco.execute("insert into tb_consolidacao_transferencia (id_consolidacao_transferencia, id_consolidacao_financeira, id_transferencia) values ("
						+ (id + i) + ", " + id + ", " + (id + i) + ")");
			}
			ConsolidacaoFinanceira consolidacao = new ConsolidacaoFinanceira();
			consolidacao.setIdConsolidacaoFinanceira(id);
			// The org, 1, is the second argument, and every other filter is null.
			ArrayList<TransferenciaContabil> dados = FacadeFactoryLocal.newInstance(MovimentoContabilManager.class).findMovimentacaoTransferencia(consolidacao, 1, null,
					null, null, null, null, null, null);
			assertEquals(1, dados.size());
			assertEquals(id, dados.get(0).getIdTransferencia());
		} finally {
			banco.execute("delete from tb_consolidacao_transferencia where id_consolidacao_financeira = " + id);
			banco.execute("delete from tb_transferencia where id_transferencia in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_consolidacao_financeira where id_consolidacao_financeira = " + id);
			banco.closeConnection();
		}
	}
}
