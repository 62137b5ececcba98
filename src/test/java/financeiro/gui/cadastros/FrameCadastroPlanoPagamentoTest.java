/*
 * Exercises the payment-plan screen through Novo, Editar, Salvar, Cancelar and the Descontos tab,
 * reaching its private components by name through campo. Each test logs in as admin and builds its
 * plans and plan–desconto links through ObjectManager with novoPlano and ligaNovoDesconto. It
 * loads a plan with resultConsulta, as a search would, and then asserts button states, table cells
 * or stored rows. Component work runs on the Swing thread through invokeAndWait. Clicks that may
 * raise a dialog go through invokeLater with DialogCloser.aguarda, so their messages end up in a
 * list in the order shown.
 */
package financeiro.gui.cadastros;

import static financeiro.gui.cadastros.FrameCadastroEncargoTest.campo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.Application;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.security.Session;

import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoDesconto;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DialogCloser;

import org.junit.jupiter.api.Test;

import swa.persistency.manager.ObjectManager;

/**
 * A saved payment plan chosen in its search: its services and parcelas can be managed; under
 * Editar its own fields can be changed and those buttons wait; saved again, they come back
 * (changeState(true) is the normal state, false the editing one). Novo shows the new plan with the
 * first parcelamento ("Normal") instead of stopping on an empty combo. A desconto of the plan applied
 * to 3 parcelas shows 3 under "N Parc. Aplica Desc." (getnParcelasAplicaDesconto, as JavaBeans names
 * it), and 4 typed over it is stored. Cancelar after Novo brings back the plan held before it, or
 * none: then Descontos lists nothing and Adicionar and Editar ask for a plan. Needs the MariaDB of
 * .ci/run and a display.
 */
class FrameCadastroPlanoPagamentoTest {

