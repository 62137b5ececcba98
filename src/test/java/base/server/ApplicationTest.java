/*
 * Builds a throwaway organization with a profile, two plan accounts, a cost center, and a
 * financial configuration pointing its residual debt at the second plan account. It then adds two
 * partially paid transactions, of which only the second is consolidated. For each one it schedules
 * CRIAR_DIVIDA_VALOR_RESIDUAL and runs a single Application.processarFila pass. It then checks the
 * queue rows' status and message, and that only the open transaction gained a residual
 * transaction. Cleanup is nested: the inner finally removes the queue rows and the outer one
 * removes the seeded rows, dependents first.
 */
package base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.persistencia.tables.Transacao;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Needs the MariaDB of .ci/run with the schema and seed loaded (usuário 1). One pass of the
 * server's queue runs CRIAR_DIVIDA_VALOR_RESIDUAL rows of an organização of the test, whose
 * financial configuration turns the residual debt on with 10 days.
 */
class ApplicationTest {

	@Test
	void filaCriaDividaValorResidualEFalhaTransacaoConsolidada() throws Exception {
		// Base id between 900,000 and 949,999; id+1 is used too, for the second plan account and
		// the second transaction.
		int id = 900_000 + (int) (System.nanoTime() % 50_000);
		// A due date 20 days back keeps due date plus 10 days in the past, which drives the due
		// date checked below.
		LocalDate vencimento = LocalDate.now().minusDays(20);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_org (id_org, descricao, id_cliente, status) values (" + id + ", 'Org fila', 1, 'ATIVO')");
			banco.execute("insert into tb_perfil (id_perfil, nome, id_cliente, status) values (" + id + ", 'Pagador fila', 1, 'ATIVO')");
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values "
					+ "(" + id + ", 'Mensalidade', '9.1', 'SOMA', 1, 'ATIVO'), (" + (id + 1) + ", 'Baixa residual', '9.2', 'SUBTRAI', 1, 'ATIVO')");
			banco.execute("insert into tb_centro_custo (id_centro_custo, descricao, codigo, id_cliente, status, tipo) values (" + id + ", 'Centro fila', '9.9', 1, 'ATIVO', 'A')");
			// Turns residual debt on with 10 days and the second plan account, id+1, for writing
			// off the residual.
			banco.execute("insert into tb_config_financeiro (id_config_financeiro, id_org, id_usuario_padrao_processamento, criar_nova_parcela_vl_residual, "
					+ "dias_nova_parcela_vl_residual, id_plano_conta_baixa_divida_residual) values (" + id + ", " + id + ", 1, 1, 10, " + (id + 1) + ")");
			// i is both the id offset and the consolidado flag, so transaction id stays open (0)
			// and id+1 is consolidated (1).
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, tipo_pagador, status, situacao, operacao, valor_original, valor, "
						+ "data_vencimento, data_emissao, data_competencia, consolidado) values (" + (id + i) + ", " + id + ", " + id + ", 'PERFIL', 'ATIVO', 'PARCIAL', '+', 100.00, 100.00, '"
						+ vencimento + "', '" + vencimento + "', '" + vencimento + "', " + i + ")");
				banco.execute("insert into tb_transacao_item (id_transacao_item, id_org, id_transacao, valor, descricao, tipo, id_plano_conta, aplica_convenio) values ("
						+ (id + i) + ", " + id + ", " + (id + i) + ", 100.00, 'Mensalidade', 'NORMAL', " + id + ", 0)");
				banco.execute("insert into tb_transacao_centro_custo (id_transacao_centro_custo, id_org, id_centro_custo, id_transacao_item, valor, percentual, status) values ("
						+ (id + i) + ", " + id + ", " + id + ", " + (id + i) + ", 100.00, 100, 'ATIVO')");
				// A receipt of 40.00 against 100.00 leaves a residual of 60.00, the value checked
				// below.
				banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_org, id_transacao, data_recebimento, valor_recebido, status) values ("
						+ (id + i) + ", " + id + ", " + (id + i) + ", '" + vencimento + "', 40.00, 'ATIVO')");
			}
			FilaProcessamentoManager fpm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
			// transacao only carries the id, which is enough to name the row to schedule.
			FilaProcessamento parcial = fpm.agendarProcessamento(transacao(id), FinanceiroJobRoutines.CRIAR_DIVIDA_VALOR_RESIDUAL, FilaProcessamentoPriority.NORMAL, null, null);
			FilaProcessamento consolidada = fpm.agendarProcessamento(transacao(id + 1), FinanceiroJobRoutines.CRIAR_DIVIDA_VALOR_RESIDUAL, FilaProcessamentoPriority.NORMAL, null, null);
			try {
				// The count must reach 2, the two rows scheduled here; a larger count is accepted.
				assertTrue(Application.processarFila() >= 2);

				try (ResultSet rs = banco.executeQuery("select status, mensagem from tb_fila_processamento where id_fila_processamento = " + parcial.getIdFilaProcessamento())) {
					// Moves to the single queue row selected by its id.
					rs.next();
					// mensagem is the failure message, so a job error shows its text.
					assertEquals("PROCESSADO", rs.getString("status"), rs.getString("mensagem"));
				}
				try (ResultSet rs = banco.executeQuery("select status, mensagem from tb_fila_processamento where id_fila_processamento = " + consolidada.getIdFilaProcessamento())) {
					rs.next();
					assertEquals("ERRO", rs.getString("status"));
					assertEquals("A transação já está consolidada", rs.getString("mensagem"));
				}
				// due 20 days ago plus 10 days is still past, so the new debt is due 10 days from today
				try (ResultSet rs = banco.executeQuery("select valor, data_vencimento, status from tb_transacao where id_transacao_referencia = " + id)) {
					assertTrue(rs.next(), "a transaction for the residual value");
					// 100.00 original minus the 40.00 received gives 60.0.
					assertEquals(60.0, rs.getDouble("valor"));
					// substring keeps the yyyy-MM-dd part in case the column comes back with a
					// time; e.g. a run today expects today plus 10 days.
					assertEquals(LocalDate.now().plusDays(10).toString(), rs.getString("data_vencimento").substring(0, 10));
					assertEquals("ATIVO", rs.getString("status"));
				}
				try (ResultSet rs = banco.executeQuery("select count(*) from tb_transacao where id_transacao_referencia = " + (id + 1))) {
					rs.next();
					// The consolidated transaction must produce no residual transaction.
					assertEquals(0, rs.getInt(1));
				}
			} finally {
				// Queue rows are matched by id_referencia, the two transaction ids, and are
				// removed even when an assertion fails.
				banco.execute("delete from tb_fila_processamento where id_referencia in (" + id + ", " + (id + 1) + ")");
			}
		} finally {
			// Deletes run in dependency order: cost-center splits, items and receipts (including
			// their history rows) before transactions, then configuration, cost center, plan
			// accounts, profile and the organization last.
			banco.execute("delete from tb_transacao_centro_custo where id_org = " + id);
			banco.execute("delete from tb_transacao_item where id_org = " + id);
			banco.execute("delete from tb_transacao_recebimento where id_org = " + id);
			banco.execute("delete from hist_tb_transacao_recebimento where id_org = " + id);
			banco.execute("delete from tb_transacao where id_org = " + id);
			banco.execute("delete from tb_config_financeiro where id_org = " + id);
			banco.execute("delete from tb_centro_custo where id_centro_custo = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_perfil where id_perfil = " + id);
			banco.execute("delete from tb_org where id_org = " + id);
			banco.closeConnection();
		}
	}

	/**
	 * Only the id is set; the object just names the transaction for agendarProcessamento.
	 */
	private static Transacao transacao(int id) {
		Transacao t = new Transacao();
		t.setIdTransacao(id);
		return t;
	}
}
