/*
 * Inserts a tb_permissao row that grants cadastro.plano.conta to a per-run group id. It then opens
 * FrameCadastroCentroCusto through GuiSecurity twice, first as a member of that group and then as
 * a member of the next group. The row is deleted afterwards. sessao replaces the user and
 * organization held in the static Session, so it has to run before each mostra.
 */
package base.gui.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Permissao;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroCentroCusto;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * A screen opens for a user whose group holds its @Permissao key (a tb_permissao row) and is
 * refused, with a message, to one whose group lacks it. Needs the MariaDB of .ci/run with the
 * schema loaded, and a display (Xvfb).
 */
class GuiSecurityTest {

	private static void sessao(int idGrupoUsuario) {
		Usuario usuario = new Usuario();
		usuario.setIdUsuario(1);
		usuario.setIdGrupoUsuario(idGrupoUsuario);
		Session.setUsuario(usuario);
		Org org = new Org();
		org.setIdOrg(1);
		org.setIdCliente(1);
		Session.setOrganizacao(org);
	}

	private static FrameCadastroCentroCusto mostra() throws Exception {
		// A one-slot array lets the lambda hand the frame back to the test thread.
		FrameCadastroCentroCusto[] tela = new FrameCadastroCentroCusto[1];
		// invokeAndWait runs construction and show on the event thread and blocks until both
		// finish, so visibility is settled on return.
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroCentroCusto(null, false);
			GuiSecurity.show(null, tela[0]);
		});
		return tela[0];
	}

	@Test
	void abreATelaSomenteParaOGrupoQueTemAChave() throws Exception {
		// A group id between 3,000,000 and 3,999,999 taken from the clock, so reruns rarely meet a
		// leftover row.
		int grupo = 3_000_000 + (int) (System.nanoTime() % 1_000_000);
		ObjectManager om = ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);
		Permissao permissao = new Permissao();
		permissao.setIdGrupoUsuario(grupo);
		permissao.setItemPermissao("cadastro.plano.conta");
		om.insert(permissao, null);
		try {
			sessao(grupo);
			FrameCadastroCentroCusto permitida = mostra();
			assertTrue(permitida.isVisible());
			permitida.dispose();

			sessao(grupo + 1);
			// Started before mostra so the refusal message is captured when it is shown.
			DialogCloser closer = DialogCloser.start("recusa");
			FrameCadastroCentroCusto recusada = mostra();
			assertTrue(closer.message().startsWith("Você não possui permissão para acessar esta tela"));
			assertFalse(recusada.isVisible());
		} finally {
			// Runs even when an assertion fails, so the grant does not stay behind for the group.
			om.delete(permissao, null);
		}
	}
}
