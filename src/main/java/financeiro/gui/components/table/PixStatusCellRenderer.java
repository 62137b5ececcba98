/*
 * Renders a PIX transaction status centred. Each known constant maps to a fixed label and colour,
 * and anything else gets white with the value's own text.
 */
package financeiro.gui.components.table;

import base.gui.GuiUtil;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class PixStatusCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		this.setHorizontalAlignment(JLabel.CENTER);

		Color cor = Color.WHITE;
		String text = "";

		// The first equals match decides. The upper-case PENDENTE and CANCELADO constants and the
		// lower-case pending and cancelled ones produce the same labels and colours.
		// Transacao.PAGO is tested alongside the PIX constants.
		if (PagamentoPixTransacao.erro.equals(value)) {
				cor = GuiUtil.getVermelhoEscuro() ;
				text = "ERRO";
			}
		else if (Transacao.PAGO.equals(value)) {
				cor = GuiUtil.getVerde() ;
				text = "PAGO";
				
			} else if (PagamentoPixTransacao.PENDENTE.equals(value)) {
				cor = new Color(255, 255, 128) ; // amarelo claro
				text = "PENDENTE";
				
			} else if (PagamentoPixTransacao.approved.equals(value)) {
				cor = GuiUtil.getVerde() ;
				text = "APROVADO";
				
			} else if (PagamentoPixTransacao.pending.equals(value)) {
				cor = new Color(255, 255, 128) ; // amarelo claro
				
				text = "PENDENTE";
			} else if (PagamentoPixTransacao.cancelled.equals(value)) {
				cor = GuiUtil.getVermelhoEscuro() ;
				text = "CANCELADO";
				
			} else if (PagamentoPixTransacao.CANCELADO.equals(value)) {
				cor = GuiUtil.getVermelhoEscuro() ;
				text = "CANCELADO";
								
			} else if (PagamentoPixTransacao.expired.equals(value)) {
				cor = GuiUtil.getVermelhoClaro() ;
				text = "EXPIRADO";
				
			} else {
				// Unmatched values keep the white default; a null value shows as empty text.
				text = value == null ? "" : value.toString();
			}

		this.setBackground(cor);
		this.setText(text);
	}
}
