/*
 * Edits a single CentroCusto record with description, code, status and type fields. The insert,
 * edit, cancel and delete buttons are hidden, and changeState keeps save and back enabled, so the
 * frame acts as a plain save-or-leave dialog. Saving validates the fields, copies them into the
 * record and stamps the client id of the session's organization. It then writes the record through
 * TelaController's manager and closes the frame only when the write succeeds.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.security.Session;

import financeiro.persistencia.tables.CentroCusto;

import java.awt.Window;
import java.awt.event.ActionEvent;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

/**
 * Access to this form is guarded by the chart-of-accounts permission key, not by a key of its own.
 */
@Permissao(type = "FORM", value = "cadastro.plano.conta")
public class FrameCadastroCentroCusto extends AbstractFrameCadastro {

	private CentroCusto cc;

	@Component(value = "idCentroCusto", alwaysDisable = true)
	private IntTextField tfIdCentroCusto;

	@Component(value = "descricao", messageValidate = "Informe a descrição", alwaysEnable = true)
	private TextField tfDescricao;

	@Component(value = "codigo", messageValidate = "Informe o código", alwaysEnable = true)
	private TextField tfCodigo;

	@Component(value = "status", alwaysEnable = true)
	private Combo tfStatus;

	@Component(value = "tipo", alwaysEnable = true)
	private Combo tfTipo;

	public FrameCadastroCentroCusto(Window window, boolean modal) {
		super(window, modal);
	}	 

	public void initComponents() {
		this.initTelaInfo("Cadastro de Centro de Custo", "Informe os centros de custo...", "centro_custo_40.png");
		
		this.tfIdCentroCusto.setPreferredSize(100, 23);
		this.tfDescricao.setPreferredSize(400, 23);
		this.tfCodigo.setPreferredSize(100, 23);
		this.tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
		// The type stores S or A and shows Sintético or Analítico.
		this.tfTipo.setItens("S,Sintético;A,Analítico");
		
		
		Panel panel = new Panel();
		
		panel.add(new Label("ID:"), label());
		panel.add(tfIdCentroCusto, grid().col(1).west());
		
		panel.add(new Label("Descrição:*"), label().line(1));
		panel.add(this.tfDescricao, grid().col(1).line(1).width(4));
		
		panel.add(new Label("Código:*"), label().line(2));
		panel.add(this.tfCodigo, grid().col(1).line(2));
		panel.add(new Label("Status:"), label().line(2).col(2));
		panel.add(this.tfStatus, grid().col(3).line(2));
		
		panel.add(new Label("Tipo:"), label().line(3).col(0));
		panel.add(this.tfTipo, grid().col(1).line(3).fill());

		this.panelCenter.add(panel, grid().margin(10));
		
		// Only save and back remain visible; changeState below keeps those two enabled.
		this.btInsert.setVisible(false);
		this.btEditar.setVisible(false);
		this.btCancel.setVisible(false);
		this.btApagar.setVisible(false);
		
	}

	
	/**
	 * Overrides the base save: it validates, populates, persists with insertOrUpdate and keeps the
	 * returned instance, then leaves through actionVoltar.
	 */
	@Override
	public boolean actionSalvar(ActionEvent ae) {
		if(!this.validaCampos())
			return false;
		
		try {
			this.cc = (CentroCusto) this.populaObjeto(this.cc);
			// The manager's result replaces cc, so a newly inserted record keeps whatever the
			// persistence layer returns, such as a generated id.
			this.cc = TelaController.getInstance().getManager().insertOrUpdate(cc);
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		
		this.actionVoltar(ae);
		
		return true;
	}

	
	@Override
	public Object populaObjeto(Object obj) {
		// Assigns the result to cc as well as returning it, then ties the record to the client of
		// the organization in the current Session.
		cc = (CentroCusto)super.populaObjeto(obj);
		this.cc.setIdCliente(Session.getOrganizacao().getIdCliente());
		return cc;
	}
	
	
	@Override
	public void changeState(boolean state) {
		// The base call may disable buttons for the new state; save and back are switched on again
		// afterwards so the user can always save or leave.
		super.changeState(state);
		this.btSalvar.setEnabled(true);
		this.btVoltar.setEnabled(true);
	}



	@Override
	public Object newInstanceObject() {
		return new CentroCusto();
	}


	@Override
	public Object getObjeto() {
		return cc;
	}


	public void setObjeto(Object objeto) { 
		this.cc = (CentroCusto)objeto;
		this.refreshCampos();
	}


	public java.awt.Component getComponentFocusInsertState() {
		return this.tfDescricao;
	}


	public java.awt.Component getComponentFocusNormalState() {
		return this.tfDescricao;
	}

}
