/*
 * Inserts two plans, convênios of 10 and 20, a transaction with an original value of 300 and a
 * value of 270, and five items. Three items of 100 go on the item plan with aplica_convenio set,
 * and items of -10 and -20 go on the convênio plan, each pointing at its convênio.
 * processarDadosTransacaoItem runs with the id passed as a string. The query then groups the
 * BAIXADA rows by id_item_convenio and takes the largest absolute rounded sum, which must be 0.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.MovimentacaoManager;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A transaction of three items of 100 with convênios of 10 and 20: each convênio's shares of the
 * items (3.33 and 6.67 before the adjustment) add up to the convênio, so the written-off rows of
 * each convênio sum to zero. Needs the MariaDB of .ci/run.
 */
class MovimentacaoManagerImplTest {

	@Test
	void parcelasDosConveniosSomamOConvenio() throws Exception {
		// The id is multiplied by 5 because items use id to id + 4. A remainder of 1234 gives
		// 906170, and ids from runs with different remainders never overlap.
		int id = 900_000 + (int) (System.nanoTime() % 10_000) * 5;
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_plano_conta (id_plano_conta, operacao, descricao) values (" + id + ", 'SOMA', 'item'), (" + (id + 1) + ", 'SOMA', 'convenio')");
			banco.execute("insert into tb_convenio (id_convenio, descricao, tipo, valor) values (" + id + ", 'c10', 'VALOR', 10), (" + (id + 1) + ", 'c20', 'VALOR', 20)");
			banco.execute("insert into tb_transacao (id_transacao, operacao, valor, valor_original, status, situacao, id_org, id_pagador, data_vencimento, data_competencia) values ("
					+ id + ", '+', 270, 300, 'ATIVO', 'ABERTO', 1, 1, '2199-01-10', '2199-01-01')");
			// The items satisfy 300 − 10 − 20 = 270, matching the transaction's value. Split over
			// three items, the shares total 3 × 3.33 = 9.99 and 3 × 6.67 = 20.01, so unadjusted
			// shares miss each convênio by 0.01.
			banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, id_plano_conta, valor, aplica_convenio, id_convenio, descricao) values ("
					+ id + ", " + id + ", " + id + ", 100, 1, null, 'a'), (" + (id + 1) + ", " + id + ", " + id + ", 100, 1, null, 'b'), ("
					+ (id + 2) + ", " + id + ", " + id + ", 100, 1, null, 'c'), (" + (id + 3) + ", " + id + ", " + (id + 1) + ", -10, 0, " + id + ", 'c10'), ("
					+ (id + 4) + ", " + id + ", " + (id + 1) + ", -20, 0, " + (id + 1) + ", 'c20')");
			FacadeFactoryLocal.newInstance(MovimentacaoManager.class).processarDadosTransacaoItem(null, "" + id, null, admin);
			// Sums are rounded to cents before abs, and max then reports the worst convênio, so a
			// single group that fails to net out makes the result non-zero.
			try (ResultSet rs = banco.executeQuery("select max(abs(x.soma)) from (select round(sum(valor), 2) soma from tb_movimentacao_item"
					+ " where situacao = 'BAIXADA' and id_transacao = " + id + " group by id_item_convenio) x")) {
				rs.next();
				assertEquals(0.0, rs.getDouble(1), 0.001);
			}
		} finally {
			// The movement rows produced by processing are deleted before the items and the
			// transaction they belong to.
			banco.execute("delete from tb_movimentacao_item where id_transacao = " + id);
			banco.execute("delete from tb_transacao_item where id_transacao = " + id);
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.execute("delete from tb_convenio where id_convenio in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_plano_conta where id_plano_conta in (" + id + ", " + (id + 1) + ")");
			banco.closeConnection();
		}
	}
}
