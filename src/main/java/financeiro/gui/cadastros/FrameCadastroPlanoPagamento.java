/*
 * Edits one payment plan and the records linked to it: products/services, parcels, agreements,
 * discounts, financial responsibles and campus units, each in its own table. setObjeto stores the
 * plan in planoPagamento and calls refreshCampos, which copies its fields into the widgets and
 * then reloads services before parcels. validaCampos and populaObjeto carry the widget values back
 * into a PlanoPagamento for the inherited save. Linked records do not wait for that save: each
 * cell edit, add or remove goes straight to the server through with() or PlanoPagamentoManager,
 * and the affected table is then reloaded. changeParcelamento switches the layout between the
 * NORMAL and DINAMICO parcel modes, and listarServicos leaves valorTotalServicos for
 * listarParcelas to compare against the parcel total.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.consultas.basicos.FrameConsultaUnidadeFisica;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.plano.pgto.FrameCadastroPlanoPgtoResponsavelFinanceiro;
import financeiro.gui.consultas.FrameConsultaConvenio;
import financeiro.gui.consultas.FrameConsultaDesconto;
import financeiro.gui.consultas.FrameConsultaPlanoPagamento;
import financeiro.gui.consultas.FrameConsultaServico;
import financeiro.manager.PlanoPagamentoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.impl.TransacaoManagerImpl;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoConvenio;
import financeiro.persistencia.tables.PlanoPagamentoDesconto;
import financeiro.persistencia.tables.PlanoPagamentoParcela;
import financeiro.persistencia.tables.PlanoPagamentoResponsavelFinanceiro;
import financeiro.persistencia.tables.PlanoPagamentoServico;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.UnidadeFisicaPlanoPagamento;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.Link.Link;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelInfo;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.radio.RadioGroup;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellEditor;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.ComboCellEditor;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.DoubleCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.Entity;
import swa.persistency.exceptions.GenericException;

/**
 * The annotation attaches the key cadastro.plano.pagamento to the form. Most actions below first
 * check planoPagamento, and several also check its id, before they touch any linked record.
 */
@Permissao(type="FORM", value="cadastro.plano.pagamento")
public class FrameCadastroPlanoPagamento extends AbstractFrameCadastro {

	/**
	 * The plan shown in the form, or null when none is loaded. It is assigned only in setObjeto.
	 * The table editors, listing methods and button actions all read it, and several of them treat
	 * a null id as "no plan selected".
	 */
	protected PlanoPagamento planoPagamento;

	protected IntTextField tfidPlanoPagamento;
	protected TextField tfDescricao;
	protected Combo	tfStatus;
	
	private Check tfPermitirInformarDataPrimeiraParcela;
	/**
	 * Loaded and saved like the other flags, even though its caption is drawn struck through with
	 * HTML.
	 */
	private Check tfRecalcularParcelasComBaseNaPrimeiraParcela;
	
	protected Check tfTodos;
	private Check tfPermitirProrrogacaoContrato;
	/**
	 * changeParcelamento hides and unchecks this box in DINAMICO mode, so a dynamic plan saves it
	 * unset.
	 */
	protected Check tfValidarFlagGerarNasParcelas;
	/**
	 * Shares a grid cell in panelChecks with tfGerarApanasPrimeiraParcela. The parcel table reacts
	 * to the plan's saved value of this flag, not to the box: once the plan holds 1, the table
	 * hides and locks both date columns.
	 */
	private Check tfAjusteDatasParcelasDinamica;
	/**
	 * Number of months in the contract term. While editing, it is enabled only when the term type
	 * matches PlanoPagamento.VIGENCIA_CONTRATO_DEFINIDO_PELO_USUARIO, and validaCampos then
	 * requires a value above zero.
	 */
	private IntTextField tfvigenciaContratoTempo;
	private Combo	tfvigenciaContratoTipoInicio;
	private Combo	tfVigenciaContratoTipoTermino;
	
	protected Botao btReplicar;
	protected TableBase tableServicos;
	protected Botao btAdicionarServico;
	protected Botao btRemoverServico;
	protected Botao btCadServico;
	protected Botao btCriarParcelas;
	protected Botao btDesbloquearEdicao;
	protected TableBase tableParcelas;
	protected Botao btAtualizarDataVencimentoContratos;
	protected Panel panelTableParcelas;
	protected TableBase tableDescontos;
	protected Botao btAdicionarDesconto;
	protected Botao btRemoverDesconto;	
	protected TableBase tableResponsaveis;
	protected Botao btAdicionarResponsavel;
	protected Botao btEditarResponsavel;
	protected Botao btRemoverResponsavel;
	protected TableBase tableConvenios;
	protected Botao btAdicionarConvenios;
	protected Botao btRemoverConvenios;
	protected Tabbed tab;
	protected Tabbed tab2;
	protected Panel panelUnidades;
	protected Scroll scrollUnidades;
	protected TableBase tableUnidades;
	protected Botao btAdicionarUnidade;
	protected Botao btRemoverUnidade;
	protected Panel panelObservacao;
	protected TextArea tfObservacao;
	
	protected Label lbValorTotalServico;
	protected Label lbValorTotalParcelas;
	/**
	 * Sum of the service values from the last successful listarServicos, and null until then.
	 * listarParcelas reads it to decide whether the parcel total label turns red, so services must
	 * be listed before parcels.
	 */
	protected Double valorTotalServicos;

	protected Botao btAdicionarParcelas;
	protected Botao btRemoverParcelas;
	
	/**
	 * Cannot be saved together with a D+ value on any parcel. validaCampos rejects that
	 * combination against this box, and the D+ cell editor rejects it against the saved plan.
	 */
	protected Check tfTemDiasPreferenciaisVencimento;
	
	protected Panel panelChecks;
	
	protected Link linkTabelaPrecoCurso;
	
	protected Panel panelMaisConfigs;
	
	protected Check tfutilizarValorTabelaPreco;
	protected Check tfutilizarValorTabelaPrecoSomaDisciplina;
	protected Check tfutilizarDescontoMaximoTabelaPreco;
	protected Check tfutilizarDescontoFixoTabelaPreco;
	protected Check tfutilizarValorPorTurnoTabelaPreco;
	
	private IntTextField tfQtdeDiasMaximoPrimeiraParcela;
	
	private Check tfManterDataCompetenciaParcelamento;
	
	private Check tfNaoGerarBoletos;
	
	private TextField tfClasseFormula;
	
	/**
	 * Holds the dynamic-parcelling settings. In DINAMICO mode it takes the first tab of tab, and
	 * the parcel table panel is hidden.
	 */
	protected Panel panelParcelamentoDinamico;
	
	/**
	 * Holds NORMAL or DINAMICO. Every action on this combo rebuilds the parcel tabs and the
	 * services columns through changeParcelamento.
	 */
	protected Combo tfParcelamento;
	
	protected Check tfGerarApanasPrimeiraParcela;
	
	/**
	 * Number of days for the flexible first parcel (D+). It is enabled only while
	 * tfUtilizarPrimeiraParcelaFlexivel is checked, and unchecking that box clears it so the plan
	 * saves null.
	 */
	protected IntTextField tfDeMais;
	
	/**
	 * Fixed reference date for the first parcel. It is enabled only when DATA_FIXA is picked in
	 * tfTipoDataPrimeiraParcela and is cleared otherwise. refreshCampos picks DATA_FIXA whenever
	 * the plan has this date.
	 */
	protected SQLData tfDataBaseFixa;
	
	protected IntTextField tfQuantidadeMaximaParcelamento;
	
	protected DoubleTextField tfJuros;
	
	protected IntTextField tfJurosAPartirDe;
	
	protected IntTextField tfQuantidadePadraoParcelamento;
	
	/**
	 * The option values are DATA_CONTRATACAO and DATA_FIXA. The group also holds tfDataBaseFixa
	 * below its buttons.
	 */
	protected RadioGroup tfTipoDataPrimeiraParcela;
	
	protected Check tfUtilizarPrimeiraParcelaFlexivel;
		
	protected Check tfBloquearParcelamentoCartaoCredito;
	protected IntTextField tfQtdeMaximoParcelas;
	
	private Check tfCheckoutPorPix;
	private Check tfCheckoutPorBoleto;
	private Check tfCheckoutPorCartaoCredito;
	private Check tfCheckoutPorRecorrencia;
	private Check tfCheckoutPorCartaoParcelado;
	/**
	 * Hidden together with tfCheckoutPorCartaoParcelado in DINAMICO mode.
	 */
	private LabelInfo lbCheckoutParcelado;
	
	private Check tfRematriculaIregulares;
	private Check tfRematriculaRegulares;
	
	private Check tfApresentarCompraDisciplina;
	
	/**
	 * pnlConvenios, panel4 and presp are kept as fields because changeParcelamento empties tab and
	 * adds them back after the parcel panel of the current mode.
	 */
	protected Panel pnlConvenios;
	protected Panel panel4;
	protected Panel presp;
	
	protected Check tfConsiderarApenasPrimeiraOrdem;
	
	/**
	 * Only passes the owner window and modality on; the widgets are built in initComponents.
	 */
	public FrameCadastroPlanoPagamento(Window window, boolean isModal) {
		super(window, isModal);
	}
	
	/**
	 * Enables the months field only for a user-defined term. It disables the field first, so the
	 * field stays off while the combo is still null. Example: a term of ULTIMO_VENCIMENTO leaves
	 * the field disabled, and a term matching VIGENCIA_CONTRATO_DEFINIDO_PELO_USUARIO enables it.
	 * Called from the combo's item listener and from changeState while editing.
	 */
	private void actionAlterarTipoTerminoVigencia() {
		tfvigenciaContratoTempo.setState(false);
		if(tfVigenciaContratoTipoTermino == null) return;
		tfvigenciaContratoTempo.setState(
				PlanoPagamento.VIGENCIA_CONTRATO_DEFINIDO_PELO_USUARIO.equals(tfVigenciaContratoTipoTermino.getValue()));
	}

