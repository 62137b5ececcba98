package financeiro.gui.cadastros.contabil;

import javax.swing.JPanel;

public class PanelContabilMovimentacao2 extends JPanel {
}
