/*
 * Opens the gateway screen in card-only mode, refreshes its fields again after construction, and
 * reads every value of its private gateway combo to check that each gateway appears exactly once.
 */
package financeiro.gui.cadastros.boleto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;

import org.junit.jupiter.api.Test;

/**
 * The gateway screen lists the gateways of its kind of registration once each, however often its
 * fields are refreshed. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroBoletoGatewayTest {

	@Test
	void listaCadaGatewayUmaVez() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroBoletoGateway[] tela = new FrameCadastroBoletoGateway[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroBoletoGateway(null, false, FrameCadastroBoletoGateway.CADASTRO_ONLY_CARTAO);
			tela[0].refreshCampos();
		});
		Field f = FrameCadastroBoletoGateway.class.getDeclaredField("tfGateway");
		f.setAccessible(true);
		Combo gateways = (Combo) f.get(tela[0]);
		Set<String> valores = new LinkedHashSet<String>();
		// Selecting each index and reading getValue collects the stored values, and the
		// LinkedHashSet collapses any repeats.
		for (int i = 0; i < gateways.getItemCount(); i++) {
			gateways.setSelectedIndex(i);
			valores.add(gateways.getValue());
		}
		assertEquals(Set.of("PJBANK", "MAXIPAGO", "CIELO", "ASAAS", "GETNET"), valores);
		// The set alone would pass with duplicates, so the item count pins each of the five
		// gateways to a single entry.
		assertEquals(5, gateways.getItemCount());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
