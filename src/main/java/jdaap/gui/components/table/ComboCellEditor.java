package jdaap.gui.components.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import jdaap.gui.components.combo.Combo;

/**
 * Editor of a cell chosen among fixed options "VALUE,Label;…": the cell holds the value.
 */
public class ComboCellEditor extends DefaultCellEditor {

	public ComboCellEditor(String itens) {
		super(new Combo(itens));
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Combo combo = (Combo) getComponent();
		combo.setValue(value == null ? null : value.toString());
		return combo;
	}

	@Override
	public Object getCellEditorValue() {
		return ((Combo) getComponent()).getValue();
	}
}
