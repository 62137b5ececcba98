/*
 * Renders a card-payment status centred, with its raw text and a background colour from
 * PagamentoCartao.getCorStatus; a null cell shows empty text on white without calling the lookup.
 */
package financeiro.gui.components.table;

import financeiro.persistencia.tables.cartao.PagamentoCartao;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class PagamentoCartaoStatusCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		this.setHorizontalAlignment(JLabel.CENTER);
		
		Color cor = Color.WHITE ;
		if (value != null) {
			cor = PagamentoCartao.getCorStatus(String.valueOf(value)) ;
		}
		
		this.setBackground(cor);
		this.setText(value == null ? "" : value.toString());
	}
}
