package jdaap.gui.components.table;

import javax.swing.table.TableCellEditor;

/**
 * Saves the edit of a date column, typed in a DateCellEditor.
 */
public abstract class DateCellEditValue extends DefaultCellEditValue {

	@Override
	public TableCellEditor getCellEditor() {
		return new DateCellEditor();
	}
}
