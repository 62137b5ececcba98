/*
 * Number cell editor: the cell's number is loaded into a DoubleTextField as a double, or null when
 * the cell holds no number, and whatever that field's getValue returns is stored.
 */
package jdaap.gui.components.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import jdaap.gui.components.text.DoubleTextField;

/**
 * Editor of a Double cell, through a DoubleTextField.
 */
public class DoubleCellEditor extends DefaultCellEditor {

	public DoubleCellEditor() {
		super(new DoubleTextField());
		// Editing starts on a single click.
		setClickCountToStart(1);
	}

	public DoubleTextField getEditor() {
		return (DoubleTextField) getComponent();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		getEditor().setValue(value instanceof Number ? ((Number) value).doubleValue() : null);
		// The text is selected so that typing replaces the old number.
		getEditor().selectAll();
		return getEditor();
	}

	@Override
	public Object getCellEditorValue() {
		return getEditor().getValue();
	}
}
