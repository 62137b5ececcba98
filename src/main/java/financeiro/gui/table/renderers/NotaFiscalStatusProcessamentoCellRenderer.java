/*
 * Renders a fiscal note processing state as a centred icon with a tooltip on white, picking one of
 * three image files by comparing the cell value against NotaFiscal's processing constants.
 */
package financeiro.gui.table.renderers;

import financeiro.persistencia.tables.nsfe.NotaFiscal;

import java.awt.Color;

import javax.swing.SwingConstants;

import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.images.Imagens;

public class NotaFiscalStatusProcessamentoCellRenderer extends ColumnRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBackground(Color.white);
		if (value == null) {
			// An empty cell clears the text, the icon and the tooltip, so nothing from an earlier
			// call stays visible.
			this.setText("");
			setIcon(null);
			setToolTipText(null);
			return;
		}
		
		// These defaults are the waiting state, so a value matching none of the three constants
		// also shows the waiting icon and tooltip.
		String icone = "report_aguardando.gif";
		String tooltip = "Aguardando execução...";
		
		if (NotaFiscal.PROCESSAMENTO_AGUARDANDO.equals(value.toString())) {
			icone = "report_aguardando.gif";
		} else if (NotaFiscal.PROCESSAMENTO_EM_EXECUCAO.equals(value.toString())) {
			icone = "report_execucao.gif";
			tooltip = "Nota sendo processada...";
		} else if (NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(value.toString())) {
			icone = "report_sucess.gif";
			tooltip = "Processamento concluído...";
		}
		
		// The chosen file name is turned into an icon through Imagens on each call.
		setIcon(Imagens.getInstance().createIcon(icone));
		setToolTipText(tooltip);
	}
	
}
