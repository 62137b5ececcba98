package financeiro.gui.orcamento;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.orcamento.PesquisaOrcamento;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * The footer of the monthly grid: under each month's "%" column that month's realised share of
 * its budget. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameControleOrcamento2Test {

	@Test
	void rodapePercentualDeCadaMes() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		// January: 50 of a budget of 100; February: 30 of 100
		PesquisaOrcamento conta = new PesquisaOrcamento();
		conta.setValorOrcJan(100.0);
		conta.setValorJan(50.0);
		conta.setValorOrcFev(100.0);
		conta.setValorFev(30.0);
		StringBuilder totais = new StringBuilder();
		// the screen's loading ends with a message
		DialogCloser.start("carregado");
		SwingUtilities.invokeAndWait(() -> {
			FrameControleOrcamento2 tela = new FrameControleOrcamento2(null, false);
			for (int mes = 1; mes <= 2; mes++)
				totais.append(tela.new TotalColumnDRE(mes == 1 ? "valorPerJan" : "valorPerFev", 2026, mes).getTotal(new ArrayList<>(List.of(conta)))).append(' ');
			tela.dispose();
		});
		assertEquals("50.0 30.0 ", totais.toString());
	}

	@Test
	void carregarSemOrcamentoNaoMostraErro() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameControleOrcamento2[] tela = new FrameControleOrcamento2[1];
		DialogCloser.start("carregado");
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameControleOrcamento2(null, false));
		// a year with no orçamento, the tab Orçamento Mensal, then Carregar: each loads the screen
		List<String> mensagens = new ArrayList<>();
		SwingUtilities.invokeLater(() -> {
			tela[0].tfOrcamento.setAno(1900);
			tela[0].tfOrcamento.refresh();
		});
		DialogCloser.aguarda(mensagens, () -> mensagens.size() == 1);
		SwingUtilities.invokeLater(() -> tela[0].tab.setSelectedIndex(1));
		DialogCloser.aguarda(mensagens, () -> mensagens.size() == 2);
		SwingUtilities.invokeLater(() -> tela[0].btCarregar.doClick());
		DialogCloser.aguarda(mensagens, () -> mensagens.size() == 3);
		SwingUtilities.invokeAndWait(tela[0]::dispose);
		assertEquals("[Processo concluído., Processo concluído., Processo concluído.]", mensagens.toString());
	}
}
