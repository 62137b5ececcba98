/*
 * Text-field cell editor for dates. stopCellEditing checks the whole text against a strict pattern
 * before the table may save it, and getCellEditorValue turns that text into the stored value.
 */
package jdaap.gui.components.table;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Editor of a date cell: the date is typed as dd/MM/yyyy and given back as a java.sql.Date
 * (null when blank). A text that is no date keeps the editor open, its border red.
 */
public class DateCellEditor extends DefaultCellEditor {

	public DateCellEditor() {
		super(new JTextField());
		// Editing starts on a double click.
		setClickCountToStart(2);
	}

	private SimpleDateFormat formato() {
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		// Not lenient: a day 32 or a month 13 is rejected instead of rolling into the next month.
		f.setLenient(false);
		return f;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Replaces the toString text set by super with the dd/MM/yyyy form; the black border also
		// clears any red border left by an earlier bad entry.
		field.setText(value instanceof java.util.Date ? formato().format((java.util.Date) value) : "");
		field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return field;
	}

	@Override
	public boolean stopCellEditing() {
		String text = ((JTextField) getComponent()).getText().trim();
		if (!text.isEmpty()) {
			try {
				ParsePosition pos = new ParsePosition(0);
				// parse stops at the first character it can't use, so a date followed by extra
				// text leaves the index short of the length and is rejected too.
				if (formato().parse(text, pos) == null || pos.getIndex() != text.length()) {
					throw new ParseException(text, pos.getIndex());
				}
			} catch (ParseException e) {
				((JTextField) getComponent()).setBorder(BorderFactory.createLineBorder(Color.RED));
				// Returning false keeps the editor open, so the bad text can be fixed.
				return false;
			}
		}
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		String text = ((JTextField) getComponent()).getText().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return new java.sql.Date(formato().parse(text).getTime());
		} catch (ParseException e) {
			return null;
		}
	}
}
