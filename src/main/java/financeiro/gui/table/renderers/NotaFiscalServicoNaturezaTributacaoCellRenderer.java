/*
 * Renders a service note taxation nature code centred, converting the cell value to an Integer and
 * showing NotaFiscalServico's description for it, or three dashes when the cell is null.
 */
package financeiro.gui.table.renderers;

import financeiro.persistencia.tables.nsfe.NotaFiscalServico;

import javax.swing.SwingConstants;

import jdaap.gui.components.table.ColumnRenderer;

public class NotaFiscalServicoNaturezaTributacaoCellRenderer extends ColumnRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);
		if (value == null) {
			setText("---");
		} else {
			// The value's text must parse as an integer, otherwise Integer.valueOf throws
			// NumberFormatException.
			setText(NotaFiscalServico.getDescricaoNaturezaTributacao(Integer.valueOf(value.toString())));
		}
	}
	
}
