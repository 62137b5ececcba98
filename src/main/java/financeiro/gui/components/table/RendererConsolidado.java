package financeiro.gui.components.table;

import javax.swing.table.DefaultTableCellRenderer;

public class RendererConsolidado extends DefaultTableCellRenderer {
}
