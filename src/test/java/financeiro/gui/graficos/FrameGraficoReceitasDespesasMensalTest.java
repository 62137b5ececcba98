/*
 * Writes, by plain SQL, a paid receita of 300 and a paid despesa of 100, each with a receipt on
 * the 15th of the month five months ahead. It then builds the monthly chart and the profitability
 * chart on the Swing thread, packing, loading and measuring each screen. Each dataset is read
 * through the helper once its screen is disposed. The test thread waits for that work, then
 * expects 300, 100 and a saldo of 200 under the month's full pt-BR name, and 200 under the
 * upper-case abbreviation on the profitability chart. It also expects a non-empty chart size on
 * both screens.
 */
package financeiro.gui.graficos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.awt.Dimension;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A receita of 300 and a despesa of 100 received in a month to come: the monthly receitas x
 * despesas chart shows them, and their saldo, under the month's name, and the profitability chart
 * of that year the saldo under the month's abbreviation; each screen, packed as FrameConfig opens
 * it, gives its chart room. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameGraficoReceitasDespesasMensalTest {

	/**
	 * Takes the dataset from the ChartPanel that is the chart container's first child; this cast
	 * and index only hold once the screen has loaded its chart.
	 */
	private static CategoryDataset dados(FrameGraficoLucratividade tela) {
		return ((ChartPanel) tela.chart.getComponent(0)).getChart().getCategoryPlot().getDataset();
	}

	@Test
	void graficosMostramOsMesesEValores() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// An even base id near 980,000, so id and id + 1 name the two rows; e.g. a remainder of
		// 1234 gives 982,468 and 982,469.
		int id = 980_000 + (int) (System.nanoTime() % 10_000) * 2;
		// Day 15 exists in every month, so withDayOfMonth cannot fail whatever month lies five
		// ahead.
		LocalDate dia = LocalDate.now().plusMonths(5).withDayOfMonth(15);
		Locale ptBR = Locale.forLanguageTag("pt-BR");
		String nome = dia.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, ptBR);
		// The standalone name gets a capital first letter and the year, e.g. "março" becomes
		// "Março/" followed by the year.
		String mes = Character.toUpperCase(nome.charAt(0)) + nome.substring(1) + "/" + dia.getYear();
		// The short name loses its dot and is upper-cased, e.g. "mar." gives "MAR/" followed by
		// the year.
		String sigla = dia.getMonth().getDisplayName(TextStyle.SHORT, ptBR).replace(".", "").toUpperCase() + "/" + dia.getYear();
		Transaction banco = DataModulo.newTransaction();
		try {
			for (int i = 0; i < 2; i++) {
				banco.execute("insert into tb_transacao (id_transacao, id_org, id_pagador, operacao, status, situacao, valor, data_vencimento) values ("
						+ (id + i) + ", 1, 1, '" + (i == 0 ? "+" : "-") + "', 'ATIVO', 'PAGO', " + (i == 0 ? 300 : 100) + ", '" + dia + "')");
				banco.execute("insert into tb_transacao_recebimento (id_transacao_recebimento, id_org, id_transacao, data_recebimento, valor_recebido, status) values ("
						+ (id + i) + ", 1, " + (id + i) + ", '" + dia + "', " + (i == 0 ? 300 : 100) + ", 'ATIVO')");
			}
			CategoryDataset[] graficos = new CategoryDataset[2];
			Dimension[] tamanhos = new Dimension[2];
			List<String> mensagens = new CopyOnWriteArrayList<String>();
			AtomicBoolean feito = new AtomicBoolean();
			// invokeLater leaves the test thread free to handle any message box the loading
			// raises; exceptions become messages so the empty-list check reports them.
			SwingUtilities.invokeLater(() -> {
				try {
					FrameGraficoReceitasDespesasMensal mensal = new FrameGraficoReceitasDespesasMensal(null, false);
					mensal.pack();
					mensal.carregar();
					tamanhos[0] = mensal.chart.getSize();
					mensal.dispose();
					graficos[0] = dados(mensal);
					FrameGraficoLucratividade lucratividade = new FrameGraficoLucratividade(null, false);
					lucratividade.tfAno.setValue(dia.getYear());
					lucratividade.pack();
					lucratividade.carregar();
					tamanhos[1] = lucratividade.chart.getSize();
					lucratividade.dispose();
					graficos[1] = dados(lucratividade);
				} catch (Exception e) {
					mensagens.add(e.toString());
				} finally {
					// The flag is set in finally, so the wait below ends even when building a
					// chart fails.
					feito.set(true);
				}
			});
			DialogCloser.aguarda(mensagens, feito::get);
			assertEquals(List.of(), mensagens);
			assertEquals(300.0, graficos[0].getValue("Receitas", mes));
			assertEquals(100.0, graficos[0].getValue("Despesas", mes));
			// Saldo is receita minus despesa: 300 − 100 = 200.
			assertEquals(200.0, graficos[0].getValue("Saldo", mes));
			assertEquals(200.0, graficos[1].getValue("Saldo", sigla));
			for (Dimension tamanho : tamanhos)
				assertTrue(tamanho.width > 0 && tamanho.height > 0, tamanho.toString());
		} finally {
			// Receipts are deleted before the transactions they point at.
			banco.execute("delete from tb_transacao_recebimento where id_transacao_recebimento between " + id + " and " + (id + 1));
			banco.execute("delete from tb_transacao where id_transacao between " + id + " and " + (id + 1));
			banco.closeConnection();
		}
	}
}
