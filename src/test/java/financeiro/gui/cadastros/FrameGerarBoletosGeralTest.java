package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.BoletoFinanceiro;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;

import org.junit.jupiter.api.Test;

/**
 * Two pagadores selected together on the screen that generates boletos for many: the total shows
 * the sum of both rows. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameGerarBoletosGeralTest {

	@Test
	void totalSomaTodasAsLinhasSelecionadas() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ArrayList<BoletoFinanceiro> linhas = new ArrayList<BoletoFinanceiro>();
		for (double valor : new double[] { 120.5, 80 }) {
			BoletoFinanceiro bf = new BoletoFinanceiro();
			bf.setValor(valor);
			linhas.add(bf);
		}
		FrameGerarBoletosGeral tela = new FrameGerarBoletosGeral(null, false);
		TableBase table = (TableBase) campo(tela, "table");
		DoubleTextField total = (DoubleTextField) campo(tela, "tfTotal");
		SwingUtilities.invokeAndWait(() -> {
			table.setDados(linhas);
			table.setRowSelectionInterval(0, 1);
		});
		assertEquals(200.5, total.getValue());
		SwingUtilities.invokeAndWait(tela::dispose);
	}
}
