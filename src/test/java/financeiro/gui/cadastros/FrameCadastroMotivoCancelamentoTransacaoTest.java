/*
 * Builds the screen and enters insert mode on the event thread, then checks that the id field is
 * disabled and the description enabled, that saving with an empty description returns false with
 * its validation message, and that populaObjeto and setObjeto copy values between the fields and a
 * record. No session is started, and every step after construction runs on the test thread.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import financeiro.persistencia.tables.MotivoCancelamentoTransacao;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

/**
 * The @Component binding of a record screen (run under Xvfb): its fields are created for it,
 * copied to and from the record, and a required one left empty stops the saving with its
 * messageValidate.
 */
class FrameCadastroMotivoCancelamentoTransacaoTest {

	/**
	 * Looks the field up on the runtime class of tela, so it reads any field declared on that
	 * class.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		Field f = tela.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	@Test
	void bindsAndValidatesTheComponentFields() throws Exception {
		FrameCadastroMotivoCancelamentoTransacao[] tela = new FrameCadastroMotivoCancelamentoTransacao[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroMotivoCancelamentoTransacao(null, false);
			tela[0].actionInsert(null);
		});
		IntTextField tfId = (IntTextField) campo(tela[0], "tfidMotivoCancelamentoTransacao");
		TextField tfDescricao = (TextField) campo(tela[0], "tfDescricao");
		// In insert mode the id field stays disabled while the description can be typed.
		assertFalse(tfId.isEnabled());
		assertTrue(tfDescricao.isEnabled());

		// Started before actionSalvar, so the messageValidate box is caught and its text read
		// below.
		DialogCloser closer = DialogCloser.start("messageValidate");
		assertFalse(tela[0].actionSalvar(null));
		assertEquals("Informe a Descrição deste motivo de devolução de cancelamento!", closer.message());

		tfDescricao.setValue("Lançamento em duplicidade");
		MotivoCancelamentoTransacao motivo = (MotivoCancelamentoTransacao) tela[0].populaObjeto(tela[0].getObjeto());
		assertEquals("Lançamento em duplicidade", motivo.getDescricao());
		// The id stays null, since nothing was saved.
		assertNull(motivo.getIdMotivoCancelamentoTransacao());

		MotivoCancelamentoTransacao gravado = new MotivoCancelamentoTransacao();
		gravado.setIdMotivoCancelamentoTransacao(7);
		gravado.setDescricao("Cobrança indevida");
		tela[0].setObjeto(gravado);
		// setObjeto fills the fields from the record: its id 7 shows in the int field.
		assertEquals(Integer.valueOf(7), tfId.getValue());
		assertEquals("Cobrança indevida", tfDescricao.getValue());
		tela[0].dispose();
	}
}
