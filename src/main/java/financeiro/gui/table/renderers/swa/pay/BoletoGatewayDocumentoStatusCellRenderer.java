/*
 * Renders a status cell: the value, as a string or null, is looked up in BoletoGatewayDocumento
 * for the background colour and the shown text.
 */
package financeiro.gui.table.renderers.swa.pay;

import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;

import javax.swing.table.TableCellRenderer;

import jdaap.gui.components.table.ColumnRenderer;

public class BoletoGatewayDocumentoStatusCellRenderer extends ColumnRenderer implements TableCellRenderer {
    @Override
    protected void setValue(Object value) {
        // Both lookups get the same converted value, so colour and description always describe one
        // status.
        setBackground(BoletoGatewayDocumento.getCorStatus(value != null ? value.toString() : null));
        setText(BoletoGatewayDocumento.getDescricaoStatus(value != null ? value.toString() : null));
    }
}
