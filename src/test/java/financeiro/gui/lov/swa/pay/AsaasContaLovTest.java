/*
 * Stores an Asaas account with a unique name, clicks the lookup's button and waits for the search
 * dialog to show. On the Swing thread it searches by that name, selects the first row and clicks
 * the dialog's private select button, reached by reflection, then waits for the dialog to close.
 * The test expects no message and the stored account's id as the lookup's value. Leftover search
 * dialogs are disposed and the account is deleted in the finally block.
 */
package financeiro.gui.lov.swa.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.gui.pesquisa.FramePesquisaDialog;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.asaas.AsaasConta;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * The Asaas account lookup's "..." opens a search of Asaas accounts, and the account chosen there
 * is held by the lookup. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class AsaasContaLovTest {

	@Test
	void aPesquisaEscolheUmaContaAsaas() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		AsaasConta conta = new AsaasConta();
		conta.setNome("Conta Asaas " + System.nanoTime());
		om.insert(conta, Session.getUsuario());
		try {
			AsaasContaLov lov = new AsaasContaLov();
			// invokeLater, because the click opens the search dialog and the test thread must stay
			// free to find it.
			SwingUtilities.invokeLater(lov.getButton()::doClick);
			List<String> mensagens = new ArrayList<String>();
			FramePesquisaDialog[] pesquisa = new FramePesquisaDialog[1];
			// The condition both looks for a showing search dialog and stores it in pesquisa[0]
			// for the later steps.
			DialogCloser.aguarda(mensagens, () -> (pesquisa[0] = (FramePesquisaDialog) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof FramePesquisaDialog && w.isShowing()).findFirst().orElse(null)) != null);
			SwingUtilities.invokeAndWait(() -> {
				pesquisa[0].getFramePesquisa().getTfSearch().setValue(conta.getNome());
				pesquisa[0].pesquisar();
			});
			Field f = FramePesquisaDialog.class.getDeclaredField("btSelecionar");
			f.setAccessible(true);
			JButton selecionar = (JButton) f.get(pesquisa[0]);
			// Row 0 is chosen on the strength of the search by the unique name returning the new
			// account first.
			SwingUtilities.invokeLater(() -> {
				pesquisa[0].getFramePesquisa().getTable().getSelectionModel().setSelectionInterval(0, 0);
				selecionar.doClick();
			});
			DialogCloser.aguarda(mensagens, () -> !pesquisa[0].isShowing());
			assertEquals(List.of(), mensagens);
			assertEquals(conta.getIdAsaasConta(), lov.getValue());
		} finally {
			// Any search dialog still open, e.g. after a failed wait, is disposed so it does not
			// linger into later tests.
			for (Window w : Window.getWindows())
				if (w instanceof FramePesquisaDialog)
					SwingUtilities.invokeAndWait(w::dispose);
			om.delete(conta, Session.getUsuario());
		}
	}
}
