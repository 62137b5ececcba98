package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;

import org.junit.jupiter.api.Test;

/**
 * Novo on the plano de pagamento screen: the new plan has no parcelamento yet, and the screen
 * shows the first option ("Normal") instead of stopping on an empty combo. Needs the MariaDB of
 * .ci/run and a display (Xvfb).
 */
class FrameCadastroPlanoPagamentoTest {

	@Test
	void novoMostraOPlanoNovoComParcelamentoNormal() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroPlanoPagamento[] tela = new FrameCadastroPlanoPagamento[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroPlanoPagamento(null, false);
			tela[0].actionInsert(null);
		});
		Field f = FrameCadastroPlanoPagamento.class.getDeclaredField("tfParcelamento");
		assertEquals("NORMAL", ((Combo) f.get(tela[0])).getValue());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
