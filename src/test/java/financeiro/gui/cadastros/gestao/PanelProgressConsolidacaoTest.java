package financeiro.gui.cadastros.gestao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The consolidation's progress bar shows the share of the steps done as a percentage.
 */
class PanelProgressConsolidacaoTest {

	@Test
	void mostraOPercentualDosPassos() throws Exception {
		PanelProgressConsolidacao panel = new PanelProgressConsolidacao();
		panel.getProgress().setMaximum(4);
		panel.setPercentual(2);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals("50.0%", panel.getProgress().getString());
	}
}
