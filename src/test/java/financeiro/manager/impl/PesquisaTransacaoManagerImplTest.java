package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.PesquisaTransacaoManager;
import financeiro.persistencia.tables.gestao.IMovimentacaoFinanceira;
import financeiro.persistencia.tables.gestao.MovimentacaoFinanceiraContabil;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A receita of two items, 100 and 50, each with its own bruto movement: the accounting movement
 * search, one row per transaction as the Vecto regime groups it, gives a bruto of 150 and a
 * balance of 150. Needs the MariaDB of .ci/run.
 */
class PesquisaTransacaoManagerImplTest {

	@Test
	void movimentacaoContabilSomaOsMovimentosDeCadaItemUmaVez() throws Exception {
		// For example, a remainder of 1234 gives 851234, and the plan code becomes '9851234'.
		int id = 850_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_plano_conta (id_plano_conta, codigo, descricao, operacao, id_cliente, status, tipo_conta) values ("
					+ id + ", '9" + id + "', 'Mensalidade', 'SOMA', 1, 'ATIVO', 'A')");
			banco.execute("insert into tb_transacao (id_transacao, operacao, status, situacao, id_org, id_pagador, valor, valor_original, data_vencimento, data_competencia) values ("
					+ id + ", '+', 'ATIVO', 'ABERTO', 1, 1, 150, 150, '2090-03-10', '2090-03-10')");
			banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, id_plano_conta, valor) values (" + id + ", " + id + ", " + id + ", 100), ("
					+ (id + 1) + ", " + id + ", " + id + ", 50)");
			// The two movements share the transaction but name different items. Counting each
			// movement once per item would turn 100 + 50 = 150 into 300.
			banco.execute("insert into tb_movimento_contabil (id_transacao, id_transacao_item, valor_movimento, is_bruto, is_financiamento, is_item_dedutor) values ("
					+ id + ", " + id + ", 100, 1, 0, 0), (" + id + ", " + (id + 1) + ", 50, 1, 0, 0)");
			// linha stays null when no row matches, so the first assertion then throws
			// NullPointerException and the test errors.
			IMovimentacaoFinanceira linha = null;
			for (IMovimentacaoFinanceira m : FacadeFactoryLocal.newInstance(PesquisaTransacaoManager.class).findMovimentacaoFinanceiraContabil(
					new MovimentacaoFinanceiraContabil(), id, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "ATIVO", null,
					"TODOS", null, null, null, null, null, null, null, "", " t.id_transacao ", null, false, false, admin)) {
				// If several rows carry the id, the last one read is kept.
				if (m.getIdTransacao() == id) {
					linha = m;
				}
			}
			assertEquals(150.0, linha.getValorBruto());
			assertEquals(150.0, linha.getSaldo());
		} finally {
			for (String tabela : new String[] { "tb_movimento_contabil", "tb_transacao_item", "tb_transacao" })
				banco.execute("delete from " + tabela + " where id_transacao = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.closeConnection();
		}
	}
}
