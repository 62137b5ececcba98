/*
 * Renders a boleto file situation cell centred, showing the situation text unchanged on the colour
 * that BoletoArquivo.getCorSituacao gives for it.
 */
package financeiro.gui.table.renderers;

import base.util.validate.Validate;

import financeiro.persistencia.tables.BoletoArquivo;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class SituacaoBoletoArquivoRenderer extends ColumnRenderer implements TableCellRenderer{

	@Override
	protected void setValue(Object value)
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		String status = value == null ? "" : value.toString();
		// Null and empty values both end here with white and no text, so the colour lookup only
		// ever sees non-empty strings.
		if( Validate.isNullOrEmpty(status) )
		{
			setText("");
			setBackground(Color.WHITE);
			return;
		}
		setBackground(BoletoArquivo.getCorSituacao(status));
		setText(status);
	}
}
