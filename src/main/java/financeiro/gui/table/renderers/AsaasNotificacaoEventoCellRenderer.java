/*
 * Renders a table cell holding an Asaas notification event code as left-aligned text, replacing
 * the code with the description that AsaasNotificacao.getDescricaoEvento returns for it.
 */
package financeiro.gui.table.renderers;

import financeiro.persistencia.tables.asaas.AsaasNotificacao;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class AsaasNotificacaoEventoCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.LEFT);
		// A null cell is looked up as an empty string rather than passed on.
		String status = (value == null ? "" : value.toString());
		setText(AsaasNotificacao.getDescricaoEvento(status));
	}

}
