package jdaap.gui.components.table;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Text editor that gives back a value of the type the cell held: the text typed is read as a
 * Double (1.234,56) or Integer when the cell held one. An empty text gives null.
 * With inFocus the editor takes the keyboard focus, its text selected, when editing starts.
 */
public class SimpleCellEditor extends DefaultCellEditor {

	private static final DecimalFormat DECIMAL = new DecimalFormat("#,##0.00########", new DecimalFormatSymbols(new Locale("pt", "BR")));

	private Class<?> tipo;
	private Object valor;
	private boolean inFocus = true;

	public SimpleCellEditor() {
		super(new JTextField());
		setClickCountToStart(2);
	}

	public void setInFocus(boolean inFocus) {
		this.inFocus = inFocus;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		tipo = value != null ? value.getClass() : table.getColumnClass(column);
		valor = value;
		final JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if (value instanceof Double || value instanceof Float) {
			field.setText(DECIMAL.format(value));
		}
		if (inFocus) {
			SwingUtilities.invokeLater(() -> {
				field.requestFocusInWindow();
				field.selectAll();
			});
		}
		return field;
	}

	@Override
	public Object getCellEditorValue() {
		String text = ((JTextField) getComponent()).getText().trim();
		if (tipo == null || tipo == String.class || tipo == Object.class) {
			return text;
		}
		if (text.isEmpty()) {
			return null;
		}
		try {
			if (tipo == Double.class || tipo == Float.class) {
				Number numero = DECIMAL.parse(text);
				return tipo == Float.class ? (Object) numero.floatValue() : (Object) numero.doubleValue();
			}
			if (tipo == Integer.class) {
				return Integer.valueOf(text);
			}
		} catch (ParseException | NumberFormatException e) {
			return valor;
		}
		return text;
	}
}
