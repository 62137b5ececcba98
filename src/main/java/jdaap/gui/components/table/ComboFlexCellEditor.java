package jdaap.gui.components.table;

import javax.swing.DefaultCellEditor;

import jdaap.gui.components.combo.JComboBoxFlex;

/**
 * Editor of a cell chosen among the objects of a JComboBoxFlex: the cell gets the object chosen.
 */
public class ComboFlexCellEditor extends DefaultCellEditor {

	protected JComboBoxFlex combo;

	public ComboFlexCellEditor(JComboBoxFlex combo) {
		super(combo);
		this.combo = combo;
	}

	@Override
	public Object getCellEditorValue() {
		return combo.getObject();
	}
}
