/*
 * Colours a cell's background from a situation code, compared upper-cased by prefix or exact
 * value. Waiting and partly approved go light yellow, approved and stock entries light green,
 * rejected, cancelled and stock exits light red, and received light blue.
 */
package base.gui.tables.renderers;

import base.gui.GuiUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints the situation of a purchase, request or stock movement by its value.
 */
public class SituacaoComprasCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Unselected cells always get a background, the table's own for unknown codes, so the
		// shared renderer carries no colour over from a previous row.
		if (!isSelected) {
			String situacao = value == null ? "" : value.toString().toUpperCase();
			// APROVADA_PARCIALMENTE must be tested before the APROVAD prefix, which would
			// otherwise paint it green.
			if (situacao.startsWith("AGUARDANDO") || situacao.equals("APROVADA_PARCIALMENTE"))
				setBackground(GuiUtil.getAmareloClaro());
			else if (situacao.startsWith("APROVAD") || situacao.equals("ENTRADA"))
				setBackground(GuiUtil.getVerdeClaro());
			else if (situacao.startsWith("REJEITAD") || situacao.startsWith("CANCELAD") || situacao.equals("SAIDA"))
				setBackground(GuiUtil.getVermelhoClaro());
			else if (situacao.startsWith("RECEBID"))
				setBackground(GuiUtil.getAzulClaro());
			else
				setBackground(table.getBackground());
		}
		return this;
	}
}
