package jdaap.gui.components.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Check box editor of a flag column. It gives back a Boolean when the cell held a Boolean, and
 * otherwise the numeric flag 1 (checked) or 0.
 */
public class BooleanCellEditor extends DefaultCellEditor {

	private boolean booleano;

	public BooleanCellEditor() {
		super(new JCheckBox());
		((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		booleano = value instanceof Boolean;
		JCheckBox check = (JCheckBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		check.setSelected(BooleanCellRenderer.isMarcado(value));
		check.setBackground(table.getSelectionBackground());
		return check;
	}

	@Override
	public Object getCellEditorValue() {
		boolean marcado = ((JCheckBox) getComponent()).isSelected();
		if (booleano) {
			return marcado;
		}
		return marcado ? 1 : 0;
	}
}
