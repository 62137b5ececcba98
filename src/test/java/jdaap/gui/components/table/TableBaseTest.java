/*
 * Builds a TableBase of Transacao beans the way the screens do, inside a Scroll with a totals
 * footer from TotalSaldoOperacao. The tests check cell values, which cells can be edited, the
 * footer sums, edits written back into the beans, how a selection maps to beans, the scroll bar
 * shown when the footer hides rows, text that is not a number being rejected, and editing of fixed
 * columns. Components are built and changed inside SwingUtilities.invokeAndWait, and the
 * assertions run afterwards on the test thread. footer finds the totals table as the JTable in a
 * viewport of the scroll pane other than its main viewport.
 */
package jdaap.gui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.persistencia.tables.Transacao;
import jdaap.gui.components.scroll.Scroll;

/**
 * A table of transactions as the screens build it, with the balance footer of
 * TotalSaldoOperacao (run under Xvfb).
 */
public class TableBaseTest {

	/**
	 * A bean with only the operation and the value set, enough for the value column and the
	 * balance footer.
	 */
	private static Transacao transacao(String operacao, Double valor) {
		Transacao t = new Transacao();
		t.setOperacao(operacao);
		t.setValor(valor);
		return t;
	}

	@Test
	void showsRowsByCellConfigWithFooterTotalAndGivesSelectionBack() throws Exception {
		ArrayList<Transacao> dados = new ArrayList<>();
		dados.add(transacao(Transacao.RECEITA, 100d));
		dados.add(transacao(Transacao.DESPESA, 30d));
		// One-element arrays let the lambda run on the event thread hand the built objects back to
		// the test thread.
		TableBase[] table = new TableBase[1];
		Scroll[] scroll = new Scroll[1];
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<CellConfig> columns = new ArrayList<>();
			columns.add(new CellConfig("Nr.", "$nr", 40));
			columns.add(new CellConfig("+/-", "operacao", 40));
			columns.add(new CellConfig("Valor", "valor", 80, true));
			table[0] = new TableBase(columns, true);
			table[0].addTotalColumn("Valor", new TotalSaldoOperacao("valor"));
			scroll[0] = new Scroll(table[0]);
			JFrame frame = new JFrame();
			frame.add(scroll[0]);
			table[0].setDados(dados);
			frame.pack();
			frame.setVisible(true);
		});
		TableBase t = table[0];
		assertEquals(2, t.getRowCount());
		// The "$nr" column shows the row number counted from 1, so row index 1 reads 2.
		assertEquals(2, t.getValueAt(1, 0));
		assertEquals(Transacao.DESPESA, t.getValueAt(1, 1));
		// Only the column built with the four-argument CellConfig and true accepts edits.
		assertFalse(t.isCellEditable(0, 1));
		assertTrue(t.isCellEditable(0, 2));

		JTable footer = footer(scroll[0]);
		// The balance adds receitas and subtracts despesas: 100 − 30 = 70, and after the edit
		// below 100 − 50 = 50.
		assertEquals(70d, footer.getValueAt(0, 2));
		// an edit goes into the row's bean and the footer adds the rows again
		SwingUtilities.invokeAndWait(() -> t.setValueAt(50d, 1, 2));
		assertEquals(50d, dados.get(1).getValor());
		assertEquals(50d, footer.getValueAt(0, 2));

		SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(1, 1));
		assertSame(dados.get(1), t.getOnlySelectedItem());
		SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(0, 1));
		// With both rows selected the whole list comes back, and getOnlySelectedItem gives null
		// because more than one row is selected.
		assertEquals(dados, t.getSelectedItens());
		assertNull(t.getOnlySelectedItem());
		// a renderer still painting a row of the table's former rows reads none
		assertNull(t.getRowValue(2));
	}

	@Test
	void rowsThatOnlyTheFooterHidesGetAScrollBar() throws Exception {
		ArrayList<Transacao> dados = new ArrayList<>();
		TableBase[] table = new TableBase[1];
		Scroll[] scroll = new Scroll[1];
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<CellConfig> columns = new ArrayList<>();
			columns.add(new CellConfig("Valor", "valor", 80));
			table[0] = new TableBase(columns, false);
			table[0].addTotalColumn("Valor", new TotalSaldoOperacao("valor"));
			scroll[0] = new Scroll(table[0]);
			scroll[0].setPreferredSize(200, 200);
			JFrame frame = new JFrame();
			frame.add(scroll[0]);
			frame.pack();
			frame.setVisible(true);
		});
		SwingUtilities.invokeAndWait(() -> {
			// as many rows as the rows' area holds without the footer line
			int altura = scroll[0].getViewport().getHeight() + footer(scroll[0]).getParent().getHeight();
			// The rows fill the viewport plus the footer's line, so they would fit without the
			// footer but at least one is hidden behind it; for example, 200 px with 16 px rows
			// gives 12 rows.
			for (int i = 0; i < altura / table[0].getRowHeight(); i++) {
				dados.add(transacao(Transacao.RECEITA, 1d));
			}
			table[0].setDados(dados);
			// Lays out at once, so the scroll bar's visibility is up to date before the test
			// thread checks it.
			scroll[0].doLayout();
		});
		assertTrue(scroll[0].getVerticalScrollBar().isVisible());
	}

	@Test
	void textThatIsNoNumberKeepsTheCellValue() throws Exception {
		ArrayList<Transacao> dados = new ArrayList<>();
		dados.add(transacao(Transacao.RECEITA, 100d));
		TableBase[] table = new TableBase[1];
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<CellConfig> columns = new ArrayList<>();
			columns.add(new CellConfig("Valor", "valor", 80, true));
			table[0] = new TableBase(columns, false);
			// Installs the editor whose handling of text that is not a number this test checks;
			// "cem" is not parsed, so the bean keeps 100.
			TableBase.addSimpleCellEditor(table[0]);
			table[0].setDados(dados);
			table[0].editCellAt(0, 0);
			((JTextField) table[0].getEditorComponent()).setText("cem");
			table[0].getCellEditor().stopCellEditing();
		});
		assertEquals(100d, dados.get(0).getValor());
	}

	@Test
	void fixedColumnsAreEditableAsTheirOwnColumns() throws Exception {
		ArrayList<Transacao> dados = new ArrayList<>();
		dados.add(transacao(Transacao.RECEITA, 100d));
		JTable[] fixed = new JTable[1];
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<CellConfig> columns = new ArrayList<>();
			columns.add(new CellConfig("Valor", "valor", 80, true));
			columns.add(new CellConfig("+/-", "operacao", 40));
			TableBase table = new TableBase(columns, false);
			table.setDados(dados);
			JScrollPane scroll = new JScrollPane(table);
			// One fixed column moves "Valor" into the row header, where it is column 0 of its own
			// table and must still follow its CellConfig, which marks it editable.
			new FixedColumnTable(1, scroll);
			fixed[0] = (JTable) scroll.getRowHeader().getView();
		});
		assertTrue(fixed[0].isCellEditable(0, 0));
	}

	/**
	 * Throws an AssertionError instead of returning null, so a missing footer fails the test at
	 * this point.
	 */
	public static JTable footer(JScrollPane scroll) {
		for (Component c : scroll.getComponents()) {
			if (c instanceof JViewport && c != scroll.getViewport() && ((JViewport) c).getView() instanceof JTable) {
				return (JTable) ((JViewport) c).getView();
			}
		}
		throw new AssertionError("no footer under the table");
	}
}
