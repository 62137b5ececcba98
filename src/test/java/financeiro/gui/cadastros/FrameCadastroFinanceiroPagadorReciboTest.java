/*
 * Inserts a configuration holding only organisation 1 when none exists, builds the payer screen,
 * fills its receipts table with one receipt whose only set value is id 1, selects it and calls
 * gerarRecibo on the event thread, then checks that the message DialogCloser caught starts with
 * the printer notice. A configuration inserted here is deleted, and FinanceiroPerfil's
 * configuration reset to null, in the finally.
 */
package financeiro.gui.cadastros;

import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * Gerar Recibo on the payer's financial screen, with no matrix printer class in the financial
 * configuration (its default), goes on to the screen's receipt printing, which tells the user what
 * to configure. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroFinanceiroPagadorReciboTest {

	@Test
	void reciboSemImpressoraMatricialChegaAoRecibo() throws Exception {
		Usuario usuario = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Application.iniciarSessao(usuario);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ConfiguracaoFinanceiro config = null;
		// Only when none exists; config then marks the row the finally must delete.
		if (FinanceiroPerfil.getConfig() == null) {
			config = new ConfiguracaoFinanceiro();
			config.setId_org(1);
			config = om.insert(config, usuario);
		}
		try {
			FrameCadastroFinanceiroPagador[] tela = new FrameCadastroFinanceiroPagador[1];
			SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroFinanceiroPagador(null, false));
			// No setAccessible here: reading works only while tbRecebimentos is not private, as
			// the test shares the screen's package.
			Field f = FrameCadastroFinanceiroPagador.class.getDeclaredField("tbRecebimentos");
			TableBase recebimentos = (TableBase) f.get(tela[0]);
			TransacaoRecebimento recebimento = new TransacaoRecebimento();
			recebimento.setIdTransacaoRecebimento(1);
			ArrayList<TransacaoRecebimento> dados = new ArrayList<TransacaoRecebimento>();
			dados.add(recebimento);
			// Started before gerarRecibo runs, so it is in place when the message box opens; its
			// message is read once the task returns.
			DialogCloser closer = DialogCloser.start("recibo");
			SwingUtilities.invokeAndWait(() -> {
				recebimentos.setDados(dados);
				recebimentos.getSelectionModel().setSelectionInterval(0, 0);
				// gerarRecibo and dispose run in the same invokeAndWait task, so the screen is
				// gone before the message is checked.
				tela[0].gerarRecibo();
				tela[0].dispose();
			});
			String mensagem = closer.message();
			// The null check comes first, so a missing message fails with its null text and not
			// with a NullPointerException.
			assertTrue(mensagem != null && mensagem.startsWith("Nenhuma Impressora encontrada."), mensagem);
		} finally {
			if (config != null) {
				om.delete(config, usuario);
				FinanceiroPerfil.setConfigFinanceiro(null);
			}
		}
	}
}
