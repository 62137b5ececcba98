/*
 * Colours a status cell by the upper-cased prefix of its text. "Bloqueado" or "CANCELADA" turn
 * light red, "Ativo" light green, and anything else, including null, gets the table's background.
 */
package base.gui.tables.renderers;

import base.gui.GuiUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints a status cell green when active and red when inactive, cancelled or blocked.
 */
public class StatusCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Selected cells keep the selection background; the others always get one set, so the
		// shared renderer carries no colour from a previous row.
		if (!isSelected) {
			String status = value == null ? "" : value.toString().toUpperCase();
			if (status.startsWith("INATIV") || status.startsWith("CANCEL") || status.startsWith("BLOQUE"))
				setBackground(GuiUtil.getVermelhoClaro());
			else if (status.startsWith("ATIV"))
				setBackground(GuiUtil.getVerdeClaro());
			else
				setBackground(table.getBackground());
		}
		return this;
	}
}
