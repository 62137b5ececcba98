package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The caixa closing screen lays its five buttons side by side, none over another. Needs the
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
}
