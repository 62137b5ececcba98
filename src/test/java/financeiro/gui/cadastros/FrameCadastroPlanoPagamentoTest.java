package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.PlanoPagamento;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A saved payment plan chosen in its search: its services and parcelas can be managed; under
 * Editar its own fields can be changed and those buttons wait; saved again, they come back
 * (changeState(true) is the normal state, false the editing one). Novo shows the new plan with the
 * first parcelamento ("Normal") instead of stopping on an empty combo. Needs the MariaDB of .ci/run
 * and a display.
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
		assertEquals("NORMAL", ((Combo) campo(tela[0], "tfParcelamento")).getValue());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}

	@Test
	void salvoGerenciaServicosEParcelasEEditarLiberaOsCampos() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		PlanoPagamento plano = new PlanoPagamento();
		String nome = "Plano " + System.nanoTime();
		plano.setDescricao(nome);
		plano.setStatus("ATIVO");
		plano.setParcelamento("NORMAL");
		FacadeFactoryLocal.newInstance(ObjectManager.class).insert(plano, Session.getUsuario());
		List<String> mensagens = new ArrayList<String>();
		FrameCadastroPlanoPagamento tela = new FrameCadastroPlanoPagamento(null, false);
		JButton salvar = (JButton) campo(tela, "btSalvar");
		JButton adicionarServico = (JButton) campo(tela, "btAdicionarServico");
		JButton criarParcelas = (JButton) campo(tela, "btCriarParcelas");
		TextField descricao = (TextField) campo(tela, "tfDescricao");
		SwingUtilities.invokeAndWait(() -> tela.resultConsulta(plano));
		assertTrue(adicionarServico.isEnabled());
		assertTrue(criarParcelas.isEnabled());
		assertFalse(descricao.isEnabled());
		SwingUtilities.invokeAndWait(((JButton) campo(tela, "btEditar"))::doClick);
		assertTrue(descricao.isEnabled());
		assertFalse(adicionarServico.isEnabled());
		SwingUtilities.invokeAndWait(() -> descricao.setValue(nome + " editado"));
		SwingUtilities.invokeLater(salvar::doClick);
		DialogCloser.aguarda(mensagens, () -> !salvar.isEnabled());
		assertEquals(List.of(), mensagens);
		assertTrue(adicionarServico.isEnabled());
		assertTrue(criarParcelas.isEnabled());
		assertFalse(descricao.isEnabled());
		PlanoPagamento salvo = (PlanoPagamento) FacadeFactoryLocal.newInstance(ObjectManager.class).findByOnlyPrimaryKey(plano, Session.getUsuario());
		assertEquals(nome + " editado", salvo.getDescricao());
		SwingUtilities.invokeAndWait(tela::dispose);
	}
}
