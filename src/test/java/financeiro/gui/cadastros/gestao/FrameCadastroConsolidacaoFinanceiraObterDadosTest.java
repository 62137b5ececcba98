/*
 * Forces RemoverCacheTransacaoAntesConsolidarDados to 1, inserting the gratuities configuration if
 * it is absent, then builds the screen for a ConsolidacaoFinanceira that was never saved. It runs
 * executar on the event thread and waits until a message has been collected. The finally block
 * puts the previous value back and disposes the screen, and exactly one message is expected.
 */
package financeiro.gui.cadastros.gestao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * With the cache cleared before loading, a period that was never saved stops at the first step,
 * and the user is told why. Needs the MariaDB of .ci/run and a display (Xvfb).
 */
class FrameCadastroConsolidacaoFinanceiraObterDadosTest {

	@Test
	void falhaDeUmPassoEMostrada() throws Exception {
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Application.iniciarSessao(admin);
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		ConfiguracaoGratuidades config = om.findByPrimaryKey(new ConfiguracaoGratuidades(), admin);
		boolean nova = config == null;
		// The previous value, or null for a new row, is kept so the finally block can restore it.
		Integer remover = nova ? null : config.getRemoverCacheTransacaoAntesConsolidarDados();
		config = nova ? new ConfiguracaoGratuidades() : config;
		config.setRemoverCacheTransacaoAntesConsolidarDados(1);
		config = nova ? om.insert(config, admin) : om.update(config, admin);
		FrameCadastroConsolidacaoFinanceiraObterDados[] tela = new FrameCadastroConsolidacaoFinanceiraObterDados[1];
		SwingUtilities.invokeAndWait(() -> tela[0] = new FrameCadastroConsolidacaoFinanceiraObterDados(null, false, new ConsolidacaoFinanceira()));
		List<String> mensagens = new ArrayList<String>();
		try {
			SwingUtilities.invokeAndWait(tela[0]::executar);
			DialogCloser.aguarda(mensagens, () -> !mensagens.isEmpty());
		} finally {
			config.setRemoverCacheTransacaoAntesConsolidarDados(remover);
			om.update(config, admin);
			SwingUtilities.invokeAndWait(tela[0]::dispose);
		}
		// Exactly one message: the run stops at the first failing step.
		assertEquals(1, mensagens.size());
	}
}
