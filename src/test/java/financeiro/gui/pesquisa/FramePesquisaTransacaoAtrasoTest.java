/*
 * Seeds two pagadores with overdue open parcelas, runs the transactions' search screen twice with
 * different defaulters' filters, and compares the rows shown as "idPerfil:idTransacao" pairs. The
 * helper pesquisa starts each search on the event thread and waits until the table holds a new
 * data list. The test first narrows by number of overdue parcelas, then clears that filter and
 * narrows by days overdue. The seeded rows are deleted in the finally block even when an assertion
 * fails.
 */
package financeiro.gui.pesquisa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * The defaulters' filters of the transactions' search: "Nr. Parcs. Atraso" 3 keeps the pagador with
 * three overdue parcelas and drops the one with two; "Nr. Dias Atraso" MAIOR 30 keeps only the
 * parcelas overdue longer. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FramePesquisaTransacaoAtrasoTest {

	/**
	 * Collects the dialogs DialogCloser.aguarda closes while waiting; any message a search shows
	 * makes pesquisa's assertEquals(List.of(), mensagens) fail.
	 */
	private final List<String> mensagens = new ArrayList<String>();

	/**
	 * Returns a sorted set of "idPerfil:idTransacao" strings, so the assertions do not depend on
	 * the table's row order.
	 */
	private Set<String> pesquisa(FramePesquisaTransacao tela) throws Exception {
		// The old list is read in the same event-thread task that starts the search, so the later
		// wait cannot see a list replaced before it was read.
		AtomicReference<ArrayList<?>> antes = new AtomicReference<ArrayList<?>>();
		SwingUtilities.invokeAndWait(() -> {
			antes.set(tela.getTable().getDados());
			tela.pesquisar();
		});
		// The wait ends on reference inequality: a search that returns equal rows still counts,
		// because getDados must return a different list object.
		DialogCloser.aguarda(mensagens, () -> tela.getTable().getDados() != antes.get());
		assertEquals(List.of(), mensagens);
		Set<String> linhas = new TreeSet<String>();
		for (Object o : tela.getTable().getDados())
			linhas.add(((PesquisaTransacao) o).getIdPerfil() + ":" + ((PesquisaTransacao) o).getIdTransacao());
		return linhas;
	}

	@Test
	void filtrosDeAtrasoEstreitamAPesquisa() throws Exception {
		// Opens a session as the admin user before any screen is built.
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// The remainder of nanoTime times 10 gives ids 10 apart, and each run uses only id to
		// id+4; for example a remainder of 1234 gives 972_340 to 972_344.
		int id = 960_000 + (int) (System.nanoTime() % 30_000) * 10;
		Transaction banco = DataModulo.newTransaction();
		try {
			// A single plano de conta serves all five items, and its id is also how the cleanup
			// finds those items.
			banco.execute("insert into tb_plano_conta (id_plano_conta, descricao, codigo, operacao, id_cliente, status) values (" + id + ", 'Mensalidades', '9.7', 'SOMA', 1, 'ATIVO')");
			// Each row is {pagador offset, days overdue}: pagador id gets parcelas 40, 10 and 5
			// days overdue, and pagador id+1 gets parcelas 40 and 10 days overdue.
			int[][] parcelas = { { 0, 40 }, { 0, 10 }, { 0, 5 }, { 1, 40 }, { 1, 10 } };
			for (int i = 0; i < parcelas.length; i++) {
				int pagador = id + parcelas[i][0];
				// Rows 0 and 3 are the first parcela of each pagador, so each perfil is inserted
				// once; its name starts with "Devedor" + id, which the search text matches.
				if (i == 0 || i == 3)
					banco.execute("insert into tb_perfil (id_perfil, nome, tipo_pessoa, id_cliente, status) values (" + pagador + ", 'Devedor" + id + " " + i + "', 'FISICA', 1, 'ATIVO')");
				// Transação id+i is open and is numbered as parcela i+1, and it falls due the
				// given number of days before today.
				banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, operacao, status, situacao, origem, valor, valor_original, numero_parcela, data_vencimento) values ("
						+ (id + i) + ", 1, " + pagador + ", '+', 'ATIVO', 'ABERTO', 'PARCELA', 100, 100, " + (i + 1) + ", curdate() - interval " + parcelas[i][1] + " day)");
				// Each item reuses its transação's id, so that transação has a value of 100 under
				// the test's plano de conta.
				banco.execute("insert into tb_transacao_item (id_transacao_item, id_transacao, id_plano_conta, valor, descricao) values (" + (id + i) + ", " + (id + i) + ", " + id + ", 100, 'Mensalidade')");
			}
			FramePesquisaTransacao[] tela = new FramePesquisaTransacao[1];
			SwingUtilities.invokeAndWait(() -> {
				tela[0] = new FramePesquisaTransacao(null, false);
				tela[0].getTfSearch().setValue("Devedor" + id);
				// A 60-day window covers every seeded due date, the oldest being 40 days back.
				tela[0].tfDataVencimentoInicio.setValue(Date.valueOf(LocalDate.now().minusDays(60)));
				tela[0].tfDataVencimentoFim.setValue(Date.valueOf(LocalDate.now()));
				tela[0].tfNrParcAtraso.setValue(3);
			});
			// Only pagador id has three overdue parcelas, so all three of its transações come
			// back, while pagador id+1, with two, is dropped.
			assertEquals(Set.of(id + ":" + id, id + ":" + (id + 1), id + ":" + (id + 2)), pesquisa(tela[0]));
			SwingUtilities.invokeAndWait(() -> {
				// With the parcelas filter cleared and "more than 30 days" set, only the 40-day
				// parcelas remain: transação id of pagador id and transação id+3 of pagador id+1.
				tela[0].tfNrParcAtraso.setValue(null);
				tela[0].tfDiasAtraso.getComboBox().setSelectedItem("MAIOR");
				tela[0].tfDiasAtraso.getIntTextField1().setValue(30);
			});
			assertEquals(Set.of(id + ":" + id, (id + 1) + ":" + (id + 3)), pesquisa(tela[0]));
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			// Items are deleted first because they point at the transações and at the plano de
			// conta, and the perfis and plano follow once nothing refers to them.
			banco.execute("delete from tb_transacao_item where id_plano_conta = " + id);
			banco.execute("delete from tb_transacao where id_transacao between " + id + " and " + (id + 4));
			banco.execute("delete from tb_perfil where id_perfil between " + id + " and " + (id + 1));
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.closeConnection();
		}
	}
}
