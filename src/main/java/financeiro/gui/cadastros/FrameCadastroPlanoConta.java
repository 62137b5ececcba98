/*
 * Edits a chart-of-accounts entry: description, code, operation, status, account type, and
 * accounting and account groups. Two bordered panels add advanced settings (nature, reducing flag,
 * write-off flags) and accounting account codes. initComponents builds the layout and hides the
 * advanced panel unless the cached configuration enables processing by account plan. Picking a
 * nature runs changeStatePcs, which decides which account-code fields are editable and whether
 * their panel shows. Saving goes through insertOrUpdate: validaCampos, then populaObjeto (which
 * adds the client id and an advance account), then the shared manager, then actionVoltar.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.PerfilLov;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.gui.lov.GrupoContabilLov;
import financeiro.gui.lov.GrupoContasLov;
import financeiro.gui.lov.PlanoContaAtivoLov;
import financeiro.gui.lov.PlanoContaPassivoLov;
import financeiro.persistencia.tables.PlanoConta;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.plano.conta")
public class FrameCadastroPlanoConta extends FrameCadastroModelo2 {
	private static final long serialVersionUID = 1461459266441891582L;

	private PlanoConta plano;
	
	/**
	 * Static, so every instance of this frame shares it. populaObjeto stores the type of the last
	 * saved entry here and initComponents preselects it; for example, after an A entry is saved
	 * the next form opens on Analítica.
	 */
	private static String tipoContaSelecionada = "S";
	
	@Component(value = "idPlanoConta", alwaysDisable = true)
	private IntTextField tfIdPlanoConta;
	@Component(value = "descricao", messageValidate = "Informe a descrição", alwaysEnable = true)
	private TextField tfDescricao;
	@Component(value = "codigo", messageValidate = "Informe o código", alwaysEnable = true)
	private TextField tfCodigo;
	@Component(value = "operacao", alwaysEnable = true)
	private Combo tfOperacao;
	@Component(value = "status", alwaysEnable = true)
	private Combo tfStatus;
	@Component(value = "tipoConta", alwaysEnable = true)
	private Combo tfTipoConta;
	
	/**
	 * Holds the nature and write-off options; initComponents hides it when the configuration does
	 * not enable processing by account plan.
	 */
	private Panel panelConfigsContabeis;
	@Component(value = "natureza")
	private Combo tfNatureza;
	@Component(value = "redutora")
	private Check tfRedutora;
	@Component(value = "baixaCancelamento")
	private Check tfBaixaCancelamento;
	@Component(value = "baixaDiversa")
	private Check tfBaixaDiversa;
	@Component(value = "baixaConvenio")
	private Check tfBaixaConvenio;
	
	@Component("idGrupoContabil")
	private GrupoContabilLov lovGrupoContabil;
	@Component("idGrupoContas")
	private GrupoContasLov lovGrupoContas;
	@Component("idPlanoContaPassivo")
	private PlanoContaPassivoLov lovPlanoContaPassivo;
	@Component("idPlanoContaAtivo")
	private PlanoContaAtivoLov lovPlanoContaAtivo;
	@Component("contaAtivo")
	private TextField tfContaAtivo;
	@Component("contaPassivo")
	private TextField tfContaPassivo;
	@Component("contaResultado")
	private TextField tfContaResultado;
	@Component("contaAdiantamento")
	private TextField tfContaAdiantamento;
	/**
	 * These two lovs carry no annotation and are handled by hand: populaObjeto reads them, and
	 * refreshCampos sets them from the stored advance account id.
	 */
	private PlanoContaAtivoLov lovPlanoContaAdiantamentoAtivo;
	private PlanoContaPassivoLov lovPlanoContaAdiantamentoPassivo;
	@Component("idFornecedor")
	private PerfilLov lovFornecedor;
	
	private Label lbAtivo;
	private Label lbPassivo;
	private Label lbFornecedor;
	/**
	 * Holds the four account-code fields; changeStatePcs shows it or hides it depending on the
	 * nature.
	 */
	private Panel panelPcs;
	private Label lbAdiantamento;
	private Label lbContaContabil;
	
	public FrameCadastroPlanoConta(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		super.initTelaInfo("Plano de Contas", "Preencha os campos para cadastrar...", "plano_conta_40.png");
		
		tfIdPlanoConta.setPreferredSize(100, 23);
		tfDescricao.setPreferredSize(400, 23);
		tfCodigo.setPreferredSize(100, 23);
		tfOperacao.setItens("SOMA,Soma;SUBTRAI,Subtrai");
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
		// The account type combo offers S (Sintética) and A (Analítica). validaCampos compares its
		// value with the ANALITICA constant.
		tfTipoConta.setItens("S,Sintética;A,Analítica");
		
		// Created here, so refreshCampos and populaObjeto can only use them after initComponents
		// has run.
		lovPlanoContaAdiantamentoAtivo = new PlanoContaAtivoLov();
		lovPlanoContaAdiantamentoPassivo = new PlanoContaPassivoLov();
		
		tfContaAtivo.setPreferredSize(70, 23);
		tfContaResultado.setPreferredSize(70, 23);
		
		Panel panel = new Panel();
		//Linha1
		panel.add(new Label("ID:"), label());
		panel.add(tfIdPlanoConta, grid().col(1).west());
		
		//Linha2
		panel.add(new Label("Descrição:*"), label().line(1));
		panel.add(tfDescricao, grid().col(1).line(1).width(5));
		
		//Linha3
		panel.add(new Label("Código:*"), label().line(2));
		panel.add(tfCodigo, grid().col(1).line(2));
		panel.add(new Label("Operação:"), label().line(2).col(2));
		panel.add(tfOperacao, grid().line(2).col(3));
		panel.add(new Label("Status:"), label().line(2).col(4));
		panel.add(tfStatus, grid().line(2).col(5).west().fill());
		
		//Linha4
		panel.add(new Label("Tipo Conta:"), label().line(3).col(0));
		panel.add(tfTipoConta, grid().line(3).col(1).west().fill());
		
		//Linha5
		panel.add(new Label("Grupo Contábil:"), label().line(4).col(0));
		panel.add(lovGrupoContabil, grid().line(4).col(1).width(5).fill());
		
		//Linha6
		panel.add(new Label("Grupo de Contas:"), label().line(5).col(0));
		panel.add(lovGrupoContas, grid().line(5).col(1).width(5).fill());
				
		panelCenter.add(panel, grid().margin(10).expandAll());
		// Preselects the type kept from the previous save, or S when nothing has been saved yet.
		tfTipoConta.setValue(tipoContaSelecionada);
		
		
		// The insert, edit, cancel and delete buttons are hidden on this form.
		super.btInsert.setVisible(false);
		super.btEditar.setVisible(false);
		super.btCancel.setVisible(false);
		super.btApagar.setVisible(false);
	
		//Inicialização das funcionalidades para processamento por plano de conta
		panelConfigsContabeis = new Panel();
		panelConfigsContabeis.setLineBorderTitle("Configurações Avançadas");
		// The first entry is blank and matches none of the named natures, so choosing it sends
		// changeStatePcs to its final branch.
		tfNatureza.setItens(" , ;ATIVO,ATIVO;PASSIVO,PASSIVO;PATRIMONIO,PATRIMONIO;RECEITA,RECEITA;DESPESA,DESPESA");
		panelConfigsContabeis.add(new Label("Natureza:"), label().line(0).col(0));
		panelConfigsContabeis.add(tfNatureza, grid().line(0).col(1).west().expandHorizontal());
		
		tfRedutora.setText("Redutora");
		panelConfigsContabeis.add(tfRedutora, grid().line(2).col(1).west());
		
		tfBaixaCancelamento.setText("Habilitar para baixa por cancelamento");
		panelConfigsContabeis.add(tfBaixaCancelamento, grid().line(3).col(1).west());
		
		tfBaixaDiversa.setText("Habilitar para baixa diversa");
		panelConfigsContabeis.add(tfBaixaDiversa, grid().line(4).col(1).west());
		
		tfBaixaConvenio.setText("Habilitar para baixa por aplicação de convênios");
		panelConfigsContabeis.add(tfBaixaConvenio, grid().line(5).col(1).west());
		panel.add(panelConfigsContabeis, grid().pos(10, 0).width(8).west().fill());
		//Fim da Inicialização das funcionalidades para processamento por plano de conta
		
		
		panelPcs = new Panel();
		panelPcs.setLineBorderTitle("Configurações Contábeis");
		lbAtivo = new Label("Plano de Conta Ativo");
		lbPassivo = new Label("Plano de Conta Passivo");
		lbFornecedor = new Label("Fornecedor");
		lbAdiantamento = new Label("Plano de Conta Adiantamento:");
		lbContaContabil = new Label("Conta contábil:");
		
		int line = 0;
		panelPcs.add(Label.with("Conta Ativo:"), label().line(line).col(0).west());
		panelPcs.add(this.tfContaAtivo, grid().line(line).col(1).west().fill());
		panelPcs.add(Label.with("Conta Resultado:"), label().line(line).col(2));
		panelPcs.add(this.tfContaResultado, grid().line(line).col(3).west().fill());
		line++;
		panelPcs.add(Label.with("Conta Passivo:"), label().line(line).col(0));
		panelPcs.add(this.tfContaPassivo, grid().line(line).col(1).west().fill());
		panelPcs.add(Label.with("Conta Adiantamento:"), label().line(line).col(2));
		panelPcs.add(this.tfContaAdiantamento, grid().line(line).col(3).west().fill());
		line++;
		
		panel.add(panelPcs, grid().pos(11, 0).width(8).west().fill().expandHorizontal());
		// Every change of nature reruns changeStatePcs, so the enabled account fields follow the
		// selected nature.
		tfNatureza.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				changeStatePcs();
			}
		});

		Panel p = new Panel();
		
		panel.add(p, grid().pos(14, 0).width(8).west().fill().expandAll());
		
		
		try {
			// Reads the configuration from cache for the session user. A missing configuration, or
			// a processamentoPorPlanoConta value other than 1 (such as 0), hides the advanced
			// panel.
			ConfiguracaoGratuidades config = with().findByCache(new ConfiguracaoGratuidades(), Session.getUsuario());
			if(config == null || !Validate.eq(config.getProcessamentoPorPlanoConta(), 1)){
				panelConfigsContabeis.setVisible(false);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}		
	}


	@Override
	public boolean insertOrUpdate() {
		// A validation failure returns false before the object is filled, so nothing is persisted.
		if(!validaCampos()){
			return false;
		}
		try {
			plano = (PlanoConta) populaObjeto(plano);
			// The manager's result replaces plano, so later reads see the object returned by the
			// save.
			plano= TelaController.getInstance().getManager().insertOrUpdate(plano);
			
		} catch (GuiException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		}
		// Reached only after a successful save. On a GuiException the error is shown, false is
		// returned and the frame stays as it was.
		actionVoltar(null);
		return true;
	}
	
	@Override
	public Object populaObjeto(Object obj) {
		plano = (PlanoConta) super.populaObjeto(obj);
		// The client id always comes from the current session's organization, whatever the form
		// held.
		plano.setIdCliente(Session.getOrganizacao().getIdCliente());
		// Both lovs write the same advance-account property, and the passivo lov is checked
		// second, so when both hold a value the passivo one wins.
		if (this.lovPlanoContaAdiantamentoAtivo.getObject() != null) {
			this.plano.setIdPlanoContaAdiantamento(this.lovPlanoContaAdiantamentoAtivo.getObject().getIdPlanoConta());
		}
		if (this.lovPlanoContaAdiantamentoPassivo.getObject() != null) {
			this.plano.setIdPlanoContaAdiantamento(this.lovPlanoContaAdiantamentoPassivo.getObject().getIdPlanoConta());
		}
		// Records the saved type as the default for the next form opened.
		tipoContaSelecionada = plano.getTipoConta();
		
		return plano;
	}
	
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		// Stops early while tfCodigo is still null, before the advance-account lovs are touched,
		// since those lovs are only created in initComponents.
		if (this.tfCodigo == null) {
			return;
		}
		// Both lovs are cleared first, so a previous record's advance account does not linger when
		// the new record has none.
		this.lovPlanoContaAdiantamentoAtivo.setObject(null);
		this.lovPlanoContaAdiantamentoPassivo.setObject(null);
		if (this.plano != null && this.plano.getIdPlanoContaAdiantamento() != null && this.plano.getNatureza() != null) {
			// The advance account goes into the lov opposite the nature: an ATIVO entry shows it
			// in the passivo lov, a PASSIVO entry in the ativo lov. Any other nature leaves both
			// empty.
			if (PlanoConta.ATIVO.equals(this.plano.getNatureza())) {
				this.lovPlanoContaAdiantamentoPassivo.setObject(this.plano.getIdPlanoContaAdiantamento());
			}
			if (PlanoConta.PASSIVO.equals(this.plano.getNatureza())) {
				this.lovPlanoContaAdiantamentoAtivo.setObject(this.plano.getIdPlanoContaAdiantamento());
			}
		}
	}
	
	@Override
	protected boolean validaCampos() {
		if(!super.validaCampos()){
			return false;
		}
		
		try {
			ConfiguracaoGratuidades conf = with().findByCache(new ConfiguracaoGratuidades(), Session.getUsuario());
			
			// The group check applies only when the cached configuration has
			// validarGrupoContaPlanoConta equal to 1 and the type is Analítica. For example, an A
			// entry with no group shows a message and fails, while an S entry with no group
			// passes.
			if(conf != null && Validate.eq(conf.getValidarGrupoContaPlanoConta(), 1)){
				if(PlanoConta.ANALITICA.equals(tfTipoConta.getValue()) && lovGrupoContas.getObject() == null){
					MessagesDialog.informMessage(this, "O grupo de contas é um campo obrigatório");
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	@Override
	public Object newInstanceObject() {
		return new PlanoConta();
	}

	@Override
	public Object getObjeto() {
		return plano;
	}

	@Override
	public void setObjeto(Object objeto) {
		this.plano = (PlanoConta) objeto;
		refreshCampos();
	}

	@Override
	public java.awt.Component getComponentFocusInsertState() {
		return tfDescricao;
	}
	@Override
	public java.awt.Component getComponentFocusNormalState() {
		return tfDescricao;
	}
	
	public void changeStatePcs() {
		// Shown up front; only the final branch hides it again.
		this.panelPcs.setVisible(true);
		// Each branch sets which of the four account fields are editable for the chosen nature,
		// and any field it turns off is also emptied. RECEITA keeps the asset, advance and result
		// fields on and turns off the liability field.
		if(tfNatureza.getValue().equals(PlanoConta.RECEITA)){
			tfContaAtivo.setEditable(true);
			tfContaAtivo.setEnabled(true);
			tfContaAdiantamento.setEditable(true);
			tfContaAdiantamento.setEnabled(true);
			tfContaResultado.setEditable(true);
			tfContaResultado.setEnabled(true);
			tfContaPassivo.setText("");
			tfContaPassivo.setEditable(false);
			tfContaPassivo.setEnabled(false);
			
		}else if (tfNatureza.getValue().equals(PlanoConta.DESPESA)) {
			tfContaPassivo.setEditable(true);
			tfContaPassivo.setEnabled(true);
			tfContaAdiantamento.setEditable(true);
			tfContaAdiantamento.setEnabled(true);
			tfContaResultado.setEditable(true);
			tfContaResultado.setEnabled(true);
			tfContaAtivo.setText("");
			tfContaAtivo.setEditable(false);
			tfContaAtivo.setEnabled(false);
		} else if (tfNatureza.getValue().equals(PlanoConta.ATIVO)) {
			tfContaPassivo.setText("");
			tfContaPassivo.setEditable(false);
			tfContaPassivo.setEnabled(false);
			tfContaAdiantamento.setText("");
			tfContaAdiantamento.setEditable(false);
			tfContaAdiantamento.setEnabled(false);
			tfContaResultado.setText("");
			tfContaResultado.setEditable(false);
			tfContaResultado.setEnabled(false);
			tfContaAtivo.setText("");
			tfContaAtivo.setEditable(false);
			tfContaAtivo.setEnabled(false);
		} else if (tfNatureza.getValue().equals(PlanoConta.PASSIVO)) {
			tfContaPassivo.setText("");
			tfContaPassivo.setEditable(false);
			tfContaPassivo.setEnabled(false);
			tfContaAdiantamento.setText("");
			tfContaAdiantamento.setEditable(false);
			tfContaAdiantamento.setEnabled(false);
			tfContaResultado.setText("");
			tfContaResultado.setEditable(false);
			tfContaResultado.setEnabled(false);
			tfContaAtivo.setText("");
			tfContaAtivo.setEditable(false);
			tfContaAtivo.setEnabled(false);
		} else if (tfNatureza.getValue().equals(PlanoConta.PATRIMONIO)) {
			tfContaPassivo.setText("");
			tfContaPassivo.setEditable(false);
			tfContaPassivo.setEnabled(false);
			
			tfContaAdiantamento.setText("");
			tfContaAdiantamento.setEditable(false);
			tfContaAdiantamento.setEnabled(false);
			
			tfContaResultado.setEditable(true);
			tfContaResultado.setEnabled(true);			
			
			tfContaAtivo.setText("");
			tfContaAtivo.setEditable(false);
			tfContaAtivo.setEnabled(false);
		} else {
			lovPlanoContaPassivo.setObject(null);
			lovPlanoContaAdiantamentoAtivo.setObject(null);
			lovFornecedor.setObject(null);
			lovPlanoContaAtivo.setObject(null);
			lovPlanoContaAdiantamentoPassivo.setObject(null);
			tfContaAtivo.setValue(null);
			panelPcs.setVisible(false);  
		}

		// pack resizes the window, since the panel may have just been shown or hidden.
		pack();
	}
}
