/*
 * Renders a fiscal note status cell left-aligned, with the text and background both taken from
 * NotaFiscal lookups on the status string; a null cell shows three dashes on white.
 */
package financeiro.gui.table.renderers;

import financeiro.persistencia.tables.nsfe.NotaFiscal;

import java.awt.Color;

import javax.swing.SwingConstants;

import jdaap.gui.components.table.ColumnRenderer;

public class NotaFiscalStatusCellRenderer extends ColumnRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.LEFT);
		// Reset to white on every call so that the null branch does not keep a colour set for an
		// earlier status.
		setBackground(Color.white);
		if (value == null) {
			setText("---");
		} else {
			setText(NotaFiscal.getStatusNotaFiscal(value.toString()));
			setBackground(NotaFiscal.getCorStatusNotaFiscal(value.toString()));
		}
	}
	
}
