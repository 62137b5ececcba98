/*
 * Renders a boleto's gateway registration status centred by matching the cell value against the
 * string form of each BoletoRegistroStatus constant, then showing a fixed label on a fixed colour.
 * The else-if chain stops at the first match, and a value matching none of the constants keeps
 * white and the dashed placeholder.
 */
package financeiro.gui.table.renderers;

import base.gui.GuiUtil;

import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class StatusBoletoGatewayCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);
		Color cor = Color.WHITE;
		String status = value == null ? "" : value.toString();
		// Placeholder text for null, empty or unrecognised values.
		String text = " --- ";
		
		// Each comparison uses the constant's toString(), so the cell must hold exactly that text;
		// a value differing only in letter case does not match.
		if(BoletoRegistroStatus.AUTORIZADO.toString().equals(status))
		{
			cor = GuiUtil.getVerdeClaro();
			text = "Autorizado";
		} else if(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.toString().equals(status))
		{
			cor = GuiUtil.getAzulClaro();
			text = "Aguardando Autorização";
		} else if(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO.toString().equals(status))
		{
			cor = GuiUtil.getAmareloClaro();
			text = "Aguardando Cancelamento";
		} else if(BoletoRegistroStatus.REJEITADO.toString().equals(status))
		{
			cor = GuiUtil.getVermelhoClaro();
			text = "Rejeitado";
		} else if(BoletoRegistroStatus.CANCELADO.toString().equals(status))
		{
			cor = GuiUtil.getVermelhoEscuro();
			text = "Cancelado";
		} else if(BoletoRegistroStatus.RECEBIDO.toString().equals(status))
		{
			cor = GuiUtil.getVerdeEscuro();
			text = "Recebido";
		} else if(BoletoRegistroStatus.REGISTRO_REMESSA.toString().equals(status))
		{
			// The remittance-file and early-charge states share light orange, while rejection and
			// the cancellation error share light red.
			cor = GuiUtil.getLaranjaClaro();
			text = "Arq. Remessa";
		} 
		else if(BoletoRegistroStatus.COBRANCA_ANTECIPADA.toString().equals(status))
		{
			cor = GuiUtil.getLaranjaClaro();
			text = "Cobrança Antecipada";
		}
		else if(BoletoRegistroStatus.ERRO_CANCELAMENTO.toString().equals(status))
		{
			cor = GuiUtil.getVermelhoClaro();
			text = "Erro ao Cancelar com Integradora";
		}
		
		setBackground(cor);
		setText(text);
	}

}
