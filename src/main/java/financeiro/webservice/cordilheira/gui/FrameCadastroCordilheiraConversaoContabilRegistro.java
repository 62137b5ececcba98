/*
 * Edit dialog for one conversion header (código and descrição) that also hosts two child lists:
 * its movements and its plan-of-account rules. Both PanelEdit children depend on the header's
 * idCordilheiraConversaoContabil: listing uses a query object carrying that id, and a new child
 * frame gets an object pre-filled with it. Until the header has an id, the child panels list
 * nothing and adding shows a "save first" message. insertOrUpdate saves the header and keeps the
 * returned object, so a newly assigned id becomes available while the dialog stays open for adding
 * children.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.panel.PanelEdit;

import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabil;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilMovimento;
import financeiro.webservice.cordilheira.tables.CordilheiraConversaoContabilPlanoConta;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

@Permissao(type="FORM", value="cordilheira.integracao.conversao.contabil")
public class FrameCadastroCordilheiraConversaoContabilRegistro extends FrameCadastroModelo2{

	/**
	 * The header being edited; on save it is replaced by the manager's return value, which is how
	 * a new id reaches the child panels.
	 */
	protected CordilheiraConversaoContabil conversaoContabil;
	@Component(value="codigo", alwaysEnable=true, messageValidate="Informe o código")
	protected IntTextField tfCodigo;
	@Component(value="descricao", alwaysEnable=true, messageValidate="Informe a descrição")
	protected TextField tfDescricao;
	
	protected PanelEdit panelMovimentos;
	protected PanelEdit panelPlanoConta;
	
	
	public FrameCadastroCordilheiraConversaoContabilRegistro(Window owner, boolean modal) {
		super(owner, modal);
	}

	public void initComponents() {
		initTelaInfo("Cordilheira - Conversão Contábil", "Informe os dados da conversão contábil...", null);
		panelCenter.setLayout(new GridBagLayout());
		
		tfCodigo.setPreferredSize(100,23);
		tfDescricao.setPreferredSize(500,23);
		
		panelCenter.add(new Label("Código:"), label().line(0).col(0).width(1));
		panelCenter.add(tfCodigo, grid().line(0).col(1).west().width(1));
		
		panelCenter.add(new Label("Transação Geração:"), label().line(2).col(0).width(1));
		panelCenter.add(tfDescricao, grid().line(2).col(1).west().width(1));
		
		panelMovimentos = new PanelEdit(this){
			public FrameCadastro newFrameCadastro() {
				// A new movement needs the header id to be linked. Without a saved header the user
				// is told to save first, and null is returned instead of a frame.
				if(conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null){
					FrameCadastroCordilheiraConversaoContabilMovimento fc =  new FrameCadastroCordilheiraConversaoContabilMovimento(FrameCadastroCordilheiraConversaoContabilRegistro.this, true);
					// The movement gets the header id before the frame receives it through
					// setObjeto, so the child dialog saves it under this header.
					CordilheiraConversaoContabilMovimento ccm = new CordilheiraConversaoContabilMovimento();
					ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());
					fc.setObjeto(ccm);
					return fc;
					
				}else{
					MessagesDialog.informMessage(this, "Salve a Conversão Contábil para prosseguir");
				}
				return null;
			}
			public Base getObjectToList() {
				// The query object carries the header id, which ties the listing to this header.
				// With no id there is nothing to filter on, so null is returned.
				if(conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null){
					CordilheiraConversaoContabilMovimento ccm = new CordilheiraConversaoContabilMovimento();
					ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());
					return ccm;
				}
				return null;
			}
			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
				columns.add(new CellConfig("Ordem","ordem",70,false));
				columns.add(new CellConfig("Conta Débito","contaDebito",130,false));
				columns.add(new CellConfig("Conta Crédito","contaCredito",130,false));
				return columns;
			}
			public String getOrderToList() {
				// Movements are listed by their ordem value.
				return " ccm.ordem ";
			}
		};
		panelMovimentos.setPreferredSize(150,150);
		
		panelPlanoConta = new PanelEdit(this){
			public FrameCadastro newFrameCadastro() {
				// Same guard as the movements panel: rules can only be added once the header has
				// an id, which is copied into the new rule.
				if(conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null){
					FrameCadastroCordilheiraConversaoContabilPlanoConta fc =  new FrameCadastroCordilheiraConversaoContabilPlanoConta(FrameCadastroCordilheiraConversaoContabilRegistro.this, true);
					CordilheiraConversaoContabilPlanoConta ccm = new CordilheiraConversaoContabilPlanoConta();
					ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());
					fc.setObjeto(ccm);
					return fc;
					
				}else{
					MessagesDialog.informMessage(this, "Salve a Conversão Contábil para prosseguir");
				}
				return null;
			}
			public Base getObjectToList() {
				if(conversaoContabil != null && conversaoContabil.getIdCordilheiraConversaoContabil() != null){
					CordilheiraConversaoContabilPlanoConta ccm = new CordilheiraConversaoContabilPlanoConta();
					ccm.setIdCordilheiraConversaoContabil(conversaoContabil.getIdCordilheiraConversaoContabil());
					return ccm;
				}
				return null;
			}
			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
				columns.add(new CellConfig("Tipo Movimento","tipoMovimento",100,false));
				columns.add(new CellConfig("Cód. Plano Conta","idPlanoConta",150,false));
				columns.add(new CellConfig("Plano Conta","_planoConta",120,false));
				columns.add(new CellConfig("Organizacao","_org",120,false));
				columns.add(new CellConfig("Antecipado","antecipado",100,false));
				return columns;
			}
			public String getOrderToList() {
				// Rules are ordered by their own id column, not by movement type.
				return " ccpl.id_conversao_contabil_plano_conta ";
			}
		};
		panelPlanoConta.setPreferredSize(300,150);
		// The column is found by its header text, so "Antecipado" must match the CellConfig title
		// above. The BooleanCellRenderer then draws the flag instead of the default text
		// rendering.
		panelPlanoConta.getTable().getColumn("Antecipado").setCellRenderer(new BooleanCellRenderer());
		
		// Movements sit in row 10 and rules in row 11. expandHorizontal lets the rules table take
		// the extra width.
		panelCenter.add(panelMovimentos, grid().line(10).width(2).fill());
		panelCenter.add(panelPlanoConta, grid().line(11).both().width(3).fill().expandHorizontal());
		
	}
	
	@Override
	public void refreshCampos() {
		// The base refresh runs first. The null checks cover calls made before initComponents has
		// built the panels, and both panels must exist before either one is listed.
		super.refreshCampos();
		if(panelMovimentos == null) return;
		if(panelPlanoConta == null) return;
		panelPlanoConta.listar();
		panelMovimentos.listar();
	}
	
	@Override
	public void setObjeto(Object objeto) {
		// Replacing the header and refreshing re-lists both child panels for the new header's id.
		conversaoContabil = (CordilheiraConversaoContabil) objeto;
		refreshCampos();
	}
	
	@Override
	public CordilheiraConversaoContabil getObjeto() {
		return conversaoContabil;
	}
	
	/**
	 * A GuiException prints the trace, shows the error and returns false. On success a
	 * confirmation is shown, but the method still returns false and, unlike the child frames, does
	 * not dispose the dialog.
	 */
	public boolean insertOrUpdate() {
		conversaoContabil = (CordilheiraConversaoContabil) populaObjeto(conversaoContabil);
		try {
			// The manager's return value is assigned back, so a header saved for the first time
			// now carries its id.
			conversaoContabil = TelaController.getInstance().getManager().insertOrUpdate(conversaoContabil);
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		MessagesDialog.informMessage(this, "Registro salvo com sucesso!");
		return false;
	}

	public Object newInstanceObject() {
		return new CordilheiraConversaoContabil();
	}
}
