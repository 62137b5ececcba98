package financeiro.gui.cadastros.compras;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.PlanoConta;

import java.sql.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Clearing the number of instalments of a purchase empties its instalments and their totals, which
 * the save compares with the items. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroCompraTest {

	@Test
	void limparONumeroDeParcelasZeraOsTotaisDasParcelas() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroCompra[] tela = new FrameCadastroCompra[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroCompra(null, false);
			tela[0].tfDataVencimento.setValue(Date.valueOf("2027-01-10"));
			tela[0].tfNrParcelas.setValue(2);
			PlanoConta plano = new PlanoConta();
			plano.setIdPlanoConta(1);
			plano.setDescricao("Material");
			tela[0].adicionarItem(plano, 100.0, "Papel");
		});
		assertEquals(100.0, tela[0].tfValorTotalParcelas.getValue());

		SwingUtilities.invokeAndWait(() -> {
			tela[0].tfNrParcelas.setText("");
			tela[0].updateParcelas();
		});
		assertEquals(0, tela[0].tfQtdTotalParcelas.getValue());
		assertEquals(0.0, tela[0].tfValorTotalParcelas.getValue());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
