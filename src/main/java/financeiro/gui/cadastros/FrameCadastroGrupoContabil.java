/*
 * Edits a GrupoContabil record: a code field that is always disabled, a required description, a
 * required RECEITA/DESPESA operation and a billing checkbox. setObjeto stores the record and
 * refreshes the fields from it. actionSalvar checks the fields, copies them back into the held
 * record and passes it to the manager's insertOrUpdate. consultar opens the lookup window with
 * this form as its owner.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaGrupoContabil;
import financeiro.persistencia.tables.GrupoContabil;

import java.awt.Window;
import java.awt.event.ActionEvent;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "grupo.contabil.cadastro")
public class FrameCadastroGrupoContabil extends AbstractFrameCadastro implements IResultConsulta {

	/**
	 * The record being edited; it is replaced by setObjeto and again after each successful save.
	 */
	private GrupoContabil grupoContabil;

	@Component(value = "idGrupoContabil", alwaysDisable = true)
	private IntTextField tfIdGrupoContabil;

	@Component(value = "descricao", isObrigatorio = true, messageValidate = "Informe a Descrição")
	private TextField tfDescricao;

	@Component(value = "operacao", isObrigatorio = true, messageValidate = "Informe a operação")
	private Combo tfOperacao;
	
	@Component("compoeFaturamento")
	private Check tfCompoeFaturamento;

	public FrameCadastroGrupoContabil(Window oWnner, boolean modal) {
		super(oWnner, modal);
	}

	public Object newInstanceObject() {
		return new GrupoContabil();
	}

	public Object getObjeto() {
		return this.grupoContabil;
	}

	public void setObjeto(Object objeto) {
		this.grupoContabil = (GrupoContabil) objeto;
		this.refreshCampos();
	}

	public java.awt.Component getComponentFocusInsertState() {
		return tfDescricao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfDescricao;
	}

	/**
	 * Returns false when validation fails or the manager throws a GuiException, which is printed
	 * and shown to the user; returns true only after the manager call completes.
	 */
	public boolean actionSalvar(ActionEvent ae) {

		if (!validaCampos()) {
			return false;
		}

		try {
			this.grupoContabil = (GrupoContabil) populaObjeto(this.grupoContabil);
			// The instance the manager returns is kept, so the next save starts from it rather
			// than from the instance that was sent.
			this.grupoContabil = TelaController.getInstance().getManager()
					.insertOrUpdate(this.grupoContabil);
			return true;
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
			return false;
		}
	}

	@Override
	public void initComponents() {

		initTelaInfo("Cadastro de Grupo Contábil", "Preencha os campos para cadastrar...", "");

		tfIdGrupoContabil.setPreferredSize(50);
		tfDescricao.setPreferredSize(350);
		tfOperacao.setPreferredSize(350);
		// Each ';'-separated item pairs a stored value with its shown text, so choosing "Despesa"
		// stores DESPESA.
		tfOperacao.setItens("RECEITA,Receita;DESPESA,Despesa");

		Panel geral = new Panel();

		geral.add(new Label("Código:"), label().line(0));
		geral.add(tfIdGrupoContabil, grid().line(0).col(1).west());
		// The inherited btConsultar sits beside the code field and opens the lookup through
		// consultar.
		geral.add(btConsultar, grid().line(0).col(2).west().width(2));

		geral.add(new Label("Descrição:"), label().line(1));
		geral.add(tfDescricao, grid().line(1).col(1).west().fill().width(3));

		geral.add(new Label("Operação:"), label().line(2));
		geral.add(tfOperacao, grid().line(2).col(1).west().fill().width(3));
		
		geral.add(tfCompoeFaturamento, grid().line(3).col(1).width(2));
		tfCompoeFaturamento.setText("Compõe faturamento");

		panelCenter.add(geral);
		setResizable(false);
	}

	@Override
	public void consultar() {
		GuiSecurity.show(this, new FrameConsultaGrupoContabil(this, true));
	}
}
