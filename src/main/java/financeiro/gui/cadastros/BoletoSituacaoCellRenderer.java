/*
 * Colors a table cell's background by boleto situation and shows the value as centered text.
 */
package financeiro.gui.cadastros;

import base.gui.GuiUtil;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;
import financeiro.persistencia.tables.Boleto;

public class BoletoSituacaoCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		this.setHorizontalAlignment(JLabel.CENTER);
		
		// White stays for null or any value matching none of the four constants, and open and
		// cancelled share the same red.
		Color cor = Color.WHITE;

		if(Boleto.ABERTO.equals(value)){
		    cor = GuiUtil.getVermelho();
		}
		
		if(Boleto.RECEBIDO.equals(value)){
			cor = GuiUtil.getVerde();
		}
						
		if(Boleto.NAO_ENCONTRADO.equals(value)){
			cor = new Color(208, 199, 199);
		}

        if(Boleto.CANCELADO.equals(value)){
            cor = GuiUtil.getVermelho();
        }

		this.setBackground(cor);		
		
		// Null renders as empty text rather than the word null.
		this.setText( value == null ? "" : value.toString() );
	}

	
}
