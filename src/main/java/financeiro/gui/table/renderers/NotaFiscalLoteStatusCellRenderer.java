/*
 * Renders a note batch status cell as left-aligned text, with the description and the background
 * colour both looked up in NotaFiscalLote from the status string.
 */
package financeiro.gui.table.renderers;

import financeiro.persistencia.tables.nsfe.NotaFiscalLote;

import java.awt.Color;

import javax.swing.SwingConstants;

import jdaap.gui.components.table.ColumnRenderer;

public class NotaFiscalLoteStatusCellRenderer extends ColumnRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.LEFT);
		// White is set first so that a null cell, which skips the lookup, shows white instead of a
		// colour left by an earlier call.
		setBackground(Color.white);
		if (value != null) {
			setText(NotaFiscalLote.getDescricaoStatus(value.toString()));
			setBackground(NotaFiscalLote.getCorStatusLote(value.toString()));
		} else {
			setText("");
		}
	}

}
