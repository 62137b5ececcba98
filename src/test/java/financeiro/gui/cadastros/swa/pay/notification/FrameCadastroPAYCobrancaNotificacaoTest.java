/*
 * Checks that the notification screen rejects a negative day offset for the event
 * PAYMENT_OVERDUE_NO_OFFSET. The test fills three private fields by reflection, runs validaCampos,
 * and captures the warning that validation shows.
 */
package financeiro.gui.cadastros.swa.pay.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * A notification of an event without offset takes only 0 days (run under Xvfb).
 */
class FrameCadastroPAYCobrancaNotificacaoTest {

	/**
	 * Reads a field declared on the screen's own class. getDeclaredField does not search
	 * superclasses, so a name inherited from a parent class throws NoSuchFieldException.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		Field f = tela.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	@Test
	void eventoSemDeslocamentoRecusaDiasNegativos() throws Exception {
		FrameCadastroPAYCobrancaNotificacao[] tela = new FrameCadastroPAYCobrancaNotificacao[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroPAYCobrancaNotificacao(null, false));
		((Combo) campo(tela[0], "tfEvento")).setValue("PAYMENT_OVERDUE_NO_OFFSET");
		((IntTextField) campo(tela[0], "tfScheduleOffset")).setValue(-3);
		((TextField) campo(tela[0], "tfServername")).setValue("servidor");

		// The closer is started before validation so that the blocking warning dialog gets closed
		// and its text recorded. Without it, validaCampos would wait on the dialog.
		DialogCloser closer = DialogCloser.start("dias");
		assertFalse(tela[0].validaCampos());
		// This exact text ties the refusal to the days rule, not to some other required field.
		// That is why tfServername was filled in first.
		assertEquals("Este evento requer o valor de dias seja 0 (zero)", closer.message());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
