/*
 * Covers two parts of the Priori Rumo manager, both called on a PrioriRumoManagerImpl built
 * directly. The file test feeds two same-day lançamentos and reads the lines of the returned text.
 * The search test inserts a plano de conta and two transactions, each with one item and one
 * receipt. It then runs pesquisaLancamentos for that day with situation PAGO. The finally block
 * deletes the search rows by id, children first.
 */
package financeiro.manager.priori.rumo.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLancamento;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The lote's file: two lançamentos of one day without centros de custo are two lines under the
 * day's header line. The search of receipts for lançamentos keeps the situation asked for: of a
 * PAGO and a PARCIAL transaction received that day, "PAGO" lists the first alone. The search needs
 * the MariaDB of .ci/run.
 */
class PrioriRumoManagerImplTest {

	@Test
	void lancamentoSemCentroDeCustoTerminaALinha() throws Exception {
		// Two lançamentos with values 10 and 20, on the same day and with no centro de custo set.
		ArrayList<PrioriRumoLancamento> lancamentos = new ArrayList<PrioriRumoLancamento>();
		for (int i = 1; i <= 2; i++) {
			PrioriRumoLancamento l = new PrioriRumoLancamento();
			l.setData(Date.valueOf("2090-03-10"));
			l.setValor(10.0 * i);
			l.setHistorico("Recebimento " + i);
			lancamentos.add(l);
		}
		// A default configuration is enough; nothing in it is set.
		String lote = new PrioriRumoManagerImpl().gerarLotesLancamentos(lancamentos, new PrioriRumoConfiguracao());
		String[] linhas = lote.split("\n");
		// One header line plus one line per lançamento; the lote text is shown if the count
		// differs.
		assertEquals(3, linhas.length, lote);
		// The third line is the second lançamento: after the leading '3;' its value is printed
		// with two decimals and a dot.
		assertEquals("3;20.00", linhas[2].substring(0, 7));
	}

	@Test
	void pesquisaLancamentosFiltraASituacao() throws Exception {
		// Ids id and id+1 go to the PAGO and PARCIAL transactions and to their item and receipt.
		int id = 850_000 + (int) (System.nanoTime() % 50_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_plano_conta (id_plano_conta, codigo, descricao, operacao, id_cliente, status, tipo_conta) values ("
					+ id + ", '9" + id + "', 'Mensalidade', 'SOMA', 1, 'ATIVO', 'A')");
			for (int i = 0; i < 2; i++) {
				// Both transactions share value, day, pagador and plano; only their situation
				// differs, so only the situation filter can drop one of them.
				banco.execute("insert into tb_transacao (id_transacao, operacao, status, situacao, origem, id_org, id_pagador, valor, data_vencimento) values ("
						+ (id + i) + ", '+', 'ATIVO', '" + (i == 0 ? "PAGO" : "PARCIAL") + "', 'MENSALIDADE', 1, 1, 100, '2090-03-10')");
				banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, id_plano_conta, valor) values (" + (id + i) + ", " + (id + i) + ", " + id + ", 100)");
				// Each receipt of 50 on that day passes the valor_recebido > 0 condition given to
				// the search.
				banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_transacao, data_recebimento, valor_recebido, status) values ("
						+ (id + i) + ", " + (id + i) + ", '2090-03-10', 50, 'ATIVO')");
			}
			Date dia = Date.valueOf("2090-03-10");
			// The same day is passed for all four date bounds. The two trailing strings are SQL
			// given to the search: a positive received value, and grouping by receipt.
			ArrayList<PesquisaTransacao> dados = new PrioriRumoManagerImpl().pesquisaLancamentos(new PesquisaTransacao(), dia, dia, dia, dia, "PAGO", "T", null,
					" and tr.valor_recebido > 0", " group by tr.id_transacao_recebimento ", "", admin);
			assertEquals(1, dados.size());
			// The one row left is the PAGO transaction.
			assertEquals(id, dados.get(0).getIdTransacao());
		} finally {
			// Receipts and items are deleted before their transactions, and the plano after them.
			for (String tabela : new String[] { "tb_transacao_recebimento", "tb_transacao_item", "tb_transacao" })
				banco.execute("delete from " + tabela + " where id_transacao in (" + id + ", " + (id + 1) + ")");
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.closeConnection();
		}
	}
}
