/*
 * Fills the transactions table with a placeholder row and points the period field at an id that
 * matches no saved period. It then runs carregar later on the event thread and waits until a
 * message has been collected. The table must end with no rows.
 */
package financeiro.gui.cadastros.gestao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

/**
 * Loading a period with no linked data leaves no row of the period loaded before on the tabs.
 * Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroConsolidacaoFinanceiraBackupTest {

	@Test
	void carregarNaoMantemLinhasDoPeriodoAnterior() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroConsolidacaoFinanceiraBackup[] tela = new FrameCadastroConsolidacaoFinanceiraBackup[1];
		ConsolidacaoFinanceira periodo = new ConsolidacaoFinanceira();
		// 999_999 stands for a period with nothing linked to it.
		periodo.setIdConsolidacaoFinanceira(999_999);
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroConsolidacaoFinanceiraBackup(null, false);
			tela[0].tableTransacoes.setDados(new ArrayList<Transacao>(List.of(new Transacao())));
			tela[0].tfConsolidacao.setConsolidacao(periodo);
		});
		List<String> mensagens = new ArrayList<String>();
		// invokeLater rather than invokeAndWait, so this thread is free to wait for the message
		// carregar shows.
		SwingUtilities.invokeLater(tela[0]::carregar);
		DialogCloser.aguarda(mensagens, () -> !mensagens.isEmpty());
		assertEquals(0, tela[0].tableTransacoes.getRowCount());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}
}
