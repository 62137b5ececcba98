/*
 * Checks that the Sicredi carteira 1 panel rejects a Nosso Número containing a letter, and checks
 * the message it shows.
 */
package financeiro.gui.components.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jdaap.gui.messages.DialogCloser;

/**
 * The Sicredi carteira's Nosso Número rules (run under Xvfb).
 */
class PanelSicrediCarteira1Test {

	@Test
	void nossoNumeroNaoNumericoERecusadoComMensagem() throws Exception {
		PanelSicrediCarteira1 panel = new PanelSicrediCarteira1();
		SwingUtilities.invokeAndWait(() -> {
			panel.initLabels();
			panel.initPanelSequencias();
			panel.initTextFields();
		});
		panel.tfBeneficiario.setValue("Escola Modelo");
		panel.tfCodigoCedente.setValue("12340156789");
		panel.tfSequencia3.setValue("1");
		// The "a" in the middle makes the value non-numeric, while its length stays close to a
		// real one.
		panel.tfSequencia5.setValue("2345a6");

		// The refusal shows a blocking message; the closer dismisses it and keeps the text for the
		// assertion.
		DialogCloser closer = DialogCloser.start("nossoNumero");
		assertFalse(panel.validaRegrasSequencias());
		assertEquals("A sequência Nosso Número deve ser apenas números.", closer.message());
	}
}
