package financeiro.gui.pesquisa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The cheques' search as the menu opens it: the search field has one caption, the screen's own
 * "Buscar:", and the Situação check-combo, which the screen gives no size, is at least as high as the Org
 * combo below it. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FramePesquisaChequeTest {

	@Test
	void legendaDaBuscaEComboDeSituacaoSeVeem() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		List<String> legendas = new ArrayList<String>();
		int[] alturas = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			FramePesquisaCheque tela = new FramePesquisaCheque(null, false);
			tela.pack();
			for (Component c : tela.getPanelSearch().getComponents())
				if (c instanceof JLabel && ((JLabel) c).getText().startsWith("Busca"))
					legendas.add(((JLabel) c).getText());
			alturas[0] = tela.tfSituacaoCheque.getHeight();
			alturas[1] = tela.tfOrg.getHeight();
			tela.dispose();
		});
		assertEquals(List.of("Buscar:"), legendas);
		assertTrue(alturas[0] >= alturas[1], alturas[0] + " px");
	}
}
