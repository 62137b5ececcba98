package jdaap.gui.components.table;

/**
 * Called back when a table's selection changes or a row is clicked.
 */
public interface IChangeSelection {

	void onChangeSelection();
}