	/**
	 * Novo must leave the parcelamento combo on its first entry, whose value is "NORMAL", rather
	 * than empty.
	 */
	@Test
	void novoMostraOPlanoNovoComParcelamentoNormal() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		FrameCadastroPlanoPagamento[] tela = new FrameCadastroPlanoPagamento[1];
		SwingUtilities.invokeAndWait(() -> {
			tela[0] = new FrameCadastroPlanoPagamento(null, false);
			// Calling actionInsert(null) is the same action the Novo button triggers.
			tela[0].actionInsert(null);
		});
		assertEquals("NORMAL", ((Combo) campo(tela[0], "tfParcelamento")).getValue());
		SwingUtilities.invokeAndWait(tela[0]::dispose);
	}

	@Test
	void salvoGerenciaServicosEParcelasEEditarLiberaOsCampos() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		PlanoPagamento plano = new PlanoPagamento();
		// nanoTime in the name keeps this run's plan distinct, and the edited name below is
		// derived from it.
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
		// resultConsulta is how a search hands back its choice. A saved plan loads in the normal
		// state, with the service and parcela buttons on and its own fields off.
		SwingUtilities.invokeAndWait(() -> tela.resultConsulta(plano));
		assertTrue(adicionarServico.isEnabled());
		assertTrue(criarParcelas.isEnabled());
		assertFalse(descricao.isEnabled());
		// Editar switches to the editing state, so the fields open and the management buttons
		// wait.
		SwingUtilities.invokeAndWait(((JButton) campo(tela, "btEditar"))::doClick);
		assertTrue(descricao.isEnabled());
		assertFalse(adicionarServico.isEnabled());
		SwingUtilities.invokeAndWait(() -> descricao.setValue(nome + " editado"));
		// The save may show a dialog, so it is posted with invokeLater. A disabled Salvar marks
		// the return to the normal state.
		SwingUtilities.invokeLater(salvar::doClick);
		DialogCloser.aguarda(mensagens, () -> !salvar.isEnabled());
		assertEquals(List.of(), mensagens);
		assertTrue(adicionarServico.isEnabled());
		assertTrue(criarParcelas.isEnabled());
		assertFalse(descricao.isEnabled());
		// The plan is re-read by primary key to prove the edited description was stored, not just
		// shown.
		PlanoPagamento salvo = FacadeFactoryLocal.newInstance(ObjectManager.class).findByOnlyPrimaryKey(plano, Session.getUsuario());
		assertEquals(nome + " editado", salvo.getDescricao());
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void descontoMostraEGuardaAsParcelasQueAplicam() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		PlanoPagamento plano = novoPlano(om);
		// The link applies the desconto to 3 parcelas, the value expected in column 5 of the
		// Descontos table.
		PlanoPagamentoDesconto ligado = ligaNovoDesconto(om, plano, 3);
		FrameCadastroPlanoPagamento tela = new FrameCadastroPlanoPagamento(null, false);
		TableBase descontos = (TableBase) campo(tela, "tableDescontos");
		JTabbedPane abas = (JTabbedPane) campo(tela, "tab");
		SwingUtilities.invokeAndWait(() -> tela.resultConsulta(plano));
		SwingUtilities.invokeAndWait(() -> abas.setSelectedIndex(abas.indexOfTab("Descontos")));
		// An empty task waits until whatever the tab change queued on the Swing thread has run, so
		// the table is filled before it is read.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(3, descontos.getValueAt(0, 5));
		SwingUtilities.invokeAndWait(() -> {
			// Starting the edit, setting the editor's text and stopping the edit commits "4" as
			// the cell editor would. The stored row read below shows that the commit reaches the
			// database.
			descontos.editCellAt(0, 5);
			((JTextField) descontos.getEditorComponent()).setText("4");
			descontos.getCellEditor().stopCellEditing();
		});
		assertEquals(4, descontos.getValueAt(0, 5));
		assertEquals(4, om.findByOnlyPrimaryKey(ligado, Session.getUsuario()).getnParcelasAplicaDesconto());
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	@Test
	void cancelarAposNovoVoltaAoPlanoDeAntesOuANenhum() throws Exception {
		Application.iniciarSessao(FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false));
		ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
		PlanoPagamento plano = novoPlano(om);
		// A null count leaves nParcelasAplicaDesconto unset; only the link's presence matters
		// here.
		PlanoPagamentoDesconto ligado = ligaNovoDesconto(om, plano, null);
		FrameCadastroPlanoPagamento tela = new FrameCadastroPlanoPagamento(null, false);
		JButton novo = (JButton) campo(tela, "btInsert");
		JButton cancelar = (JButton) campo(tela, "btCancel");
		TableBase descontos = (TableBase) campo(tela, "tableDescontos");
		JTabbedPane abas = (JTabbedPane) campo(tela, "tab");
		List<String> mensagens = new ArrayList<String>();
		// Novo then Cancelar with no plan held must leave the screen holding none.
		SwingUtilities.invokeAndWait(() -> {
			novo.doClick();
			cancelar.doClick();
			abas.setSelectedIndex(abas.indexOfTab("Descontos"));
		});
		SwingUtilities.invokeAndWait(() -> {});
		assertNull(tela.getObjeto());
		assertEquals(0, descontos.getRowCount());
		// With no plan, Adicionar reports "Selecione um plano de pagamento". Waiting for sizes 1
		// and then 2 keeps the two messages in the order asserted below.
		SwingUtilities.invokeLater(((JButton) campo(tela, "btAdicionarDesconto"))::doClick);
		DialogCloser.aguarda(mensagens, () -> mensagens.size() == 1);
		SwingUtilities.invokeLater(((JButton) campo(tela, "btEditar"))::doClick);
		DialogCloser.aguarda(mensagens, () -> mensagens.size() == 2);
		assertEquals(List.of("Selecione um plano de pagamento", "Selecione um registro para editar."), mensagens);
		// Second round with a plan loaded: Cancelar must bring back the very same instance, which
		// assertSame checks, and its single desconto row.
		SwingUtilities.invokeAndWait(() -> {
			abas.setSelectedIndex(0);
			tela.resultConsulta(plano);
			novo.doClick();
			cancelar.doClick();
			abas.setSelectedIndex(abas.indexOfTab("Descontos"));
		});
		SwingUtilities.invokeAndWait(() -> {});
		assertSame(plano, tela.getObjeto());
		assertEquals(1, descontos.getRowCount());
		// The row is matched by desconto id, the one field of the link known here.
		assertEquals(ligado.getIdDesconto(), ((PlanoPagamentoDesconto) descontos.getRowValue(0)).getIdDesconto());
		SwingUtilities.invokeAndWait(tela::dispose);
	}

	/**
	 * Inserts an active plan with NORMAL parcelamento; ligaNovoDesconto reads its id right after
	 * the insert.
	 */
	private static PlanoPagamento novoPlano(ObjectManager om) throws Exception {
		PlanoPagamento plano = new PlanoPagamento();
		plano.setDescricao("Plano " + System.nanoTime());
		plano.setStatus("ATIVO");
		plano.setParcelamento("NORMAL");
		om.insert(plano, Session.getUsuario());
		return plano;
	}

	/**
	 * Inserts a new Desconto named after the plan's id, then a link between the two carrying
	 * nParcelas; both ids are read after their inserts.
	 */
	private static PlanoPagamentoDesconto ligaNovoDesconto(ObjectManager om, PlanoPagamento plano, Integer nParcelas) throws Exception {
		Desconto desconto = new Desconto();
		desconto.setDescricao("Desconto " + plano.getIdPlanoPagamento());
		om.insert(desconto, Session.getUsuario());
		PlanoPagamentoDesconto ligado = new PlanoPagamentoDesconto();
		ligado.setIdPlanoPagamento(plano.getIdPlanoPagamento());
		ligado.setIdDesconto(desconto.getIdDesconto());
		ligado.setnParcelasAplicaDesconto(nParcelas);
		om.insert(ligado, Session.getUsuario());
		return ligado;
	}
}
