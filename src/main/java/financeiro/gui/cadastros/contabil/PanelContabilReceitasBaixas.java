package financeiro.gui.cadastros.contabil;

import javax.swing.JPanel;

public class PanelContabilReceitasBaixas extends JPanel {
}
