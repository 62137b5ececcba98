package financeiro.gui.components.table;

import base.gui.GuiUtil;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

/**
 * The consolidado flag of a row (1 when its month is consolidated): SIM on green, NÃO on red.
 */
public class RendererConsolidado extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(JLabel.CENTER);
		boolean consolidado = value != null && ("1".equals(value.toString()) || Boolean.TRUE.equals(value));
		setBackground(consolidado ? GuiUtil.getVerdeClaro() : GuiUtil.getVermelhoClaro());
		setText(consolidado ? "SIM" : "NÃO");
	}
}
