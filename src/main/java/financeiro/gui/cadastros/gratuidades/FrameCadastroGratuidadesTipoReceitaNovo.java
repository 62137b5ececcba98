/*
 * Collects a revenue type from a fixed combo and a plan account from a lookup, then saves them as
 * a new GratuidadesTipoReceita. The ordem is the one the caller passed to the constructor.
 * insertOrUpdate checks the input, builds the entity, saves it through the TelaController manager
 * and closes the dialog only when the save succeeds.
 */
package financeiro.gui.cadastros.gratuidades;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.persistencia.tables.gratuidades.GratuidadesTipoReceita;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

/**
 * Cadastro de um novo tipo de receita das gratuidades
 */
@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroGratuidadesTipoReceitaNovo extends FrameCadastroModelo2 {

	/**
	 * The value passed in by the caller; when it is null, 0 is used.
	 */
	private Integer ordem;
	private PlanoContaReceitaLov tfPlanoConta;
	private Combo tfTipoReceita;

	public FrameCadastroGratuidadesTipoReceitaNovo(Window framePai, boolean modal, Integer ordem) {
		super(framePai, modal);
		this.ordem = ordem;
	}

	public void initComponents() {

		initTelaInfo("Gratuidades - Novo Tipo de Receita", "Informe os dados do tipo de receita...", null);
		panelCenter.setLayout(new GridBagLayout());

		Panel panel = new Panel();
		// Entries are separated by ';' and each has two equal comma-separated parts.
		tfTipoReceita = new Combo("MENSALIDADE,MENSALIDADE;APOSTILA,APOSTILA;REQUERIMENTOS,REQUERIMENTOS;PRODUTOS,PRODUTOS");
		tfPlanoConta = new PlanoContaReceitaLov();
		tfTipoReceita.setPreferredSize(150);
		tfPlanoConta.setPreferredSize(300);

		panel.add(new Label("Tipo de Receita:"), label().line(0).col(0));
		panel.add(tfTipoReceita, grid().line(0).col(1).west());

		panel.add(new Label("Plano de Conta:"), label().line(1).col(0));
		panel.add(tfPlanoConta, grid().line(1).col(1).west());

		panelCenter.add(panel, grid().margin(5));
	}

	@Override
	public void refreshCampos() {
		// Adds nothing to the base behaviour.
		super.refreshCampos();

	}

	public boolean insertOrUpdate() {
		// A plan account is required. Without one, the user sees a message and false is returned
		// before any entity is built.
		if (tfPlanoConta.getObject() == null) {
			MessagesDialog.informMessage(this, "Informe o plano de conta");
			return false;
		}

		GratuidadesTipoReceita t = new GratuidadesTipoReceita();
		t.setTipoReceita(tfTipoReceita.getValue());
		t.setIdPlanoConta(tfPlanoConta.getObject().getIdPlanoConta());
		// Null is replaced with 0 on the next lines, so the stored ordem is never null.
		t.setOrdem(ordem);
		if (t.getOrdem() == null)
			t.setOrdem(0);
		t.setDadosBasicos(Session.getUsuario(), true);

		try {
			// A save error is reported and the dialog stays open, returning false.
			TelaController.getInstance().getManager().insertOrUpdate(t);
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Erro ao salvar o tipo de receita: " + e.getMessage());
			return false;
		}
		
		// The dialog is disposed only after a successful save.
		dispose();
		
		return true;
	}

}
