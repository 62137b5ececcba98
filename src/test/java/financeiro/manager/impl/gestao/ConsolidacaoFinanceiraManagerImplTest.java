/*
 * Holds two tests of ConsolidacaoFinanceiraManager. reabreMesConsolidado sets the gratuidades
 * configuration to per-plan processing and inserts a CONFIRMADA transfer with a hash code, an open
 * month and the link between them. It then closes and reopens the month, reading the result
 * through estado, and in finally restores or deletes the configuration.
 * cancelamentoNovoEntraNaCargaSeguinte inserts cancelled transactions one at a time into an open
 * month and checks the count that each carregarCancelamentos call returns.
 */
package financeiro.manager.impl.gestao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManager;

/**
 * A month holding a transfer is consolidated keeping the hash codes (processamento por plano de
 * conta), then reopened: the month is open again and the transfer no longer consolidated. A
 * cancellation of the month made after a first load enters the next load, and the month lists its
 * agreements. Needs the MariaDB of .ci/run.
 */
class ConsolidacaoFinanceiraManagerImplTest {

	/**
	 * Reads the month whose key is id and the transfer whose key is the same id, and returns
	 * situacao|consolidado|hash codes. concat_ws skips NULLs, and group_concat over only null
	 * hashes is null, so after reopening the string stops at the flag, as in ABERTO|0.
	 */
	private static String estado(Transaction banco, int id) throws Exception {
		try (ResultSet rs = banco.executeQuery("select concat_ws('|', cf.situacao, t.consolidado, (select group_concat(ct.hash_code) from tb_consolidacao_transferencia ct"
				+ " where ct.id_consolidacao_financeira = cf.id_consolidacao_financeira)) from tb_consolidacao_financeira cf, tb_transferencia t"
				+ " where cf.id_consolidacao_financeira = " + id + " and t.id_transferencia = " + id)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void reabreMesConsolidado() throws Exception {
		int id = 950_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ConfiguracaoGratuidades gratuidades = om.findByPrimaryKey(new ConfiguracaoGratuidades(), admin);
		boolean nova = gratuidades == null;
		// The previous value is kept so the finally block can write it back; a configuration that
		// did not exist is inserted here and deleted afterwards.
		Integer porPlanoConta = nova ? null : gratuidades.getProcessamentoPorPlanoConta();
		gratuidades = nova ? new ConfiguracaoGratuidades() : gratuidades;
		gratuidades.setProcessamentoPorPlanoConta(1);
		// The object returned by insert or update replaces the local one, so the finally block
		// acts on the saved row.
		gratuidades = nova ? om.insert(gratuidades, admin) : om.update(gratuidades, admin);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_transferencia (id_transferencia, id_conta_origem, id_conta_destino, data, valor, id_org, status, hash_code) values ("
					+ id + ", 1, 1, '2199-12-10', 10, 1, 'CONFIRMADA', 'h" + id + "')");
			banco.execute("insert into tb_consolidacao_financeira (id_consolidacao_financeira, ano, mes, situacao, id_cliente, id_usuario_consolidacao) values (" + id + ", 2199, 12, 'ABERTO', 1, 1)");
			banco.execute("insert into tb_consolidacao_transferencia (id_consolidacao_transferencia, id_consolidacao_financeira, id_transferencia) values (" + id + ", " + id + ", " + id + ")");
			ConsolidacaoFinanceira mes = new ConsolidacaoFinanceira();
			mes.setIdConsolidacaoFinanceira(id);
			ConsolidacaoFinanceiraManager manager = FacadeFactoryLocal.newInstance(ConsolidacaoFinanceiraManager.class);
			manager.fecharConsolidacao(mes, true, admin);
			// After closing, the month is CONSOLIDADO, the transfer is flagged 1 and the link
			// carries the transfer's hash, h followed by the id.
			assertEquals(ConsolidacaoFinanceira.CONSOLIDADO + "|1|h" + id, estado(banco, id));
			manager.abrirConsolidacao(mes, admin);
			// Reopening clears both the flag and the link's hash.
			assertEquals(ConsolidacaoFinanceira.ABERTO + "|0", estado(banco, id));
		} finally {
			// The month's log rows go first, then the links, then the month and the transfer.
			banco.execute("delete from tb_consolidacao_financeira_log where id_consolidacao_financeira = " + id);
			banco.execute("delete from tb_consolidacao_transferencia where id_consolidacao_financeira = " + id);
			banco.execute("delete from tb_consolidacao_financeira where id_consolidacao_financeira = " + id);
			banco.execute("delete from tb_transferencia where id_transferencia = " + id);
			banco.closeConnection();
			// Puts back the remembered value: an update when the configuration already existed, a
			// delete when this test created it.
			gratuidades.setProcessamentoPorPlanoConta(porPlanoConta);
			if (nova)
				om.delete(gratuidades, admin);
			else
				om.update(gratuidades, admin);
		}
	}

	@Test
	void cancelamentoNovoEntraNaCargaSeguinte() throws Exception {
		int id = 900_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_consolidacao_financeira (id_consolidacao_financeira, ano, mes, situacao, id_cliente) values (" + id + ", 2199, 11, 'ABERTO', 1)");
			ConsolidacaoFinanceira mes = new ConsolidacaoFinanceira();
			mes.setIdConsolidacaoFinanceira(id);
			// Year and month are set on the in-memory object too, matching the inserted row.
			mes.setAno(2199);
			mes.setMes(11);
			ConsolidacaoFinanceiraManager manager = FacadeFactoryLocal.newInstance(ConsolidacaoFinanceiraManager.class);
			// Pass 0 inserts one cancelled transaction and expects 1. Pass 1 inserts a second
			// after the first load and expects 2, so the earlier cancellation stays and the new
			// one is added.
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_transacao (id_transacao, operacao, status, id_org, id_pagador, valor, data_vencimento, data_cancelamento) values ("
						+ (id + i) + ", '+', 'CANCELADO', 1, 1, 10, '2199-11-10', '2199-11-05')");
				assertEquals(i + 1, manager.carregarCancelamentos(mes, admin));
			}
			// the month's tabs list its agreements too: none here
			assertEquals(0, manager.findAcordos(mes, admin).size());
		} finally {
			// Links to cancellations and transactions are deleted before the month and the
			// transactions they point at.
			banco.execute("delete from tb_consolidacao_cancelamento where id_consolidacao_financeira = " + id);
			banco.execute("delete from tb_consolidacao_transacao where id_consolidacao_financeira = " + id);
			banco.execute("delete from tb_consolidacao_financeira where id_consolidacao_financeira = " + id);
			banco.execute("delete from tb_transacao where id_transacao in (" + id + ", " + (id + 1) + ")");
			banco.closeConnection();
		}
	}
}
