/*
 * Renders a boleto status cell centred, showing the status text on light green when received, dark
 * red when cancelled and light red when open, according to Boleto's constants.
 */
package financeiro.gui.table.renderers;

import base.gui.GuiUtil;

import financeiro.persistencia.tables.Boleto;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class StatusBoletoCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);
		// Any other status, including the empty string that a null cell becomes, keeps this white
		// background.
		Color cor = Color.WHITE;
		String status = value == null ? "" : value.toString();
		if (Boleto.RECEBIDO.equals(status))
			cor = GuiUtil.getVerdeClaro();
		if (Boleto.CANCELADO.equals(status))
			cor = GuiUtil.getVermelhoEscuro();
		if (Boleto.ABERTO.equals(status))
			cor = GuiUtil.getVermelhoClaro();
		
		setBackground(cor);
		setText(status);
	}

}
