/*
 * Renders a contract extension history status cell centred, with both its background colour and
 * its text taken from ContratoProrrogacaoHistorico lookups keyed by the status string.
 */
package financeiro.gui.table.renderers;

import financeiro.persistencia.tables.historico.ContratoProrrogacaoHistorico;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class ContratoProrrogacaoHistoricoStatusCellRenderer extends ColumnRenderer implements TableCellRenderer {

	@Override
	protected void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);
		// Null becomes an empty string before either lookup, so both calls always receive a
		// non-null key.
		setBackground(ContratoProrrogacaoHistorico.getCorStatus(value != null ? String.valueOf(value) : ""));
		setText( ContratoProrrogacaoHistorico.getDescricaoStatus(value != null ? String.valueOf(value) : "") );
	}

}
