/*
 * Rewrites a financing type code into readable words and colours the cell by the raw code: codes
 * beginning NAO_ get light green, other non-empty codes light blue, and empty or null codes the
 * table background.
 */
package base.gui.tables.renderers;

import base.gui.GuiUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a financing type (REEMBOLSAVEL_..., NAO_REEMBOLSAVEL_...) by its name, refundable ones
 * in blue and non-refundable ones in green.
 */
public class TipoFinanciamentoCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String tipo = value == null ? "" : value.toString().trim();
		// NAO_REEMBOLSAVEL is replaced before REEMBOLSAVEL so the negative keeps its prefix. For
		// example, NAO_REEMBOLSAVEL_PROUNI_INTEGRAL becomes "Não Reembolsável ProUni INTEGRAL"
		// once the remaining underscores turn into spaces.
		String texto = tipo.replace("NAO_REEMBOLSAVEL", "Não Reembolsável").replace("REEMBOLSAVEL", "Reembolsável")
				.replace("GOVERNO_", "Governo ").replace("ENTIDADES_EXTERNAS", "Entidades Externas").replace("PROUNI_", "ProUni ").replace('_', ' ');
		super.getTableCellRendererComponent(table, texto, isSelected, hasFocus, row, column);
		if (!isSelected)
			setBackground(tipo.startsWith("NAO_") ? GuiUtil.getVerdeClaro() : tipo.isEmpty() ? table.getBackground() : GuiUtil.getAzulClaro());
		return this;
	}
}
