/*
 * Swing form for creating and editing "convênio" records, built on a base frame that moves the
 * @Component-annotated fields to and from a Convenio by the property names in the annotations.
 * initComponents sets the combo options, wires the listeners and lays out the panels. changeState
 * re-applies the field rules after each mode change, validaCampos adds cross-field checks, and
 * populaObjeto adds the financing program id that the bound fields do not carry. A record's
 * modality can be changed afterwards only through actionAlterarTipoConvenio, which both the edit
 * button and the "Opções" menu call, and it refuses while open or partial transactions use that
 * record.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilJuridicaLov;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.consultas.FrameConsultaConvenio;
import financeiro.gui.lov.PlanoContaReceitaLov;
import financeiro.gui.lov.ProgramaFinanciamentoLov;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.ProgramaFinanciamento;
import financeiro.persistencia.tables.Transacao;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jdaap.annotations.Component;
import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboInt;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="cadastro.convenio")
public class FrameCadastroConvenio extends AbstractFrameCadastro {
	/**
	 * Record currently shown in the form, or null when none is loaded. Only setObjeto assigns it,
	 * and changeState and actionAlterarTipoConvenio read it to tell a saved record (non-null id)
	 * from a new one.
	 */
	private Convenio convenio;
	
	/**
	 * alwaysDisable keeps the id field read-only in every mode, since the id belongs to the stored
	 * record.
	 */
	@Component(alwaysDisable=true, value = "idConvenio")
	private IntTextField tfIdConvenio;
	
	@Component(value = "descricao",messageValidate="Informe a descrição")
	private TextField tfDescricao;
	
	@Component(value = "idEmpresa")
	private PerfilJuridicaLov tfEmpresa;

	@Component(value = "perdeAposVencimento")
	private Check tfPerdeAposVencimento;
	
	@Component(value = "apresentaDescricaoInstrucaoBancaria")
	private Check tfApresentaDescricaoInstrucaoBancaria;
	
	@Component(value = "aplicarSobReembolsoConvenio")
	private Check tfAplicarSobReembolsoConvenio;
	
	@Component(value = "naoAplicaReembolso")
	private Check tfNaoAplicaReembolso;
	
	@Component(value = "naoParticipaCenso")
	private Check tfNaoParticipaCenso;
	
	@Component(value = "status")
	private Combo tfStatus;
	
	@Component(value = "idPlanoConta", messageValidate = "Informe o plano de conta")
	private PlanoContaReceitaLov tfPlanoConta;
	
	@Component(value = "valor", messageValidate="Informe o valor")
	private DoubleTextField tfValor;
	
	@Component(value = "tipo")
	private Combo tfTipo;
	
	@Component(value = "tipoFinanciamento")
	private Combo tfTipoFinanciamentoCenso;
	
	@Component(value = "tipoLimiteValidade")
	private Combo tfTipoLimiteValidade;
	
	@Component(value = "diaLimite")
	private IntTextField tfDiaLimite;
	
	@Component(value = "tipoVencimento")
	private Combo tfTipoVencimento;
	
	@Component(value = "instrucaoBancaria")
	private TextArea tfInstrucaoBancaria;
	
	/**
	 * 0 - Bolsa
	 * 1 - Financiamento
	 */
	@Component(value = "deduzirValorOriginal", messageValidate = "Informe a modalidade do convênio")
	private ComboInt tfDeduzirValorOriginal;
	
	/**
	 * Meant for the "Dia Útil" due-date option, as its label says; no code here links it to
	 * tfTipoVencimento.
	 */
	@Component(value = "considerarSabadosComoDiaUtil")
	private Check tfConsiderarSabadosComoDiaUtil;
	
	@Component(value = "dataVigenciaInicio")
	private SQLData tfDataVigenciaInicio;
	
	@Component(value = "dataVigenciaTermino")
	private SQLData tfDataVigenciaTermino;

	@Component
	private Panel painelConfiguracao;
	
	/**
	 * Main container filled in initComponents and placed in panelCenter.
	 */
	Panel panel;
	
	@Component(value = "descontoIrmao")
	private Check tfDescontoIrmao;
	
	@Component(value = "convenioCebas")
	private Check tfConvenioCebas;
	
	/**
	 * Created in initComponents rather than annotated, so changeState checks it for null and skips
	 * its rules if it runs before the button exists.
	 */
	private Botao btAlterarConvenio;
	
	
	private ProgramaFinanciamentoLov tfProgramaFinanciamento;
	
	public FrameCadastroConvenio(java.awt.Window parent, boolean modal) {
		super(parent, modal);
	}

	@Override
	public void initComponents() {
		initTelaInfo("Cadastro de Convênio", "Informe os dados do convênio...", null);
		// *****************************
		// Inicializar
		// *****************************
		tfEmpresa.setText("int");
		tfPlanoConta.setText("int");
		tfIdConvenio.setPreferredSize(100);
		tfDescricao.setPreferredSize(400);
		tfValor.setPreferredSize(100);
		tfDiaLimite.setPreferredSize(100);
		tfPerdeAposVencimento.setText("Perde convênio após o vencimento/data limite");
		tfApresentaDescricaoInstrucaoBancaria.setText("Apresenta Descrição na Instrução Bancária");
		// Items are "key,label" pairs separated by semicolons. The first pair has an empty key and
		// is labelled "Não informado"; validaCampos rejects the form while the combo value is
		// null.
		tfDeduzirValorOriginal.setItens(",Não informado;0,Bolsa;1,Financiamento;");
		tfAplicarSobReembolsoConvenio.setText("Aplicar Somente Sob Reembolso de Convênio");
		// Both reimbursement checkboxes call actionValidarConvenio, which keeps them mutually
		// exclusive while the form is editable.
		tfAplicarSobReembolsoConvenio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionValidarConvenio();
			}
		});
		tfNaoAplicaReembolso.setText("Não se aplica a Parcelas de Reembolso.");
		tfNaoAplicaReembolso.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionValidarConvenio();
			}
		});
		tfNaoParticipaCenso.setText("Não se aplica ao CENSO.");
		tfDeduzirValorOriginal.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// o usuario escolheu entre Bolsa ou Financiamento
				}
			}
		});
		
		// Anonymous subclass so that each selection in the program lookup also runs
		// findEmpresaAndPlanoContaByProgramaFinan after the base selection handling.
		tfProgramaFinanciamento = new ProgramaFinanciamentoLov() {
			@Override
			public void eventSelection(Object objeto) {
				super.eventSelection(objeto);
				findEmpresaAndPlanoContaByProgramaFinan();
			}
		};
		tfProgramaFinanciamento.setText("int");
		tfDescontoIrmao.setText("Desconto irmão.");
		tfConvenioCebas.setText("Convênio CEBAS.");
		
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
		tfTipo.setItens("PERCENTUAL,Percentual;VALOR,Valor");
		// The leading " , ;" entry gives a blank choice, so a census financing type can stay
		// unset.
		tfTipoFinanciamentoCenso.setItens(" , ;"
				+ "REEMBOLSAVEL_FIES,Reembolsável FIES;"
				+ "REEMBOLSAVEL_GOVERNO_ESTADUAL,Reembolsável Governo Estadual;"
				+ "REEMBOLSAVEL_GOVERNO_MUNICIPAL,Reembolsável Governo Municipal;"
				+ "REEMBOLSAVEL_IES,Reembolsável IES;"
				+ "REEMBOLSAVEL_ENTIDADES_EXTERNAS,Reembolsável Entidades Externas;"
				+ "REEMBOLSAVEL_OUTROS,Reembolsável Outros;"
				+ "NAO_REEMBOLSAVEL_PROUNI_INTEGRAL,Não Reembolsável ProUni Integral;"
				+ "NAO_REEMBOLSAVEL_PROUNI_PARCIAL,Não Reembolsável ProUni Parcial;"
				+ "NAO_REEMBOLSAVEL_GOVERNO_ESTADUAL,Não Reembolsável Governo Estadual;"
				+ "NAO_REEMBOLSAVEL_GOVERNO_MUNICIPAL,Não Reembolsável Governo Municipal;"
				+ "NAO_REEMBOLSAVEL_IES,Não Reembolsável IES;"
				+ "NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS,Não Reembolsável Entidades Externas;"
				+ "NAO_REEMBOLSAVEL_OUTROS,Não Reembolsável Outros"
		);
		tfTipoVencimento.setItens("DIA_FIXO,Dia Fixo;DIA_UTIL,Dia Util;VENCIMENTO_UTIL,Vencimento Util;VENCIMENTO_UTIL_ANT,Vencimento Util Anterior");
		tfTipoLimiteValidade.setItens("VENCIMENTO_MES,Data de Vencimento;DIA_MES,Dia XX do mês");
		tfConsiderarSabadosComoDiaUtil.setText("Considerar sábados como dia útil (Somente p/ opção 'Dia Útil').");
		
		tfTipoFinanciamentoCenso.setPreferredSize(180);
		
		tfDeduzirValorOriginal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		
		// Changing "Pagamento Até" re-enables or clears the day-limit fields through
		// changeTipoLimiteValidade.
		tfTipoLimiteValidade.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeTipoLimiteValidade();
			}
		});
		
		
		
		// Edit button next to Modalidade. Its enabled state is set in changeState and its action
		// is the same as the menu item's.
		btAlterarConvenio = new Botao(this, "");
		btAlterarConvenio.setIcon(Imagens.getInstance().createIcon("edit_20.png"));
		btAlterarConvenio.setToolTipText("Alterar a modalidade de aplicação do Convênio");
		btAlterarConvenio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAlterarTipoConvenio();
			}
		});
		
		// ***********************
		// Adicionando componentes no centro
		// ***********************
		panelCenter.setLayout(new GridBagLayout());
		panel = new Panel();
		// Rows are placed by line and column, and most wide fields span six columns so they line
		// up with the Descrição field.
		panel.add(Label.with("Código:"), label().line(0).col(0));
		panel.add(tfIdConvenio, grid().line(0).col(1).west());
		panel.add(btConsultar, grid().line(0).col(2).width(2).west());
		panel.add(Label.with("Descrição:*"), label().line(2).col(0));
		panel.add(tfDescricao, grid().line(2).col(1).width(6).fill());
		panel.add(Label.with("Modalidade:*"), label().pos(3, 0));
		panel.add(tfDeduzirValorOriginal, grid().pos(3, 1).west().fill() );
		panel.add(btAlterarConvenio, grid().pos(3, 2).west().fill());
		panel.add( Label.with("Tipo Financiamento:*"), label().pos(3,3) );
		panel.add( tfTipoFinanciamentoCenso, grid().pos(3,4).west().fill().width(3) );
		panel.add(Label.with("Programa Finan.:"), label().line(4).col(0));
		panel.add(tfProgramaFinanciamento, grid().line(4).col(1).width(6).fill());
		panel.add(Label.with("Empresa:*"), label().line(5).col(0));
		panel.add(tfEmpresa, grid().line(5).col(1).width(6).fill());
		panel.add(Label.with("Plano de Conta:*"), label().line(6).col(0));
		panel.add(tfPlanoConta, grid().line(6).col(1).width(6).fill());
		panel.add(Label.with("Valor:*"), label().line(7).col(0));
		panel.add(tfValor, grid().line(7).col(1).width(2).fill());
		panel.add(Label.with("Tipo:*"), label().line(7).col(3));
		panel.add(tfTipo, grid().line(7).col(4));
		panel.add(Label.with("Status:*"), label().line(7).col(5));
		panel.add(tfStatus, grid().line(7).col(6).fill());
		panel.add(tfPerdeAposVencimento, grid().line(8).col(1).width(6).fill());
		panel.add(tfApresentaDescricaoInstrucaoBancaria, grid().line(9).col(1).width(6).fill());
		panel.add(tfAplicarSobReembolsoConvenio, grid().line(10).col(1).width(6).fill());
		panel.add(tfNaoAplicaReembolso, grid().line(11).col(1).width(6).fill());
		panel.add(tfConsiderarSabadosComoDiaUtil, grid().line(12).col(1).west().width(6).fill());
		panel.add(tfNaoParticipaCenso, grid().line(13).col(1).west().width(6).fill());
		panel.add(tfDescontoIrmao, grid().line(14).col(1).west().width(6).fill());
		panel.add( tfConvenioCebas, grid().line(15).col(1).west().width(6).fill() );
		
		Panel pnData = new Panel();
		pnData.setLineBorderTitle("Data Limite para Desconto");
		pnData.add(Label.with("Pagamento Até:*"), label().line(0).col(0));
		pnData.add(tfTipoLimiteValidade, grid().line(0).col(1));
		pnData.add(Label.with("Dia Limite:"), label().line(1).col(0));
		pnData.add(tfDiaLimite, grid().line(1).col(1).fill());
		pnData.add(Label.with("Tipo Vencimento:"), label().line(1).col(2));
		pnData.add(tfTipoVencimento, grid().line(1).col(3));
		// The date-limit sub-panel spans all seven columns at row 16, below the checkboxes.
		panel.add(pnData, grid().line(16).col(0).width(7).fill());
		
		tfDataVigenciaInicio.setPreferredSize(100);
		tfDataVigenciaTermino.setPreferredSize(100);
		// Validity-period panel, shown or hidden by permission at the end of initComponents.
		final Panel panelVigencia = Panel.withLineBorderTitle("Vigência do Convênio");
		panelVigencia.add(Label.with("Início:"), label().line(0).col(0));
		panelVigencia.add(tfDataVigenciaInicio, grid().line(0).col(1).west());
		panelVigencia.add(Label.with("Término:"), label().line(0).col(2));
		panelVigencia.add(tfDataVigenciaTermino, grid().line(0).col(3).west());
		panel.add(panelVigencia, grid().line(17).col(0).width(7).west().fill());

		final Panel pnInst = new Panel();
		tfInstrucaoBancaria.setPreferredSize(100, 50);
		pnInst.add(Label.with("Tags disponíveis: <DATA>, <VALOR>, <VALOR_A_PAGAR>"), label().line(0).col(0).west() );
		pnInst.add(tfInstrucaoBancaria, grid().line(1).col(0).expandAll() );
		// Empty panel that expands and takes the spare space below the instruction text area.
		pnInst.add(new Panel(), grid().line(2).col(0).width(10).fill().expandAll());
		
		final Tabbed tabs = new Tabbed();
		tabs.addTab("Instrução Bancária", pnInst);
		
		// The tabbed pane uses expandAll, so it takes up the form's extra height.
		panel.add(tabs, grid().pos(18, 0).width(7).fill().expandAll());
		
		panelCenter.add(panel, grid().margin(5).expandAll());
		
		// Applies the day-limit rule once after building. In NORMAL state it returns at once and
		// leaves the fields as they are.
		changeTipoLimiteValidade();
		// Validity dates are visible only to users granted "cadastro.convenio.vigencia". Hiding
		// the panel does not unbind its fields.
		panelVigencia.setVisible( PermissoesController.getInstance().validaPermissao(this, "cadastro.convenio.vigencia") );
	}

	/**
	 * Enables each reimbursement checkbox only while the other is unticked. For example, ticking
	 * "Aplicar Somente Sob Reembolso" disables "Não se aplica a Parcelas de Reembolso", and
	 * unticking it enables that box again. The NORMAL check leaves the boxes untouched when the
	 * form is not being edited.
	 */
	private void actionValidarConvenio() {
		// estado 0: tela em modo normal (sem edição)
		if ( estado == NORMAL )
			return ;
		tfAplicarSobReembolsoConvenio.setState(!tfNaoAplicaReembolso.isSelected());
		tfNaoAplicaReembolso.setState(!tfAplicarSobReembolsoConvenio.isSelected());
	}
	
	/**
	 * With DIA_MES ("Dia XX do mês") both Dia Limite and Tipo Vencimento are enabled. With any
	 * other non-null value, such as VENCIMENTO_MES, both are cleared and disabled, so stale values
	 * are not saved. A null value or a null combo changes nothing.
	 */
	public void changeTipoLimiteValidade() {
		if ( estado == NORMAL )
			return ;
		
		if ( tfTipoLimiteValidade!=null && tfTipoLimiteValidade.getValue()!=null ) {
			if ( tfTipoLimiteValidade.getValue().equals(Convenio.DIA_MES) ) {
				tfDiaLimite.setState(true);
				tfTipoVencimento.setState(true);
			} else {
				tfDiaLimite.clear();
				tfDiaLimite.setState(false);
				tfTipoVencimento.clear();
				tfTipoVencimento.setState(false);
			}
		}
	}
	
	@Override
	public void constructMenu(JMenuBar menu, FrameCadastro frame) {
		// Keeps the base menu and adds an "Opções" menu whose single item opens the modality
		// change.
		super.constructMenu(menu, frame);
		JMenu menuConfig = new JMenu("Opções");
		menuConfig.setMnemonic('O');
		menu.add(menuConfig);
		JMenuItem miConfig = new JMenuItem("Alterar o Tipo do Convênio");
		miConfig.setMnemonic('A');
		miConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAlterarTipoConvenio();
			}
		});
		menuConfig.add(miConfig);
	}
	
	/**
	 * Changes only a saved record's modality, in memory. It looks for transactions with status
	 * ATIVO whose situacao is ABERTA or PARCIAL and which have an item pointing to this record. If
	 * any is found, the change is refused. If the lookup throws, the exception is printed and the
	 * flow goes on to the checks below. After a valid choice, both the record and the combo are
	 * updated, and nothing in this method saves.
	 */
	private void actionAlterarTipoConvenio() {
		try {
			// Não deixa alterar o tipo do convênio se existir alguma transação aberta ou parcial que o tenha
			Transacao t = new Transacao();
			t.setStatus("ATIVO");
			String where = " t.id_transacao in (select tix.id_transacao from tb_transacao_item tix where tix.id_convenio = '" + convenio.getIdConvenio() + "') and t.situacao in ('ABERTA', 'PARCIAL') ";
			// Only whether the result is empty matters here; the transactions themselves are not
			// used.
			ArrayList<Transacao> trs = with().findByOthersFields(t, Session.getUsuario(), where, null, 1);
			if ( !trs.isEmpty() ) {
				MessagesDialog.errorMessage("Não é possível alterar o tipo do convênio pois existem transações abertas/parciais que utilizam este convênio.");
				return ;
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		// A loaded record with an id is needed, because a new record's modality is edited directly
		// in the combo (see changeState).
		if ( convenio==null || convenio.getIdConvenio()==null ) {
			MessagesDialog.informMessage(this, "Selecione um Convênio");
			return ;
		}
		
		// The offered keys match the combo: "0" for Bolsa and "1" for Financiamento.
		String opcao = MessagesDialog.optionMessage(this, "Selecione a modalidade de aplicação do convênio:\n\n" +
				"<html><font color='red'>Alteração na modalidade pode impactar na usabilidade <br>de alguns recursos que utilizam convênios bem como <br>causar inconsistências em parcelas já geradas para <br>o convênio selecionado</font><br><br></html>",
				"0,Bolsa;1,Financiamento;");
		
		// A null or empty answer leaves the record and the combo unchanged.
		if ( Validate.isNullOrEmpty(opcao) ) {
			MessagesDialog.informMessage(this, "Você deve optar entre Bolsa ou Financiamento");
			return ;
		}
		
		// Parses the chosen key, so "1" stores Financiamento on both the record and the combo.
		convenio.setDeduzirValorOriginal(Integer.valueOf(opcao));
		tfDeduzirValorOriginal.setValue(Integer.valueOf(opcao));
	}
	
	@Override
	public void changeState(boolean state) {
		super.changeState(state);
		changeTipoLimiteValidade();
		// Guards against this running before initComponents has created the button.
		if ( tfIdConvenio!=null && btAlterarConvenio != null ) {
			if ( convenio==null || convenio.getIdConvenio() == null ) {
				tfDeduzirValorOriginal.setState(!state);
				btAlterarConvenio.setState(false);
			} else {
				tfDeduzirValorOriginal.setState(false);
				btAlterarConvenio.setState(!state);
			}
			tfProgramaFinanciamento.setState(!state);
			actionValidarConvenio();
		}
	}

	/**
	 * Recupera objeto
	 * @return Objeto
	 */
	@Override
	public Convenio getObjeto() {
		return convenio;
	}

	/**
	 * Seta o objeto
	 * @param object
	 */
	public void setObjeto(Object object) {
		// Any argument that is not a Convenio, null included, leaves the form with no record.
		// Because refreshCampos runs before the program lookup is set, the lookup is filled last
		// from the stored program id, and it is cleared when there is no id.
		convenio = null;
		if (object instanceof Convenio) {
			convenio = (Convenio) object;
		}
		refreshCampos();
		
		tfProgramaFinanciamento.setValue(null);
		if ( convenio!=null && convenio.getIdProgramaFinanciamento()!=null ) {
			tfProgramaFinanciamento.setValue(convenio.getIdProgramaFinanciamento());
		}
	}

	/**
	 * Refresh nos campos
	 */
	@Override
	public void refreshCampos() {
		// Only delegates to the base refresh; the program lookup is filled separately in
		// setObjeto.
		super.refreshCampos();
	}
	
	@Override
	protected boolean validaCampos() {
		// The base annotation checks run first. Each check after that shows one message and stops
		// at the first failure, so only one problem is reported per save.
		if ( !super.validaCampos() ) return false;
		
		if (tfDeduzirValorOriginal.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a modalidade do convênio");
			return false;
		}
		
		// With DIA_MES chosen, an empty day limit blocks saving, which mirrors the enabling done
		// in changeTipoLimiteValidade.
		if (tfTipoLimiteValidade != null && tfTipoLimiteValidade.getValue() != null && tfTipoLimiteValidade.getValue().equals(Convenio.DIA_MES) && tfDiaLimite.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o dia limite para desconto");
			return false;
		}
		
		// A start date needs an end date, but an end date alone is accepted.
		if ( tfDataVigenciaInicio.getValue()!=null && tfDataVigenciaTermino.getValue()==null ) {
			MessagesDialog.informMessage(this, "Informe o término da vigência deste convênio");
			return false;
		}
		
		// after is strict, so the same start and end dates pass. A start of 10/03 with an end of
		// 01/03 is rejected.
		if ( tfDataVigenciaInicio.getValue()!=null && tfDataVigenciaTermino.getValue()!=null && 
				tfDataVigenciaInicio.getValue().after(tfDataVigenciaTermino.getValue()) ) {
			MessagesDialog.informMessage(this, "A Data de Início da Vigência tem que ser menor que a de Término.");
			return false;
		}
		
		// Modality 1 (Financiamento) requires a financing program to be selected.
		if ( Validate.eq(tfDeduzirValorOriginal.getValue(), 1) && tfProgramaFinanciamento.getValue() == null ) {
			MessagesDialog.informMessage(this, "Se a Modalidade for 'Financiamento' é necessário informar qual o Programa de Financiamento.");
			return false;
		}
		
		// Zero is accepted; only negative amounts are rejected.
		if ( tfValor.getValue() < 0 ) {
			MessagesDialog.informMessage(this, "O valor do convênio não pode ser negativo.");
			return false;
		}
		
		// The company is checked through the lookup's selected object, not through its text.
		if ( tfEmpresa.getObject() == null ) {
			MessagesDialog.informMessage(this, "Necessário selecionar uma empresa.");
			return false;
		}
		
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Object populaObjeto(Object obj) {
		// The base copies the bound fields first. A REEMBOLSAVEL_FIES census type then forces
		// modality 1, whatever the combo shows.
		Convenio conv = (Convenio) super.populaObjeto(obj);
		if (conv != null && conv.getTipoFinanciamento() != null ) {
			if(conv.getTipoFinanciamento().equals(Convenio.REEMBOLSAVEL_FIES)){
				conv.setDeduzirValorOriginal(1);
			}
		}
		// The program id is taken from the lookup's selected object and is cleared on the record
		// when nothing is selected, so removing the program in the form also removes it from the
		// record.
		ProgramaFinanciamento object = tfProgramaFinanciamento.getObject();
		if ( object != null && object.getIdProgramaFinanciamento() != null )
			conv.setIdProgramaFinanciamento( object.getIdProgramaFinanciamento() );
		else conv.setIdProgramaFinanciamento(null);
		
		return conv;
	}
	
	/**
	 * Redefinir a consulta
	 *
	 */
	public void consultar() {
		// Opens the search dialog with its search already run and shows it through GuiSecurity.
		FrameConsultaConvenio frame = new FrameConsultaConvenio(this, true, Boolean.valueOf(true));
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, frame);
		
	}
	
	/**
	 * Cria uma nova instância de Convenio
	 *
	 * @return Convenio
	 */
	@Override
	public Convenio newInstanceObject() {
		// Blank record, used as the target when the form creates a new entry.
		return new Convenio();
	}
	/**
	 * Retorna o componente que recebera foco quando entrar no estado Inserir
	 * @return Component
	 */
	public java.awt.Component getComponentFocusInsertState() { return tfDescricao; }
	
	/**
	 * Retorna o componente que recebera foco quando entrar no estado NORMAL
	 * @return Component
	 */
	public java.awt.Component getComponentFocusNormalState() { return btConsultar; }
	
	
	/**
	 * Preenche a empresa com o responsável financeiro do reembolso do programa de financiamento selecionado
	 */
	public void findEmpresaAndPlanoContaByProgramaFinan() {
		// Runs after a program is chosen in the lookup. If the program has a reimbursement
		// responsible id, that profile is loaded by primary key and its id is set as the company;
		// if it is not found, the company field is cleared. With no program, or no responsible id,
		// the company is left as it was. Only the company field is changed, and lookup errors are
		// printed and otherwise ignored.
		try {
			Perfil per = new Perfil();
			if ( this.tfProgramaFinanciamento.getObject() != null && this.tfProgramaFinanciamento.getObject().getIdResponsavelFinanceiroReembolso() != null ) {
				per.setIdPerfil( this.tfProgramaFinanciamento.getObject().getIdResponsavelFinanceiroReembolso() );
				per = with().findByPrimaryKey(per, Session.getUsuario());
				if ( per != null && per.getIdPerfil() != null )
					this.tfEmpresa.setObject( per.getIdPerfil() );
				else
					this.tfEmpresa.clear();
			}
		} catch (Exception e) { e.printStackTrace(); }
		
	}
}
