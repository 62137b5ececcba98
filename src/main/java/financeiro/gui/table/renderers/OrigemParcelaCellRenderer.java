/*
 * Renders an installment origin cell centred, showing the origin text unchanged and colouring the
 * background through a switch over fixed origin names.
 */
package financeiro.gui.table.renderers;

import base.gui.GuiUtil;
import base.util.validate.Validate;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class OrigemParcelaCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);

		Color cor = null;
		// Null and empty values both reach the early return, which leaves a white background and
		// no text.
		String text = value == null ? "" : value.toString();
		if (Validate.isNullOrEmpty(text)) {
			setText("");
			setBackground(Color.WHITE);
			return;
		}
		
		// Several names share a colour: the three refund names and both credit names map to red,
		// and both agreement names map to light orange.
		switch (value.toString()){
			case "MENSALIDADE":
				cor = GuiUtil.getAzulClaro();
				break;
			case "CHEQUE":
				cor = GuiUtil.getAmareloClaro();
				break;
			case "MATRICULA":
				cor = GuiUtil.getVerdeEscuro();
				break;
			case "REEMBOLSAR":
			case "REEMBOLSO":
			case "REEMBOLSO_CONVENIO":
				cor = GuiUtil.getVermelho();
				break;
			case "CREDITO":
			case "CRÉDITO A REEMBOLSAR":
				cor = GuiUtil.getVermelho();
				break;
			case "ACORDO":
			case "ACORDO_FINANCEIRO":
				cor = GuiUtil.getLaranjaClaro();
				break;
			case "ATENDIMENTO":
				cor = GuiUtil.getAzul();
				break;
			case "OUTROS":
				cor = Color.WHITE;
				break;
		}
		
		// A value matching no case leaves cor null, and Swing's setBackground(null) makes the
		// component take its parent's background.
		setBackground(cor);
		setText(text);
	}

}
