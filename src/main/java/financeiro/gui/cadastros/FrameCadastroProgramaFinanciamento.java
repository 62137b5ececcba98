/*
 * Edit form for a financing program (ProgramaFinanciamento) plus the list of agreements linked to
 * it. The loaded program lives in prog: setObjeto and populaObjeto write it, getObjeto returns it,
 * and refreshCampos relists the linked agreements only while it is set. The transfer-type combo
 * drives two things: under PERIODO_CORRENTE validaCampos requires six more fields, and changeState
 * and changeTipoRepasse switch the enable state of the two parcel-generation checkboxes. Linking
 * or unlinking an agreement writes its idProgramaFinanciamento straight through with() and then
 * refreshes the list, separately from saving the program itself.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilLov;
import base.gui.components.panel.PanelEdit;
import base.gui.security.GuiSecurity;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaConvenio;
import financeiro.gui.consultas.FrameConsultaProgramaFinanciamento;
import financeiro.gui.lov.ContaLov;
import financeiro.gui.lov.ConvenioLov;
import financeiro.gui.lov.DescontoLov;
import financeiro.gui.lov.EncargoLov;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.ProgramaFinanciamento;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JMenuBar;

import jdaap.annotations.Component;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.beans.Base;

@Permissao( type = "FORM", value = "programa.financiamento.cadastro")
public class FrameCadastroProgramaFinanciamento extends AbstractFrameCadastro {
	

	/**
	 * Grid of Convenio rows filtered by the loaded program's id; created in initComponents.
	 */
	private PanelEdit panelConvenios;
	
	/**
	 * Loaded program, null until a record is set or populated; adicionarConvenio, removerConvenio
	 * and the list refresh all check it first.
	 */
	private ProgramaFinanciamento prog;
	
	@Component(alwaysDisable = true, value="idProgramaFinanciamento")
	private IntTextField tfIdProgramaFinanciamento;

	@Component(messageValidate = "Informe o nome do programa de financiamento", alwaysEnable = true, value="nome")
	protected TextField tfNome;
	
	@Component(messageValidate = "Informe o tipo de repasse", alwaysEnable = true, value="tipoRepasse")
	protected Combo tfTipoRepasse;

	@Component(value ="idAgenciaConta")
	protected ContaLov tfConta;

	@Component("idTipoRecebimento")
	protected TipoRecebimentoLov tfTipoRecebimento;

	@Component("idConvenioFgeduc")
	protected ConvenioLov tfConvenio;

	@Component("idEncargo")
	protected EncargoLov tfEncargo;

	@Component("idDesconto")
	protected DescontoLov tfDesconto;
	
	@Component(alwaysEnable = true, value="margemDescontos")
	protected MoneyTextField tfMargemDescontos;

	@Component(alwaysEnable = true, value="margemEncargos")
	protected MoneyTextField tfMargemEncargos;
	
	@Component("descricaoPadrao")
	protected TextField tfDescricaoPadrao;

	@Component("idPlanoConta")
	protected PlanoContaReceitaLov tfPlanoConta;
	
	@Component("somarConvAlunoComDescontosFies")
	protected Check somarConvAlunoComDescontosFies;

	@Component("criarParcelaCreditoReembolso")
	protected Check criarParcelaCreditoReembolso;
	
	@Component("idResponsavelFinanceiroReembolso")
	private PerfilLov tfResponsavelFinanceiroLov;
	
	@Component("gerarDescontosParcelas")
	protected Check tfGerarDescontos;
	
	@Component("gerarEncargosParcelas")
	protected Check tfGerarEncargos;
	
	@Component("apresentarNoPortal")
	protected Check tfApresentarNoPortal;

	
	
	public FrameCadastroProgramaFinanciamento(Window owner, boolean modal) {
		super(owner, modal);
		
		// inicialize is an empty overridable step; refreshCampos then clears the agreements grid,
		// which initComponents must already have created.
		inicialize();
		
		refreshCampos();
	}

	protected void inicialize() {
	}

	public void initComponents() {
		this.initTelaInfo("Cadastro de Programa de Financiamento",
				"Preencha os campos para cadastrar...", "config_45.png");

		// Reacting only to SELECTED means a change of item triggers changeTipoRepasse once, not
		// again for the DESELECTED event of the old item.
		this.tfTipoRepasse.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED){
					changeTipoRepasse();
				}
			}
		});
		
		this.tfNome.setPreferredSize(250, 25);
		this.tfTipoRepasse.setPreferredSize(250);
		// The codes before each comma are the values that getValue is compared against in
		// changeState, validaCampos and changeTipoRepasse.
		this.tfTipoRepasse.setItens("PERIODO_CORRENTE,Período Corrente;APOS_CONCLUSAO,Após Conclusão");
		this.tfIdProgramaFinanciamento.setPreferredSize(100);
		this.tfResponsavelFinanceiroLov.hideEditButton();
		this.tfConta.setPreferredSize(250, 25);
		this.tfTipoRecebimento.setPreferredSize(250, 25);
		this.tfConvenio.setPreferredSize(250, 25);
		this.tfEncargo.setPreferredSize(250, 25);
		this.tfDesconto.setPreferredSize(250, 25);
		this.tfDescricaoPadrao.setPreferredSize(250, 25);
		this.tfPlanoConta.setPreferredSize(250, 25);
		this.tfMargemDescontos.setPreferredSize(100, 25);
		this.tfMargemEncargos.setPreferredSize(100, 25);
		
		this.tfConta.setText("int");
		this.tfTipoRecebimento.setText("int");
		this.tfConvenio.setText("int");
		this.tfEncargo.setText("int");
		this.tfDesconto.setText("int");
		this.tfPlanoConta.setText("int");
		this.tfResponsavelFinanceiroLov.setPreferredSize(250, 25);
		this.tfResponsavelFinanceiroLov.setText("int");
		
		Panel panel = new Panel();
		Panel panel2 = new Panel();

		panel2.add(new Label("Código:"), label().col(0).line(0));
		panel2.add(tfIdProgramaFinanciamento, grid().col(1).line(0).fill());
		panel2.add(btConsultar, grid().col(2).line(0).east());

		panel2.add(new Label("Nome:"), label().col(0).line(1));
		panel2.add(tfNome, grid().col(1).line(1).west().width(2));
		
		panel2.add(new Label("Tipo de Repasse:"), label().col(0).line(2));
		panel2.add(tfTipoRepasse, grid().col(1).line(2).west().width(2));

		panel2.add(new Label("Plano de Conta:"), label().col(0).line(3));
		panel2.add(tfPlanoConta, grid().col(1).line(3).west());
		
		panel.add(new Label("Descrição Padrão:"), label().col(0).line(0));
		panel.add(tfDescricaoPadrao, grid().col(1).line(0).west());

		panel.add(new Label("Responsável Financeiro:"), label().col(0).line(1));
		panel.add(tfResponsavelFinanceiroLov, grid().col(1).line(1).west());
		
		panel.add(new Label("Conta Repasse:"), label().col(0).line(2));
		panel.add(tfConta, grid().col(1).line(2).west());
		
		panel.add(new Label("Tipo Recebimento:"), label().col(0).line(3));
		panel.add(tfTipoRecebimento, grid().col(1).line(3).west());
		
		panel.add(new Label("Convênio FGEDUC:"), label().col(0).line(4));
		panel.add(tfConvenio, grid().col(1).line(4).west());
		
		panel.add(new Label("Encargo:"), label().col(0).line(5));
		panel.add(tfEncargo, grid().col(1).line(5).west());
		
		panel.add(new Label("Desconto:"), label().col(0).line(6));
		panel.add(tfDesconto, grid().col(1).line(6).west());
		
		panel.add(new Label("Margem Descontos:"), label().col(0).line(7));
		panel.add(tfMargemDescontos, grid().col(1).line(7).west());
		
		panel.add(new Label("Margem Encargos:"), label().col(0).line(8));
		panel.add(tfMargemEncargos, grid().col(1).line(8).west());
		
		somarConvAlunoComDescontosFies.setText("Somar Convênios do Aluno com Descontos do Financiamento");
		panel.add(somarConvAlunoComDescontosFies, grid().col(1).line(9).west());
		
		criarParcelaCreditoReembolso.setText("Criar Parcela de Crédito de Reembolso");
		panel.add(criarParcelaCreditoReembolso, grid().col(1).line(11).west());
		
		tfGerarDescontos.setText("Gerar Descontos ao gerar parcelas");
		panel.add(tfGerarDescontos, grid().col(1).line(12).west());
		
		tfGerarEncargos.setText("Gerar Encargos ao gerar parcelas");
		panel.add(tfGerarEncargos, grid().col(1).line(13).west());
		
		tfApresentarNoPortal.setText("Apresentar parcelas no portal");
		panel.add(tfApresentarNoPortal, grid().col(1).line(14).west());
		
		
		
		panel2.setLineBorderTitle("Programa de Financiamento");
		panel.setLineBorderTitle("Configurações");

		Panel panel3 = new Panel();
		panel3.setLineBorderTitle("Convênios");
		panel3.setPreferredSize(300, 200);
		
		// Listing filters by a Convenio carrying prog's id, and add and remove go to this form's
		// own methods instead of a registration frame, which is why newFrameCadastro returns null
		// and the edit button is hidden.
		this.panelConvenios = new PanelEdit(this) {
			public Base getObjectToList() {
				Convenio convenio = new Convenio();

				// prog must be set here; refreshCampos calls listar only when it is.
				convenio.setIdProgramaFinanciamento(prog.getIdProgramaFinanciamento());
				return convenio;
			}
			public ArrayList<CellConfig> getColumns() {
				ArrayList<CellConfig> columns = new ArrayList<CellConfig>();

				columns.add(new CellConfig("Cód", "idConvenio", Integer.valueOf(70)));
				columns.add(new CellConfig("Convênio", "descricao", Integer.valueOf(200)));
				
				return columns;
			}

				
			public FrameCadastro newFrameCadastro() {
				return null;
			}
			
			public void adicionar() {
				adicionarConvenio();
			}
			
			public void remover() {
				removerConvenio();
			}
		};
		this.panelConvenios.hideButtonEditar();
		panel3.add(this.panelConvenios, grid().pos(0, 0).expandAll());
		
		// Program header on top, settings below it, and the agreements grid to the right of the
		// settings taking the spare space.
		this.panelCenter.setLayout(new GridBagLayout());
		this.panelCenter.add(panel2, grid().col(0).line(0).fill().north().expandHorizontal().west().width(1));
		this.panelCenter.add(panel, grid().col(0).line(1).both());
		this.panelCenter.add(panel3, grid().col(1).line(1).expandAll());
	}

	@Override
	public void constructMenu(JMenuBar menu, FrameCadastro frame) {
		super.constructMenu(menu, frame);
	}
	
	@Override
	public void changeState(boolean state) {
		// Name, margins and transfer type get the inverse of state, in addition to whatever the
		// base class toggles.
		super.changeState(state);
		
		tfNome.setState(!state);
		tfMargemDescontos.setState(!state);
		tfMargemEncargos.setState(!state);
		tfTipoRepasse.setState(!state);
		
		//gerenciando a habilitacao dos checkbox tfGerarDescontos e tfGerarEncargos
		if(estado==NORMAL){
			return;
		}
		
		// Outside NORMAL the checkboxes follow the transfer type: PERIODO_CORRENTE gives them
		// state itself, APOS_CONCLUSAO its inverse, and any other value leaves them untouched; in
		// NORMAL only the four fields above change.
		if(Validate.eq(tfTipoRepasse.getValue(), ProgramaFinanciamento.PERIODO_CORRENTE)){
			tfGerarDescontos.setState(state);
			tfGerarEncargos.setState(state);
		}else if(Validate.eq(tfTipoRepasse.getValue(), "APOS_CONCLUSAO")){
			tfGerarDescontos.setState(!state);
			tfGerarEncargos.setState(!state);
		}
	}

	public void adicionarConvenio() {
		// Nothing to link to until a program is loaded.
		if (prog == null) {
			return;
		}
		FrameConsultaConvenio frame = new FrameConsultaConvenio(null, true);

		// The search runs before the dialog is shown, and the selection is read only after show
		// returns.
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, frame);
		Convenio conv = (Convenio) frame.getSelectedObject();
		
		// No selection returns with nothing stored and no refresh.
		if (conv == null) {
			return ;
		}
		try{
			conv.setIdProgramaFinanciamento(prog.getIdProgramaFinanciamento());
			// An update failure is reported to the user; the list is refreshed either way, so it shows
			// what was actually stored.
			this.with().update(conv, Session.getUsuario());
		}
		catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível vincular o convênio ao programa de financiamento");
		}
		this.refreshCampos();
	}

	public void removerConvenio() {
		if (prog == null) {
			return;
		}
		Convenio conv = new Convenio();
		// Takes the single selected row; with none selected the method returns without touching
		// the database.
		conv = (Convenio) panelConvenios.getTable().getOnlySelectedItem();
		
		if (conv == null) {
			return ;
		}
		try{
			// Clearing the id unlinks the agreement without deleting it; the list is refreshed
			// afterwards whether or not the update worked.
			conv.setIdProgramaFinanciamento(null);
			this.with().update(conv, Session.getUsuario());
		}
		catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Não foi possível desvincular o convênio do programa de financiamento");
		}
		this.refreshCampos();
	}
	
	@Override
	protected boolean validaCampos() {
		if(!super.validaCampos()){
			return false;
		}
		
		// Checks run in order and stop at the first failure, so each save attempt shows at most
		// one message.
		if(tfPlanoConta.getValue() == null){
			MessagesDialog.informMessage(this, "Informe o Plano de Conta");
			return false;
		}
		
		// Only PERIODO_CORRENTE needs the six settings below; APOS_CONCLUSAO passes with the base
		// checks and the account plan. For example, a PERIODO_CORRENTE program with every lookup
		// filled except Desconto fails only at the last check.
		if (tfTipoRepasse != null && tfTipoRepasse.getValue().equals(ProgramaFinanciamento.PERIODO_CORRENTE)){
			if(Validate.isNullOrEmpty(tfDescricaoPadrao.getValue())){
				MessagesDialog.informMessage(this, "Informe a Descrição Padrão");
				return false;
			}
			if(tfResponsavelFinanceiroLov.getValue() == null){
				MessagesDialog.informMessage(this, "Informe o Responsável Financeiro");
				return false;
			}
			if(tfConta.getValue() == null){
				MessagesDialog.informMessage(this, "Informe a Conta Repasse");
				return false;
			}
			if(tfTipoRecebimento.getValue() == null){
				MessagesDialog.informMessage(this, "Informe o Tipo de Recebimento");
				return false;
			}
			if(tfEncargo.getValue() == null){
				MessagesDialog.informMessage(this, "Informe o Encargo");
				return false;
			}
			if(tfDesconto.getValue() == null){
				MessagesDialog.informMessage(this, "Informe o Desconto");
				return false;
			}
		}
		return true;
	}
	
	@Override
	public Object populaObjeto(Object obj) {
		// Only a ProgramaFinanciamento replaces prog; any other object is populated and returned
		// without changing the loaded program.
		if (obj instanceof ProgramaFinanciamento) {
			prog = (ProgramaFinanciamento) super.populaObjeto(obj);
			return prog;
		}
		return super.populaObjeto(obj);
	}

	public void consultar() {
		GuiSecurity.show(this, new FrameConsultaProgramaFinanciamento(this, true));
	}

	@Override
	public Object newInstanceObject() {
		return new ProgramaFinanciamento();
	}

	@Override
	public Object getObjeto() {
		return prog;
	}

	/**
	 * The name field receives focus both when inserting and in normal state.
	 */
	public java.awt.Component getComponentFocusInsertState() {
		return tfNome;
	}
	
	public java.awt.Component getComponentFocusNormalState() {
		return tfNome;
	}
	
	public void setObjeto(Object objeto) {
		prog = (ProgramaFinanciamento) objeto;
		refreshCampos();
	}


	@Override
	public void refreshCampos() {
		super.refreshCampos();
		

		// Clearing first keeps the previous program's agreements from lingering when prog becomes
		// null.
		this.panelConvenios.clear();
		if (prog != null) {
			this.panelConvenios.listar();
		}
	}
	
	public void changeTipoRepasse() {
		
		// In NORMAL state the checkboxes keep their current enable state; changeState sets them
		// when the mode changes.
		if(estado==NORMAL) {
			return;
		}
		
		// PERIODO_CORRENTE passes false to both checkboxes and any other value passes true, so
		// APOS_CONCLUSAO gives true.
		if(Validate.eq(tfTipoRepasse.getValue(), ProgramaFinanciamento.PERIODO_CORRENTE)) {
			tfGerarDescontos.setState(false);
			tfGerarEncargos.setState(false);
		}else {
			tfGerarDescontos.setState(true);
			tfGerarEncargos.setState(true);
		}
	}
}
