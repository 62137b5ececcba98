/*
 * Turns the stored origin code of a stock movement into a readable label before the default
 * renderer paints it. Codes it does not know pass through unchanged, and a null cell shows as
 * empty text.
 */
package base.gui.tables.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the origin of a stock movement by its name.
 */
public class MovimentoEstoqueCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String origem = value == null ? "" : value.toString();
		// Matching is exact and case-sensitive, so "manual" stays as written.
		if (origem.equals("SOLICITACAO_MATERIAL"))
			origem = "Solicitação de Material";
		else if (origem.equals("SOLICITACAO_COMPRA"))
			origem = "Solicitação de Compra";
		else if (origem.equals("MANUAL"))
			origem = "Manual";
		return super.getTableCellRendererComponent(table, origem, isSelected, hasFocus, row, column);
	}
}