	/**
	 * Builds every widget, table and tab of the form and wires the listeners. The child tables
	 * override setValueAt so that an accepted cell edit is saved on the spot. The vigência combos,
	 * the parcel panel, the services table and both tab sets must exist before the listeners that
	 * call actionAlterarTipoTerminoVigencia or changeParcelamento can run, which is why
	 * changeParcelamento is called only at the very end.
	 */
	public void initComponents() {
		initTelaInfo("Cadastro Plano de Pagamento" 
				,"Informe os dados do plano de pagamento..." 
				,"plano_pagamento_40.png");
		panelCenter.setLayout(new GridBagLayout());
		tfidPlanoPagamento = new IntTextField();
		tfDescricao = new TextField();
		tfStatus = new Combo();
		btReplicar = new Botao(this, "Replicar Plano");
		btReplicar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evento) {
				replicarPlano();
			}
		});
		
		tfDescricao.setFont(new Font("SansSerif", Font.BOLD, 12));
		tfidPlanoPagamento.setWidth(100);
		tfDescricao.setWidth(400);
		// Each item string lists entries separated by semicolons; each entry is a stored value and
		// its caption joined by a comma. Here both value and caption are ATIVO or INATIVO.
		tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");
		
		tfQtdeDiasMaximoPrimeiraParcela = new IntTextField();
		tfQtdeDiasMaximoPrimeiraParcela.setPreferredSize(100);
		
		tfBloquearParcelamentoCartaoCredito = new Check("Bloquear parcelamento cartão de crédito");
		
		tfQtdeMaximoParcelas = new IntTextField();
		tfQtdeMaximoParcelas.setPreferredSize(100);
		
		tfManterDataCompetenciaParcelamento = new Check("Manter a data de competência do parcelamento.");
		
		tfNaoGerarBoletos = new Check("Não gerar boletos das parcelas.");
		
		tfConsiderarApenasPrimeiraOrdem = new Check("Considerar apenas descontos de ordem 1 no demonstrativo no Portal do Aluno.");
		
		tfClasseFormula = new TextField();
		tfClasseFormula.setPreferredSize(250);
		
		tfCheckoutPorPix = new Check("Por PIX.");
		tfCheckoutPorBoleto = new Check("Por boleto.");
		tfCheckoutPorCartaoCredito = new Check("Por cartão de crédito.");
		tfCheckoutPorRecorrencia = new Check("Por recorrência no cartão.");
		tfCheckoutPorCartaoParcelado = new Check("Habilitar parcelamento no cartão de crédito.");
		lbCheckoutParcelado = new LabelInfo("Esta opção permite o parcelamento do valor do contrato no cartão de "
				+ "crédito do aluno, mantendo apenas uma transação no JACAD.");
		
		tfRematriculaIregulares = new Check("Para irregulares.");
		tfRematriculaRegulares = new Check("Para regulares.");
		
		tfApresentarCompraDisciplina = new Check("Apresentar na compra de disciplinas.");
		
		tfPermitirInformarDataPrimeiraParcela = 
				new Check("Permitir informar a Data da Primeira parcela.");
		tfRecalcularParcelasComBaseNaPrimeiraParcela =
				new Check("<html><s>Recalcular parcelas com base na Primeira parcela.</s></html>");
		tfValidarFlagGerarNasParcelas =
				new Check("Validar Coluna 'Gerar' no ato de gerar as parcelas do contrato.");
		tfPermitirProrrogacaoContrato = 
				new Check("Permitir a prorrogação da vigência do contrato.");
		
		tfvigenciaContratoTempo = new IntTextField();
		tfvigenciaContratoTempo.setPreferredSize(50);
		tfvigenciaContratoTipoInicio = new Combo(
				"DATA_CONTRATO,Na data de criação do contrato;"
				+ "DATA_ACEITE,Na data de aceite do contrato;"
				+ "DATA_PRIMEIRO_VENCIMENTO,Na data do primeiro vencimento da parcela do contrato;"
				);
		tfVigenciaContratoTipoTermino = new Combo(
				"ULTIMO_VENCIMENTO,Na data do último vencimento da parcela do contrato;"
				+ "DEFINIDO_PELO_USUARIO,Em um período em meses informado pelo usuário;");
		// A combo fires one DESELECTED and one SELECTED item event per change. Only SELECTED runs
		// the toggle, so it runs once for each new choice.
		tfVigenciaContratoTipoTermino.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(ItemEvent.SELECTED == e.getStateChange()) {
					actionAlterarTipoTerminoVigencia();
				}
			}
		});
		tfParcelamento = new Combo("NORMAL,Normal;DINAMICO,Dinâmico");
		tfGerarApanasPrimeiraParcela = new Check();
		tfGerarApanasPrimeiraParcela.setText("Gerar apenas primeira parcela");
		
		tfDeMais = new IntTextField();
		tfDataBaseFixa = new SQLData();
		tfQuantidadeMaximaParcelamento = new IntTextField();
		tfQuantidadePadraoParcelamento = new IntTextField();
		
		tfJuros = new DoubleTextField();
		
		tfJurosAPartirDe = new IntTextField();
		
		tfUtilizarPrimeiraParcelaFlexivel = new Check();
		tfUtilizarPrimeiraParcelaFlexivel.setText("Utilizar 1º parcela flexivel");
		tfTipoDataPrimeiraParcela = new RadioGroup();
		tfTipoDataPrimeiraParcela.setText("Data base para o inicio do parcelamento");
		tfTipoDataPrimeiraParcela.setItens("Conforme data Contratação, DATA_CONTRATACAO;Data referência fixa,DATA_FIXA;");
		
		// Both fields start disabled. changeTipoData and changeFlexivel enable them when their
		// option is chosen.
		tfDataBaseFixa.setState(false);
		tfDeMais.setState(false);
		
		// Switching the parcel mode re-lays the form at once through changeParcelamento.
		tfParcelamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evento) {
				changeParcelamento();
			}
		});
		
		tfUtilizarPrimeiraParcelaFlexivel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeFlexivel();
			}
		});
		
		// Each radio button gets its own listener, which reads the group's current value rather
		// than the clicked button, so both buttons go through changeTipoData.
		tfTipoDataPrimeiraParcela.getButtons().forEach(x->{
			x.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					changeTipoData((String) tfTipoDataPrimeiraParcela.getValue());
				}
			});
		});
		
		tfDeMais.setPreferredSize(60);
		
		panelParcelamentoDinamico = new Panel();
		Panel panelDinamicoVenc = new Panel("Configurações de vencimento");
		Panel panelDinamicoParcs = new Panel("Configurações do parcelamento");
		
		tfTipoDataPrimeiraParcela.add(tfDataBaseFixa,grid().line(1));
		
		panelDinamicoVenc.add(tfUtilizarPrimeiraParcelaFlexivel,grid().line(0).col(0).width(2).west());
		panelDinamicoVenc.add(new Label("D+: "),grid().line(1).col(0).west());
		panelDinamicoVenc.add(tfDeMais,grid().line(1).col(1).west());
		
		panelDinamicoVenc.add(tfTipoDataPrimeiraParcela,grid().line(2).col(0).west().width(3).height(2));
		
		tfQuantidadeMaximaParcelamento.setPreferredSize(80);
		tfQuantidadePadraoParcelamento.setPreferredSize(80);
		tfJuros.setPreferredSize(80);
		tfJurosAPartirDe.setPreferredSize(80);
		
		panelDinamicoParcs.add(new Label("Qtd. Máxima parcelas:"),grid().line(0).col(4).west());
		panelDinamicoParcs.add(tfQuantidadeMaximaParcelamento,grid().line(0).col(5).west());
		panelDinamicoParcs.add(new Label("Qtd. padrão parcelas:"),grid().line(1).col(4).west());
		panelDinamicoParcs.add(tfQuantidadePadraoParcelamento,grid().line(1).col(5).west());
		panelDinamicoParcs.add(new Label("Juros (percentual):"),grid().line(2).col(4).west());
		panelDinamicoParcs.add(new LabelInfo(tfJuros,"Percentual de juros que serão aplicados de forma composta nas parcelas."),grid().line(2).col(5).west());
		panelDinamicoParcs.add(new Label("Juros a partir da:"),grid().line(3).col(4).west());
		panelDinamicoParcs.add(new LabelInfo(tfJurosAPartirDe,"Quando o aluno optar por um parcelamento que terá juros, o cálculo dos juros será de forma composta a partir da primeira parcela, não ficando apenas para as parcelas a partir desta configuração"),grid().line(3).col(5).west());
		
		panelParcelamentoDinamico.add(panelDinamicoVenc,grid().line(0).col(0).expandAll());
		panelParcelamentoDinamico.add(panelDinamicoParcs,grid().line(0).col(4).height(5).expandAll());
		// An empty panel with expandAll in a far cell takes the spare space and keeps the two
		// settings panels at the top left. The same filler is used in the other panels below.
		panelParcelamentoDinamico.add(new Panel(),grid().line(10).col(10).expandAll());
		
		Link lkDiasPreferenciaisVencimento = new Link(this);
		lkDiasPreferenciaisVencimento.setText("Dias de vencimento");
		lkDiasPreferenciaisVencimento.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the due-day form non-modal, owned by this frame, through FrameConfig.
				FrameCadastroDiaPreferencialVencimento frame = new FrameCadastroDiaPreferencialVencimento(FrameCadastroPlanoPagamento.this,false);
				new FrameConfig(FrameCadastroPlanoPagamento.this,frame);
			}
		});
		linkTabelaPrecoCurso = new Link(this);
		linkTabelaPrecoCurso.setText("Tabela de preço");
		linkTabelaPrecoCurso.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The price table opens only after the permission
				// modulo.ead.gestao.tabela.preco.curso is confirmed for this form.
				if(PermissoesController.getInstance().validaPermissao(this, "modulo.ead.gestao.tabela.preco.curso")){
					actionAbrirTabelaPreco();
				}
			}
		});
		
		tfAjusteDatasParcelasDinamica = new Check(
				"<html>Ajustar as Datas das Parcelas Dinamicamente (Com base no mês da primeira parcela)");
		tfTemDiasPreferenciaisVencimento = new Check("Permitir utilizar dias preferenciais de vencimento");
		tfutilizarDescontoMaximoTabelaPreco = new Check("Utilizar os descontos máximos da tabela de preço.");
		tfutilizarValorTabelaPreco = new Check("Utilizar os valores da tabela de preço p/ os cursos.");
		tfutilizarValorTabelaPrecoSomaDisciplina = new Check("Utilizar os valores da tabela de preço p/ soma disciplina.");
		tfutilizarDescontoFixoTabelaPreco = new Check("Utilizar descontos fixos da tabela de preços.");
		tfutilizarValorPorTurnoTabelaPreco = new Check("Utilizar valor por turno da tabela de preços.");
		
		tfAjusteDatasParcelasDinamica.setToolTipText(
				"<html>Ajusta o vencimento das parcelas baseado no mês de vencimento da primeira parcela.<br/> \n"
				+"Este recurso não deve ser utilizado em conjunto com o recurso de 'Separar' parcelas");
		
		tfTodos = new Check("Disponível p/ todas as vendas");
		tfDescricao.setPreferredSize(500);
		Panel panel1 =Panel.withLineBorderTitle("Dados do Plano de Pagamento");
		panel1.setLineBorderTitle("Dados do Plano de Pagamento");
		panel1.add(new Label("Código:"),label().line(0).col(0));
		panel1.add(tfidPlanoPagamento,grid().line(0).col(1));
		panel1.add(btConsultar,grid().line(0).col(2).west());
		panel1.add(btReplicar,grid().line(0).col(3).west());
		panel1.add(new Label("Status:"),label().line(0).col(4).west());
		panel1.add(tfStatus,grid().line(0).col(5).west());
		
		panel1.add(new Label("Parcelamento:"),label().line(2).col(0));
		panel1.add(tfParcelamento,grid().line(2).col(1).fill());
		panel1.add(new Label("Descrição:*"),label().line(2).col(2));
		panel1.add(tfDescricao,grid().line(2).col(3).width(5).fill().expandHorizontal());		
				
		panelChecks = new Panel();
		panelChecks.add(tfTodos,grid().line(0).col(0).fill().west());
			panelChecks.add(tfAjusteDatasParcelasDinamica,grid().line(2).col(0).fill().west());
			panelChecks.add(tfValidarFlagGerarNasParcelas,grid().line(3).col(0).fill().west());
			panelChecks.add(tfGerarApanasPrimeiraParcela,grid().line(2).col(0).fill().west());
		panelChecks.add(tfTemDiasPreferenciaisVencimento,grid().line(0).col(1).fill().west().width(3));
			panelChecks.add(lkDiasPreferenciaisVencimento,grid().line(0).col(4).fill().west());
	    panelChecks.add(tfPermitirInformarDataPrimeiraParcela,grid().line(1).col(0).fill().west());
		panelChecks.add(tfutilizarValorTabelaPreco,grid().line(1).col(1).fill().west());
			panelChecks.add(linkTabelaPrecoCurso,grid().line(1).col(3).fill().west());
		panelChecks.add(tfutilizarDescontoMaximoTabelaPreco,grid().line(2).col(1).fill().west().width(3));
		panelChecks.add(tfutilizarValorTabelaPrecoSomaDisciplina,grid().line(3).col(1).fill().west().width(3));
		panelChecks.add(tfutilizarDescontoFixoTabelaPreco,grid().line(4).col(1).fill().west().width(3));
		panelChecks.add(tfutilizarValorPorTurnoTabelaPreco,grid().line(5).col(1).fill().west().width(3));
		
		panelChecks.add(new Panel(),grid().line(5).col(10).expandAll());
		
		panel1.add(panelChecks,grid().line(4).col(1).fill().width(10).expandHorizontal());

		panelCenter.add(panel1, grid().col(0).line(1).expandHorizontal().margin(4).west());

		Panel panelTab1 = new Panel();
		
		Panel panel2 = new Panel();
		panel2.setLineBorderTitle("Produtos/Serviços");

		btAdicionarServico = new Botao(this, "Adicionar");
		btRemoverServico = new Botao(this, "Remover");
		btCadServico = new Botao(this, "Serviços","config.gif");
		btCriarParcelas = new Botao(this, "Criar Parcelas");
		
		// Starts with the NORMAL column set; changeParcelamento replaces it with the shorter
		// dynamic set when needed.
		ArrayList<CellConfig> columns = getColumnsConfigTableServicos(true);
		
		// Services table. Each recognised column is parsed and checked, written into the row's
		// PlanoPagamentoServico and saved right away through updateServico. The whole list is
		// reloaded afterwards so that the total label follows.
		tableServicos = new TableBase(columns, true){
			
			public void setValueAt(Object aValue,int row,int column) {
				
				// A null value ends the edit with no save and no reload.
				if(aValue == null) return;
				
				String colName = getColumnName(column);
				
				// Rows map one to one onto getDados(), so the row index picks the entity being
				// edited.
				PlanoPagamentoServico servico = ((PlanoPagamentoServico) getDados().get(row));
				
				if("Dia".equals(colName)){
					
					// Parse failures are swallowed and leave the current value in place, so typing
					// "x" in Dia saves the old day again. Every numeric column below uses the same
					// fallback.
					Integer dia = servico.getDiaInicio();
					
					try {
						dia = new Integer(aValue.toString());
					} catch (Exception e) {}
					
					// Only 1 to 31 is accepted, without regard to the month: day 31 with month 2
					// passes here. A rejected value shows a message and returns before any save or
					// reload.
					if(dia < 1 || dia > 31){
						MessagesDialog.informMessage(FrameCadastroPlanoPagamento.this, "Valor inválido para o campo dia (Intervalor permitido = 1 ... 31)");
						return;
					}
					
					servico.setDiaInicio(dia);
					updateServico(servico);
				}else 
				if("Mês".equals(colName)){
					
					Integer mes = servico.getMesInicio();
					
					try {
						mes = new Integer(aValue.toString());
					} catch (Exception e) {}
					
					if(mes < 1 || mes > 12){
						MessagesDialog.informMessage(FrameCadastroPlanoPagamento.this, "Valor inválido para o campo Mês (Intervalor permitido = 1 ... 12)");
						return;
					}
					
					servico.setMesInicio(mes);
					updateServico(servico);
				}else 
				if("Ano".equals(colName)){
					
					Integer ano = servico.getAnoInicio();
					
					try {
						ano = new Integer(aValue.toString());
					} catch (Exception e) {}
					
					// Accepted years run from 25 before to 10 after the current year. With a
					// current year Y, both Y-25 and Y+10 pass, and Y+11 is rejected.
					int anoAtual = Calendar.getInstance().get(Calendar.YEAR);
					
					if(ano < anoAtual-25 || ano > anoAtual+10){
						MessagesDialog.informMessage(FrameCadastroPlanoPagamento.this, "Valor inválido para o campo Ano. São permitidos apenas valores no \nintervalo de 10 anos em relação ao ano atual.");
						return;
					}
					
					servico.setAnoInicio(ano);
					updateServico(servico);
				}else 
				if("Parcelas".equals(colName)){
					
					// The number of parcels is saved without a range check.
					Integer parcelas = servico.getNumeroParcelas();
					
					try {
						parcelas = new Integer(aValue.toString());
					} catch (Exception e) {}
					
					servico.setNumeroParcelas(parcelas);
					
					updateServico(servico);
				}else
				if("Valor".equals(colName)){
					
					// Valor uses a DoubleCellEditor; the string form of its value is parsed back
					// to Double here.
					Double valor = servico.getValor();
					
					try {
						valor = new Double(aValue.toString());
					} catch (Exception e) {}
					
					servico.setValor(valor);
					
					updateServico(servico);
				}else
				if("Contrato".equals(colName)){
					
					// Contrato, Taxa, Separar, the Calculado Contrato column and Adicional are
					// boolean-rendered columns stored as Integer flags. The string form of the
					// edited value is parsed as an Integer, and anything that does not parse
					// leaves the flag as it was.
					Integer c = servico.getContrato();
					
					try{
						c = new Integer(String.valueOf(aValue));						
					}catch(Exception e){}
					
					servico.setContrato(c);
					
					updateServico(servico);
					
				}
				else
				if("Taxa".equals(colName)){
					
					Integer c = servico.getTaxa();
					
					try{
						c = new Integer(String.valueOf(aValue));						
					}catch(Exception e){}
					
					servico.setTaxa(c);
					
					updateServico(servico);
					
				}
				else
				if("Separar".equals(colName)){
					
					Integer c = servico.getSeparar();
					
					try{
						c = new Integer(String.valueOf(aValue));						
					}catch(Exception e){}
					
					servico.setSeparar(c);
					
					updateServico(servico);
					
				}
				else
				if(getNameColumnCalculadoContrato().equals(colName)){
					
					Integer c = servico.getCalculadoContrato();
					
					try{
						c = new Integer(String.valueOf(aValue));						
					}catch(Exception e){}
					
					servico.setCalculadoContrato(c);
					
					updateServico(servico);
					
				}				
				else
				if("Adicional".equals(colName)){
					
					Integer c = servico.getServicoAdicional();
					
					try{
						c = new Integer(String.valueOf(aValue));						
					}catch(Exception e){}
					
					servico.setServicoAdicional(c);
					
					updateServico(servico);
					
				}
				else
				if("Grupo".equals(colName)){
					
					// Grupo comes from the G1 to G10 combo editor. String.valueOf accepts any
					// object, so the value is saved in its text form.
					String g = servico.getGrupo();
					
					try{
						g = String.valueOf(aValue);						
					}catch(Exception e){}
					
					servico.setGrupo(g);
					
					updateServico(servico);
					
				}
				else{
					// Columns without a branch of their own, such as Nr. or Produto/Serviço, go to
					// the default table handling and are not saved through updateServico.
					super.setValueAt(aValue, row, column);
				}
				
				// The reload is queued with invokeLater so the table is not cleared and refilled
				// while this edit call is still running. The reload also refreshes the Total
				// Serviços label.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						listarServicos();
					}
				});
			}
			
		};

		// This keeps the widths from CellConfig and lets the table scroll horizontally.
		tableServicos.setAutoResizeMode(TableBase.AUTO_RESIZE_OFF);
		
		// Editors and renderers are attached by column title once the table exists.
		// changeParcelamento repeats this because swapping the column set drops them.
		tableServicos.getColumn("Valor").setCellEditor(new DoubleCellEditor());
		
		tableServicos.getColumn("Contrato").setCellRenderer(new BooleanCellRenderer());
		tableServicos.getColumn("Contrato").setCellEditor(new BooleanCellEditor());
		
		tableServicos.getColumn("Taxa").setCellRenderer(new BooleanCellRenderer());
		tableServicos.getColumn("Taxa").setCellEditor(new BooleanCellEditor());
		
		tableServicos.getColumn("Separar").setCellRenderer(new BooleanCellRenderer());
		tableServicos.getColumn("Separar").setCellEditor(new BooleanCellEditor());
		
		tableServicos.getColumn(getNameColumnCalculadoContrato()).setCellEditor(new BooleanCellEditor());
		tableServicos.getColumn(getNameColumnCalculadoContrato()).setCellRenderer(new BooleanCellRenderer());
		
		tableServicos.getColumn("Adicional").setCellRenderer(new BooleanCellRenderer());
		tableServicos.getColumn("Adicional").setCellEditor(new BooleanCellEditor());

		// Ten group choices, G1 to G10, each stored under its own caption.
		ComboCellEditor comboGrupos = new ComboCellEditor("G1,G1;G2,G2;G3,G3;G4,G4;G5,G5;G6,G6;G7,G7;G8,G8;G9,G9;G10,G10");
		
		tableServicos.getColumn("Grupo").setCellEditor(comboGrupos);
		
		Scroll scroll1 = new Scroll(tableServicos);
		scroll1.setPreferredSize(820, 110);
		panel2.add(scroll1,grid().line(0).col(0).width(7).fill().expandAll());
		panel2.add(btAdicionarServico,grid().line(1).col(0));
		panel2.add(btRemoverServico,grid().line(1).col(1));
		panel2.add(btCadServico,grid().line(1).col(2));
		panel2.add(btCriarParcelas,grid().line(1).col(3));
		panel2.add(new Label("<html><font color='red'> Ao efetuar alterações em Serviços/Parcelas é recomendado clicar em 'Criar Parcelas'</font></html>"),label().line(1).col(4));
		
		// Placeholder total; listarServicos writes the formatted sum.
		lbValorTotalServico = new Label("<html>Total Serviços: 0</html>");
		panel2.add(lbValorTotalServico, label().pos(1, 4).east().width(3));
		
		btAdicionarServico.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent evento) {
				adicionarServico();				
			}
		});
		
		btRemoverServico.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent evento) {
				removerServico();
				
			}
		});
		
		btCadServico.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent evento) {
				cadastroServico();				
			}
		});
		
		btCriarParcelas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evento) {
				criarParcelas();				
			}
		});
				
		panelTab1.add(panel2,grid().col(0).line(2).expandHorizontal().fill());

		Panel panelParc = new Panel();
		panelParc.setLineBorderTitle("Configurações de Parcelas");
		panelTab1.add(panelParc,grid().col(0).line(3).expandAll().margin(4));		
		
		tab = new Tabbed();

		panelParc.add(tab, grid().col(0).line(0).expandAll().margin(0));
		
		panelTableParcelas = new Panel();
		
		// Both permissions are read once, while the form is built. They decide whether the date
		// and value columns of the parcel table are editable and whether date editors are
		// installed.
		boolean hasPermissaoAlterarVencimento = PermissoesController.getInstance().validaPermissao(this, "alterar.vencimento.parcela.plano.pagamento");
		boolean hasPermissaoAlterarValor = PermissoesController.getInstance().validaPermissao(this, "alterar.valor.parcela.plano.pagamento");
		
		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Parc.", "parcela", 40, false));
		columns.add(new CellConfig("Vencimento", "dataVencimento", 110, hasPermissaoAlterarVencimento));
		columns.add(new CellConfig("Competência", "dataCompetencia", 110, hasPermissaoAlterarVencimento));
		columns.add(new CellConfig("Valor", "valor", 70, hasPermissaoAlterarValor));
		columns.add(new CellConfig("Aplic. Desc.", "_bDescontos", 90, true));
		columns.add(new CellConfig("Aplic. Conv.", "_bConvenios", 90, true));
		columns.add(new CellConfig("Gerar", "_bGerar", 90, true));
		columns.add(new CellConfig("D+", "vectoVariavelNrDias", 60, true));
		columns.add(new CellConfig("Grupo", "grupo", 60));
		columns.add(new CellConfig("Bloqueado Calc.", "ignorarCalculoContrato", 120, true));
		
		// Parcel table. A recognised edit updates the PlanoPagamentoParcela and saves it with
		// atualizaParcelaPlano. Only when that returns true are the plan's parcels pushed to its
		// contracts with atualizarParcelasContratos. The table is then reloaded. An unrecognised
		// column, or a value of the wrong type, returns early with nothing saved.
		tableParcelas = new TableBase(columns, false){			
						
			public void setValueAt(Object aValue,int row,int column) {
				
				String colName = getColumnName(column);
				
				PlanoPagamentoParcela parc = (PlanoPagamentoParcela) getDados().get(row);
				
				// The three flag columns accept only Boolean values; any other type falls through
				// to the final else, and nothing is saved.
				if("Aplic. Desc.".equals(colName) && aValue instanceof Boolean){
					parc.set_bDescontos((Boolean) aValue);
				}else
				if("Aplic. Conv.".equals(colName) && aValue instanceof Boolean){
					parc.set_bConvenios((Boolean) aValue);
				}else
				if("Gerar".equals(colName) && aValue instanceof Boolean){
					parc.set_bGerar((Boolean) aValue);
				}else
				if("Bloqueado Calc.".equals(colName) && aValue instanceof Integer){
					Integer v = parc.getIgnorarCalculoContrato();
					try {
						v = Integer.parseInt(String.valueOf(aValue));
						parc.setIgnorarCalculoContrato(v);
					}catch (Exception e) {}
				}
				else if("D+".equals(colName)){
					
					// D+ is refused when the saved plan has the first-parcel date option or the
					// preferred due-days option set to 1. These are the same pairs that
					// validaCampos refuses against the checkboxes.
					if(planoPagamento != null && Validate.eq(planoPagamento.getPermitirInformarDataPrimeiraParcela(), 1)){
						MessagesDialog.informMessage(FrameCadastroPlanoPagamento.this, 
								"Não é permitido utilizar a opção D+ em conjunto com a opção para informar a data de vencimento da primeira parcela");
						return;
					}
					
					if(planoPagamento != null && Validate.eq(planoPagamento.getUsaDiasPreferenciaisVencimento(), 1)){
						MessagesDialog.informMessage(FrameCadastroPlanoPagamento.this, 
								"Não é permitido utilizar a opção D+ em conjunto com a opção para utilizar dias preferenciais de vencimento");
						return;
					}
					
					// A null or non-numeric entry leaves valor null, which clears the parcel's D+
					// and is saved. Entering the current number again returns without saving.
					// Example: D+ 5 edited to 5 does nothing, edited to 10 saves 10, and edited to
					// "abc" prints the error and saves an empty D+.
					Integer valor = null;
					
					try{
						if(aValue != null){
							valor = new Integer(String.valueOf(aValue));
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					if(valor != null && valor.equals(parc.getVectoVariavelNrDias())){
						return;
					}
					parc.setVectoVariavelNrDias(valor);
					
				}else if("Vencimento".equals(colName)){
					
					if(aValue != null){
						// Dates are compared without their time part; picking the same day returns
						// without saving.
						if(DateUtil.compareOnlyDates(parc.getDataVencimento(), (Date) aValue) == 0) return;
						
						Calendar cal = Calendar.getInstance();
						cal.setTime((Date) aValue);
						
						TransacaoManager manager = null;
						
						Date proximoDiaUtil = null;
						
						try {
							// Asks TransacaoManagerImpl for the business day to use instead of the
							// chosen date, taking holidays into account through the manager. If
							// that lookup fails, proximoDiaUtil stays null and the chosen date is
							// kept without asking.
							manager = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							proximoDiaUtil = TransacaoManagerImpl.getProximoDiaUtilFeriado((Date) aValue, manager, Session.getUsuario());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// When the chosen day and the returned day differ, the user decides: Sim
						// keeps the chosen date and Não stores the returned one. Example: if a
						// Saturday is chosen and the next business day is the following Monday,
						// the user is asked, and answering Não saves the Monday.
						if(proximoDiaUtil != null && DateUtil.compareOnlyDates((Date) aValue, proximoDiaUtil) != 0){
							if(MessagesDialog.confirmMessageSimNao(FrameCadastroPlanoPagamento.this, "Feriado/Sábado/Domingo", "O dia escolhido não é um dia útil.\nDeseja utilizar mesmo assim esta data?")){
								parc.setDataVencimento((Date) aValue);
							}else{
								parc.setDataVencimento(proximoDiaUtil);	
							}
						}else{
							parc.setDataVencimento((Date) aValue);
						}
					}
					
				}else if("Competência".equals(colName)){
					
					// Competência follows the same business-day rule as Vencimento but stores into
					// dataCompetencia.
					if(aValue != null){
						if(DateUtil.compareOnlyDates(parc.getDataCompetencia(), (Date) aValue) == 0) return;
						
						Calendar cal = Calendar.getInstance();
						cal.setTime((Date) aValue);
						
						TransacaoManager manager = null;
						
						Date proximoDiaUtil = null;
						
						try {
							manager = FacadeFactoryLocal.newInstance(TransacaoManager.class);
							proximoDiaUtil = TransacaoManagerImpl.getProximoDiaUtilFeriado((Date) aValue, manager, Session.getUsuario());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if(proximoDiaUtil != null && DateUtil.compareOnlyDates((Date) aValue, proximoDiaUtil) != 0){
							if(MessagesDialog.confirmMessageSimNao(FrameCadastroPlanoPagamento.this, "Feriado/Sábado/Domingo", "O dia escolhido não é um dia útil.\nDeseja utilizar mesmo assim esta data?")){
								parc.setDataCompetencia(((Date) aValue));
							}else{
								parc.setDataCompetencia(proximoDiaUtil);	
							}
						}else{
							parc.setDataCompetencia((Date) aValue);
						}
					}
					
				}else
				if("Parc.".equals(colName) && aValue != null){
					// número da parcela não é alterado; a parcela apenas é salva abaixo
				}else
				if("Valor".equals(colName) && aValue != null){
					// An equal value returns without saving, and a negative value is refused with
					// a message. Zero passes and is saved.
					if((aValue == null) || ((Double) aValue).equals(parc.getValor())) return;
					
					if(((Double) aValue) < 0){
						MessagesDialog.informMessage(FrameCadastroPlanoPagamento.this, "Informe um valor positivo para a parcela!");
						return;
					}							
					
					parc.setValor((Double) aValue);
				}else{
					// Any other column or value type returns here and skips both the save and the
					// reload.
					return;
				}
				
				
				if(parc != null){
					try {
						boolean sucesso = false;
						
						// Contract parcels are updated only when the parcel save reports true. If
						// the contract update fails, it shows its own message, but the parcel save
						// stands. Any exception still leads to the reload below, so the table
						// shows what the server holds.
						sucesso =
								with(PlanoPagamentoManager.class).atualizaParcelaPlano
						(
							parc
							,Session.getUsuario()
						);
						
						if(sucesso){
							try {
								with(PlanoPagamentoManager.class)
									.atualizarParcelasContratos(planoPagamento, Session.getUsuario());
							} catch (Exception e) {
								e.printStackTrace();
								MessagesDialog.errorMessage(FrameCadastroPlanoPagamento.this, "Não foi possível alterar os dados da parcela");
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
					}
					listarParcelas();
				}				
			}
			
			// While the saved plan has ajusteDatasParcelasDinamica set to 1, both date columns
			// show as empty.
			@Override
			public Object getValueAt(int row, int column) {
				
				String colName = getColumnName(column);
				
				if("Vencimento".equals(colName) && planoPagamento != null && 
						Validate.eq(planoPagamento.getAjusteDatasParcelasDinamica(), 1)){
					return null;
				}
				if("Competência".equals(colName) && planoPagamento != null && 
						Validate.eq(planoPagamento.getAjusteDatasParcelasDinamica(), 1)){
					return null;
				}
				
				return super.getValueAt(row, column);
			}
			
			// Cells are editable only while the inherited estado is NORMAL. The two date columns
			// are not editable at all when dynamic date adjustment is on. Other columns defer to
			// their CellConfig.
			@Override
			public boolean isCellEditable(int row, int column) {
				
				if(estado != NORMAL) return false;
				
				String colName = getColumnName(column);
				
				if("Vencimento".equals(colName) && planoPagamento != null && 
						Validate.eq(planoPagamento.getAjusteDatasParcelasDinamica(), 1)){
					return false;
				}
				if("Competência".equals(colName) && planoPagamento != null && 
						Validate.eq(planoPagamento.getAjusteDatasParcelasDinamica(), 1)){
					return false;
				}
				
				return super.isCellEditable(row, column);
			}
		};
		
		tableParcelas.setAutoResizeMode(TableBase.AUTO_RESIZE_OFF);
		tableParcelas.getColumn("Bloqueado Calc.").setCellRenderer(new BooleanCellRenderer());
		tableParcelas.getColumn("Bloqueado Calc.").setCellEditor(new BooleanCellEditor());
		
		// Without the due-date permission, the date columns get no DateCellEditor, and their
		// CellConfig marks them as not editable.
		if(hasPermissaoAlterarVencimento){
			tableParcelas.getColumn("Vencimento").setCellEditor(new DateCellEditor());
			tableParcelas.getColumn("Competência").setCellEditor(new DateCellEditor());
		}
		
		btAtualizarDataVencimentoContratos  = new Botao(this,"Atualizar parcelas dos Contratos","refresh_financeiro_20.png");
		btAtualizarDataVencimentoContratos.setToolTipText("Irá atualizar as datas de vencimento das parcelas dos contratos que possuem este plano de pagamento associado.");
		// Starts disabled; changeState switches it together with the plan's own fields.
		btAtualizarDataVencimentoContratos.setState(false);
		btAtualizarDataVencimentoContratos.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				atualizarContratos();				
			}
		});
		
		Scroll scroll2 = new Scroll(tableParcelas);
		scroll2.setPreferredSize(new Dimension(720,130));
		panelTableParcelas.add(scroll2, grid().line(0).col(0).width(7).expandAll());
		
		panelTableParcelas.add(btAtualizarDataVencimentoContratos, grid().line(1).col(0).width(2));
		
		btAdicionarParcelas = new Botao(this,"Adicionar", null, 'a', "botao.adicionar.parcela.plano.pagamento");
		btAdicionarParcelas.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarParcela();				
			}
		});
		panelTableParcelas.add(btAdicionarParcelas, grid().pos(1, 2));
		
		btRemoverParcelas = new Botao(this,"Remover",null,'r', "botao.remover.parcela.plano.pagamento");
		btRemoverParcelas.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				removerParcelas();				
			}
		});
		panelTableParcelas.add(btRemoverParcelas, grid().pos(1, 3));
		
		lbValorTotalParcelas = new Label("<html>Total Parcelas: 0 </font></html>");
		panelTableParcelas.add(lbValorTotalParcelas, label().pos(1, 4).east().width(3));
		
		tab.addTab("Parcelas", panelTableParcelas);
		
		panel4 = new Panel();
		
		// Discount table built from an explicit model. Titles, entity property names and the
		// per-column editable flags line up by position, so Valor, both dates and N Parc. Aplica
		// Desc. are editable. The width array follows the same order.
		tableDescontos = new TableBase(
			new TableModelBase(
				new String[] {
						"Desconto",
						"Valor",
						"Tipo Calculo",
						"Data Inicio",
						"Data Fim",
						"N Parc. Aplica Desc."
				}, 
				new String[] {
						"_desconto",
						"valor",
						"_tipoCalculo",
						"dataValidadeInicio",
						"dataValidadeFim",
						"nParcelasAplicaDesconto"
				}
				,new Boolean[] {
						false
						,true
						,false
						,true
						,true
						,true
				}
			)
			,new Integer[]{250,100,120,120,120,150}
			,new Integer[]{}
			,false){
			
			// Each handled column writes into the row's PlanoPagamentoDesconto and saves it with
			// with().update. Columns without a branch are ignored.
			public void setValueAt(Object aValue,int row,int column) {
				
				String colName = getColumnName(column);
				
				PlanoPagamentoDesconto parc = (PlanoPagamentoDesconto) getDados().get(row);
				
				if("Valor".equals(colName) && aValue instanceof String){
					
					String str = (String) aValue;
					
					// The text uses a comma as the decimal mark and is switched to a dot before
					// parsing, so "12,5" becomes 12.5. Text that still fails to parse leaves valor
					// null, and that null is saved.
					str = str.replace(",", ".");
					
					Double valor = null;
					
					try{
						valor = new Double(str);
					}catch (Exception e) {}
					
					// The desconto link is saved at once on each edit. Server errors are shown
					// and the list is reloaded.
					parc.setValor(valor);
					
					if(parc != null){
						try {
							with().update(parc, Session.getUsuario());
						} catch (RemoteException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
							listarDescontos();
						} catch (GenericException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
							listarDescontos();
						}
					}				
				}else if("Data Inicio".equals(colName)){
					
					// Date edits are also saved at once, but a server error is only printed and
					// the list is not reloaded.
					if(parc != null){
						try {
							
							parc.setDataValidadeInicio((Date) aValue);
							
							with().update(parc, Session.getUsuario());
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (GenericException e) {
							e.printStackTrace();
						}
					}
				}else if("Data Fim".equals(colName)){
					
					if(parc != null){
						try {							
							parc.setDataValidadeFim((Date) aValue);							
							with().update(parc, Session.getUsuario());
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (GenericException e) {
							e.printStackTrace();
						}
					}
				
				}else if("N Parc. Aplica Desc.".equals(colName)){
					
					Integer parcelas = parc.getnParcelasAplicaDesconto();
					
					try {
						
						if(aValue == null){
							parc.setnParcelasAplicaDesconto(null);
						}else{
							parcelas = new Integer(aValue.toString());
							parc.setnParcelasAplicaDesconto(parcelas);	
						}
						
						with().update(parc, Session.getUsuario());
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public Object getValueAt(int row, int column) {
				
				String colName = getColumnName(column);
				
				PlanoPagamentoDesconto parc = (PlanoPagamentoDesconto) getDados().get(row);
				
				// Valor is shown with a comma in place of the dot: 12.5 shows as "12,5" and null
				// as an empty string. Double.toString is used, so 1000 shows as "1000,0", and
				// values of ten million or more appear in exponent form, such as "1,0E7".
				if("Valor".equals(colName)){
					String str = "";
					if(parc != null && parc.getValor() != null){
						str = parc.getValor().toString();
					}
					str = str.replaceAll("\\.", ",");
					return str;
				}
				
				return super.getValueAt(row, column);
			}
			
			// Declaring Valor as String keeps the edited value a String, which is what the Valor
			// branch of setValueAt expects.
			public Class<?> getColumnClass(int column) {
				
				String colName = getColumnName(column);
				
				if("Valor".equals(colName)){
					return String.class;
				}
				
				return super.getColumnClass(column);
			}
		};
		
		tableDescontos.setAutoResizeMode(TableBase.AUTO_RESIZE_OFF);
		tableDescontos.getColumn("Data Inicio").setCellEditor(new DateCellEditor());
		tableDescontos.getColumn("Data Fim").setCellEditor(new DateCellEditor());
		
		btAdicionarDesconto = new Botao(this,"Adicionar");
		btRemoverDesconto = new Botao(this,"Remover");
		
		Scroll scroll3 = new Scroll(tableDescontos);
		scroll3.setPreferredSize(new Dimension(200, 100));
		panel4.add(scroll3,grid().line(0).col(0).width(7).expandAll());
		panel4.add(btAdicionarDesconto,grid().line(1).col(0));
		panel4.add(btRemoverDesconto,grid().line(1).col(1));
		
		btAdicionarDesconto.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent evento) {
				adicionarDesconto();
			}
		});
		
		btRemoverDesconto.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent evento) {
				removerDesconto();				
			}
		});

		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr", "$nr", 50));
		// Responsible records are created and edited in
		// FrameCadastroPlanoPgtoResponsavelFinanceiro; this table lists them for selection.
		columns.add(new CellConfig("Nome do Responsável", "_responsavel", 250));
		columns.add(new CellConfig("Tipo", "tipo", 80));
		columns.add(new CellConfig("Valor", "valor", 80));
		tableResponsaveis = new TableBase(columns, true);
		tableResponsaveis.setAutoresizeOff();
		
		btAdicionarResponsavel = new Botao(this, "Adicionar");
		btAdicionarResponsavel.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAdicionarResponsavel();				
			}
		});
		btEditarResponsavel = new Botao(this, "Editar");
		btEditarResponsavel.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionEditarResponsavel();
			}
		});
		btRemoverResponsavel = new Botao(this, "Remover");
		btRemoverResponsavel.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionRemoverResponsavel();				
			}
		});
		Scroll sresp = new Scroll(tableResponsaveis);
		sresp.setPreferredSize(200, 100);
		presp = new Panel();
		presp.add(sresp, grid().pos(0, 0).width(10).fill().expandAll());
		presp.add(btAdicionarResponsavel, grid().pos(1, 0).west());
		presp.add(btEditarResponsavel, grid().pos(1, 1).west());
		presp.add(btRemoverResponsavel, grid().pos(1, 2).west());
		
		pnlConvenios = new Panel();
		
		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr", "$nr", 50));
		columns.add(new CellConfig("Convênio", "_convenio", 280));
		columns.add(new CellConfig("Valor", "valor", 100));
		columns.add(new CellConfig("Tipo Cálculo", "_tipoCalculo", 120));
		columns.add(new CellConfig("Us. Criação", "_usuarioCriacao", 180));
		columns.add(new CellConfig("Dt. Criação", "data_criacao", 130));
		tableConvenios = new TableBase(columns, true);
		tableConvenios.setAutoresizeOff();
		
		// Creation timestamps are shown as dd/MM/yyyy HH:mm.
		tableConvenios.getColumn("Dt. Criação").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		
		Scroll scroll = new Scroll(tableConvenios);

		pnlConvenios.add(scroll, grid().fill().expandAll().width(10));
		
		btAdicionarConvenios = new Botao(this,"Adicionar");
		btRemoverConvenios = new Botao(this,"Remover");

		btAdicionarConvenios.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarConvenios();
			}
		});
		
		btRemoverConvenios.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				removerConvenios();				
			}
		});
		
		pnlConvenios.add(btAdicionarConvenios, grid().line(1).col(0).west());
		pnlConvenios.add(btRemoverConvenios, grid().line(1).col(1).west());
		
		tab.addTab("Convênios", pnlConvenios);
		tab.addTab("Descontos", panel4);
		tab.addTab("Responsáveis", presp);
		
		// Convênios, Responsáveis and Descontos are reloaded each time their tab is selected. The
		// match is by tab title, so these strings must equal the titles added here and in
		// changeParcelamento.
		tab.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				
				// An index of -1 means no tab is selected, as happens after tab.removeAll;
				// getTitleAt would fail on it.
				if(tab.getSelectedIndex() < 0) return;
				
				if("Convênios".equals(tab.getTitleAt(tab.getSelectedIndex()))){
					listarConvenios();
				}
				
				if("Responsáveis".equals(tab.getTitleAt(tab.getSelectedIndex()))){
					actionListarResponsaveis();
				}
				
				if("Descontos".equals(tab.getTitleAt(tab.getSelectedIndex()))){
					listarDescontos();
				}
			}
		});

		tab2 = new Tabbed();
		tab2.addTab("Serviços/Parcelas", panelTab1);
		
		panelUnidades = new Panel();
		
		columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Câmpus/Polo", "_unidadeFisica", 350));
		// The four flag columns are editable and use boolean renderers and editors. Each one
		// stores an Integer flag on the UnidadeFisicaPlanoPagamento link.
		columns.add(new CellConfig("Não apres. Rematrícula Web", "naoApresentarNaRematriculaWeb", 175, true));
		columns.add(new CellConfig("Não apres. Gestão de Polos", "naoApresentarGestaoDePolos", 175, true));
		columns.add(new CellConfig("Não apres. Processo Seletivo", "naoApresentarProcessoSeletivo", 175, true));
		columns.add(new CellConfig("Não apres. E-Course", "naoApresentarECourse", 175, true));
		// Null edits are ignored. Each flag is converted from the value's string form to Integer,
		// and the link is saved at once. Server errors are shown and the list is reloaded.
		tableUnidades = new TableBase(columns, true){
			public void setValueAt(Object aValue, int row, int column) {
				
				if(aValue == null) return;
				
				String colName = getColumnName(column);
				
				UnidadeFisicaPlanoPagamento unidade = ((UnidadeFisicaPlanoPagamento) getDados().get(row));
				
				if("Não apres. Rematrícula Web".equals(colName)){
					Integer naoApresentar = new Integer(String.valueOf(aValue));
					unidade.setNaoApresentarNaRematriculaWeb(naoApresentar);
					try {
						with().update(unidade, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
						listarUnidades();
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
						listarUnidades();
					}
				}else 
				if("Não apres. Gestão de Polos".equals(colName)){
					Integer naoAPresentar = new Integer(String.valueOf(aValue));
					unidade.setNaoApresentarGestaoDePolos(naoAPresentar);
					try {
						with().update(unidade, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
						listarUnidades();
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
						listarUnidades();
					}
				}else 
				if("Não apres. Processo Seletivo".equals(colName)){
					Integer naoAPresentar = new Integer(String.valueOf(aValue));
					unidade.setNaoApresentarProcessoSeletivo(naoAPresentar);
					try {
						with().update(unidade, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
						listarUnidades();
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
						listarUnidades();
					}
				}else 
				if("Não apres. E-Course".equals(colName)){
					Integer naoAPresentar = new Integer(String.valueOf(aValue));
					unidade.setNaoApresentarECourse(naoAPresentar);
					try {
						with().update(unidade, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
						listarUnidades();
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
						listarUnidades();
					}
				}
			}
		};
		
		tableUnidades.setAutoresizeOff();
		tableUnidades.getColumn("Não apres. Rematrícula Web").setCellRenderer(new BooleanCellRenderer());
		tableUnidades.getColumn("Não apres. Rematrícula Web").setCellEditor(new BooleanCellEditor());
		
		tableUnidades.getColumn("Não apres. Gestão de Polos").setCellRenderer(new BooleanCellRenderer());
		tableUnidades.getColumn("Não apres. Gestão de Polos").setCellEditor(new BooleanCellEditor());
		
		tableUnidades.getColumn("Não apres. Processo Seletivo").setCellRenderer(new BooleanCellRenderer());
		tableUnidades.getColumn("Não apres. Processo Seletivo").setCellEditor(new BooleanCellEditor());
		
		tableUnidades.getColumn("Não apres. E-Course").setCellRenderer(new BooleanCellRenderer());
		tableUnidades.getColumn("Não apres. E-Course").setCellEditor(new BooleanCellEditor());
		
		scrollUnidades = new Scroll(tableUnidades);
		scrollUnidades.setPreferredSize(100, 100);
		
		btAdicionarUnidade = new Botao(this,"Adicionar");
		btRemoverUnidade = new Botao(this,"Remover");
		
		btAdicionarUnidade.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarUnidade();
			}
		});
		
		btRemoverUnidade.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				removerUnidade();
			}
		});
		
		panelUnidades.add(scrollUnidades, grid().expandAll().width(7));
		panelUnidades.add(btAdicionarUnidade, grid().line(1).col(0));
		panelUnidades.add(btRemoverUnidade, grid().line(1).col(1));
		
		panelObservacao = new Panel();
		tfObservacao = new TextArea();
		tfObservacao.setPreferredSize(200, 200);
		panelObservacao.add(tfObservacao, grid().expandAll());
		
		Panel pdiasvenc = Panel.withBorderedTitle("Primeira parcela");
		pdiasvenc.add(Label.with("Permitir até:"), label().pos(1, 0).west());
		pdiasvenc.add(tfQtdeDiasMaximoPrimeiraParcela, grid().pos(1, 1).west());
		pdiasvenc.add(Label.with("dias para o vencimento da primeira parcela."), grid().pos(1, 2).west());
		pdiasvenc.add(new Panel(), grid().pos(1, 3).fill().expandHorizontal());
		
		Panel pOutrasConfigs = Panel.withBorderedTitle("Outras configs");
		pOutrasConfigs.add(tfRecalcularParcelasComBaseNaPrimeiraParcela, grid().pos(0, 0).west());
		pOutrasConfigs.add(tfNaoGerarBoletos, grid().pos(0, 1).west());
		pOutrasConfigs.add(new Panel(), grid().pos(0, 2).fill().expandHorizontal());
		
		pOutrasConfigs.add(tfManterDataCompetenciaParcelamento, grid().pos(1, 0).west());
		pOutrasConfigs.add(tfApresentarCompraDisciplina, grid().pos(1, 1).west());
		
		pOutrasConfigs.add(tfConsiderarApenasPrimeiraOrdem, grid().pos(2, 0).west().width(2));
		
		Panel pcheckout = Panel.withBorderedTitle("Checkout pagamento do e-course");
		pcheckout.add(tfCheckoutPorPix, grid().pos(0, 0).west());
		pcheckout.add(tfCheckoutPorBoleto, grid().pos(0, 1).west());
		pcheckout.add(tfCheckoutPorCartaoCredito, grid().pos(1, 0).west());
		pcheckout.add(tfCheckoutPorRecorrencia, grid().pos(1, 1).west());
		pcheckout.add(tfCheckoutPorCartaoParcelado, grid().pos(2, 0).west());
		pcheckout.add(lbCheckoutParcelado, grid().pos(2, 1).west());
		
		Panel pClasseFormula = Panel.withBorderedTitle("Classe Fórmula"); 
		pClasseFormula.add(Label.with("Classe:"), label().pos(0,0));
		pClasseFormula.add(tfClasseFormula, grid().pos(0, 1).west().fill().expandHorizontal());

		Panel parcCartaoCredito = Panel.withBorderedTitle("Primeira parcela cartão"); 
		parcCartaoCredito.add(tfBloquearParcelamentoCartaoCredito, grid().pos(0,1).west());
		parcCartaoCredito.add(Label.with("     N° Max. Parcelas:"), grid().pos(1,0).west());
		parcCartaoCredito.add(tfQtdeMaximoParcelas, grid().pos(1,1).west());
		parcCartaoCredito.add(new Panel(), grid().pos(1, 2).fill().expandHorizontal());
		
		Panel pRematricula = Panel.withBorderedTitle("Rematrícula");
		pRematricula.add(tfRematriculaIregulares, grid().pos(0, 0).west());
		pRematricula.add(tfRematriculaRegulares, grid().pos(0, 1).west());
		pRematricula.add(new Panel(), grid().pos(0, 2).fill().expandHorizontal());
		
		// The sub-panels fill rows 3 to 5 in two columns. The empty label at row 10 takes the
		// leftover height so the panels stay at the top.
		panelMaisConfigs = new Panel();
		panelMaisConfigs.add(pOutrasConfigs, grid().pos(3, 0).fill().expandHorizontal());
		panelMaisConfigs.add(pcheckout, grid().pos(3, 1).fill().expandHorizontal());
		panelMaisConfigs.add(pClasseFormula, grid().pos(4,0).fill().both());
		panelMaisConfigs.add(parcCartaoCredito, grid().pos(4, 1).fill().expandHorizontal());
		panelMaisConfigs.add(pdiasvenc, grid().pos(5,0).fill().expandHorizontal());
		panelMaisConfigs.add(pRematricula, grid().pos(5,1).fill().expandHorizontal());
		panelMaisConfigs.add(new Label(""), grid().pos(10, 0).width(10).expandAll());
		
		Panel ppror = new Panel();
		ppror.add(Label.with("Início da vigência:"), label().pos(1, 0).west());
		ppror.add(tfvigenciaContratoTipoInicio, grid().pos(1, 1).west());
		ppror.add(Label.with("e término em:"), label().pos(1, 2).west());
		ppror.add(tfVigenciaContratoTipoTermino, grid().pos(1, 3).west());
		ppror.add(Label.with("Para vencer em:"), grid().pos(1, 4).west());
		ppror.add(tfvigenciaContratoTempo, grid().pos(1, 5).west());
		ppror.add(Label.with("meses."), grid().pos(1, 6).west());
		ppror.add(tfPermitirProrrogacaoContrato, grid().pos(2, 1).west().width(10));
		ppror.add(new Panel(), grid().pos(10, 0).width(20).west().fill().expandAll());
		
		tab2.addTab("Vigência", ppror);
		tab2.addTab("Unidades", panelUnidades);
		tab2.addTab("Observações", panelObservacao);
		tab2.addTab("Mais configs.", panelMaisConfigs);
		
		// The tab2 listener is registered in an overridable method, so a subclass can change what
		// happens on a tab switch.
		actionListenerTab2();
			
		panelCenter.add(tab2, grid().col(0).line(2).expandHorizontal().fill().margin(4));
		
		super.panelNorth.setVisible(false);
		
		// Runs last so that tab, panelTableParcelas, tableServicos and the checkboxes all exist.
		// It lays out the mode picked in tfParcelamento; with no plan loaded yet, its
		// listarServicos call only empties the services table.
		changeParcelamento();
	}
	
	/**
	 * Returns the services columns for a mode: 14 columns for NORMAL (true) and 9 for DINAMICO
	 * (false). The dynamic set drops Dia, Mês, Ano, Parcelas and Separar, so their setValueAt
	 * branches cannot fire in that mode. Separar's editor is therefore installed only in the
	 * NORMAL branch of changeParcelamento.
	 */
	protected ArrayList<CellConfig> getColumnsConfigTableServicos(boolean isNormal) {
		
		ArrayList<CellConfig> columns;
		
		columns = new ArrayList<CellConfig>();
		
		if(isNormal){
			columns.add(new CellConfig("Nr.", "$nr", 40));
			columns.add(new CellConfig("Produto/Serviço", "_servico", 170));
			columns.add(new CellConfig("Dia", "diaInicio", 50, true));
			columns.add(new CellConfig("Mês", "mesInicio", 50, true));
			columns.add(new CellConfig("Ano", "anoInicio", 50, true));
			columns.add(new CellConfig("Parcelas", "numeroParcelas", 70, true));
			columns.add(new CellConfig("Valor", "valor", 70, true));
			columns.add(new CellConfig("Contrato", "contrato", 60, true));
			columns.add(new CellConfig("Taxa", "taxa", 60, true));
			columns.add(new CellConfig("Separar", "separar", 60, false));
			columns.add(new CellConfig("Grupo", "grupo", 60, true));
			columns.add(new CellConfig(getNameColumnCalculadoContrato(), "calculadoContrato", 70, true));
			columns.add(new CellConfig("Adicional", "servicoAdicional", 60, true));
			columns.add(new CellConfig("Plano de Conta","_planoConta", 150));
		}else{
			columns.add(new CellConfig("Nr.", "$nr", 40));
			columns.add(new CellConfig("Produto/Serviço", "_servico", 250));
			columns.add(new CellConfig("Valor", "valor", 90, true));
			columns.add(new CellConfig("Contrato", "contrato", 90, true));
			columns.add(new CellConfig("Taxa", "taxa", 80, true));
			columns.add(new CellConfig("Grupo", "grupo", 60, true));
			columns.add(new CellConfig(getNameColumnCalculadoContrato(), "calculadoContrato", 100, true));
			columns.add(new CellConfig("Adicional", "servicoAdicional", 100, true));
			columns.add(new CellConfig("Plano de Conta","_planoConta", 220));
		}
		
		return columns;
	}
	
	/**
	 * After the inherited handling of a lookup result, a loaded plan with an id gets the first tab
	 * of tab selected, which is Parcelas or Parcelamento depending on the mode.
	 */
	@Override
	public void resultConsulta(Object obj) {
		super.resultConsulta(obj);
		if(planoPagamento != null && planoPagamento.getIdPlanoPagamento() != null){
			tab.setSelectedIndex(0);	
		}
	}
	
	protected void actionListenerTab2(){
		
		// Unidades is reloaded each time its tab is selected.
		tab2.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				
				if("Unidades".equals(tab2.getTitleAt(tab2.getSelectedIndex())))
					listarUnidades();
				
			}
		});
	}
	
	/**
	 * Needs a plan that already has an id, because the child form is given the plan itself. The
	 * list is reloaded right after the child form is handed to FrameConfig.
	 */
	private void actionAdicionarResponsavel() {
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento"); return;
		}
		FrameCadastroPlanoPgtoResponsavelFinanceiro frame = 
				new FrameCadastroPlanoPgtoResponsavelFinanceiro(this,planoPagamento);
		new FrameConfig(this,frame);
		actionListarResponsaveis();
	}
	
	private void actionEditarResponsavel() {
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento"); return;
		}
		// getOnlySelectedItem gives the selected row or null; a null answer gets a message.
		PlanoPagamentoResponsavelFinanceiro resp = (PlanoPagamentoResponsavelFinanceiro) tableResponsaveis.getOnlySelectedItem();
		if(resp == null){
			MessagesDialog.informMessage(this, "Selecione um responsável");
			return;
		}
		FrameCadastroPlanoPgtoResponsavelFinanceiro frame = 
				new FrameCadastroPlanoPgtoResponsavelFinanceiro(this,planoPagamento);
		frame.setObjeto(resp);
		new FrameConfig(this,frame);
		actionListarResponsaveis();
	}
	private void actionRemoverResponsavel() {
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento"); return;
		}
		if(tableResponsaveis.getSelectedItens().isEmpty()){
			MessagesDialog.informMessage(this, "Selecione os responsáveis que deseja remover");
			return;
		}
		if(!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente remover os responsáveis selecionados?")) return;
		
		// The selection is checked, confirmed and captured here before the Loader starts, so any
		// later clicks on the table do not change what is deleted.
		ArrayList<PlanoPagamentoResponsavelFinanceiro> selecionados = tableResponsaveis.getSelectedItens();
		
		// Loader pattern used throughout: executaAtividade does the server work, getStringItem
		// supplies the progress text, and finish reloads the table. Exceptions are caught inside
		// executaAtividade, so a failure still ends with the reload in finish.
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with().deleteAll(selecionados, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPlanoPagamento.this.window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo...";
			}
			
			@Override
			public void finish() {
				actionListarResponsaveis();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Clears the table at once. When a saved plan exists, it loads the plan's responsibles in a
	 * later event-queue task, ordered by person name and then by type. A failed load leaves the
	 * table empty and only prints the error. The null check covers calls made before
	 * initComponents has built the table.
	 */
	private void actionListarResponsaveis() {
		
		if(tableResponsaveis == null) return;
		
		tableResponsaveis.clear();
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null){
			return;
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try{
					PlanoPagamentoResponsavelFinanceiro pr = new PlanoPagamentoResponsavelFinanceiro();
					pr.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
					ArrayList<PlanoPagamentoResponsavelFinanceiro> responsaveis = 
							with().findByOthersFields(pr, Session.getUsuario(), null, "pf.nome asc, pprf.tipo ",null);
					tableResponsaveis.setDados(responsaveis);	
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Needs a saved plan, a non-empty selection and a confirmation. It then deletes every selected
	 * convênio link in one deleteAll call inside a non-cancellable Loader, whose finish reloads
	 * the list.
	 */
	protected void removerConvenios() {
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento"); return;
		}
		
		final ArrayList<PlanoPagamentoConvenio> convenios = tableConvenios.getSelectedItens();
		
		if(Validate.isEmpty(convenios)){
			MessagesDialog.informMessage(this, "Selecione os convênios que deseja remover");
			return;	
		}
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente remover os convênios selecionados?")) return;
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with().deleteAll(convenios, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPlanoPagamento.this.window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo convênios...";
			}
			
			@Override
			public void finish() {
				listarConvenios();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
				
	}

	protected void adicionarConvenios() {
		
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento"); return;
		}
		
		// Turns each chosen Convenio into a PlanoPagamentoConvenio link for this plan, starting
		// from the convênio's own valor, and inserts them all in one call. An empty result does
		// nothing. An insert failure is only printed, and the list is reloaded either way.
		IResultConsulta ic = new IResultConsulta() {			
			@Override
			public void resultConsulta(Object obj) {
				
				ArrayList<Convenio> dados = (ArrayList<Convenio>) obj;
				
				if(Validate.isEmpty(dados)) return;
				
				ArrayList<PlanoPagamentoConvenio> toInsert = new ArrayList<PlanoPagamentoConvenio>(0);
				for (Convenio convenio : dados) {
					PlanoPagamentoConvenio ppc = new PlanoPagamentoConvenio();
					ppc.setIdConvenio(convenio.getIdConvenio());
					ppc.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
					ppc.setValor(convenio.getValor());
					ppc.setDadosBasicos(Session.getUsuario(), true);
					toInsert.add(ppc);
				}
				
				try {
					with().insert(toInsert, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				listarConvenios();
			}
		};
		
		// The lookup hides convênios already linked to this plan by appending a NOT IN subquery to
		// the search filter. The plan id is joined into the SQL text: for id 7 the tail reads
		// "ppd.id_plano_pagamento = 7 ) ".
		FrameConsultaConvenio fc = new FrameConsultaConvenio(this, true, ic){
			
			protected String getWhere(){
				String where = super.getWhere();
				where = where +
						" and c.id_convenio not in( "
							+ "select \t"
							+ "\tppd.id_convenio  from"
							+ "\t\ttb_plano_pagamento_convenio ppd  where"
							+ "\t\tppd.id_convenio = c.id_convenio "
							+ "\t\tand "
							+ "\t\tppd.id_plano_pagamento = "+planoPagamento.getIdPlanoPagamento()+" ) ";
				return where;
			}
		};
		// The search is limited to active convênios with the status filter locked, allows picking
		// several, and runs once before the frame is shown.
		fc.getTfStatus().setValue("ATIVO");
		fc.getTfStatus().setState(false);
		fc.setMultipleSelection(true);
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this,fc);
	}

	/**
	 * Same clear-then-deferred-load pattern as the responsibles list, without an ordering clause.
	 */
	private void listarConvenios() {
		
		tableConvenios.clear();
		
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null) return;
		
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				
				PlanoPagamentoConvenio ppc = new PlanoPagamentoConvenio();
				ppc.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
				
				try {
					ArrayList<PlanoPagamentoConvenio> conves = with().findByOthersFields(ppc, Session.getUsuario());
					tableConvenios.setDados(conves);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * Hook for the price table link. It has no body here, so the link does nothing unless a
	 * subclass overrides it.
	 */
	protected void actionAbrirTabelaPreco() {
	}
	
	/**
	 * Asks PlanoPagamentoManager to copy the current plan, then loads the returned copy through
	 * setObjeto, which refreshes every field and list. A failure shows the exception and leaves
	 * the current plan in place.
	 */
	protected void replicarPlano() {
		
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null){
			MessagesDialog.informMessage(this, "Selecione um Plano de Pagamento.");
			return;
		}
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try{
					PlanoPagamento plano =
							with(PlanoPagamentoManager.class).replicarPlanoPagamento(
									planoPagamento, 
									Session.getUsuario());
					
					setObjeto(plano);
					
				}catch (Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Replicando Plano...";
			}
			
			public void finish() {
				super.finish();
			}
		};
		loader.execute();
	}
	
	/**
	 * Title of the calculated-contract column. It is used wherever that column is built, looked up
	 * or matched, so an override renames the column in all those places at once.
	 */
	protected String getNameColumnCalculadoContrato() {
		return "Calculado Contrato";
	}

	/**
	 * Works on the selection without checking for a plan. An empty selection returns silently.
	 * Otherwise the user is asked, errors are only printed, and the list is reloaded whether or
	 * not the removal was confirmed.
	 */
	protected void removerUnidade() {
		
		final ArrayList<Entity> dados = tableUnidades.getSelectedItens();
		
		if(dados.isEmpty()) return;
		
		if(MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os Câmpus/Polo selecionadaos do plano de pagamento?")){
			try {
				with().deleteAll(dados, Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
		
		listarUnidades();
	}

	protected void adicionarUnidade() {
		
		if(planoPagamento == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento");
			return;
		}
		
		// New links start with three of the display flags set to 0; naoApresentarGestaoDePolos is
		// not set here. The lookup excludes units already linked to this plan through a NOT IN
		// subquery on the plan id.
		FrameConsultaUnidadeFisica fc = new FrameConsultaUnidadeFisica(this, true, 
				new IResultConsulta() {
					@Override
					public void resultConsulta(Object obj) {
						ArrayList<UnidadeFisica> dados = (ArrayList<UnidadeFisica>) obj;
						if(Validate.isEmpty(dados)) return;
						ArrayList<UnidadeFisicaPlanoPagamento> toInsert = new ArrayList<UnidadeFisicaPlanoPagamento>(0);
						for (UnidadeFisica uf : dados) {
							UnidadeFisicaPlanoPagamento ufpp = new UnidadeFisicaPlanoPagamento();
							ufpp.setIdUnidadeFisica(uf.getIdUnidadeFisica());
							ufpp.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
							ufpp.setDadosBasicos(Session.getUsuario(), true);
							ufpp.setNaoApresentarNaRematriculaWeb(0);
							ufpp.setNaoApresentarECourse(0);
							ufpp.setNaoApresentarProcessoSeletivo(0);
							toInsert.add(ufpp);
						}
						try {
							with().insert(toInsert, Session.getUsuario());
						}catch (Exception e) {
							e.printStackTrace();
						}
						listarUnidades();
					}
				}
			){
					protected String getWhere() {
						String where = super.getWhere();
						where = where + " and uf.id_unidade_fisica not in (select "
								+ "\tx.id_unidade_fisica from "
								+ "\ttb_unidade_fisica_plano_pagamento x where "
								+ "\tx.id_unidade_fisica = uf.id_unidade_fisica "
								+ "\tand x.id_plano_pagamento = "+planoPagamento.getIdPlanoPagamento()+")";
						return where;
					}
			};
		fc.getTfStatus().setValue("ATIVO");
		fc.getTfStatus().setState(false);
		fc.setMultipleSelection(true);
		fc.getFramePesquisa().pesquisar();
		
		new FrameConfig(this,fc);						
	}

	/**
	 * Clears the table, then loads the plan's unit links ordered by unit name in a later
	 * event-queue task. Errors are only printed.
	 */
	public void listarUnidades() {
		
		tableUnidades.clear();
		
		if(planoPagamento == null) return;
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				UnidadeFisicaPlanoPagamento ufpp = new UnidadeFisicaPlanoPagamento();
				ufpp.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
				try {
					ArrayList<UnidadeFisicaPlanoPagamento> dados = 
							with().findByOthersFields(ufpp, Session.getUsuario(),"",
									" uf.nome ", null);
					tableUnidades.setDados(dados);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * Asks for confirmation first, even when nothing is selected, then deletes the selected links
	 * one by one. Each failure is shown and the loop goes on with the next link. The list is
	 * reloaded at the end.
	 */
	protected void removerDesconto() {
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja realmente remover os descontos selecionados?")) return;
		
		ArrayList<PlanoPagamentoDesconto> array = tableDescontos.getSelectedItens();
		
		for (PlanoPagamentoDesconto ppd : array) {
			try {
				with().delete(ppd, Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
		
		listarDescontos();
	}
	
	/**
	 * Re-lays the form for the parcel mode in tfParcelamento. DINAMICO hides the normal-only
	 * checkboxes, the parcel table and the card-parcelling option, puts the dynamic settings panel
	 * first in tab and switches the services table to the short column set. Any other value,
	 * NORMAL included, restores the normal layout. Both branches end by reinstalling the services
	 * editors, which the column swap discards, and by reloading the services.
	 */
	private void changeParcelamento() {
		
		if(tfParcelamento == null) return;
		
		if(tfParcelamento.getValue().equals(PlanoPagamento.DINAMICO)){
			tfValidarFlagGerarNasParcelas.setVisible(false);
			tfAjusteDatasParcelasDinamica.setVisible(false);
			tfGerarApanasPrimeiraParcela.setVisible(true);
			
			panelTableParcelas.setVisible(false);
			
			tfCheckoutPorCartaoParcelado.setVisible(false);
			lbCheckoutParcelado.setVisible(false);
			
			// The tabs are emptied and added back in a fixed order, with the titles that the tab
			// listener matches on.
			tab.removeAll();
			
			tab.addTab("Parcelamento", panelParcelamentoDinamico);			
			tab.addTab("Convênios", pnlConvenios);	
			tab.addTab("Descontos", panel4);
			tab.addTab("Responsáveis", presp);

			btCriarParcelas.setVisible(false);
			
			// Unchecked here so that a plan saved in dynamic mode does not keep these normal-only
			// flags.
			tfAjusteDatasParcelasDinamica.setSelected(false);
			tfValidarFlagGerarNasParcelas.setSelected(false);
	
			tableServicos.setColumnsConfig(getColumnsConfigTableServicos(false), true);
			
		}else{
			tfValidarFlagGerarNasParcelas.setVisible(true);
			tfAjusteDatasParcelasDinamica.setVisible(true);
			tfGerarApanasPrimeiraParcela.setVisible(false);
			
			panelTableParcelas.setVisible(true);
			
			tfCheckoutPorCartaoParcelado.setVisible(true);
			lbCheckoutParcelado.setVisible(true);
			
			tab.removeAll();
			
			tab.addTab("Parcelas", panelTableParcelas);
			tab.addTab("Convênios", pnlConvenios);			
			tab.addTab("Descontos", panel4);
			tab.addTab("Responsáveis", presp);

			btCriarParcelas.setVisible(true);
			
			tableServicos.setColumnsConfig(getColumnsConfigTableServicos(true), true);
			// Separar exists only in the NORMAL column set, so its editor is set in this branch
			// alone.
			tableServicos.getColumn("Separar").setCellRenderer(new BooleanCellRenderer());
			tableServicos.getColumn("Separar").setCellEditor(new BooleanCellEditor());
		}
		ComboCellEditor comboGrupos = new ComboCellEditor("G1,G1;G2,G2;G3,G3;G4,G4;G5,G5;G6,G6;G7,G7;G8,G8;G9,G9;G10,G10");
		
		tableServicos.getColumn("Valor").setCellEditor(new DoubleCellEditor());
		tableServicos.getColumn("Contrato").setCellRenderer(new BooleanCellRenderer());
		tableServicos.getColumn("Contrato").setCellEditor(new BooleanCellEditor());
		tableServicos.getColumn("Taxa").setCellRenderer(new BooleanCellRenderer());
		tableServicos.getColumn("Taxa").setCellEditor(new BooleanCellEditor());
		tableServicos.getColumn(getNameColumnCalculadoContrato()).setCellEditor(new BooleanCellEditor());
		tableServicos.getColumn(getNameColumnCalculadoContrato()).setCellRenderer(new BooleanCellRenderer());
		tableServicos.getColumn("Adicional").setCellRenderer(new BooleanCellRenderer());
		tableServicos.getColumn("Adicional").setCellEditor(new BooleanCellEditor());
		tableServicos.getColumn("Grupo").setCellEditor(comboGrupos);
				
		// updateUI redraws the table with its new columns before the data reload.
		tableServicos.updateUI();
		
		listarServicos();
		super.ajustSize();
	}
	
	/**
	 * Enables D+ while the flexible first parcel is checked. Unchecking disables and clears it, so
	 * populaObjeto saves null.
	 */
	private void changeFlexivel() {
		if(tfUtilizarPrimeiraParcelaFlexivel.isSelected()){
			tfDeMais.setState(true);
		}else{
			tfDeMais.setState(false);
			tfDeMais.setValue(null);
		}
	}
	
	/**
	 * Enables the fixed date only for DATA_FIXA. Choosing DATA_CONTRATACAO disables it and clears
	 * any date already typed.
	 */
	private void changeTipoData(String value) {
		if(value.equals("DATA_FIXA")){
			tfDataBaseFixa.setState(true);
		}else{
			tfDataBaseFixa.setState(false);
			tfDataBaseFixa.setValue(null);
		}
	}

	/**
	 * Requires only a loaded plan. Each chosen Desconto becomes a link for this plan, starting
	 * from the desconto's own valor, and all links are inserted in one call. An insert error is
	 * shown, and the list is reloaded either way. The lookup hides descontos already linked
	 * through a NOT IN subquery on the plan id.
	 */
	protected void adicionarDesconto() {
		if(planoPagamento == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento"); return;
		}
		
		FrameConsultaDesconto fc = new FrameConsultaDesconto(this, true, new IResultConsulta() {
			
			@Override
			public void resultConsulta(Object obj) {

				ArrayList<Desconto> dados = (ArrayList<Desconto>) obj;
				
				ArrayList<PlanoPagamentoDesconto> toInsert = new ArrayList<PlanoPagamentoDesconto>(0);
				
				for (Desconto desconto : dados) {
					PlanoPagamentoDesconto ppd = new PlanoPagamentoDesconto();
					ppd.setIdDesconto(desconto.getIdDesconto());
					ppd.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
					ppd.setValor(desconto.getValor());
					ppd.setDadosBasicos(Session.getUsuario(), true);
					toInsert.add(ppd);
				}
				try {
					with().insert(toInsert, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
				}
				
				listarDescontos();
			}
		}){
			protected String getWhere() {
				
				String where = super.getWhere();
				
				where = where +
							" and de.id_desconto not in( "
								+ "select \t"
								+ "\tppd.id_desconto  from"
								+ "\t\ttb_plano_pagamento_desconto ppd  where"
								+ "\t\tppd.id_desconto = de.id_desconto "
								+ "\t\tand "
								+ "\t\tppd.id_plano_pagamento = "+planoPagamento.getIdPlanoPagamento()+" ) ";
				
				return where;
			}
		};
		fc.setMultipleSelection(true);
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this,fc);
	}
	
	/**
	 * Sends the current services rows to criarParcelasPlanoPagamento, with null as the third
	 * argument, and reloads the parcels when done. It refuses when no plan is loaded or the
	 * services table is empty. The services total is not recomputed here, so the parcel label
	 * compares against the total from the last listarServicos.
	 */
	protected void criarParcelas() {
		if(planoPagamento == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento");
			return;
		}
		
		if(tableServicos.getDados().size() == 0){
			MessagesDialog.informMessage(
					this, "Nenhum Produto/Serviço adicionado ao plano de pagamento");
			return;
		}
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					
							with(PlanoPagamentoManager.class).
						criarParcelasPlanoPagamento
						(
							planoPagamento, 
							tableServicos.getDados(), 
							null,
							Session.getUsuario()
						);						
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Criando parcelas...";
			}
			
			@Override
			public void finish() {
				listarParcelas();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	
	/**
	 * Saves one service row; errors are only printed. In the services table, each call is followed
	 * by a deferred listarServicos, which shows the server's values again.
	 */
	protected void updateServico(final PlanoPagamentoServico pps){
		try {
			with().update(pps, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs a selected row to go on, but deletes every selected row after confirmation, inside a
	 * Loader whose finish reloads the services. The parcel list is not rebuilt here.
	 */
	protected void removerServico() {
		if(planoPagamento == null){
			MessagesDialog.informMessage(this, "Selecione um Plano de Pagamento");
			return;
		}
		
		if(tableServicos.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione um Serviço para ser removido");
			return;
		}
		
		if(!MessagesDialog.confirmMessageSimNao(this,"Remover","Deseja realmente remover os serviços selecionados?")) return;
		
		final ArrayList<PlanoPagamentoServico> array = tableServicos.getSelectedItens();
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with().deleteAll(array, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo serviços...";
			}
			
			@Override
			public void finish() {
				listarServicos();
			}
		};
		loader.execute();
	}
	
	/**
	 * Runs synchronously, unlike the other list loaders, and fills valorTotalServicos as a side
	 * effect. refreshCampos calls it before listarParcelas so that the comparison there uses the
	 * fresh total. If the fetch fails, the table stays empty and valorTotalServicos keeps its
	 * previous value.
	 */
	protected void listarServicos(){
		
		tableServicos.clear();
		
		if(planoPagamento == null) return;
		
		PlanoPagamentoServico pps = new PlanoPagamentoServico();
		pps.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
		
		try{
			List<PlanoPagamentoServico> planosPagamentos = with().findByOthersFields(pps, Session.getUsuario());
			tableServicos.setDados((ArrayList<PlanoPagamentoServico>) planosPagamentos);
			// Example: two services of 150.00 each give 300.00, which is shown as the formatted
			// Total Serviços.
			valorTotalServicos = planosPagamentos.stream().mapToDouble(p->p.getValor()).sum();
			lbValorTotalServico.setText("<html>Total Serviços: "+StringUtil.formataValorMonetario(valorTotalServicos)+"</html>");
		}catch (Exception e) {
			e.printStackTrace();
		}}
	
	/**
	 * Deferred like the convênio list; errors are only printed.
	 */
	protected void listarDescontos(){
		
		tableDescontos.clear();
		
		if(planoPagamento == null) return;
		
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				PlanoPagamentoDesconto ppd = new PlanoPagamentoDesconto();
				ppd.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
				
				try {
					tableDescontos.setDados(with().findByOthersFields(ppd, Session.getUsuario()));
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Reloads the plan's parcels synchronously, ordered by due date, then updates the total label.
	 * Nothing is listed when no plan is loaded, and a server error leaves the table empty and is
	 * only printed.
	 */
	protected void listarParcelas(){
		tableParcelas.clear();
		if(planoPagamento != null){
			PlanoPagamentoParcela ppp = new PlanoPagamentoParcela();
			ppp.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
			try {
				List<PlanoPagamentoParcela> parcelas = with()
						.findByOthersFields(ppp, Session.getUsuario(), "", " ppp.data_vencimento ", null);
				tableParcelas.setDados((ArrayList<PlanoPagamentoParcela>) parcelas);
				
				double soma = parcelas.stream().mapToDouble(p -> p.getValor()).sum();
				
				// The two totals are compared as formatted money values, so any difference turns the
				// label red. Services of 300.00 against three parcels of 100.00 give a plain
				// label. Parcels totalling 290.00 give a red one. valorTotalServicos must already
				// have been set by listarServicos.
				if(valorTotalServicos != null && !StringUtil.formataValorMonetario(valorTotalServicos)
						.equals(StringUtil.formataValorMonetario(soma))){
					lbValorTotalParcelas.setText("<html><font color='red'>Total Parcelas: "+
							StringUtil.formataValorMonetario(soma)+"</font></html>");
				}else{
					lbValorTotalParcelas.setText("<html>Total Parcelas: "+
							StringUtil.formataValorMonetario(soma)+"</html>");
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Each chosen Servico becomes a PlanoPagamentoServico for this plan. setValoresIniciais fills
	 * the defaults, then valor, contrato and taxa are copied from the service and the group is set
	 * to G1. Rows are inserted one at a time, and a failing row is printed and skipped. The
	 * callback does not reload; listarServicos runs right after the lookup frame is handed to
	 * FrameConfig.
	 */
	protected void adicionarServico() {
		if(planoPagamento == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento"); return;
		}
		
		IResultConsulta ic = new IResultConsulta() {
			
			@Override
			public void resultConsulta(Object obj) {
				
				ArrayList<Servico> dados = (ArrayList<Servico>) obj;				
				
				for (Servico servico : dados) {
					
					PlanoPagamentoServico pps = new PlanoPagamentoServico();
					
					pps.setIdServico(servico.getIdServico());
					pps.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
					pps.setValoresIniciais();
					pps.setValor(servico.getValor());
					pps.setDadosBasicos(Session.getUsuario(), true);
					pps.setContrato(servico.getContrato());
					pps.setTaxa(servico.getTaxa());
					pps.setGrupo(PlanoPagamentoServico.G1);
					
					try {
						with().insert(pps, Session.getUsuario());
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
				}
			}
		};	
		
		// Services already in this plan are left out of the search by a NOT IN subquery on the
		// plan id.
		FrameConsultaServico fc = new FrameConsultaServico(this, true, ic){
			protected String getWhere(){				
				String where = super.getWhere();				
				where = where + " and s.id_servico not in"
						   +"(select x.id_servico from tb_plano_pagamento_servico x where x.id_servico = s.id_servico and x.id_plano_pagamento ="
						   + planoPagamento.getIdPlanoPagamento()+")";								
				return where;
			}
		};
		fc.getCbStatus().setValue("ATIVO");
		fc.getCbStatus().setState(false);
		fc.setMultipleSelection(true);
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this,fc);
		listarServicos();
	}	
	
	/**
	 * Opens the service registration form, preloaded with the catalogue Servico of the row
	 * returned by getOnlySelectedItem. If that lookup fails, the form opens empty and the error is
	 * printed.
	 */
	public void cadastroServico(){
		FrameCadastroServico fc = new FrameCadastroServico(this, true);
		if(tableServicos.getOnlySelectedItem() != null){
			PlanoPagamentoServico pps = (PlanoPagamentoServico) tableServicos.getOnlySelectedItem();
			Servico s = new Servico();
			s.setIdServico(pps.getIdServico());
			try {
				s = with().findByPrimaryKey(s, Session.getUsuario());
				fc.setObjeto(s);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
		GuiSecurity.show(this, fc);
	}
	
	/**
	 * Pushes the plan's parcels to the contracts that use the plan through
	 * atualizarParcelasContratos and reports success; exceptions are shown. With no plan loaded,
	 * it only informs the user.
	 */
	protected void atualizarContratos(){
		if(planoPagamento != null){
			try {
				with(PlanoPagamentoManager.class)
					.atualizarParcelasContratos(planoPagamento, Session.getUsuario());
				
				MessagesDialog.successMessage(this, "Parcelas atualizadas com sucesso!");
				
			}catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}else
			MessagesDialog.informMessage(this, "Nenhum Plano de Pagamento selecionado!");
	}
	
	public PlanoPagamento getObjeto() {
		return planoPagamento;
	}

	/**
	 * Anything that is not a PlanoPagamento, null included, leaves the form without a plan.
	 * refreshCampos runs in every case, clearing or reloading all fields and both the services and
	 * parcel lists.
	 */
	public void setObjeto(Object objeto) {
		planoPagamento = null;
		if (objeto instanceof PlanoPagamento) {
			planoPagamento = (PlanoPagamento)objeto;
		}
		refreshCampos();
	}

	public void consultar() {
		FrameConsultaPlanoPagamento frame = new FrameConsultaPlanoPagamento(this, true);
		frame.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, frame);
	}

	public Object newInstanceObject() {
		return new PlanoPagamento();
	}

	/**
	 * Focus goes to the description when inserting and to the lookup button otherwise.
	 */
	public Component getComponentFocusInsertState() {
		return tfDescricao;
	}

	public Component getComponentFocusNormalState() {
		return btConsultar;
	}
	
	/**
	 * The checks run in order, and the first failure shows its message and returns false; the
	 * inherited validation is consulted only when all of them pass. vectoNrDias is true when any
	 * listed parcel has D+ set, and D+ cannot be combined with either the first-parcel date option
	 * or the preferred due days.
	 */
	@Override
	protected boolean validaCampos() {
		if(tfDescricao.getValue().trim().equals("")) {
			MessagesDialog.informMessage(this, "Informe a descrição"); 
			tfDescricao.requestFocusComponent();
			return false;
		}
		
		boolean vectoNrDias = false;	
		ArrayList<PlanoPagamentoParcela> parcelas = tableParcelas.getDados();
		for (PlanoPagamentoParcela parc : parcelas) {
			if(parc.getVectoVariavelNrDias() != null){
				vectoNrDias = true;
				break;
			}
		}
		
		if(tfPermitirInformarDataPrimeiraParcela.isSelected() && vectoNrDias){
			MessagesDialog.informMessage(this, 
					"Não é permitido utilizar a opção D+ em conjunto com a opção para informar a data de vencimento da primeira parcela");
			return false;
		}
		
		if(tfTemDiasPreferenciaisVencimento.isSelected() && vectoNrDias){
			MessagesDialog.informMessage(this, 
					"Não é permitido utilizar a opção D+ em conjunto com a opção para utilizar dias preferenciais de vencimento");
			return false;
		}
		
		// In NORMAL mode, dynamic date adjustment needs either D+ on some parcel or the
		// first-parcel date option; with neither, it is refused.
		if(tfAjusteDatasParcelasDinamica.isSelected() && !vectoNrDias && 
				!tfPermitirInformarDataPrimeiraParcela.isSelected() && 
					tfParcelamento.getValue().equals(PlanoPagamento.NORMAL)){
			MessagesDialog.informMessage(this, 
					"O recurso de datas dinâmicas deve ser utilizado em conjunto com a opção para informar\n o vencimento da primeira parcela ou a opção D+");
			return false;
		}
		
		// The months field may be blank but not zero or negative. A blank value is refused only
		// when the term type is user-defined.
		if(tfvigenciaContratoTempo.getValue() != null && tfvigenciaContratoTempo.getValue() <= 0){
			MessagesDialog.informMessage(this, "A vigência do contrato deve ficar em branco ou então ser maior que zero.");
			return false;
		}
		
		if(PlanoPagamento.VIGENCIA_CONTRATO_DEFINIDO_PELO_USUARIO.equals(tfVigenciaContratoTipoTermino.getValue()) && (tfvigenciaContratoTempo.getValue() == null || tfvigenciaContratoTempo.getValue() <= 0)){
			MessagesDialog.informMessage(this, "Informe o tempo de vigência dos contratos.");
			return false;
		}
		
		// A negative day count is refused; zero and blank pass.
		if(tfQtdeDiasMaximoPrimeiraParcela.getValue() != null && tfQtdeDiasMaximoPrimeiraParcela.getValue() < 0){
			MessagesDialog.informMessage(this, "A qtde. máxima de dias para o primeiro vencimento tem que ser maior que zero");
			return false;
		}
		
		// Dynamic mode checks, in order: a maximum parcel count above zero, a fixed date when
		// DATA_FIXA is picked, a positive D+ when the flexible first parcel is on, and an interest
		// rate from 0 to 100. Example: juros 2.5 passes, -1 fails the first juros check and 150
		// fails the second.
		if(tfParcelamento != null && tfParcelamento.getValue().equals(PlanoPagamento.DINAMICO)){
			if(tfQuantidadeMaximaParcelamento.getValue() == null || tfQuantidadeMaximaParcelamento.getValue() <= 0){
				MessagesDialog.informMessage(this, "Se parcelamento for dinâmico, é necessário informar uma quantidade máxima de parcelas");
				return false;
			}else if(tfTipoDataPrimeiraParcela.getValue().equals("DATA_FIXA") && tfDataBaseFixa.getValue() == null){
				MessagesDialog.informMessage(this, "É necessário informar uma data referencia fixa caso esta opção esteja marcada");
				return false;
			}else if(tfUtilizarPrimeiraParcelaFlexivel.isSelected() && (tfDeMais.getValue() == null || tfDeMais.getValue() <=0)){
				MessagesDialog.informMessage(this, "É necessário informar o campo 'D+' caso a opção 'utilizar 1º parcela flexivel' estiver marcada");
				return false;
			}else if(tfJuros.getValue() == null || tfJuros.getValue() < 0){
				MessagesDialog.informMessage(this, "Infome uma taxa de juros para ser utilizada no parcelamento.");
				return false;
			}else if(tfJuros.getValue() != null && (tfJuros.getValue() < 0 || tfJuros.getValue() > 100)){
				MessagesDialog.informMessage(this, "O campo Juros do parcelamento precisa ter valor entre 0 e 100");
				return false;
			}else if(tfJurosAPartirDe.getValue() != null && tfJurosAPartirDe.getValue() >= 0 &&
					tfJurosAPartirDe.getValue() >= tfQuantidadeMaximaParcelamento.getValue()){
				MessagesDialog.informMessage(this, "O campo JUROS A PARTIR DA não pode ser maior que a quantidad máxima de parcelas");
				return false;
			}
		}else{
			// In NORMAL mode the dynamic-only fields are blanked, so populaObjeto stores null for
			// them.
			tfDeMais.setValue(null);
			tfDataBaseFixa.setValue(null);
			tfQuantidadeMaximaParcelamento.setValue(null);
			tfQuantidadePadraoParcelamento.setValue(null);
			tfJuros.setValue(null);
			tfJurosAPartirDe.setValue(null);
		}
		
		return super.validaCampos();
	}

	/**
	 * Reloads every widget from planoPagamento; the null check on tfidPlanoPagamento skips the
	 * widget work until initComponents has built the widgets. All fields are cleared first, so
	 * with no plan the form ends up blank. Services are then listed before parcels, so the parcel
	 * total is compared against a fresh services total.
	 */
	public void refreshCampos() {

		super.refreshCampos();
		
		if(tfidPlanoPagamento != null){
			tfidPlanoPagamento.clear();
			tfDescricao.clear();
			tfStatus.clear();
			tfParcelamento.clear();
			tfTipoDataPrimeiraParcela.clear();
			tfUtilizarPrimeiraParcelaFlexivel.clear();
			tfDataBaseFixa.clear();
			tfDeMais.clear();
			tfQuantidadeMaximaParcelamento.clear();
			tfQuantidadePadraoParcelamento.clear();
			tfJuros.clear();
			tfJurosAPartirDe.clear();
			tfTodos.clear();
			tfPermitirInformarDataPrimeiraParcela.clear();
			tfRecalcularParcelasComBaseNaPrimeiraParcela.clear();
			tfValidarFlagGerarNasParcelas.clear();
			tfAjusteDatasParcelasDinamica.clear();
			tfGerarApanasPrimeiraParcela.clear();
			tfTemDiasPreferenciaisVencimento.clear();
			tfutilizarDescontoMaximoTabelaPreco.clear();
			tfutilizarDescontoFixoTabelaPreco.clear();
			tfutilizarValorPorTurnoTabelaPreco.clear();
			tfutilizarValorTabelaPreco.clear();
			tfutilizarValorTabelaPrecoSomaDisciplina.clear();
			tfObservacao.clear();
			tfvigenciaContratoTempo.clear();
			tfvigenciaContratoTipoInicio.clear();
			tfVigenciaContratoTipoTermino.clear();
			tfPermitirProrrogacaoContrato.clear();
			tfQtdeDiasMaximoPrimeiraParcela.clear();
			tfClasseFormula.clear();
			tfCheckoutPorPix.clear();
			tfCheckoutPorBoleto.clear();
			tfCheckoutPorCartaoCredito.clear();
			tfCheckoutPorRecorrencia.clear();
			tfCheckoutPorCartaoParcelado.clear();
			tfRematriculaIregulares.clear();
			tfRematriculaRegulares.clear();
			tfApresentarCompraDisciplina.clear();
			
			tfManterDataCompetenciaParcelamento.clear();
			tfNaoGerarBoletos.clear();
			tfBloquearParcelamentoCartaoCredito.clear();
			tfQtdeMaximoParcelas.clear();
			tfConsiderarApenasPrimeiraOrdem.clear();
			
			if(planoPagamento != null){
				tfidPlanoPagamento.setValue(planoPagamento.getIdPlanoPagamento());		
				tfDescricao.setValue(planoPagamento.getDescricao());
				tfStatus.setValue(planoPagamento.getStatus());	
				tfParcelamento.setValue(planoPagamento.getParcelamento());
				tfTodos.setValue(planoPagamento.getTodos());
				tfPermitirInformarDataPrimeiraParcela.setValue(planoPagamento.getPermitirInformarDataPrimeiraParcela());
				tfRecalcularParcelasComBaseNaPrimeiraParcela.setValue(planoPagamento.getRecalcularParcelasComBaseNaPrimeiraParcela());
				tfObservacao.setValue(planoPagamento.getObservacao());
				tfValidarFlagGerarNasParcelas.setValue(planoPagamento.getValidarFlagGerarNasParcelas());
				tfAjusteDatasParcelasDinamica.setValue(planoPagamento.getAjusteDatasParcelasDinamica());
				tfGerarApanasPrimeiraParcela.setValue(planoPagamento.getGerarApenasPrimeiraParcela());
				tfTemDiasPreferenciaisVencimento.setValue(planoPagamento.getUsaDiasPreferenciaisVencimento());
				tfutilizarDescontoMaximoTabelaPreco.setValue(planoPagamento.getUtilizarDescontoMaximoTabelaPreco());
				tfutilizarDescontoFixoTabelaPreco.setValue(planoPagamento.getUtilizarDescontoFixoTabelaPreco());
				tfutilizarValorPorTurnoTabelaPreco.setValue(planoPagamento.getUtilizarValorPorTurnoTabelaPreco());
				tfutilizarValorTabelaPreco.setValue(planoPagamento.getUtilizarValorTabelaPreco());
				tfutilizarValorTabelaPrecoSomaDisciplina.setValue(planoPagamento.getUtilizarValorTabelaPrecoSomaDisciplina());
				tfvigenciaContratoTempo.setValue(planoPagamento.getVigenciaContratoTempo());
				tfvigenciaContratoTipoInicio.setValue(planoPagamento.getVigenciaContratoTipoInicio());
				tfVigenciaContratoTipoTermino.setValue(planoPagamento.getVigenciaContratoTipoTermino());
				tfPermitirProrrogacaoContrato.setValue(planoPagamento.getPermitirProrrogacaoContrato());
				tfQtdeDiasMaximoPrimeiraParcela.setValue(planoPagamento.getQtdeDiasMaximoPrimeiraParcela());
				tfClasseFormula.setValue(planoPagamento.getClasseFormula());
				tfCheckoutPorPix.setValue(planoPagamento.getCheckoutPorPix());
				tfCheckoutPorBoleto.setValue(planoPagamento.getCheckoutPorBoleto());
				tfCheckoutPorCartaoCredito.setValue(planoPagamento.getCheckoutPorCartaoCredito());
				tfCheckoutPorRecorrencia.setValue(planoPagamento.getCheckoutPorRecorrencia());
				// The card-parcelling flag is loaded only for NORMAL plans; for any other mode the
				// box stays cleared.
				tfCheckoutPorCartaoParcelado.setValue(
						PlanoPagamento.NORMAL.equals(planoPagamento.getParcelamento()) ? 
								planoPagamento.getCheckoutPorCartaoCreditoParcelado() : null);
				tfRematriculaIregulares.setValue(planoPagamento.getRematriculaIregulares());
				tfRematriculaRegulares.setValue(planoPagamento.getRematriculaRegulares());
				tfApresentarCompraDisciplina.setValue(planoPagamento.getApresentarCompraDisciplina());
				
				tfManterDataCompetenciaParcelamento.setValue(planoPagamento.getManterDataCompetenciaParcelamento());
				tfConsiderarApenasPrimeiraOrdem.setValue(planoPagamento.getConsiderarApenasOrdem1Demonstrativo());
				tfNaoGerarBoletos.setValue(planoPagamento.getNaoGerarBoletos());
				tfBloquearParcelamentoCartaoCredito.setValue(planoPagamento.getBloquearParcelamentoCartaoCredito());
				tfQtdeMaximoParcelas.setValue(planoPagamento.getQtdeMaximoParcelas());
				
				// The radio choice and the flexible-first-parcel box are derived from the data.
				// DATA_FIXA is picked only when the plan has a fixed date, and the box is ticked
				// only when the plan has a D+ value. changeState then enables tfDeMais from the
				// ticked box.
				if(planoPagamento.getDataBaseFixa() != null){
					tfDataBaseFixa.setValue(planoPagamento.getDataBaseFixa());
					tfTipoDataPrimeiraParcela.setValue("DATA_FIXA");
				}
				if(planoPagamento.getDeMais() != null){
					tfDeMais.setValue(planoPagamento.getDeMais());
					tfUtilizarPrimeiraParcelaFlexivel.setSelected(true);
				}
				tfQuantidadeMaximaParcelamento.setValue(planoPagamento.getQuantidadeMaximaParcelamento());
				tfQuantidadePadraoParcelamento.setValue(planoPagamento.getQuantidadePadraoParcelamento());
				tfJuros.setValue(planoPagamento.getJuros());
				tfJurosAPartirDe.setValue(planoPagamento.getJurosAPartirDa());
			}
		}
		listarServicos();
		listarParcelas();
	}

	/**
	 * When state is true, the plan's own fields are disabled and the buttons for services and
	 * parcels are enabled; false does the reverse. The code field is disabled in both cases. The
	 * fixed date and D+ fields are switched only when their enabling option is active, so they
	 * stay disabled while that option is off.
	 */
	public void changeState(boolean state) {
		super.changeState(state);
		if(tfidPlanoPagamento != null){
			tfidPlanoPagamento.setState(false);
			tfDescricao.setState(!state);
			tfStatus.setState(!state);
			tfParcelamento.setState(!state);
			tfTipoDataPrimeiraParcela.setState(!state);
			if(tfTipoDataPrimeiraParcela != null && tfTipoDataPrimeiraParcela.getValue().equals("DATA_FIXA")) {
				tfDataBaseFixa.setState(!state);
			}
			if(tfUtilizarPrimeiraParcelaFlexivel != null && tfUtilizarPrimeiraParcelaFlexivel.isSelected()){
				tfDeMais.setState(!state);
			}
			tfUtilizarPrimeiraParcelaFlexivel.setState(!state);
			tfQuantidadeMaximaParcelamento.setState(!state);
			tfQuantidadePadraoParcelamento.setState(!state);
			tfJuros.setState(!state);
			tfJurosAPartirDe.setState(!state);
			tfPermitirInformarDataPrimeiraParcela.setState(!state);
			tfRecalcularParcelasComBaseNaPrimeiraParcela.setState(!state);
			tfValidarFlagGerarNasParcelas.setState(!state);
			tfTemDiasPreferenciaisVencimento.setState(!state);
			tfutilizarDescontoMaximoTabelaPreco.setState(!state);
			tfutilizarDescontoFixoTabelaPreco.setState(!state);
			tfutilizarValorPorTurnoTabelaPreco.setState(!state);
			tfutilizarValorTabelaPreco.setState(!state);
			tfutilizarValorTabelaPrecoSomaDisciplina.setState(!state);
			tfAjusteDatasParcelasDinamica.setState(!state);
			tfGerarApanasPrimeiraParcela.setState(!state);
			tfTodos.setState(!state);
			tfObservacao.setState(!state);
			btAtualizarDataVencimentoContratos.setState(!state);
			tfvigenciaContratoTempo.setState(!state);
			tfvigenciaContratoTipoInicio.setState(!state);
			tfVigenciaContratoTipoTermino.setState(!state);
			
			btAdicionarServico.setState(state);
			btRemoverServico.setState(state);
			btCadServico.setState(state);	
			btCriarParcelas.setState(state);
			btAdicionarParcelas.setState(state);
			btRemoverParcelas.setState(state);
			tfPermitirProrrogacaoContrato.setState(!state);
			tfQtdeDiasMaximoPrimeiraParcela.setState(!state);
			tfClasseFormula.setState(!state);
			tfCheckoutPorPix.setState(!state);
			tfCheckoutPorBoleto.setState(!state);
			tfCheckoutPorCartaoCredito.setState(!state);
			tfCheckoutPorRecorrencia.setState(!state);
			tfCheckoutPorCartaoParcelado.setState(!state);
			tfRematriculaIregulares.setState(!state);
			tfRematriculaRegulares.setState(!state);
			tfApresentarCompraDisciplina.setState(!state);
			
			tfManterDataCompetenciaParcelamento.setState(!state);
			tfNaoGerarBoletos.setState(!state);
			tfBloquearParcelamentoCartaoCredito.setState(!state);
			tfQtdeMaximoParcelas.setState(!state);
			tfConsiderarApenasPrimeiraOrdem.setState(!state);
			
			// Must stay after the setState calls above. While editing it disables the months field
			// again unless the term type is DEFINIDO_PELO_USUARIO, overriding the !state applied to
			// it a few lines earlier.
			if(!state) actionAlterarTipoTerminoVigencia();
		}
	}

	/**
	 * Copies every widget into the object returned by the inherited populaObjeto, cast to
	 * PlanoPagamento. Values go across as they stand, so fields that validaCampos blanked in
	 * NORMAL mode are stored as null.
	 */
	public Object populaObjeto(Object obj) {
		PlanoPagamento plano = (PlanoPagamento) super.populaObjeto(obj);
		
		plano.setIdPlanoPagamento(tfidPlanoPagamento.getValue());
		plano.setDescricao(tfDescricao.getValue());
		plano.setStatus(tfStatus.getValue());
		plano.setParcelamento(tfParcelamento.getValue());
		plano.setDataBaseFixa(tfDataBaseFixa.getValue());
		plano.setDeMais(tfDeMais.getValue());
		plano.setQuantidadeMaximaParcelamento(tfQuantidadeMaximaParcelamento.getValue());
		plano.setQuantidadePadraoParcelamento(tfQuantidadePadraoParcelamento.getValue());
		plano.setJuros(tfJuros.getValue());
		plano.setJurosAPartirDa(tfJurosAPartirDe.getValue());
		plano.setPermitirInformarDataPrimeiraParcela(tfPermitirInformarDataPrimeiraParcela.getValue());
		plano.setRecalcularParcelasComBaseNaPrimeiraParcela(tfRecalcularParcelasComBaseNaPrimeiraParcela.getValue());
		plano.setTodos(tfTodos.getValue());
		plano.setObservacao(tfObservacao.getValue());
		plano.setValidarFlagGerarNasParcelas(tfValidarFlagGerarNasParcelas.getValue());
		plano.setAjusteDatasParcelasDinamica(tfAjusteDatasParcelasDinamica.getValue());
		plano.setGerarApenasPrimeiraParcela(tfGerarApanasPrimeiraParcela.getValue());
		plano.setUsaDiasPreferenciaisVencimento(tfTemDiasPreferenciaisVencimento.getValue());
		plano.setVigenciaContratoTempo(tfvigenciaContratoTempo.getValue());
		plano.setVigenciaContratoTipoInicio(tfvigenciaContratoTipoInicio.getValue());
		plano.setVigenciaContratoTipoTermino(tfVigenciaContratoTipoTermino.getValue());
		plano.setPermitirProrrogacaoContrato(tfPermitirProrrogacaoContrato.getValue());

		plano.setUtilizarDescontoMaximoTabelaPreco(tfutilizarDescontoMaximoTabelaPreco.getValue());
		plano.setUtilizarDescontoFixoTabelaPreco(tfutilizarDescontoFixoTabelaPreco.getValue());
		plano.setUtilizarValorPorTurnoTabelaPreco(tfutilizarValorPorTurnoTabelaPreco.getValue());
		plano.setUtilizarValorTabelaPreco(tfutilizarValorTabelaPreco.getValue());
		plano.setUtilizarValorTabelaPrecoSomaDisciplina(tfutilizarValorTabelaPrecoSomaDisciplina.getValue());
		plano.setQtdeDiasMaximoPrimeiraParcela(tfQtdeDiasMaximoPrimeiraParcela.getValue());
		plano.setClasseFormula(tfClasseFormula.getValue());
		plano.setCheckoutPorPix(tfCheckoutPorPix.getValue());
		plano.setCheckoutPorBoleto(tfCheckoutPorBoleto.getValue());
		plano.setCheckoutPorCartaoCredito(tfCheckoutPorCartaoCredito.getValue());
		plano.setCheckoutPorRecorrencia(tfCheckoutPorRecorrencia.getValue());
		// Saved from the box even in DINAMICO mode, where the box is hidden.
		plano.setCheckoutPorCartaoCreditoParcelado(tfCheckoutPorCartaoParcelado.getValue());
		plano.setRematriculaIregulares(tfRematriculaIregulares.getValue());
		plano.setRematriculaRegulares(tfRematriculaRegulares.getValue());
		plano.setApresentarCompraDisciplina(tfApresentarCompraDisciplina.getValue());
		
		plano.setManterDataCompetenciaParcelamento(tfManterDataCompetenciaParcelamento.getValue());
		plano.setConsiderarApenasOrdem1Demonstrativo(tfConsiderarApenasPrimeiraOrdem.getValue());
		plano.setNaoGerarBoletos(tfNaoGerarBoletos.getValue());
		plano.setBloquearParcelamentoCartaoCredito(tfBloquearParcelamentoCartaoCredito.getValue());
		plano.setQtdeMaximoParcelas(tfQtdeMaximoParcelas.getValue());
		
		return plano;
	}
	
	/**
	 * Needs a saved plan. It opens the parcel form for that plan and reloads the parcel list right
	 * after the form is shown.
	 */
	protected void adicionarParcela(){
		if(planoPagamento == null || planoPagamento.getIdPlanoPagamento() == null){
			MessagesDialog.informMessage(this, "Selecione um plano de pagamento"); return;
		}
		GuiSecurity.show(this, new FrameCadastroPlanoPagamentoParcela(this,true,planoPagamento));
		listarParcelas();
	}
	
	/**
	 * Requires a loaded plan and a selected row, then asks for confirmation. The selected rows are
	 * read inside executaAtividade, when the Loader runs, and are passed to
	 * removerParcelasPlanoPagamento with null as the last argument. A success message appears only
	 * when the manager returns true, and finish reloads the parcels in every case.
	 */
	protected void removerParcelas(){
		
		if(planoPagamento == null){
			MessagesDialog.informMessage(this, "Selecione um Plano de Pagamento");
			return;
		}
		if(tableParcelas.getOnlySelectedItem() == null){
			MessagesDialog.informMessage(this, "Selecione alguma parcela para fazer a remoção");
			return;
		}
		if(!MessagesDialog.confirmMessageSimNao(this,"Remover","Deseja realmente remover as parcelas selecionadas?")) return;
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				
				boolean sucesso = false;

				try {
					sucesso =
							with(PlanoPagamentoManager.class)
							      .removerParcelasPlanoPagamento
							(
								tableParcelas.getSelectedItens()
								,Session.getUsuario()
								,null
							);
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroPlanoPagamento.this, e);
				}
				if(sucesso){
					MessagesDialog.successMessage(FrameCadastroPlanoPagamento.this, "Parcelas removidas com sucesso!");
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo parcelas...";
			}
			
			@Override
			public void finish() {
				listarParcelas();
			}
		};
		
		loader.execute();
	}
}
