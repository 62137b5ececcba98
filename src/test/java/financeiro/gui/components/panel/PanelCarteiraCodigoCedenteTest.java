package financeiro.gui.components.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import financeiro.persistencia.tables.AgenciaConta;
import jdaap.gui.messages.DialogCloser;

/**
 * A Código Cedente shorter than seven digits, zero-padded into the cedente sequence, is accepted
 * by the carteiras that pad it (run under Xvfb).
 */
class PanelCarteiraCodigoCedenteTest {

	@Test
	void codigoCedenteCurtoEAceito() throws Exception {
		assertTrue(valida(new PanelBradescoCarteira9(), "123456789", "1234567"));
		assertTrue(valida(new PanelCresolCarteira1(), "12345678901", "12345"));
	}

	private boolean valida(AbstractPanelCarteira panel, String nossoNumero, String conta) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.initLabels();
			panel.initPanelSequencias();
			panel.initTextFields();
		});
		panel.tfBeneficiario.setValue("Escola Modelo");
		panel.tfCodigoCedente.setValue("12345");
		panel.validaCodigoUnidadeCedente();
		assertEquals("0012345", panel.tfSequencia2.getValue());
		panel.tfSequencia3.setValue("1");
		panel.tfSequencia5.setValue(nossoNumero);
		panel.tfCNPJCedente.setValue("12345678000199");
		AgenciaConta ac = new AgenciaConta();
		ac.set_numeroAgencia("1234");
		ac.set_dvAgencia("5");
		ac.setNumero(conta);
		ac.setDvConta("6");
		panel.validaCamposConta(ac);

		// a refusal's message is closed, and validation then answers false
		DialogCloser closer = DialogCloser.start("cedente");
		try {
			return panel.validaRegrasSequencias();
		} finally {
			closer.interrupt();
		}
	}
}
