/*
 * Form for charge (Encargo) records: description, calculation type, period, status, value,
 * bank-instruction text, default flag, revenue plan account, order and merge order. The query
 * button opens a lookup of charges. Saving validates the fields, copies them into the record and
 * sends it to the manager's insertOrUpdate. A failure whose message starts with "Duplicate" is
 * shown as an order already used by another charge.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaEncargo;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.persistencia.tables.Encargo;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

/**
 * Classe de cadastro da tabela Encargo
 */
@Permissao(type = "FORM", value = "cadastro.encargo")
public class FrameCadastroEncargo extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	/**
	 * Charge being edited; setObjeto and actionSalvar replace it.
	 */
	private Encargo encargo;

	@Component(value="idEncargo", alwaysDisable=true)
	private IntTextField tfIdEncargo;
	@Component(value="descricao", messageValidate="Informe a Descrição do Encargo")
	private TextField tfDescricao;
	@Component(value="tipoCalculo", messageValidate="Informe o Tipo de Cálculo do Encargo")
	private Combo tfTipoCalculo;
	@Component(value="periodo", messageValidate="Informe o Período de aplicação do Encargo")
	private Combo tfPeriodo;
	@Component(value="status", messageValidate="Informe o Status do Encargo")
	private Combo tfStatus;
	@Component(value="valor", messageValidate="Informe o Valor do Encargo")
	private DoubleTextField tfValor;
	@Component("instrucao")
	private TextArea tfInstrucao;
	@Component(value="encargoPadrao", messageValidate="Informe se o Encargo é Padrão")
	private Check tfEncargoPadrao;
	@Component(value="idPlanoConta", messageValidate="Informe o Plano de Contas de Receita usado neste Encargo")
	private PlanoContaReceitaLov tfIdPlanoConta;
	@Component(value="ordem", messageValidate="Informe a Ordem do Encargo")
	private IntTextField tfOrdem;
	@Component("unificaOrdem")
	private IntTextField tfUnificaOrdem;


	/**
	 * @param parent
	 * @param modal
	 */
	public FrameCadastroEncargo(Window parent, boolean modal) {
		super(parent, modal);
		afterInit();
	}

	private void afterInit() {
	}

	@Override
	public void initComponents() {
		initTelaInfo(
				"Cadastro de Encargos"
				,"Preencha os campos para cadastrar..." 
				,"conta-receber.png");

		Panel geral = new Panel();

		tfIdEncargo.setText("int");
		tfIdPlanoConta.setText("int");

		tfIdEncargo.setPreferredSize(100,23);
		tfIdPlanoConta.setPreferredSize(445,23);
		tfDescricao.setPreferredSize(445,23);
		tfValor.setPreferredSize(100,23);
		tfInstrucao.setPreferredSize(415,100);
		tfOrdem.setPreferredSize(100,23);
		tfUnificaOrdem.setPreferredSize(100,23);

		// Each item string holds entries separated by semicolons, each an uppercase code before
		// the comma and display text after it.
		tfTipoCalculo.setItens("PERCENTUAL,Percentual;VALOR,Valor");
		tfPeriodo.setItens("DIA,Por dia de atraso;MES,Por mês de atraso;UNICO,Cobrança única após vencimento;VISTA,Cobrança única antes do vencimento");
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
		tfEncargoPadrao.setText("Encargo Padrão.");

		// Local button created here, separate from any query button in the base class; it calls
		// consultar.
		JButton btConsulta = new JButton("Consultar");
		btConsulta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				consultar();
			}
		});

		Panel panelCampos = new Panel("Dados do Encargo");
		panelCampos.add(new Label("Código:")			,label().line(0));
		panelCampos.add(tfIdEncargo							,grid().line(0).col(1).west());
		panelCampos.add(btConsulta							,grid().line(0).col(2).west().width(2));
		panelCampos.add(new Label("Descrição:")			,label().line(1));
		panelCampos.add(tfDescricao							,grid().line(1).col(1).west().width(3));
		panelCampos.add(new Label("Plano de Conta:")	,label().line(2));
		panelCampos.add(tfIdPlanoConta					,grid().line(2).col(1).west().width(3));
		panelCampos.add(tfEncargoPadrao					,grid().line(3).col(1).west().width(2));
		panelCampos.add(new Label("Cálculo:")			,label().line(4));
		panelCampos.add(tfTipoCalculo						,grid().line(4).col(1).west());
		panelCampos.add(new Label("Período:")			,label().line(4).col(2));
		panelCampos.add(tfPeriodo							,grid().line(4).col(3).west());
		panelCampos.add(new Label("Status:")			,label().line(5));
		panelCampos.add(tfStatus							,grid().line(5).col(1).west());
		panelCampos.add(new Label("Valor:")				,label().line(5).col(2));
		panelCampos.add(tfValor								,grid().line(5).col(3).west());
		panelCampos.add(new Label("Ordem:")	,label().line(6));
		panelCampos.add(tfOrdem									,grid().line(6).col(1).west());
		panelCampos.add(new Label("Unificar com:")	,label().line(6).col(2));
		panelCampos.add(tfUnificaOrdem								,grid().line(6).col(3).west());
		
		geral.add(panelCampos	,grid().line(1).fill().expandAll());

		Panel panelInstrucoes = new Panel("Instruções Bancárias");
		// The label lists the tags that may be written in the instruction text.
		panelInstrucoes.add(new Label("Tags disponíveis: <DATA>, <VALOR>, <CURSO>, <TURMA>")	,label().line(0).col(0).west());
		panelInstrucoes.add(tfInstrucao	,grid().line(1).col(0).west().fill().expandAll());

		geral.add(panelInstrucoes	,grid().line(2).fill().expandAll());
		
		panelCenter.add(geral, grid().margin(10));

		// The value is shown with thousands grouping and two to four decimals: 1234.5 appears as
		// "1,234.50" and 2.123 as "2.123".
		tfValor.setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
	}

	/**
	 * Consultar Encargo 
	 */
	public void consultar(){
		// The charge lookup is created with its search already run, then shown through
		// GuiSecurity.
		FrameConsultaEncargo frame = new FrameConsultaEncargo(this, true);
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, frame);
	}

	/**
	 * Cadastrar Encargo 
	 */
	@Override
	public boolean actionSalvar(ActionEvent ae){

		// If validation fails, the method returns false and nothing is sent to the manager.
		if (!validaCampos()){
			return false;
		}

		try {
			// The form is copied into the record, and the field is then replaced by the instance
			// insertOrUpdate returns.
			encargo = (Encargo) populaObjeto(encargo);
			encargo = TelaController.getInstance().getManager().insertOrUpdate(encargo);
			return true;
			
		} catch (GuiException e) {
			e.printStackTrace();
			
			String msg = e.getMessage();
			// Only messages that start with "Duplicate" are replaced with the order-in-use text;
			// any other message is shown unchanged, and false is returned.
			if (msg.startsWith("Duplicate")) {
				msg = "Esta ordem já está sendo utilizada em outro encargo!";
			}
			MessagesDialog.errorMessage(this, msg);
			return false;
		}
	}
	
	@Override
	public Object newInstanceObject() {
		return new Encargo();
	}

	@Override
	public Object getObjeto() {
		return encargo;
	}

	/**
	 * Insere o objeto.
	 */
	@Override
	public void setObjeto(Object objeto) {
		// The argument is cast to Encargo, and the fields are refreshed from it.
		encargo = (Encargo) objeto;
		refreshCampos();
	}

	@Override
	public java.awt.Component getComponentFocusInsertState() {
		// Description gets focus both when inserting and when editing.
		return tfDescricao;
	}

	@Override
	public java.awt.Component getComponentFocusNormalState() {
		return tfDescricao;
	}
}
