/*
 * Opens the Priori Rumo account form on the Swing event thread for a session user whose group
 * holds the permission item inserted here. It waits until the frame is showing and requires that
 * no message was collected while it opened. The permission row is deleted in finally even when the
 * test fails.
 */
package financeiro.webservice.priori.rumo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.gui.security.GuiSecurity;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Permissao;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * The Priori Rumo account form opens for a group holding the Priori Rumo key of its account list.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroPrioriRumoContaContabilRegistroTest {

	@Test
	void abreParaOGrupoComAChaveDaListaDeContas() throws Exception {
		// The group id is offset by nanoTime so the permission row is unlikely to clash with real
		// groups or earlier runs.
		int grupo = 3_000_000 + (int) (System.nanoTime() % 1_000_000);
		ObjectManager om = ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);
		Permissao permissao = new Permissao();
		permissao.setIdGrupoUsuario(grupo);
		permissao.setItemPermissao("priori.rumo.integracao.cadastro.lote");
		om.insert(permissao, null);
		try {
			Usuario usuario = new Usuario();
			usuario.setIdUsuario(1);
			usuario.setIdGrupoUsuario(grupo);
			Session.setUsuario(usuario);
			Org org = new Org();
			org.setIdOrg(1);
			org.setIdCliente(1);
			Session.setOrganizacao(org);
			List<String> mensagens = new ArrayList<String>();
			FrameCadastroPrioriRumoContaContabilRegistro[] tela = new FrameCadastroPrioriRumoContaContabilRegistro[1];
			// The one-element array lets the lambda hand the frame back to the test thread; the
			// wait's condition reads it until it is set and showing.
			SwingUtilities.invokeLater(() -> GuiSecurity.show(null, tela[0] = new FrameCadastroPrioriRumoContaContabilRegistro(null, false)));
			DialogCloser.aguarda(mensagens, () -> tela[0] != null && tela[0].isShowing());
			assertEquals(List.of(), mensagens);
			// The frame is disposed on the event thread, and the test waits for that, before the
			// permission is deleted.
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		} finally {
			om.delete(permissao, null);
		}
	}
}
