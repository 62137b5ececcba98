/*
 * Drives the client's login dialog by hand, then checks the session and the main window it opens.
 * Dialog fields are read by reflection and filled directly, and each Swing action runs on the
 * event thread through invokeAndWait, so every step has finished before the next assertion.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import financeiro.gui.cadastros.FrameLoginUsuarioMaster;

import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * The client's start: login through its login dialog against the seeded database (admin/admin),
 * the session, and the main window's menu of screens. Needs the MariaDB of .ci/run and a display.
 */
class ApplicationTest {

	/**
	 * getDeclaredField looks only at the dialog's own class, so a field declared in a superclass
	 * would not be found.
	 */
	private static Object campo(Object tela, String nome) throws Exception {
		Field f = tela.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(tela);
	}

	private static FrameLoginUsuarioMaster login(String usuario, String senha) throws Exception {
		// A one-slot array lets the lambda on the event thread hand the new dialog back to this
		// thread.
		FrameLoginUsuarioMaster[] tela = new FrameLoginUsuarioMaster[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameLoginUsuarioMaster((JFrame) null, true));
		((JTextField) campo(tela[0], "tfUsuario")).setText(usuario);
		((JPasswordField) campo(tela[0], "tfSenha")).setText(senha);
		JButton btLogin = (JButton) campo(tela[0], "btLogin");
		// doClick runs the login action on the event thread; invokeAndWait returns only after that
		// action has ended, so the result of the login is already set.
		SwingUtilities.invokeAndWait(btLogin::doClick);
		return tela[0];
	}

	@Test
	void entraComOUsuarioDaCargaEAbreAJanelaPrincipalComAsTelas() throws Exception {
		Usuario usuario = login("admin", "admin").getUsuario();
		assertNotNull(usuario);
		Application.iniciarSessao(usuario);
		assertEquals(1, Session.getOrganizacao().getIdOrg());

		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = Application.abrirFramePrincipal();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JMenuBar menu = frame[0].getJMenuBar();
		boolean achou = false;
		for (int i = 0; i < menu.getMenuCount(); i++) {
			JMenu topo = menu.getMenu(i);
			for (int j = 0; j < topo.getItemCount(); j++) {
				// Only the "Gestão Geral" item under the "Financeiro" menu is opened; it is cast
				// to JMenu, so it must be a submenu.
				if (topo.getText().equals("Financeiro") && topo.getItem(j).getText().equals("Gestão Geral")) {
					JMenu grupo = (JMenu) topo.getItem(j);
					for (int k = 0; k < grupo.getItemCount(); k++) {
						achou |= grupo.getItem(k).getText().startsWith("Plano de Conta - Cadastro de Planos de Conta");
					}
				}
			}
		}
		assertTrue(achou);
		SwingUtilities.invokeAndWait(frame[0]::dispose);
	}

	@Test
	void senhaErradaERecusadaEOLoginFicaAberto() throws Exception {
		// Started before the login, so the message the failed click raises is caught and its text
		// kept for the assertion below.
		DialogCloser closer = DialogCloser.start("senha-errada");
		FrameLoginUsuarioMaster tela = login("admin", "errada");
		assertEquals("Senha ou nome do usuário incorretos.", closer.message());
		// A refused login leaves the user null and the dialog still displayable.
		assertNull(tela.getUsuario());
		assertTrue(tela.isDisplayable());
		SwingUtilities.invokeAndWait(tela::dispose);
	}
}
