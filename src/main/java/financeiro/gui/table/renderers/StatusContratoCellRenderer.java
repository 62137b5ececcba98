/*
 * Renders a contract status cell centred, showing the value's text with the background taken from
 * Contrato.getCorStatus.
 */
package financeiro.gui.table.renderers;

import financeiro.persistencia.tables.Contrato;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class StatusContratoCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);
		Color cor = Color.WHITE;
		String status = value == null ? "" : value.toString();
		// Only String values are looked up: null shows empty text on white, and any other type
		// shows its toString text on white.
		if(value instanceof String)
			cor = Contrato.getCorStatus(value.toString());
		setBackground(cor);
		setText(status);
	}

}
