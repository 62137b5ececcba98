/*
 * Renders a tax retention guide situation cell by parsing the cell value as a
 * NotaFiscalGuiaRetencaoSituacaoEnum constant name, then showing its legend centred, on light
 * green for ATIVA and on light red for every other situation.
 */
package financeiro.gui.table.renderers;

import base.gui.GuiUtil;

import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencaoSituacaoEnum;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class NotaFiscalGuiaRetencaoCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		// An empty cell gets a white background and no text, and skips the enum parse.
		if (value == null) {
			setBackground(Color.WHITE);
			setText("");
			return;
		}
		// The value's text must match a constant name exactly, otherwise Enum.valueOf throws
		// IllegalArgumentException.
		NotaFiscalGuiaRetencaoSituacaoEnum status = NotaFiscalGuiaRetencaoSituacaoEnum.valueOf(value.toString());
		setHorizontalAlignment(SwingConstants.CENTER);
		setBackground(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA.equals(status) ? GuiUtil.getVerdeClaro() : GuiUtil.getVermelhoClaro());
		setText(NotaFiscalGuiaRetencaoSituacaoEnum.valueOf(value.toString()).getLegenda());
	}

}
