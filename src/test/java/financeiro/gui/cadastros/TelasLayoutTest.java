/*
 * Opens financial screens as the application does and checks their geometry: each test gets a
 * window from abrir, reads named components, asserts sizes, bounds or containment, and disposes
 * the window on the event thread. Table checks climb through the table's parents, so they assume
 * the table sits in a scroll pane's viewport.
 */
package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import financeiro.gui.cadastros.config.FrameCadastroConfiguracaoFinanceiro;
import financeiro.gui.cadastros.config.FrameConfiguracaoIndicadoresFinanceiros;
import financeiro.gui.cadastros.gestao.FrameCadastroConsolidacaoFinanceiraBackup;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.radio.RadioGroup;

import org.junit.jupiter.api.Test;

/**
 * Screens opened as the menu opens them show what a user needs: tables with rows, the buttons and
 * options beside them. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class TelasLayoutTest {

	/**
	 * Logs in as admin for each screen. The one-element array carries the window out of the
	 * lambda, which cannot assign a local variable.
	 */
	private static Window abrir(Class<?> classe) throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		Window[] tela = new Window[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				tela[0] = Application.novaTela(classe);
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so a failure here reaches the test
				// thread wrapped in the InvocationTargetException of invokeAndWait.
				throw new RuntimeException(e);
			}
			new FrameConfig(tela[0]);
		});
		return tela[0];
	}

	/** The rows of the table that its scroll shows. */
	private static int linhasVisiveis(Object tabela) {
		// Integer division drops a partly visible row: a 90 px viewport with 20 px rows counts 4.
		return ((JTable) tabela).getParent().getHeight() / ((JTable) tabela).getRowHeight();
	}

	@Test
	void rateioMostraOsBotoesEOTotalAbaixoDasTabelas() throws Exception {
		Window tela = abrir(FrameCadastroRateioConfiguracao.class);
		for (String[] nomes : new String[][] { { "tablePlanos", "btAdicionarPlano", "btRemoverPlano" },
				{ "tableCentros", "btAdicionarCentro", "btRemoverCentro", "tfPercentual" } }) {
			// The first name is the table and the rest are controls. The scroll pane's bounds and
			// theirs are each in their parent's coordinates, so they compare directly only when
			// the controls share the scroll pane's container.
			Rectangle tabela = ((JTable) campo(tela, nomes[0])).getParent().getParent().getBounds();
			for (int i = 1; i < nomes.length; i++)
				assertFalse(tabela.intersects(((Component) campo(tela, nomes[i])).getBounds()), nomes[i]);
		}
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void planoDePagamentoMostraLinhasDosServicosEDasParcelas() throws Exception {
		Window tela = abrir(FrameCadastroPlanoPagamento.class);
		assertTrue(linhasVisiveis(campo(tela, "tableServicos")) >= 4);
		assertTrue(linhasVisiveis(campo(tela, "tableParcelas")) >= 4);
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void gerarParcelasMostraEncargosENrParcelas() throws Exception {
		Window tela = abrir(FrameCadastroGerarParcelas.class);
		assertTrue(linhasVisiveis(campo(tela, "tbEncargos")) >= 4);
		JComponent parcelas = (JComponent) campo(tela, "tfNumeroParcelas");
		// Equal sizes mean the field was laid out at its preferred size, neither stretched nor
		// squeezed.
		assertEquals(parcelas.getPreferredSize(), parcelas.getSize());
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void reestabelecimentoDeChequeMostraAsTresOpcoes() throws Exception {
		Window tela = abrir(FrameReestabelecimentoDividaCheque.class);
		Component conteudo = ((RootPaneContainer) tela).getContentPane();
		for (AbstractButton opcao : ((RadioGroup) campo(tela, "tfTipo")).getButtons()) {
			// Bounds are mapped from each radio's parent into content-pane coordinates, so
			// containment holds however deeply the group is nested.
			Rectangle area = SwingUtilities.convertRectangle(opcao.getParent(), opcao.getBounds(), conteudo);
			assertTrue(new Rectangle(conteudo.getSize()).contains(area), opcao.getText());
		}
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void indicadoresMostramOTextoDosBotoesNoTamanhoPedido() throws Exception {
		Window tela = abrir(FrameConfiguracaoIndicadoresFinanceiros.class);
		JButton botao = (JButton) campo(tela, "btSelecionar");
		// The UI delegate's preferred width is what the button needs to show its full text.
		assertTrue(botao.getWidth() >= botao.getUI().getPreferredSize(botao).width, botao.getWidth() + " px");
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void consolidacaoMostraOBotaoDeCancelarATransacao() throws Exception {
		Window tela = abrir(FrameCadastroConsolidacaoFinanceiraBackup.class);
		// True only if the button and all its ancestors are visible and the window is displayed.
		assertTrue(((Component) campo(tela, "btCancelarConsolidacao")).isShowing());
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void configuracaoFinanceiraMostraOsGatewaysDeCartaoEDeBoleto() throws Exception {
		Window tela = abrir(FrameCadastroConfiguracaoFinanceiro.class);
		JTabbedPane abas = (JTabbedPane) campo(tela, "tab");
		for (String nome : new String[] { "panelGateway", "panelGatewayBoleto" })
			assertTrue(abas.isAncestorOf((Component) campo(tela, nome)), nome);
		SwingUtilities.invokeAndWait(tela::dispose);
	}
}
