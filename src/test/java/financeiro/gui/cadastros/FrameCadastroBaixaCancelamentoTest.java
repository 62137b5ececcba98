/*
 * Opens the cancellation write-off screen for one installment of 100.0, calls salvarBaixa with no
 * motivo filled in, and expects it to return false with the screen's message. DialogCloser.start
 * is called before saving, so the dialog is already watched when it appears and closer.message()
 * returns its text.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.Transacao;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * A baixa por cancelamento without its motivo is refused with the screen's message. Needs the
 * MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroBaixaCancelamentoTest {

	@Test
	void recusaABaixaSemMotivo() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		Transacao parcela = new Transacao();
		parcela.setValor(100.0);
		ArrayList<Transacao> parcelas = new ArrayList<Transacao>();
		parcelas.add(parcela);
		FrameCadastroBaixaCancelamento[] tela = new FrameCadastroBaixaCancelamento[1];
		boolean[] salvou = new boolean[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroBaixaCancelamento(null, false, parcelas));
		DialogCloser closer = DialogCloser.start("motivo");
		// The save runs on the event thread, and invokeAndWait returns only once it has finished,
		// so salvou holds the result.
		SwingUtilities.invokeAndWait(() -> salvou[0] = tela[0].salvarBaixa());
		assertFalse(salvou[0]);
		assertEquals("Informe o motivo da baixa", closer.message());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
