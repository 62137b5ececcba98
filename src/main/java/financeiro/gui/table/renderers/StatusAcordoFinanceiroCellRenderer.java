/*
 * Renders a financial agreement status cell centred, showing the status text on light green, light
 * grey or light red for AcordoFinanceiro's active, pending and cancelled constants.
 */
package financeiro.gui.table.renderers;

import base.gui.GuiUtil;

import financeiro.persistencia.tables.AcordoFinanceiro;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class StatusAcordoFinanceiroCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);
		// White stays for a null cell, an empty value or any status other than the three compared
		// below.
		Color cor = Color.WHITE;
		String status = value == null ? "" : value.toString();
		if (AcordoFinanceiro.ATIVO.equals(status))
			cor = GuiUtil.getVerdeClaro();
		if (AcordoFinanceiro.PENDENTE.equals(status))
			cor = GuiUtil.getCinzaClaro();
		if ( AcordoFinanceiro.CANCELADO.equals(status) )
			cor = GuiUtil.getVermelhoClaro();
		
		setBackground(cor);
		// The raw status is shown, so a null cell shows empty text.
		setText(status);
	}

}
