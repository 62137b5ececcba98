package jdaap.gui.components.table;

/**
 * Table of a screen described outside the code and bound by its actions; a TableBase whose
 * columns are set with setColumnsConfig.
 */
public class ComponentTable extends TableBase {

	public ComponentTable() {
		super();
	}
}
