/*
 * Lays out the Itau carteira 109 panel in a real, visible frame and checks where the caption and
 * fields sit. It then checks that the Nosso Número sequence must have exactly 8 digits. The init
 * calls run in the same order as in the other carteira tests, and on the Swing thread.
 */
package financeiro.gui.components.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jdaap.gui.messages.DialogCloser;

/**
 * A carteira panel built from jdaap's Panel, Label and TextField (run under Xvfb).
 */
class PanelItauCarteira109Test {

	@Test
	void laysOutTakesValuesAndValidates() throws Exception {
		PanelItauCarteira109 panel = new PanelItauCarteira109();
		// The panel is packed into a shown frame so that its components get real bounds; before
		// layout, getX and getWidth would all be zero.
		SwingUtilities.invokeAndWait(() -> {
			panel.initLabels();
			panel.initPanelSequencias();
			panel.initTextFields();
			JFrame frame = new JFrame();
			frame.add(panel.getPanelSequencias());
			frame.pack();
			frame.setVisible(true);
		});
		// the caption sits left of its field, and the beneficiary field spans the four columns
		// of the two label-and-field pairs below it
		assertTrue(panel.lbSequencia1.getX() + panel.lbSequencia1.getWidth() <= panel.tfSequencia1.getX());
		// The vertical centres of the caption and its field must match to within 2 pixels, which
		// allows for rounding in height / 2.
		assertEquals(panel.tfSequencia1.getY() + panel.tfSequencia1.getHeight() / 2, panel.lbSequencia1.getY() + panel.lbSequencia1.getHeight() / 2, 2);
		assertTrue(panel.tfBeneficiario.getX() + panel.tfBeneficiario.getWidth() >= panel.tfSequencia2.getX() + panel.tfSequencia2.getWidth());
		// Sequence 1 starts at "0" before anything is typed.
		assertEquals("0", panel.getTfSequencia1().getValue());

		panel.tfBeneficiario.setValue("Escola Modelo");
		panel.tfCodigoCedente.setValue("1234");
		panel.tfSequencia3.setValue("1");
		panel.tfSequencia5.setValue("12345");
		assertEquals("Escola Modelo", panel.tfBeneficiario.getValue());

		// Starts a closer to dismiss the warning that the failed validation shows and to record
		// its text.
		DialogCloser closer = DialogCloser.start("nossoNumero");
		assertFalse(panel.validaRegrasSequencias());
		assertEquals("A sequência Nosso Número deve ter 8 dígitos.", closer.message());

		// The same number left-padded with zeros to 8 digits ("00012345") is accepted.
		panel.tfSequencia5.setValue("00012345");
		assertTrue(panel.validaRegrasSequencias());
	}
}
