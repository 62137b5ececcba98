/*
 * Supplies fixed colours, each a new Color built from its RGB values on every call, plus two Swing
 * helpers: a text field whose document filter drops every non-digit from typed or pasted text, and
 * an Enter binding that walks a table's cells across each row and wraps back to the first row. The
 * nested focus policy only hands its component list to the jdaap policy.
 */
package base.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The colours the screens paint states with, and small Swing helpers.
 */
public class GuiUtil {

	public static Color getVerde() {
		return new Color(0, 160, 0);
	}

	public static Color getVerdeClaro() {
		return new Color(200, 240, 200);
	}

	public static Color getVerdeEscuro() {
		return new Color(0, 100, 0);
	}

	public static Color getVermelho() {
		return new Color(220, 0, 0);
	}

	public static Color getVermelhoClaro() {
		return new Color(255, 205, 205);
	}

	public static Color getVermelhoEscuro() {
		return new Color(140, 0, 0);
	}

	public static Color getAzul() {
		return new Color(0, 0, 200);
	}

	public static Color getAzulClaro() {
		return new Color(205, 225, 255);
	}

	public static Color getAmareloClaro() {
		return new Color(255, 250, 200);
	}

	public static Color getLaranjaClaro() {
		return new Color(255, 225, 180);
	}

	public static Color getCinzaClaro() {
		return new Color(230, 230, 230);
	}

	/**
	 * A text field that accepts digits only.
	 */
	public static JTextField getNumbersOnlyTextField() {
		JTextField tf = new JTextField();
		((AbstractDocument) tf.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				// Non-digits are stripped before the insert reaches the document, so pasting
				// "12a3" inserts "123", and an insert made only of letters inserts an empty
				// string.
				super.insertString(fb, offset, text.replaceAll("\\D", ""), attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				// The text can be null here, and null is passed on as it is, so the removal of
				// length characters still takes place.
				super.replace(fb, offset, length, text == null ? null : text.replaceAll("\\D", ""), attrs);
			}
		});
		return tf;
	}

	/**
	 * Enter moves to the next cell of the row (then to the next row), as Tab does.
	 */
	public static void setTableEnterAction(final JTable table) {
		// This input map also fires while a cell editor inside the table has the focus, so Enter
		// moves on even in the middle of an edit.
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "proximaCelula");
		table.getActionMap().put("proximaCelula", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stopping the edit first commits the typed value to the model before the
				// selection leaves the cell.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				int row = table.getSelectedRow();
				// Example with 3 columns and 3 rows: from cell (2,2), col becomes 3, which wraps
				// to col 0 and row 3, and row 3 then wraps to row 0.
				int col = table.getSelectedColumn() + 1;
				if (col >= table.getColumnCount()) {
					col = 0;
					row++;
				}
				if (row >= table.getRowCount())
					row = 0;
				// With no selection, row stays -1 and the guard skips the move. On an empty table,
				// row wraps to 0 and still fails the guard.
				if (row >= 0 && row < table.getRowCount())
					table.changeSelection(row, col, false, false);
			}
		});
	}

	/**
	 * Focus order given by a list of components.
	 */
	public static class ListFocusTraversalPolicy extends jdaap.gui.util.ListFocusTraversalPolicy {

		public ListFocusTraversalPolicy(Vector<Component> componentes) {
			super(componentes);
		}
	}
}
