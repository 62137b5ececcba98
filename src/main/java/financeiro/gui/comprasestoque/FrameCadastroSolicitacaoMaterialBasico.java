/*
 * Registers a new material request from just a deadline and an observation, then hands the saved
 * record to the full request screen. The @Component fields are the ones bound to the record.
 * insertOrUpdate copies them into it with populaObjeto and then forces the employee, the status
 * and the request date. It saves through the shared manager, closes this window and opens
 * FrameCadastroSolicitacaoMaterial on the saved record.
 */
package financeiro.gui.comprasestoque;

import base.gui.GuiUtil;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.persistencia.tables.comprasestoque.SolicitacaoCompra;
import financeiro.persistencia.tables.comprasestoque.SolicitacaoMaterial;

import java.awt.GridBagLayout;
import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

public class FrameCadastroSolicitacaoMaterialBasico extends FrameCadastroModelo2  implements IResultConsulta{

	private SolicitacaoMaterial solicitacao;
	
	@Component(value="observacao") private TextArea tfObservacao;
	/**
	 * alwaysDisable keeps the date read-only. The value shown is only informative, since
	 * insertOrUpdate sets the date again when saving.
	 */
	@Component(value="dataSolicitacao", alwaysDisable=true)private SQLData 	  tfDataSolicitacao;
	@Component(value="prazo")	private SQLData 	  tfPrazo;
	private TextField tfSituacao;
	
	public FrameCadastroSolicitacaoMaterialBasico(Window window, boolean modal) {
		super(window,modal);
		
		getObjeto();
	}
	
	public Object newInstanceObject(){
		return new SolicitacaoMaterial();
	}
	
	public Object getObjeto(){
		return solicitacao;
	}
	
	/**
	 * A null object is accepted: refreshCampos still runs the superclass refresh and then returns
	 * early.
	 */
	public void setObjeto(Object objeto){
		this.solicitacao = (SolicitacaoMaterial) objeto;
		
		refreshCampos();
	}

	/**
	 * The observation area takes focus in both insert and normal state, because it is the first
	 * editable field.
	 */
	public java.awt.Component getComponentFocusInsertState() {
		return tfObservacao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return tfObservacao;
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Solicitação de Material","Preencha os campos para cadastrar...","compraestoque_40.png");
		
		tfObservacao.setPreferredSize(450,100);
		
		Panel geral = new Panel();
		
		tfSituacao = new TextField();
		tfSituacao.setState(false);
		tfSituacao.setValue(SolicitacaoCompra.AGUARDANDO);
		tfSituacao.setBackground(GuiUtil.getAzulClaro());
		tfSituacao.setPreferredSize(150);
		
		// The date is taken when the form is built. A form left open past midnight still saves the
		// later day, because insertOrUpdate reads the date again.
		tfDataSolicitacao.setValue(DateUtil.getSQLDate());
		tfDataSolicitacao.setState(false);
		
		geral.add(new Label("Data Solicitação:"),label().line(1));
		geral.add(tfDataSolicitacao,grid().line(1).col(1).west().width(3));
		
		geral.add(new Label("Situação:"),label().line(2));
		geral.add(tfSituacao,grid().line(2).col(1).west().width(3));
		
		geral.add(new Label("Prazo:"),label().line(3));
		geral.add(tfPrazo,grid().line(3).col(1).west().width(3));
		
		geral.add(new Label("Observacao:"),label().line(4));
		geral.add(tfObservacao,grid().line(4).col(1).west().width(3));

		panelCenter.setLayout(new java.awt.GridBagLayout());
		panelCenter.add(geral,grid().margin(0).expandAll());
		
		//Configurando tamanho:
		setResizable(false);
	}	

	public void refreshCampos(){
		super.refreshCampos();
		
		if (solicitacao == null){
			return;
		}
		
		
	}
	
	public boolean insertOrUpdate() {
		try {
			// The populated object replaces solicitacao, so the forced values below are applied to
			// the instance that gets saved.
			solicitacao = (SolicitacaoMaterial) populaObjeto(solicitacao);			
			// These are set after populating so that no form value can override them. A missing
			// session user throws here, which the catch reports.
			solicitacao.setIdFuncionario(Session.getUsuario().getIdFuncionario());
			solicitacao.setSituacao(SolicitacaoCompra.AGUARDANDO);
			solicitacao.setDataSolicitacao(DateUtil.getSQLDate());
			
			// The instance returned by the manager is kept because it is the one passed to the
			// next screen.
			solicitacao = TelaController.getInstance().getManager().insertOrUpdate(solicitacao);
			
			//Alterando a tela:
			dispose();
			// This window is disposed before the detail screen is built. The detail screen gets
			// the same parent window, the saved record and modal true.
			FrameCadastroSolicitacaoMaterial fc = new FrameCadastroSolicitacaoMaterial(window, solicitacao, true);
			
			//Abrindo a nova tela:
			new FrameConfig(this,fc);
			
			return true;
			
		} catch (Exception e) {
			// A failure in populating, saving or opening the next screen is printed and shown to
			// the user, and the method returns false.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return false;
	}
	
	
	
	

}
