/*
 * Turns on the hide-written-off flag in tb_config_gratuidades, then writes two transactions on one
 * new plan of accounts. Each transaction has one item and one gross accounting movement. Both
 * DREContabilManager and FluxoCaixaManager are asked for the year's managerial cash flow, and each
 * result must show the plan with a forecast total of 100. The finally block sets the flag to 0,
 * deletes the movements, items and transactions of both ids, and then deletes the plan.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.DREContabilManager;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.dre.DreGerencialContabil;

import java.util.List;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * With the configuration that hides written-off and agreement transactions in the cash flow, the
 * forecast of a plan, in the DRE's and the cash-flow screen's flow, holds its open transaction of
 * 100 and not its written-off one of 30. Needs the MariaDB of .ci/run.
 */
class DREContabilManagerImplTest {

	@Test
	void fluxoPrevistoOcultaBaixadas() throws Exception {
		// The first transaction uses id and the second id + 1. For example, a remainder of 20000
		// gives 880000 and 880001, and the plan code becomes '9880000'.
		int id = 860_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			// The update has no where clause, so it sets every row of the configuration table. The
			// finally block writes 0 back, not whatever value was there before.
			banco.execute("update tb_config_gratuidades set ocultar_baixas_acordos_fluxo_caixa = 1");
			banco.execute("insert into tb_plano_conta (id_plano_conta, codigo, descricao, operacao, id_cliente, status, tipo_conta) values ("
					+ id + ", '9" + id + "', 'Mensalidade', 'SOMA', 1, 'ATIVO', 'A')");
			// Pass i = 0 writes an ABERTO transaction of 100 and pass i = 1 a BXD one of 30. Both
			// are due and competent in 2093, the year queried below, so both would count if the
			// flag were ignored.
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_transacao (id_transacao, operacao, status, situacao, id_org, valor, data_vencimento, data_competencia) values ("
						+ (id + i) + ", '+', 'ATIVO', '" + (i == 0 ? "ABERTO" : "BXD") + "', 1, " + (i == 0 ? 100 : 30) + ", '2093-05-10', '2093-05-10')");
				banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, id_plano_conta, valor) values (" + (id + i) + ", " + (id + i) + ", " + id + ", "
						+ (i == 0 ? 100 : 30) + ")");
				banco.execute("insert into tb_movimento_contabil (id_transacao, id_transacao_item, id_org, valor_movimento, is_bruto, is_pagto, is_baixa, is_encargo_desconto,"
						+ " is_adiantamento, is_liquidacao_adiantamento) values (" + (id + i) + ", " + (id + i) + ", 1, " + (i == 0 ? 100 : 30) + ", 1, 0, 0, 0, 0, 0)");
			}
			// the DRE's cash flow and the cash-flow screen's own
			for (List<DreGerencialContabil> linhas : List.of(
					FacadeFactoryLocal.newInstance(DREContabilManager.class).findFluxoGerencialContabil(2093, "CAIXA", null, 1, null, null, null, null, true, "", false, null, admin),
					FacadeFactoryLocal.newInstance(FluxoCaixaManager.class).findFluxoGerencialContabil(2093, "CAIXA", null, 1, null, null, null, null, true, "", false, null, admin))) {
				// previsto stays null when no row carries the plan's id, so assertEquals fails
				// rather than passing on a default.
				Double previsto = null;
				for (DreGerencialContabil linha : linhas) {
					// If several rows carry the plan's id, the last one read sets previsto.
					if (linha.getIdPlanoConta() == id)
						previsto = linha.getValorPrevTotal();
				}
				assertEquals(100.0, previsto);
			}
		} finally {
			banco.execute("update tb_config_gratuidades set ocultar_baixas_acordos_fluxo_caixa = 0");
			// Movements and items go before transactions, because they point at the transaction
			// ids.
			for (String tabela : new String[] { "tb_movimento_contabil", "tb_transacao_item", "tb_transacao" })
				banco.execute("delete from " + tabela + " where id_transacao in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.closeConnection();
		}
	}
}
