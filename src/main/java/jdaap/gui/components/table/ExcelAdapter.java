/*
 * Binds Ctrl+C and Ctrl+V on the table to two actions that move text between the selection and the
 * system clipboard. Cells are addressed by view indices, and each pasted cell goes through the
 * table's own setValueAt.
 */
package jdaap.gui.components.table;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Lets a table exchange cells with a spreadsheet through the clipboard: Ctrl+C copies the
 * selected cells as tab-separated lines, Ctrl+V pastes such lines from the selected cell on,
 * into the cells that can be edited.
 */
public class ExcelAdapter {

	private final JTable table;

	public ExcelAdapter(JTable table) {
		this.table = table;
		// WHEN_FOCUSED: the keys act only while the table itself has focus, not while a cell
		// editor has it.
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "excelCopiar");
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "excelColar");
		table.getActionMap().put("excelCopiar", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				copiar();
			}
		});
		table.getActionMap().put("excelColar", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				colar();
			}
		});
	}

	private void copiar() {
		int[] rows = table.getSelectedRows();
		int[] cols = table.getSelectedColumns();
		if (rows.length == 0 || cols.length == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int row : rows) {
			for (int i = 0; i < cols.length; i++) {
				Object value = table.getValueAt(row, cols[i]);
				sb.append(value == null ? "" : value.toString());
				// Example: two rows by three columns give "a\tb\tc\nd\te\tf\n"; a null cell gives
				// an empty field.
				sb.append(i < cols.length - 1 ? "\t" : "\n");
			}
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
	}

	private void colar() {
		int startRow = table.getSelectedRow();
		// With no column selected, pasting starts at the first column; with no row selected,
		// nothing is pasted.
		int startCol = Math.max(0, table.getSelectedColumn());
		if (startRow < 0) {
			return;
		}
		try {
			String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			// split drops trailing empty strings, so a final line break adds no empty row.
			String[] linhas = text.split("\r?\n");
			// Lines and cells that fall past the table's last row or column are dropped.
			for (int i = 0; i < linhas.length && startRow + i < table.getRowCount(); i++) {
				// The -1 limit keeps empty trailing cells: "a\t\t" gives three values.
				String[] valores = linhas[i].split("\t", -1);
				for (int j = 0; j < valores.length && startCol + j < table.getColumnCount(); j++) {
					if (table.isCellEditable(startRow + i, startCol + j)) {
						table.setValueAt(valores[j], startRow + i, startCol + j);
					}
				}
			}
		} catch (Exception e) {
			// A clipboard without text, or any failure while setting a cell, ends up here; cells
			// already set stay set.
			e.printStackTrace();
		}
	}
}
