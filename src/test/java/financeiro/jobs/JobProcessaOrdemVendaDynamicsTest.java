/*
 * Seeds a perfil, a payment plan and a contract with two parcelas in different competências. The
 * PROCESSA_ORDEM_VENDA_DYNAMICS job then runs twice for that contract. The test checks there is
 * exactly one order per competência with its gross and net values, and a single pagador row for
 * the perfil. The inner finally deletes the rows from dependents to parents, and the outer one
 * always closes the connection.
 */
package financeiro.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import base.persistencia.tables.job.FilaProcessamento;
import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * Needs the MariaDB of .ci/run with the schema loaded. The queued job of a contract generates its
 * Dynamics sales orders (DynamicsFinanceiroManagerImpl.gerarOrdemVendaContrato), one a competence,
 * and queues its payer for synchronisation.
 */
class JobProcessaOrdemVendaDynamicsTest {

	@Test
	void geraUmaOrdemPorCompetenciaUmaSoVez() throws Exception {
		// The id, derived from nanoTime, serves as the key of the perfil, the plan and the
		// contract; the parcelas use id and id+1.
		int id = 800_000 + (int) (System.nanoTime() % 100_000);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_perfil (id_perfil, nome) values (" + id + ", 'Pagador Dynamics')");
			banco.execute("insert into tb_plano_pagamento (id_plano_pagamento) values (" + id + ")");
			banco.execute("insert into tb_contrato (id_contrato, id_perfil, id_plano_pagamento, id_org) values (" + id + ", " + id + ", " + id + ", 1)");
			// The February parcela has a gross value of 500 with 50 in descontos and 25.50 in
			// convênios, so its net is 500 - 50 - 25.5 = 424.5. The March parcela has nulls there,
			// so its net stays 500.
			banco.execute("insert into tb_contrato_parcela (id_contrato_parcela, id_contrato, data_vencimento, data_competencia, valor, valor_descontos, valor_convenios) values "
					+ "(" + id + ", " + id + ", '2026-02-10', '2026-02-01', 500.00, 50.00, 25.50), "
					+ "(" + (id + 1) + ", " + id + ", '2026-03-10', '2026-03-01', 500.00, null, null)");
			try {
				FilaProcessamento processo = new FilaProcessamento();
				processo.setRotina("PROCESSA_ORDEM_VENDA_DYNAMICS");
				processo.setIdReferencia(id);
				JobProcessaOrdemVendaDynamics job = new JobProcessaOrdemVendaDynamics();
				assertTrue(job.validaObjeto(processo));
				job.execute(processo);
				// The second run over the same entry is what checks idempotence: it must add no
				// order for a competência that already has one.
				job.execute(processo);

				// Rows are ordered by competência, so the first row read is February.
				try (ResultSet rs = banco.executeQuery("select o.data_competencia, o.valor_bruto, o.valor, o.situacao, o.id_org, pd.situacao sit_pagador "
						+ "from tb_ordem_venda_dynamics o join tb_pagador_dynamics pd on pd.id_pagador_dynamics = o.id_pagador_dynamics "
						+ "where o.id_contrato = " + id + " order by o.data_competencia")) {
					assertTrue(rs.next());
					assertEquals("2026-02-01", rs.getString("data_competencia"));
					assertEquals(500.0, rs.getDouble("valor_bruto"));
					// The net value is checked against 424.5, the February figure worked out
					// above.
					assertEquals(424.5, rs.getDouble("valor"));
					assertEquals("AGUARDANDO", rs.getString("situacao"));
					assertEquals("AGUARDANDO", rs.getString("sit_pagador"));
					assertEquals(1, rs.getInt("id_org"));
					assertTrue(rs.next());
					assertEquals("2026-03-01", rs.getString("data_competencia"));
					assertEquals(500.0, rs.getDouble("valor"));
					assertTrue(!rs.next(), "a second run adds no order for a competence that has one");
				}
				// Two orders and two runs still leave one pagador row for the perfil.
				try (ResultSet rs = banco.executeQuery("select count(*) from tb_pagador_dynamics where id_perfil = " + id)) {
					rs.next();
					assertEquals(1, rs.getInt(1));
				}
			} finally {
				// Orders and pagadores are deleted first, then the parcelas, the contract, the
				// plan and the perfil.
				banco.execute("delete from tb_ordem_venda_dynamics where id_contrato = " + id);
				banco.execute("delete from tb_pagador_dynamics where id_perfil = " + id);
				banco.execute("delete from tb_contrato_parcela where id_contrato = " + id);
				banco.execute("delete from tb_contrato where id_contrato = " + id);
				banco.execute("delete from tb_plano_pagamento where id_plano_pagamento = " + id);
				banco.execute("delete from tb_perfil where id_perfil = " + id);
			}
		} finally {
			banco.closeConnection();
		}
	}
}
