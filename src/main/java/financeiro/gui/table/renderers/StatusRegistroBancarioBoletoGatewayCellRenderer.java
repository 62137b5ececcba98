/*
 * Renders a boleto's bank registration status left-aligned on white, showing the description that
 * BoletoRegistro returns for the upper-cased status.
 */
package financeiro.gui.table.renderers;

import financeiro.persistencia.tables.boleto.BoletoRegistro;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class StatusRegistroBancarioBoletoGatewayCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.LEFT);
		Color cor = Color.WHITE;
		// The status is upper-cased before the lookup, so abc and ABC give the same description;
		// null is looked up as an empty string.
		String status = value == null ? "" : value.toString().toUpperCase();
		
		setBackground(cor);
		setText(BoletoRegistro.getDescricaoStatusRegistroBancario(status));
	}
	
}
