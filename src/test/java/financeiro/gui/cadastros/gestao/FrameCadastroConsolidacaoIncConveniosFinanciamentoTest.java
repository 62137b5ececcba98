/*
 * Builds the convênios financiamento screen on the event thread and finds the "Financeiro
 * Individual" button by its text. The button is clicked later on the event thread while this
 * thread waits with DialogCloser.aguarda. The only message shown must ask for a transaction.
 */
package financeiro.gui.cadastros.gestao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * The convênios financiamento screen offers "Financeiro Individual", which with no row selected
 * asks for one. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroConsolidacaoIncConveniosFinanciamentoTest {

	/**
	 * Depth-first search over the component tree, returning the first AbstractButton whose text
	 * equals texto, or null when none matches.
	 */
	private static AbstractButton botao(Container c, String texto) {
		for (Component filho : c.getComponents()) {
			if (filho instanceof AbstractButton && texto.equals(((AbstractButton) filho).getText()))
				return (AbstractButton) filho;
			AbstractButton achado = filho instanceof Container ? botao((Container) filho, texto) : null;
			if (achado != null)
				return achado;
		}
		return null;
	}

	@Test
	void financeiroIndividualSemSelecaoPedeUmaTransacao() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroConsolidacaoIncConveniosFinanciamento[] tela = new FrameCadastroConsolidacaoIncConveniosFinanciamento[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroConsolidacaoIncConveniosFinanciamento(null, false, null));
		AbstractButton financeiro = botao(tela[0], "Financeiro Individual");
		assertNotNull(financeiro);
		List<String> mensagens = new ArrayList<String>();
		AtomicBoolean feito = new AtomicBoolean();
		// feito becomes true only after doClick returns, which tells aguarda the click has
		// finished.
		SwingUtilities.invokeLater(() -> {
			financeiro.doClick();
			feito.set(true);
		});
		DialogCloser.aguarda(mensagens, feito::get);
		assertEquals(List.of("Selecione uma transação primeiro"), mensagens);
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
