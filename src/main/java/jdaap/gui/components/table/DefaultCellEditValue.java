package jdaap.gui.components.table;

import javax.swing.table.TableCellEditor;

/**
 * Saves the edit of one column of a TableBase (see TableBase.addCellEdit): setValue receives the
 * row's object and the value typed, and returns the row saved, or null when nothing was saved.
 */
public abstract class DefaultCellEditValue {

	public abstract Object setValue(TableModelBase table, Object obj, Object value);

	public TableCellEditor getCellEditor() {
		return new SimpleCellEditor();
	}
}
