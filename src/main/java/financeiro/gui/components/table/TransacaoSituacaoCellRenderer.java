/*
 * Colours a transaction situation cell by comparing the value with Transacao constants and the
 * literals "SEM FINANCEIRO" and "PENDENTE". The text itself stays unchanged and centred.
 */
package financeiro.gui.components.table;

import base.gui.GuiUtil;
import base.security.Session;

import financeiro.persistencia.tables.Transacao;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class TransacaoSituacaoCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		this.setHorizontalAlignment(JLabel.CENTER);
		
		// White stays when nothing matches, null included.
		Color cor = Color.WHITE;
		if ( Transacao.ABERTO.equals(value) ) {
			cor = GuiUtil.getVermelho();
		} else if ( Transacao.PAGO.equals(value) ) {
			cor = GuiUtil.getVerde();
		} else if ( Transacao.POR_CONTA.equals(value) ) {
			cor = GuiUtil.getAzul();
		} else if ( Transacao.BAIXADA.equals(value) ) {
			cor = GuiUtil.getVerdeClaro() ;
		} else if ( Transacao.CANCELADO.equals(value) ) {
			cor = GuiUtil.getVermelhoClaro() ;
		} else if ( (value !=null) &&  ("SEM FINANCEIRO".equals(value))) {
			cor = GuiUtil.getVermelhoClaro() ;
		
		} else if ("PENDENTE".equals(value)) {
			cor = new Color(255,255,128) ; // amarelo claro
			}
		
		// Under the user's dark theme the status colour goes to the text instead of the
		// background. The cell then keeps its theme background, and an unmatched value is drawn in
		// white text.
		if (Session.getUsuario().usesDarkTheme()) {
			this.setForeground(cor);
		} else {
			this.setBackground(cor);
		}
		this.setText(value == null ? "" : value.toString());
	}
}
