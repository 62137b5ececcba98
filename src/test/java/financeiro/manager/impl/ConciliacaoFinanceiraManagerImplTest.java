/*
 * Inserts a paid transaction and its gratuidade row dated in October 2198 straight into the
 * tables, then runs the receipt check for that month and the next. October must give ERRO and
 * November OK, so the check sees only the month asked for. The inserted rows are removed in
 * finally whatever the asserts do.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;
import financeiro.persistencia.tables.gestao.ItemConciliacao;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The receipt check of a reconciliation month fails only for a month whose transactions have a
 * balance left, not for every month of the client. Needs the MariaDB of .ci/run.
 */
class ConciliacaoFinanceiraManagerImplTest {

	@Test
	void recebimentoVerificaSoOMes() throws Exception {
		// The id lies between 950,000 and 999,999 for a non-negative nanoTime, and is written into
		// every statement below.
		int id = 950_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			// Client 1, payer 1, value 10, PAGO, due 2198-10-10; the test needs October 2198 to
			// hold only this transaction.
			banco.execute("insert into tb_transacao (id_transacao, operacao, situacao, status, id_org, id_pagador, valor, data_vencimento) values ("
					+ id + ", '+', 'PAGO', 'ATIVO', 1, 1, 10, '2198-10-10')");
			// The gratuidade row shares the transaction's id and due date.
			banco.execute("insert into tb_gratuidades_transacao (id_transacao, data_vencimento, id_org) values (" + id + ", '2198-10-10', 1)");
			ConciliacaoFinanceiraManager manager = FacadeFactoryLocal.newInstance(ConciliacaoFinanceiraManager.class);
			ConciliacaoFinanceira mes = new ConciliacaoFinanceira();
			mes.setAno(2198);
			mes.setMes(10);
			// October holds the inserted transaction, so the check must report ERRO.
			assertEquals(ItemConciliacao.ERRO, manager.processarConciliacao(ItemConciliacao.VALIDAR_INCONSISTENCIA_RECEBIMENTO, mes, 1, admin, null));
			mes.setMes(11);
			// November has none of it, so the check must report OK, which it would not if it
			// looked at every month of the client.
			assertEquals(ItemConciliacao.OK, manager.processarConciliacao(ItemConciliacao.VALIDAR_INCONSISTENCIA_RECEBIMENTO, mes, 1, admin, null));
		} finally {
			// The gratuidade row is deleted before the transaction it points to.
			banco.execute("delete from tb_gratuidades_transacao where id_transacao = " + id);
			banco.execute("delete from tb_transacao where id_transacao = " + id);
			banco.closeConnection();
		}
	}
}
