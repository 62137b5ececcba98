/*
 * Shows a nota fiscal status left-aligned, taking both the text and the background colour from
 * NotaFiscal's status lookups; a null cell is passed to both as an empty string.
 */
package financeiro.gui.components.table;

import financeiro.persistencia.tables.nsfe.NotaFiscal;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class NfseStatusRenderer extends ColumnRenderer implements TableCellRenderer {
	@Override
	protected void setValue( Object value ) {
		this.setHorizontalAlignment( JLabel.LEFT );
		this.setText( NotaFiscal.getStatusNotaFiscal( value != null ? String.valueOf( value ) : "" ) );
		this.setBackground( NotaFiscal.getCorStatusNotaFiscal( value != null ? String.valueOf( value ) : "" ) );
	}
}
