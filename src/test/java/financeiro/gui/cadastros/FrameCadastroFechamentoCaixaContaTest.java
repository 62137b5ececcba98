package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * The caixa closing screen lays its five buttons side by side, none over another; on closing
 * screen 3 a closing day typed reloads the closing and the screen answers again. Needs the
 * MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroFechamentoCaixaContaTest {

	@Test
	void osCincoBotoesFicamLadoALado() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroFechamentoCaixaConta[] tela = new FrameCadastroFechamentoCaixaConta[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroFechamentoCaixaConta(null, false);
			tela[0].pack();
		});
		String[] nomes = { "btFecharCaixa", "btEmitirRelatorio", "btTransferencia", "btAbrirCaixa", "btDataLiquidacao" };
		Rectangle[] areas = new Rectangle[nomes.length];
		for (int i = 0; i < nomes.length; i++) {
			Field f = FrameCadastroFechamentoCaixaConta.class.getDeclaredField(nomes[i]);
			f.setAccessible(true);
			Component botao = (Component) f.get(tela[0]);
			assertTrue(botao.isVisible(), nomes[i]);
			areas[i] = botao.getBounds();
			for (int j = 0; j < i; j++)
				assertFalse(areas[i].intersects(areas[j]), nomes[i] + " over " + nomes[j]);
		}
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}

	@Test
	void digitarODiaDeFechamentoDaTela3Recarrega() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroFechamentoCaixaConta3 tela = (FrameCadastroFechamentoCaixaConta3) Application.novaTela(FrameCadastroFechamentoCaixaConta3.class);
		SwingUtilities.invokeLater(() -> tela.setVisible(true));
		DialogCloser.aguarda(new ArrayList<String>(), () -> tela.isShowing() && !carregando());
		Field f = FrameCadastroFechamentoCaixaConta3.class.getDeclaredField("dtFechamento");
		f.setAccessible(true);
		SQLData dia = (SQLData) f.get(tela);
		// typed on the event thread: before, the reload's loader waited for the field the event thread held
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			SwingUtilities.invokeAndWait(() -> dia.getDateEditor().setText("17/12/2099"));
			SwingUtilities.invokeAndWait(() -> {
			});
		});
		DialogCloser.aguarda(new ArrayList<String>(), () -> !carregando());
		assertFalse(carregando());
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	private static boolean carregando() {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof Dialog && "Aguarde...".equals(((Dialog) w).getTitle()));
	}
}
