/*
 * Opens the new chequebook screen, fills payer, account and first number but not the série, and
 * expects validaCampos to return false with the série message. The dialog is watched through
 * DialogCloser.start before validation, and validation runs on the event thread.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * A talão without its série is refused with the screen's message. Needs the MariaDB of .ci/run
 * and a display (Xvfb).
 */
class FrameCadastroChequeNovoTalaoTest {

	private static Object campo(Object tela, String nome) throws Exception {
		// Looks the field up on FrameCadastroChequeNovoTalao itself, so a field declared there is
		// found whatever object is passed.
		Field f = FrameCadastroChequeNovoTalao.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	@Test
	void recusaOTalaoSemSerie() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroChequeNovoTalao[] tela = new FrameCadastroChequeNovoTalao[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroChequeNovoTalao(null, false));
		((ObjectLov) campo(tela[0], "tfPagador")).setValue(1);
		((ObjectLov) campo(tela[0], "tfConta")).setValue(1);
		((IntTextField) campo(tela[0], "tfNumeroInicio")).setValue(1);
		DialogCloser closer = DialogCloser.start("serie");
		boolean[] valido = new boolean[1];
		// invokeAndWait returns only after validation ends, so valido holds its result.
		SwingUtilities.invokeAndWait(() -> valido[0] = tela[0].validaCampos());
		assertFalse(valido[0]);
		assertEquals("Informe a série", closer.message());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
