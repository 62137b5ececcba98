/*
 * Edits the payment-guide data of one competence (month and year) in a Swing form. Choosing a
 * guide type and competence calls carregar, whose Loader runs constructorTable to fetch the plans,
 * the employees with their items and the per-type sums, build a grid with one "plano#<id>" column
 * per plan, and fill all tables on the event thread. Grid edits change only in-memory items until
 * insertOrUpdate sends the whole list to GuiaPagtoManager, while cost-centre edits are written at
 * once. Actions share guiaCompetencia, planos, funcionarios and table, and most of them first ask
 * before discarding unsaved grid edits.
 */
package financeiro.gui.cadastros.guia.pagamento;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.cadastros.basicos.FrameCadastroFuncionario;
import base.gui.components.button.ButtonPopUp;
import base.gui.consultas.basicos.FrameConsultaFuncionario;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.manager.local.FacadeFactoryLocal;
import base.manager.local.ManagerFacades;
import base.persistencia.tables.basicos.Funcionario;
import base.persistencia.tables.basicos.VinculoEmpregaticio;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroRateioControle;
import financeiro.gui.components.combo.ComboBoxGuiaPagtoCompetencia;
import financeiro.gui.consultas.FrameConsultaCentroCustoDisponivel;
import financeiro.gui.consultas.FrameConsultaRateioPlanoConta;
import financeiro.gui.consultas.guia.pagamento.FrameConsultaGuiaPagtoCompetencia;
import financeiro.manager.CentroCustoManager;
import financeiro.manager.GuiaPagtoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.guia.pagamento.FolhaFuncionario;
import financeiro.persistencia.tables.guia.pagamento.FolhaItem;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCentroCusto;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoFuncionario;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoItem;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoPlano;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTransacao;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTransacaoIndividual;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.cadastro.JFrameCadastro;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DoubleCellEditor;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

import swa.persistency.Entity;
import swa.persistency.exceptions.GenericException;

/**
 * The form is tagged with the FORM permission key "cadastro.guia.pagamento". Subclasses can change
 * the guide kind through getTipoGuiaPagto and add grid columns through complementColumns.
 */
@Permissao(type = "FORM", value = "cadastro.guia.pagamento")
public class FrameCadastroGuiaPagto extends JAbstractFrameCadastro {

	/**
	 * Guide type picked in consultarGuiaPagtoTipo; setGuiaPagto hands it to the competence combo,
	 * so the combo lists only competences of this type.
	 */
	protected GuiaPagtoTipo guia;
	/**
	 * Competence being worked on. carregar takes it from the combo, clearGuiaPagto sets it to
	 * null, and the save and invoice loaders replace it with the object the manager returns. Most
	 * actions pass through validaGuiaPagamento, which only checks that it is not null.
	 */
	protected GuiaPagtoCompetencia guiaCompetencia;
	
	/**
	 * Plans that become the grid's value columns, in the order constructorTable asked for. The
	 * spreadsheet imports also write each plan's sheet column index into it through setIdx.
	 */
	protected ArrayList<GuiaPagtoPlano> planos;
	/**
	 * Row list shared by the main grid and the employee table in the cost-centre tab, so an item
	 * changed in one is seen by the other.
	 */
	protected ArrayList<GuiaPagtoFuncionario> funcionarios;
	/**
	 * Written by the rateio query callbacks. getRateio clears it before opening the dialog, so
	 * closing the dialog without a choice leaves it null.
	 */
	protected Rateio rateio;
	protected ArrayList<GuiaPagtoItem> itemImportacao;
	protected ArrayList<GuiaPagtoFuncionario> funcionarioImportacao;
	/**
	 * Rebuilt on every call to importarFuncionarios and then handed to salvarImportacao together
	 * with folhaFuncionarioImportacao.
	 */
	protected ArrayList<FolhaItem> folhaItemImportacao;
	protected ArrayList<FolhaFuncionario> folhaFuncionarioImportacao;

	/**
	 * Set whenever a plan value is written, cleared when a save is started and again after a save
	 * succeeds.
	 */
	protected boolean avisoSalvar = false;
	/**
	 * Dirty flag for the grid. memorizarAlteracoes sets it when a cell's text really changes,
	 * carregar clears it, and avisoDescartarAlteracoesGuiaPagto prompts only while it is true.
	 */
	protected boolean avisoSalvarGuiaPagamento = false;
	/**
	 * Outcome of the last discard prompt, true at start. Button handlers, the close handler and
	 * dispose go ahead only while it is true, and carregar sets it back to true.
	 */
	protected boolean descatarAlteracoes = true;
	
	protected Panel panel, panel1, panel6;
	protected TextField tfGuiaPagtoTipo;
	protected Botao btConsultarGuia;
	protected Panel panel2;
	/**
	 * Competence selector. Its action listener reloads the whole form, so refreshing or selecting
	 * a value in code also counts as a user selection.
	 */
	protected ComboBoxGuiaPagtoCompetencia tfGuiaPagtoCompetencia;
	protected Botao btNovaCompetencia, btCarregar;
	protected IntTextField tfIdTransacao;
	protected SQLData tfDataVencimento;
	protected TextField tfSituacao;
	protected TextField tfNotaFiscal;
	protected TextField tfParcela;
	protected Botao btEditarDadosCompetencia, btFaturar, btRemoverGuiaCompetencia;
	protected Label labelFaturado;
	protected Botao btCancelarFaturamento;
	protected Botao btString, btExecutaFolha;
	protected Panel panel3, panel4, panel5;

	/**
	 * Main editable grid. It is created again by every constructorTable run, so its column layout
	 * and its yellow edit marks last only until the next load.
	 */
	protected TableBase table;
	protected Panel panelTable;
	protected Scroll scrollFunc;

	/**
	 * Cost centres of the single employee selected in tableFuncionarios. Its setValueAt writes
	 * each edit to the database at once.
	 */
	protected TableBase tableCentros;
	protected Scroll scrollCentros;

	protected TextField tfFuncionario;
	protected ButtonPopUp btAplicarRateio;
	protected ButtonPopUp btFuncionarios;
	protected Botao btImportar;
	protected ButtonPopUp btImportarPopUp;
	protected Botao btLimparGuias;
	protected MoneyTextField tfTotalGuia;
	protected Panel panelTotalGuia;
	/**
	 * Employee list of the cost-centre tab. It allows several rows to be selected, and the bulk
	 * rateio actions act on every selected row.
	 */
	protected TableBase tableFuncionarios;
	protected Tabbed tab;
	protected Scroll scroll3;
	protected Botao btAddCentro, btRemCentro;
	protected Botao btRateios;
	protected Botao btSalvarGuia;
	
	protected Panel panelDadosTransacao;
	protected Panel panelGuias;

	/**
	 * tbGrid1 shows the guide types with their sums for the competence, and tbGrid2 shows the
	 * transactions of the type selected in tbGrid1.
	 */
	protected TableBase tbGrid1, tbGrid2;

	/**
	 * Department-type filter. Its value is read only by constructorTable and findFuncionarios, so
	 * a new choice applies from the next carregar.
	 */
	protected Combo tfTipo;
	
	/**
	 * Shows getMensagemErro while the loaded competence has inconsistencia equal to 1. carregar
	 * and importarFuncionarios change its text and the button's visibility.
	 */
	public Label lbInconsistencia;
	public Botao btInconsistencias;

	public FrameCadastroGuiaPagto(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Builds the form: a competence row at the top, then tabs for the plan grid, the employees'
	 * cost centres and invoicing. The grid panel stays empty until constructorTable puts a table
	 * in it. Many handlers below follow one pattern: call avisoDescartarAlteracoesGuiaPagto first
	 * and act only if descatarAlteracoes is still true afterwards.
	 */
	public void initComponents() {
		initTelaInfo("Guia de Pagamento", "Lançamentos de despesas com guia de pagamento...", "guia_pagamento_40.png");

		panel = new Panel();

		panel1 = new Panel();
		panel1.setLineBorderTitle("Competências");

		//mensagem de inconsistência
		lbInconsistencia = new Label("");
		lbInconsistencia.setForeground(Color.RED);
		lbInconsistencia.setPreferredSize(new Dimension(400, 30));
		
		btInconsistencias = new Botao(this);
		btInconsistencias.setText("Visualizar Pendências");
		btInconsistencias.setForeground(Color.RED);
		btInconsistencias.boldify();
		btInconsistencias.setVisible(false);
		
		tfGuiaPagtoTipo = new TextField();
		tfGuiaPagtoTipo.bloquearEdicao();
		tfGuiaPagtoTipo.setFontBold(12);
		
		btConsultarGuia = new Botao(this, "Guias de pagamento", "guia_pagamento_20.png");
		// Choosing another guide type reloads the grid, so unsaved edits are offered for
		// discarding first.
		btConsultarGuia.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					consultarGuiaPagtoTipo();
				}					
			}
		});
						
		tfGuiaPagtoTipo.setPreferredSize(250, 24);


		panel2 = new Panel();
		panel2.setLineBorderTitle("Dados da Transação");

		tfGuiaPagtoCompetencia = new ComboBoxGuiaPagtoCompetencia();
		tfGuiaPagtoCompetencia.setPreferredSize(350, 24);
		// Keeps the last accepted index, so a selection can be undone when the user chooses to
		// keep unsaved edits.
		tfGuiaPagtoCompetencia.addActionListener(new ActionListener() {
			int oldSelectionIndex = 0;
			@Override
			public void actionPerformed(ActionEvent e) {				
				// If the user keeps the edits, the previous competence is put back and nothing is
				// reloaded.
				avisoDescartarAlteracoesGuiaPagto();
				if (!descatarAlteracoes){
				   tfGuiaPagtoCompetencia.setSelectedIndex(oldSelectionIndex);
				   tfGuiaPagtoCompetencia.repaint();
				   return;
				}	
				// The previous competence's rows are cleared at once, and its loading is deferred
				// with invokeLater so it runs after the combo has finished handling the event.
				clearGuiaPagto();
				oldSelectionIndex = tfGuiaPagtoCompetencia.getSelectedIndex();
				SwingUtilities.invokeLater(() -> carregar());						
			}
		});
		btNovaCompetencia = new Botao(this, "Novo", "novo.gif");		
		btEditarDadosCompetencia = new Botao(this, "Editar", "edit_16.png");
		btCarregar = new Botao(this, "Carregar", "refresh_financeiro_20.png");		

		btNovaCompetencia.setPreferredSize(new Dimension(80, 24));
		btEditarDadosCompetencia.setPreferredSize(new Dimension(80, 24));
		btCarregar.setPreferredSize(new Dimension(90, 24));
		
		// Shows the pending-records text that was stored on the competence by the last payroll
		// import.
		btInconsistencias.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				carregarInconsistencias();				
			}
		});

		btNovaCompetencia.addActionListener(new ActionListener(){					
			@Override
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					novaCompetencia();
				}					
			}
		});

		btEditarDadosCompetencia.addActionListener(new ActionListener() {					
			@Override
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					editarCompetencia();
				}					
			}
		});		

		btCarregar.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					avisoDescartarAlteracoesGuiaPagto();
					if (descatarAlteracoes) {
						carregar();
					}					
				}
			});

		tfIdTransacao = new IntTextField();
		tfDataVencimento = new SQLData();
		tfSituacao = new TextField();
		tfNotaFiscal = new TextField();
		tfParcela = new TextField();

		tfIdTransacao.setPreferredSize(60, 23);
		tfSituacao.setPreferredSize(70, 23);
		tfNotaFiscal.setPreferredSize(70, 23);
		tfParcela.setPreferredSize(50, 23);
		
		tfNotaFiscal.setState(false);
		tfParcela.setState(false);

		// Removing a competence is refused while it has active transactions or linked employees;
		// see removerGuiaCompetencia.
		btRemoverGuiaCompetencia = new Botao(this, "Remover", "delete.png", 'R', null);
		btRemoverGuiaCompetencia.setPreferredSize(new Dimension(80, 24));

		btRemoverGuiaCompetencia.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){				
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					removerGuiaCompetencia();
				}					
			}
		});	
		panel1.add(new Label("Competência:"), label().line(0).col(0).margin(1, 4, 1, 1));
		panel1.add(tfGuiaPagtoCompetencia, grid().line(0).col(1));
		
		//botões
		panel1.add(btNovaCompetencia, grid().line(0).col(2));
		panel1.add(btEditarDadosCompetencia, grid().line(0).col(3));
		panel1.add(btRemoverGuiaCompetencia, grid().line(0).col(4));
		panel1.add(btCarregar, grid().line(0).col(5).margin(1, 10, 1, 1).west());	
		panel1.add(btInconsistencias, grid().line(1).col(5).margin(1, 10, 1, 1).width(2).west());
		panel1.add(lbInconsistencia, label().line(0).col(6).margin(1, 4, 1, 1).expandHorizontal());
		
		tfTipo = new Combo();
		tfTipo.setItens("TODOS,Todos;ACADEMICO,Acadêmico;APOIO,Apoio;ADMINISTRATIVO,Administrativo");
		panel1.add(new Label("Tipo dpto:"), label().line(1).col(0));
		tfTipo.setPreferredSize(200);					
		panel1.add(tfTipo, grid().line(1).col(1).west().width(4).fill());
		tfGuiaPagtoCompetencia.setForeground(Color.BLACK);
		tfGuiaPagtoCompetencia.setFont(new Font("SansSerif", Font.BOLD, 12));
		panel.add(panel1, grid().line(0).col(0).west().fill().expandHorizontal());

		panel2.add(new Label("Transação:"), label().line(1).col(0));
		panel2.add(tfIdTransacao, grid().line(1).col(1).fill());
		tfIdTransacao.setEditable(false);

		panel2.add(new Label("Data Vencimento:"), label().line(2).col(2));
		panel2.add(tfDataVencimento, grid().line(2).col(3));		
		// Transaction fields only display data that updateDadosTransacao reads; setState(false)
		// keeps them from being edited.
		tfDataVencimento.setState(false);
		tfDataVencimento.getComponentEditor().setBackground(Color.WHITE);
		tfDataVencimento.getComponentEditor().setForeground(Color.BLACK);

		panel2.add(new Label("Situação:"), label().line(2).col(0));
		panel2.add(tfSituacao, grid().line(2).col(1).fill());
		tfSituacao.setState(false);

		//Tabs
		tab = new Tabbed();
		panel3 = new Panel();
		panel4 = new Panel();
		panelTable = new Panel();
		panelTable.setPreferredSize(new Dimension(600,250));
		panel4.add(panelTable, grid().line(0).col(0).expandAll());

		panel3.add(panel4, grid().line(0).col(0).expandAll());

		btImportar = new Botao(this, "Importar");
		btImportar.setPreferredSize(110, 27);
		btImportar.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					importarCsv();
				}					
			}
		});

		btFuncionarios = new ButtonPopUp(this, "Funcionários");
		btFuncionarios.setPreferredSize(110, 27);		
		btFuncionarios.addMenuItem("Adicionar Funcionários", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					adicionarFuncionarios();
				}					
			}
		});
		btFuncionarios.addMenuItem("Dados do Funcionário", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				FrameCadastroGuiaPagto.this.dadosFuncionario();
			}
		});
		btFuncionarios.addMenuItem("Remover da Lista", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					removerFuncionario();
				}					
			}
		});
		btFuncionarios.addMenuItem("Adicionar Lista do Mês Anterior", null, new AbstractAction() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					adicionarFuncionariosMesAnterior();
				}					
			}
		});

		btLimparGuias = new Botao(this, "Limpar Guias");
		btLimparGuias.setPreferredSize(100, 27);;
		btLimparGuias.addActionListener(new AbstractAction() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					limparGuias();
				}					
			}
		});

		btImportarPopUp = new ButtonPopUp(this, "Importar");
		btImportarPopUp.setPreferredSize(110, 27);

		// Unlike the other import entry, this one does not offer to discard edits first;
		// importarCsv asks its own question when the competence already has employees.
		btImportarPopUp.addMenuItem("Importar Sage", null, new AbstractAction() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				importarCsv();
			}
		});
		
		// Adds employees from an .xls sheet and then fills their values from the same file.
		btImportarPopUp.addMenuItem("Importar Excel", null, new AbstractAction() {				
			@Override
			public void actionPerformed(ActionEvent e) {
				avisoDescartarAlteracoesGuiaPagto();
				if (descatarAlteracoes) {
					importarFuncionariosExcel();
				}					
			}
		});
		
		// Read-only total of the loaded competence, filled by updateDadosTransacao from
		// getValorTotal.
		tfTotalGuia = new MoneyTextField();
		tfTotalGuia.setPreferredSize(100, 25);
		
		tfTotalGuia.setBackground(new Color(255,255,160));
		tfTotalGuia.setFont(new Font("SansSerif", Font.BOLD, 13));		
		
		tfTotalGuia.setState(false);

		// Saving goes straight to insertOrUpdate, which has its own confirmation, so no discard
		// prompt is shown here.
		btSalvarGuia = new Botao(this, "Salvar");
		btSalvarGuia.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				insertOrUpdate();

			}
		});


		btSalvarGuia.setPreferredSize(new Dimension(100, 27));

		panel6 = new Panel();

		panel6.add(btSalvarGuia, grid().line(0).col(0));
		panel6.add(btFuncionarios, grid().line(0).col(3));
		panel6.add(btLimparGuias, grid().line(0).col(4));
		panel6.add(btImportarPopUp, grid().line(0).col(2).west());
		panel6.add(btConsultarGuia, grid().line(0).col(1).west());

		panelDadosTransacao = new Panel("Dados da Transação");
		// updateDadosTransacao reads transaction data only while this panel reports itself
		// visible, so it is made visible here.
		panelDadosTransacao.setVisible(true);

		panelDadosTransacao.add(new Label("Cod:"), grid().line(0).col(0));
		panelDadosTransacao.add(tfIdTransacao, grid().line(0).col(1));
		
		panelDadosTransacao.add(new Label("Vecto:"), grid().line(0).col(2));
		panelDadosTransacao.add(tfDataVencimento, grid().line(0).col(3));
		
		panelDadosTransacao.add(new Label("Situação:"), grid().line(0).col(4));
		panelDadosTransacao.add(tfSituacao, grid().line(0).col(5));
		
		panelDadosTransacao.add(new Label("NF:"), grid().line(0).col(6));
		panelDadosTransacao.add(tfNotaFiscal, grid().line(0).col(7));

		panelDadosTransacao.add(new Label("Parc:"), grid().line(0).col(8));
		panelDadosTransacao.add(tfParcela, grid().line(0).col(9));

		// Reset to "Em Aberto" in red by every call to updateDadosTransacao.
		labelFaturado = new Label("Em Aberto");
		labelFaturado.setFont(new Font("SansSerif", Font.BOLD, 10));

		btCancelarFaturamento = new Botao(this, "Cancelar Faturamento", "delete.png");
		btCancelarFaturamento.setToolTipText("Cancelar Faturamento");
		// Cancels invoicing for the guide type selected in tbGrid1; see cancelarFaturamento.
		btCancelarFaturamento.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelarFaturamento();
			}
		});

		panel4.add(panel6, grid().line(4).col(0).west());	
		tab.addTab("Itens da Guia de Pagto/Funcionários", panel4);

		panel5 = new Panel();
		panel5.setPreferredSize(new Dimension(800, 100));		
		//Listagens

		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Nr.", "$nr", 15));
		columns.add(new CellConfig("Funcionário", "_nome", 250));
		columns.add(new CellConfig("Departamento", "_departamento", 30));
		columns.add(new CellConfig("Prof.", "_isProfessor", 10));
		columns.add(new CellConfig("Cód.Folha", "codigoFolha", 20));
		columns.add(new CellConfig("% Rateio", "_percentualRateio", 20));


		tableFuncionarios = new TableBase(columns, true);
		scroll3 = new Scroll(tableFuncionarios);
		scroll3.setPreferredSize(600, 100);

		// A double click opens the full employee record of the clicked row.
		tableFuncionarios.addMouse2Click(new IChangeSelection() {

			@Override
			public void onChangeSelection() {
				dadosFuncionario();				
			}
		});
		panel5.add(scroll3, grid().line(0).col(0).expandAll().height(3));
		tfFuncionario = new TextField();
		tfFuncionario.setPreferredSize(100, 24);
		panel5.add(new Label("Centros de Custo do Funcionário:"), grid().line(0).col(1).fill().width(5));
		panel5.add(tfFuncionario, grid().line(1).col(1).fill().width(5));
		tfFuncionario.setState(false);
		tfFuncionario.setBackground(Color.WHITE);
		tfFuncionario.setForeground(Color.BLACK);
		columns = new ArrayList<>();
		columns.add(new CellConfig("Cod.", "_codigo", 30));
		columns.add(new CellConfig("Centro de Custo", "_centroCusto", 180));
		columns.add(new CellConfig("CH", "cargaHoraria", 30, true));
		columns.add(new CellConfig("%", "percentual", 30, true));

		// Cost-centre edits are saved at once instead of waiting for the Salvar button. A "%" edit
		// stores the typed percentage; a "CH" edit stores the hours and then recomputes every
		// centre's percentage from the hours.
		tableCentros = new TableBase(columns, true) {
			@Override
			public void setValueAt(Object aValue, int row, int column) {

				// Without a loaded competence, and on rows past the end of the data list, the edit
				// is ignored.
				if (guiaCompetencia == null) return;
				String colName = getColumnName(column);

				if (row >= tableCentros.getDados().size()) return;

				GuiaPagtoCentroCusto cc = (GuiaPagtoCentroCusto) tableCentros.getDados().get(row);
				if ("%".equals(colName)) {
					Double percent = cc.getPercentual();
					// Text that cannot be parsed keeps the old percentage, because the exception
					// is dropped.
					try {
						percent = new Double(aValue.toString());
					}catch (Exception e) {}
					cc.setPercentual(percent);
				}else if ("CH".equals(colName)) {
					Double ch = cc.getCargaHoraria();
					try {
						ch = new Double(aValue.toString());
					}catch (Exception e) {}
					cc.setCargaHoraria(ch);
					// Hours drive the percentages, e.g. 10 and 30 hours give 25% and 75%; see
					// calcularPercentual.
					calcularPercentual();
				}
				try {
					with().update(cc, Session.getUsuario());
					tableCentros.getModelBase().fireTableDataChanged();
					tableCentros.updateUI();

					// Deferred so that the employee's recomputed rateio total is read after the
					// table update has been handled.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							updatePercentualTableFuncionario();
						} 
					});
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}
			}
		};
		scrollCentros =new Scroll(tableCentros);
		scrollCentros.setPreferredSize(300, 200);
		// Footer sum of the percentages with four decimals and no caching, so it follows each
		// edit; a full rateio sums to 100.
		TotalColumnSoma tc = new TotalColumnSoma("percentual");
		tc.setCacheValue(false);
		tc.setCasasDecimais(4);
		tableCentros.addTotalColumn("%", tc);

		// The pattern shows between two and four decimal places, e.g. 50 as 50.00 and a third of
		// 100 as 33.3333.
		DoubleCellEditor ce = new DoubleCellEditor();
		ce.getEditor().setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
		tableCentros.setDefaultEditor(Double.class, ce);

		// A new DoubleTextField is built for every painted cell so the value appears in the same
		// number pattern as the editor, on the selection or the normal background.
		tableCentros.getColumn("%").setCellRenderer(new ColumnRenderer(){					
			@Override 
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);				

				DoubleTextField comp = new DoubleTextField();
				comp.setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
				comp.setBorder(null);
				if (isSelected) {
					comp.setBackground(table.getSelectionBackground());
				}else {
					comp.setBackground(table.getBackground());
				}

				Double valor = (Double) value;
				comp.setValue(valor);
				return comp;
			}				
		});

		tableCentros.getColumn("CH").setCellRenderer(new ColumnRenderer(){					
			@Override 
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);				

				DoubleTextField comp = new DoubleTextField();
				comp.setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
				comp.setBorder(null);
				if (isSelected) {
					comp.setBackground(table.getSelectionBackground());
				}else {
					comp.setBackground(table.getBackground());
				}

				Double valor = (Double) value;
				comp.setValue(valor);
				return comp;
			}				
		});

		btAplicarRateio = new ButtonPopUp(this, "Aplicar Rateio");
		// Splits 100% across every centre of the listed employee, not only the selected ones.
		btAplicarRateio.addMenuItem("100% / Qtd Total de CC", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				aplicarRateioIgualmenteCentros();
			}
		});
		// Asks for a percentage and splits it among the selected centres only.
		btAplicarRateio.addMenuItem("INF % / Qtd CC Selecionados", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dividirPercInfCCSelecionados();;
			}
		});
		btAplicarRateio.addMenuItem("Aplicar Pré-Rateio", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				aplicarPreRateio();
			}
		});

		btAplicarRateio.addMenuItem("Copiar Rateio Mês Anterior", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				copiarRateioMesAnterior();
			}
		});

		// The copy dialog is opened modal with the current competence, and the centre list is
		// refreshed as soon as FrameConfig returns.
		btAplicarRateio.addMenuItem("Copiar Rateio de Outras Guias", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (guiaCompetencia == null){
					MessagesDialog.informMessage(FrameCadastroGuiaPagto.this, "Selecione uma Competência!");
					return;
				}
				FrameCadastroGuiaPagtoCopiarRateio frame = new FrameCadastroGuiaPagtoCopiarRateio(FrameCadastroGuiaPagto.this, true, guiaCompetencia);
				new FrameConfig(FrameCadastroGuiaPagto.this, frame);
				listarCentrosCusto();
			}
		});

		btAplicarRateio.addMenuItem("Remover CCs", null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				removerCentrosCusto();
			}
		});

		panel5.add(scrollCentros, grid().line(2).col(1).both().width(5));
		btAddCentro = new Botao(this, "", "adicionar_20.png");
		btAddCentro.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarCentroCusto();				
			}
		});

		btRemCentro = new Botao(this, "", "remover_20.png");
		btRemCentro.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removerCentroCusto();
			}
		});

		btRateios = new Botao(this, "Rateios", "config.gif", 'R', "");
		btRateios.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				configurarRateios();
			}
		});

		panel5.add(btAddCentro, grid().line(3).col(1).west());
		panel5.add(btRemCentro, grid().line(3).col(2).west());
		panel5.add(btAplicarRateio, grid().line(3).col(3).west());
		panel5.add(btRateios, grid().line(3).col(4).west());

		// Employee names are painted red (255,160,160) unless the employee's centres add up to
		// exactly 100, e.g. 99.99 still shows red.
		tableFuncionarios.getColumn("Funcionário").setCellRenderer(new ColumnRenderer(){					
			@Override 
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
					boolean hasFocus, int row, int column) {					
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);	
				GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) ((TableBase) table).getDados().get(row);
				if (fun != null && fun.get_percentualRateio() != null && fun.get_percentualRateio().doubleValue() == 100) {
					if (isSelected) {
						comp.setBackground(table.getSelectionBackground());
					}else {
						comp.setBackground(table.getBackground());
					}
				}else {
					comp.setBackground(new Color(255,160,160));
				}						
				return comp;
			}				
		});
		// Each selection change shows the centres of the one selected employee; with several rows
		// selected, listarCentrosCusto leaves the centre table empty.
		tableFuncionarios.addItemChangeSelection(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				listarCentrosCusto();
			}
		});
		// Multiple selection lets the rateio actions and removerCentrosCusto act on several
		// employees in one run.
		tableFuncionarios.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tableFuncionarios.getColumn("% Rateio").setCellRenderer(new ColumnRenderer(){					
			@Override 
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);				

				DoubleTextField comp = new DoubleTextField();
				comp.setDecimalFormat(new DecimalFormat("#,###,##0.00##"));
				comp.setBorder(null);
				if (isSelected) {
					comp.setBackground(table.getSelectionBackground());
				}else {
					comp.setBackground(table.getBackground());
				}

				Double valor = (Double) value;
				comp.setValue(valor);
				return comp;
			}				
		});	

		tab.addTab("Centros de Custo", panel5);


		panelGuias = new Panel();

		// Invoicing tab: guide types with their summed value on the left, and the transactions
		// generated for the selected type on the right.
		Panel grid1 = Panel.withLineBorderTitle("Guias de pagamento");
		Panel grid2 = Panel.withLineBorderTitle("Transações");

		ArrayList<CellConfig> columnsGrid1 = new ArrayList<>();		
		columnsGrid1.add(new CellConfig("Nr.", "$nr", 30));
		columnsGrid1.add(new CellConfig("Descrição", "descricao", 160));
		columnsGrid1.add(new CellConfig("Tipo", "tipo", 120));
		columnsGrid1.add(new CellConfig("Val. tot.", "soma", 70));		
		columnsGrid1.add(new CellConfig("Status", "status", 70));

		ArrayList<CellConfig> columnsGrid2 = new ArrayList<>();
		columnsGrid2.add(new CellConfig("Nr.", "$nr", 30));
		columnsGrid2.add(new CellConfig("Nome", "_nome", 100));
		columnsGrid2.add(new CellConfig("Valor", "_valor", 100));
		columnsGrid2.add(new CellConfig("Vecto", "_dataVencimento", 100));
		columnsGrid2.add(new CellConfig("Cód. Transação", "idTransacao", 100));
		columnsGrid2.add(new CellConfig("Situação", "_situacao", 100));

		tbGrid1 = new TableBase(columnsGrid1, true);
		tbGrid2 = new TableBase(columnsGrid2, true);
		tbGrid2.addTotalColumn("Valor", new TotalColumnSoma("_valor"));

		// Selecting a guide type lists its transactions in tbGrid2.
		tbGrid1.addItemChangeSelection(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				listarTransacoes();
			}
		});
		tbGrid1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbGrid1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tbGrid2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbGrid2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		Scroll scroll1 = new Scroll(tbGrid1);
		Scroll scroll2 = new Scroll(tbGrid2);

		btFaturar = new Botao(this, "Faturar", "faturar_20.png", 'F', null);
		btFaturar.setPreferredSize(new Dimension(100, 25));

		btFaturar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				faturar();
			}
		});

		grid1.add(scroll1, grid().fill().expandAll().width(4));
		grid1.add(btFaturar, grid().line(1).col(0).west());
		grid1.add(btCancelarFaturamento, grid().line(1).col(1).west());
		grid1.setPreferredSize(400, 200);
		grid2.add(scroll2, grid().fill().expandAll());
		grid2.setPreferredSize(400, 200);

		panelGuias.add(grid1, grid().line(1).col(0).expandAll());
		panelGuias.add(grid2, grid().line(1).col(1).expandAll());

		tab.addTab("Faturamento", panelGuias);


		panel3.add(tab, grid().line(0).col(1).expandAll());	

		panel.add(panel3, grid().line(1).col(0).width(2).expandAll());

		// The centre panel is given a GridBagLayout of its own, and the inherited south panel is
		// emptied and hidden, so the buttons built here are the only controls.
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, grid().margin(5).expandAll());

		panelSouth.removeAll();
		panelSouth.setVisible(false);

		// Called last, so the close guard is set up once the form is complete.
		preventClose();

	}

	/**
	 * Asks only while there are unsaved grid edits; otherwise descatarAlteracoes keeps its last
	 * value. Answering yes clears the dirty flag, and answering no keeps it set, so the next
	 * action asks again.
	 */
	public void avisoDescartarAlteracoesGuiaPagto(){
		if (!avisoSalvarGuiaPagamento) return;
		descatarAlteracoes = MessagesDialog.confirmMessageSimNao(this, "Aviso", "Você fez alterações que ainda não foram salvas, deseja descartar alterações?");
		avisoSalvarGuiaPagamento = !descatarAlteracoes;
	}

	/**
	 * The window no longer closes by itself: windowClosing calls dispose only while
	 * descatarAlteracoes is true, and the dispose override below then asks about unsaved edits
	 * before the frame is actually released.
	 */
	public void preventClose() {
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);  
		addWindowListener(new WindowAdapter() {  
			public void windowClosing(WindowEvent e) {  				
				if (descatarAlteracoes) {
					e.getWindow().dispose();
				}
			}  
		}); 
	}

	@Override
	public void dispose() {		
		// Every path that releases the frame passes through this prompt, including the close
		// handler from preventClose.
		avisoDescartarAlteracoesGuiaPagto();
		if (descatarAlteracoes) {
			super.dispose();
		}
	}

	/**
	 * Returns false and shows a message when an ACTIVE GuiaPagtoTransacao exists for the
	 * competence. If the lookup throws, the error is only printed and the method returns true, so
	 * the caller goes on.
	 */
	protected boolean validaTransacoesGeradas(GuiaPagtoCompetencia comp){
		GuiaPagtoTransacao trans = new GuiaPagtoTransacao();
		trans.setIdGuiaPagtoCompetencia(comp.getIdGuiaPagtoCompetencia());
		trans.set_status(Transacao.ATIVO);
		try {
			ArrayList<Transacao> transacoes = (ArrayList<Transacao>) with().findByOthersFields(trans, Session.getUsuario());
			if (transacoes.isEmpty()){
				return true;
			}else {
				MessagesDialog.informMessage(this, "Erro", "Esta guia de pagamento possui transações ATIVAS.");
				return false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Steps run in this order: active-transaction check, confirmation, then a check that no
	 * employee is linked to the competence. Only a competence with no employees is deleted: first
	 * its GuiaPagtoTransacao link, found by the competence id, then the competence itself, after
	 * which the combo list is reloaded.
	 */
	protected void removerGuiaCompetencia(){

		GuiaPagtoCompetencia comp = tfGuiaPagtoCompetencia.getObject();

		if (comp != null) {

			if(!validaTransacoesGeradas(comp)) return;

			if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover a competência selecionada?")) 
				return;

			GuiaPagtoFuncionario fun = new  GuiaPagtoFuncionario();
			fun.setIdGuiaPagtoCompetencia(comp.getIdGuiaPagtoCompetencia());
			fun.setId_org(Session.getOrganizacao().getIdOrg());
			try {
				ArrayList<GuiaPagtoFuncionario> funcionarios = (ArrayList<GuiaPagtoFuncionario>) with().findByOthersFields(fun, Session.getUsuario());
				if (funcionarios.isEmpty()) {
					GuiaPagtoTransacao trans = new GuiaPagtoTransacao();
					trans.setIdGuiaPagtoCompetencia(comp.getIdGuiaPagtoCompetencia());
					trans.setId_org(Session.getOrganizacao().getIdOrg());
					trans = with().findByPrimaryKey(trans, Session.getUsuario());
					if (trans != null) 
						with().delete(trans, Session.getUsuario());
					
					with().delete(comp, Session.getUsuario());

					refreshCompetencias();
				}else {
					MessagesDialog.informMessage(this, "Remover", "Não é possível remover a competência selecionada pois existem funcionários associados a ela.");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}			
		}
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions, such as those from clone, leave the method
	 * without a throws clause.
	 */
	@SneakyThrows
	protected void editarCompetencia(){

		if (tfGuiaPagtoCompetencia.getObject() == null) return;

		Integer idCompetencia = tfGuiaPagtoCompetencia.getObject().getIdGuiaPagtoCompetencia();
		// The dialog edits a clone, so the object held by the combo changes only through the
		// reload after a successful update.
		GuiaPagtoCompetencia comp = (GuiaPagtoCompetencia) tfGuiaPagtoCompetencia.getObject().clone();

		if (comp != null) {
			// The id is set on the clone explicitly so that the dialog and the update both refer
			// to the existing competence.
			comp.setIdGuiaPagtoCompetencia(idCompetencia);
			FrameCadastroGuiaPagtoNova fc = new FrameCadastroGuiaPagtoNova(this, true);
			fc.setGuiaPagtocompetencia(comp);
			new FrameConfig(this, fc);
			
			// Nothing is written when the dialog is closed without saving.
			if (!fc.isSalvo()) return;

			try {

				comp.setDescricao(fc.getTfDescricao().getValue());
				comp.setAno(DateUtil.yearOf(fc.getTfDataCompetencia().getValue()));
				// monthOf is treated as zero-based here: a March date yields 2 and is stored as
				// month 3, matching the "MM/yyyy" check in importarFuncionarios.
				comp.setMes(DateUtil.monthOf(fc.getTfDataCompetencia().getValue())+1);
				comp.setDataVencimento(fc.getTfDataVencimento().getValue());
				comp.setNotaFiscal(fc.getTfNotaFiscal().getValue());
				comp.setNumeroParcela(fc.getTfNumeroParcela().getValue());

				// The false argument is passed to setDadosBasicos for an update, whereas new
				// records in this class pass true.
				comp.setDadosBasicos(Session.getUsuario(), false);

				with().update(comp, Session.getUsuario());
				// Reloads the combo list, selects the edited competence by id, and reloads the
				// grid so the new description and dates are shown.
				tfGuiaPagtoCompetencia.refresh();
				tfGuiaPagtoCompetencia.setValue(comp.getIdGuiaPagtoCompetencia());
				carregar();
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}

	/**
	 * Confirmation comes before the selection check, so the question appears even when no guide
	 * type or competence is selected. After the manager call, the competence list, transaction
	 * fields, grid and transaction list are all reloaded, even if the call failed and its
	 * exception was shown.
	 */
	protected void cancelarFaturamento() {
		if (!MessagesDialog.confirmMessageSimNao(this, "Faturamento", "Deseja cancelar o faturamento desta competência? Isto irá cancelar também as transações em 'ABERTO'.")) {
			return;
		}
		try{
			if(tbGrid1.getOnlySelectedItem() == null || guiaCompetencia == null){
				MessagesDialog.errorMessage(this, "Selecione uma Competência e uma Guia de Pagamento para faturar.");
				return;
			}

			GuiaPagtoManager mg = with(GuiaPagtoManager.class);
			mg.cancelarFaturamentoGuiaPagto(guiaCompetencia, (GuiaPagtoTipo) tbGrid1.getOnlySelectedItem(), Session.getUsuario());

		}catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		refreshCompetencias();
		updateDadosTransacao();
		carregar();
		listarTransacoes();
	}

	/**
	 * Needs a selected guide type, a loaded competence and inconsistencia other than 1; then the
	 * user confirms and supplies a due date. GUIA_UNICA types go to faturarGuiaPagto and all other
	 * types to faturarGuiaPagtoIndividual, and the returned competence replaces guiaCompetencia.
	 */
	protected void faturar() {
		GuiaPagtoTipo tipo = (GuiaPagtoTipo) tbGrid1.getOnlySelectedItem();		
		if (tipo == null || guiaCompetencia == null){
			MessagesDialog.errorMessage(this, "Selecione uma Competência e uma Guia de Pagamento para faturar.");
			return;
		}
		if (guiaCompetencia != null){
			if (guiaCompetencia.getInconsistencia() != null && guiaCompetencia.getInconsistencia().equals(1)){				
				MessagesDialog.errorMessage(this, "Existem pendências de configurações de funcionários e/ou evento. Favor corrigir pendências antes de faturar as Guias desta Competência.");
				return;
			}
		}
		if (!MessagesDialog.confirmMessageSimNao(this, "Faturamento", "Deseja faturar esta competência?")) {
			return;
		}
		// Cancelling the date dialog leaves getDate null and stops the invoicing.
		DateDialog dd = new DateDialog(window, "Data de Faturamento", "Informe a data de Vencimento para esta Guia.", new String[]{"Faturar Guia"});			
		if (dd.getDate() == null) {
			return;
		}
		final Date dataVencimento = DateUtil.getSQLDate((java.util.Date) dd.getDate());
		Loader loader = new Loader(this) {
			// Set when the manager call fails, so finish skips the reload and the error dialog
			// stays the last thing the user sees.
			boolean erro = false;
			@Override
			public void executaAtividade(Object obj) throws GuiException {				
				try {
					if (Validate.eq(tipo.getTipo(), GuiaPagtoTipo.GUIA_UNICA)){
						guiaCompetencia = with(GuiaPagtoManager.class)
								.faturarGuiaPagto(guiaCompetencia, tipo, Session.getUsuario(), null, dataVencimento);
					}else{
						guiaCompetencia = with(GuiaPagtoManager.class)
								.faturarGuiaPagtoIndividual(guiaCompetencia, tipo, Session.getUsuario(), null, dataVencimento);
					}	
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
					erro = true;
					return;
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Faturando Guia de Pagto";
			}
			
			@Override
			public void finish() {				
				// The reload is posted to the event thread because it rebuilds Swing components.
				SwingUtilities.invokeLater(new Runnable() {					
					@Override
					public void run() {
						if (erro) return;
						refreshCompetencias();
						updateDadosTransacao();
						carregar();
					}
				});
			}
		};
		loader.execute();
	}

	/**
	 * Opens the new-competence dialog; when it is saved, the competence is created through the
	 * manager, selected in the combo and loaded.
	 */
	protected void novaCompetencia(){

		FrameCadastroGuiaPagtoNova fc = new FrameCadastroGuiaPagtoNova(this, true);
		new FrameConfig(this, fc);
		if (!fc.isSalvo()) return;

		try {
			GuiaPagtoCompetencia comp = new GuiaPagtoCompetencia();

			comp.setDescricao(fc.getTfDescricao().getValue());
			comp.setAno(DateUtil.yearOf(fc.getTfDataCompetencia().getValue()));
			comp.setMes(DateUtil.monthOf(fc.getTfDataCompetencia().getValue())+1);
			comp.setId_org(Session.getOrganizacao().getId_org());

			// Looks for competences with the same description, year, month and organisation as set
			// on comp before creating a new one.
			ArrayList<GuiaPagtoCompetencia> comps = (ArrayList<GuiaPagtoCompetencia>) with().findByOthersFields(comp, Session.getUsuario());
			String descricao = fc.getTfDescricao().getValue();

			// Adds a numeric suffix that starts at the number of matches and goes up until the
			// text is unused, e.g. two matches for "Folha" give "Folha (2)", or "Folha (3)" if
			// "Folha (2)" is already in the list.
			if (comps.size() > 0) {
				ArrayList<String> descricoes = comps.stream().map(GuiaPagtoCompetencia::getDescricao).collect(Collectors.toCollection(ArrayList::new));
				boolean existe = true;
				int num = comps.size();
				String finalDescricao = descricao;
				while (existe) {
					finalDescricao = descricao + " (" + num + ")";
					existe = descricoes.stream().anyMatch(finalDescricao::equals);
					num++;
				}
				descricao = finalDescricao;
			}

			GuiaPagtoManager gm = with(GuiaPagtoManager.class);
			// The manager receives the raw competence date, while the month and year set on comp
			// above serve only for the duplicate search.
			GuiaPagtoCompetencia competencia = gm.novaGuiaPagtoCompetencia(descricao, fc.getTfDataCompetencia().getValue(), fc.getTfDataVencimento().getValue(), fc.getTfNotaFiscal().getValue(), fc.getTfNumeroParcela().getValue(), Session.getUsuario(), null);

			tfGuiaPagtoCompetencia.refresh();
			tfGuiaPagtoCompetencia.setValue(competencia.getIdGuiaPagtoCompetencia());
			carregar();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}	

	/**
	 * Empties every table and forgets the competence; updateDadosTransacao then resets the
	 * transaction fields and returns early because guiaCompetencia is null.
	 */
	protected void clearGuiaPagto(){
		tableCentros.clear();
		tableFuncionarios.clear();

		guiaCompetencia = null;
		if (table != null){
			table.clear();
		}

		updateDadosTransacao();
	}

	/**
	 * Copies the employee list of another competence, picked in a modal dialog, into the current
	 * one and reloads. Nothing happens without a loaded competence or a picked source.
	 */
	protected void copiarListaDeOutraGuia() {		
		if (!validaGuiaPagamento()) return;

		FrameCadastroGuiaPagtoCopiaFuncionariosGuia fc =
				new FrameCadastroGuiaPagtoCopiaFuncionariosGuia(this, true);

		new FrameConfig(this, fc);

		GuiaPagtoCompetencia guiaCopia = fc.getObjeto();
		if (guiaCopia == null) return;

		try {
			GuiaPagtoManager om = with(GuiaPagtoManager.class);
			om.copiarFuncionariosOutraGuia(guiaCompetencia, guiaCopia, Session.getUsuario());
			carregar();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Overrides the inherited state switch so that btSalvar and btVoltar stay enabled in every
	 * state.
	 */
	@Override
	public void changeState(boolean state) {
		btSalvar.setEnabled(true);
		btVoltar.setEnabled(true);			
	}

	/**
	 * Deletes every cost centre of each selected employee, one employee per Loader step. A failure
	 * is shown and only that employee is skipped. When the run ends, the centre table and the
	 * rateio percentages are refreshed.
	 */
	protected void removerCentrosCusto() {
		
		if (tableFuncionarios.getSelectedItens().size() == 0 ) return;

		Loader loader = new Loader(this, tableFuncionarios.getSelectedItens()) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) obj;
				try {
					GuiaPagtoCentroCusto cc = new GuiaPagtoCentroCusto();
					cc.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
					cc.setId_org(Session.getOrganizacao().getIdOrg());
					ArrayList<Entity> centros = (ArrayList<Entity>) with().findByOthersFields(cc, Session.getUsuario());
					with().deleteAll(centros, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
					return;
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) obj;				
				// Progress text such as "2 de 5" followed by the employee name; index is
				// zero-based, hence the +1.
				return (index+1)+" de "+getDados().size()+" " + fun.get_nome();
			}
			@Override
			public void finish() {
				listarCentrosCusto();
				updatePercentualTableFuncionario();
			}
		};
		loader.execute();
	}

	/**
	 * Opens the rateio set-up frame non-modal, so the user can leave it open next to this form.
	 */
	protected void configurarRateios(){
		FrameCadastroRateioControle fc =
				new FrameCadastroRateioControle(this, false);
		new FrameConfig(this, fc);
	}

	/**
	 * For each selected employee, asks the manager to copy that employee's rateio from the
	 * previous month into the current competence.
	 */
	protected void copiarRateioMesAnterior() {
		if (!validaGuiaPagamento()) return;
		if (tableFuncionarios.getSelectedItens().size() == 0 ) return;

		Loader loader = new Loader(this, tableFuncionarios.getSelectedItens()) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) obj;
				try {
					GuiaPagtoManager om = with(GuiaPagtoManager.class);
					om.copiarRateioMesAnterior(guiaCompetencia, fun, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
					return;
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) obj;				
				return (index+1)+" de "+getDados().size()+" " + fun.get_nome();
			}
			@Override
			public void finish() {
				listarCentrosCusto();
				updatePercentualTableFuncionario();
			}
		};
		loader.execute();
	}

	/**
	 * Opens the rateio query and keeps the chosen rateio in the rateio field; this method applies
	 * nothing itself.
	 */
	protected void copiarRaterioOutrasGuias() {
		IResultConsulta<Rateio> ic = new IResultConsulta<Rateio>() {

			@Override
			public void resultConsulta(Rateio obj) {
				rateio = obj;				
			}
		};

		

		FrameConsultaRateioPlanoConta fc = new FrameConsultaRateioPlanoConta(this, true, ic);		
		fc.getFramePesquisa().pesquisar();
		
		new FrameConfig(this, fc);
	}

	/**
	 * Picks a preset rateio and inserts, for each selected employee, one cost centre for every
	 * RateioCentroCusto of that rateio, with its percentage and a zero value. Existing centres are
	 * left in place. Insert errors are only printed.
	 */
	protected void aplicarPreRateio() {
		if (!validaGuiaPagamento()) return;
		
		// The single-selection check just ensures a selection exists; the Loader below works on
		// all selected employees.
		final GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) tableFuncionarios.getOnlySelectedItem();
		if (fun == null) return;

		rateio = getRateio();
		if (rateio == null) return;

		Loader loader = new Loader(this, tableFuncionarios.getSelectedItens()) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) obj;
				try {
					RateioCentroCusto rcc = new RateioCentroCusto();
					rcc.setIdRateio(rateio.getIdRateio());
					rcc.setId_org(Session.getOrganizacao().getIdOrg());

					ArrayList<RateioCentroCusto> centros = (ArrayList<RateioCentroCusto>) with().findByOthersFields(rcc, Session.getUsuario());
					for (RateioCentroCusto rcc1 : centros) {
						GuiaPagtoCentroCusto gcc = new GuiaPagtoCentroCusto();
						gcc.setIdCentroCusto(rcc1.getIdCentroCusto());
						gcc.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
						gcc.setPercentual(rcc1.getPercentual());
						gcc.setValor(0d);
						gcc.setDadosBasicos(Session.getUsuario(), true);						
						with().insert(gcc, Session.getUsuario());
					}					
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (GenericException e) {
					e.printStackTrace();
				}								
			}

			@Override
			public String getStringItem(Object obj, int index) {
				GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) obj;				
				return (index+1)+" de "+getDados().size()+" " + fun.get_nome();
			}

			@Override
			public void finish() {
				listarCentrosCusto();
				updatePercentualTableFuncionario();
			}			
		};
		loader.execute();
	}

	/**
	 * Opens the rateio query limited to the plans of the current grid and returns the single
	 * rateio chosen, or null. The id list starts with -1 so it is never empty, e.g. plans 5 and 7
	 * give "-1, 5, 7".
	 */
	public Rateio getRateio() {
		rateio = null;
		String ids = "-1";
		if (planos != null) {
			for (GuiaPagtoPlano plano : planos) {
				ids += ", " + plano.getIdPlanoConta();
			}
		}
		IResultConsulta<Rateio> ic = new IResultConsulta<Rateio>() {

			@Override
			public void resultConsulta(Rateio obj) {
				rateio = obj;				
			}
		};

		
		FrameConsultaRateioPlanoConta fc = new FrameConsultaRateioPlanoConta(this, true, ic);
		fc.setMultipleSelection(false);
		fc.setIdsPlanos(ids);
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this, fc);
		return rateio;
	}

	/**
	 * Cancelling the input, or entering more than 100, stops the action. The manager divides the
	 * typed percentage among the selected centres, which are then saved, re-listed and summed
	 * again for the employee table.
	 */
	protected void dividirPercInfCCSelecionados() {
		if (!validaGuiaPagamento()) return;

		ArrayList<ICentroCusto> centros = tableCentros.getSelectedItens();
		Double valor = MessagesDialog.inputDouble(this, "Informe o Percentual:", "Perncentual", "100");		
		if (valor == null || valor >100) return;

		try {			

			centros = with(CentroCustoManager.class).dividirPercentualEntreCentros(valor, centros, Session.getUsuario());
			with(CentroCustoManager.class).updateCentrosCusto(centros, Session.getUsuario());
			listarCentrosCusto();
			updatePercentualTableFuncionario();
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

	}

	/**
	 * Same flow as dividirPercInfCCSelecionados, but over every centre of the listed employee and
	 * always with 100.
	 */
	protected void aplicarRateioIgualmenteCentros() {
		if (!validaGuiaPagamento()) return;

		ArrayList<ICentroCusto> centros = tableCentros.getDados();
		try {
			centros = with(CentroCustoManager.class).dividirPercentualEntreCentros(100d, centros, Session.getUsuario());
			with(CentroCustoManager.class).updateCentrosCusto(centros, Session.getUsuario());
			listarCentrosCusto();
			updatePercentualTableFuncionario();
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Deletes the selected centres without confirmation, then reloads both the centre list and the
	 * whole grid.
	 */
	protected void removerCentroCusto() {
		if (!validaGuiaPagamento()) return;
		try {
			with().deleteAll(tableCentros.getSelectedItens(), Session.getUsuario());
			listarCentrosCusto();
			carregar();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the centres of the one selected employee, ordered by cc.indice. When no single
	 * employee is selected the table stays empty, and tfFuncionario keeps the previous name.
	 */
	protected void listarCentrosCusto() {
		GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) tableFuncionarios.getOnlySelectedItem();
		tableCentros.clear();
		if (fun != null){
			tfFuncionario.setValue(fun.get_nome());
			GuiaPagtoCentroCusto cc = new GuiaPagtoCentroCusto();
			cc.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
			cc.setId_org(Session.getOrganizacao().getIdOrg());
			ArrayList<GuiaPagtoCentroCusto> centros;
			try {
				centros = (ArrayList<GuiaPagtoCentroCusto>)with().findByOthersFields(cc, Session.getUsuario(), "", " cc.indice ", null);
				tableCentros.setDados(centros);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a multi-select query of available cost centres; the callback adds the chosen centres
	 * to each selected employee.
	 */
	protected void adicionarCentroCusto() {		
		if (!validaGuiaPagamento()) return;
		if (tableFuncionarios.getOnlySelectedItem() == null) return;

		IResultConsulta ir = new IResultConsulta() {

			@Override
			public void resultConsulta(Object obj) {

				ArrayList<GuiaPagtoFuncionario> funs = tableFuncionarios.getSelectedItens();
				ArrayList<CentroCusto> ccs = (ArrayList<CentroCusto>) obj;
				boolean add = true;
				for (GuiaPagtoFuncionario fun : funs) {
					GuiaPagtoCentroCusto centroExistente = new GuiaPagtoCentroCusto();
					centroExistente.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
					boolean existsRateio = false;
					try {
						// A lookup with only the employee id set tells whether the employee
						// already has centres; if so, the new centres start at 0% so the existing
						// split is kept.
						centroExistente = with().findByPrimaryKey(centroExistente, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (centroExistente != null) {							
						existsRateio = true;
					}
					
					Double percentTotal = 0d;
					for (CentroCusto cc : ccs) {
						ArrayList<GuiaPagtoCentroCusto> rccs = tableCentros.getDados();
						add = true;
						// A centre already shown in tableCentros is skipped, so it is not added
						// twice to the listed employee.
						for (GuiaPagtoCentroCusto rcc : rccs) {
							if (cc.getIdCentroCusto().equals(rcc.getIdCentroCusto())) {
								add = false;
								break;
							}
						}
						if (add) {
							GuiaPagtoCentroCusto rcc = new GuiaPagtoCentroCusto();
							rcc.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
							rcc.setIdCentroCusto(cc.getIdCentroCusto());
							// A fresh employee gets an even split with the rounding rest on the
							// last chosen centre: with three centres each gets 33.33, and the last
							// gets 33.33 + (100 - 99.99) = 33.34, so the total is exactly 100.
							Double percent = FinanceiroUtil.divide(100d, ccs.size(),2);
							percentTotal += percent;
							if (existsRateio){
								rcc.setPercentual(0d);
							}
							else{						
								if (ccs.indexOf(cc) == ccs.size()-1) {
									Double dif = FinanceiroUtil.subtrai(100d, percentTotal,4);
									rcc.setPercentual(FinanceiroUtil.soma(percent, dif,4));
								}
								else rcc.setPercentual(percent);
							}
							rcc.setValor(0d);
							rcc.setDadosBasicos(Session.getUsuario(), true);
							try {
								with().insert(rcc, Session.getUsuario());
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (GenericException e) {
								e.printStackTrace();
							}
						}
					}
				}
				listarCentrosCusto();
				updatePercentualTableFuncionario();
			}
		};

		FrameConsultaCentroCustoDisponivel fc = new FrameConsultaCentroCustoDisponivel(this, true, ir);
		fc.setMultipleSelection(true);
		fc.pesquisar();
		new FrameConfig(this, fc);
	}

	/**
	 * Lets the user pick an earlier competence and asks the manager to add its employees to the
	 * current one; the grid is reloaded when the Loader finishes.
	 */
	protected void adicionarFuncionariosMesAnterior() {

		if (!validaGuiaPagamento()) return;

		FrameConsultaGuiaPagtoCompetencia fc = new FrameConsultaGuiaPagtoCompetencia(this, true, guiaCompetencia);
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(this, fc);		

		final GuiaPagtoCompetencia guiaAnterior = (GuiaPagtoCompetencia) fc.getSelectedObject();

		if (guiaAnterior == null) return;	

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(GuiaPagtoManager.class).addFuncionariosMesAnterior(guiaCompetencia, guiaAnterior, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGuiaPagto.this.window, e);
					return;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Importando Funcionários do mês anterior";
			}

			@Override
			public void finish() {
				carregar();
			}
		};
		loader.execute();
	}

	/**
	 * The rateio percentage of an employee is read back from the database by primary key, so it
	 * shows the sum the server holds after centre changes. Only selected rows are refreshed, then
	 * the table is repainted so their colour follows the new value.
	 */
	protected void updatePercentualTableFuncionario(){
		ArrayList<GuiaPagtoFuncionario> funcs = tableFuncionarios.getSelectedItens();
		for (GuiaPagtoFuncionario fun : funcs) {
			GuiaPagtoFuncionario gf = new GuiaPagtoFuncionario();
			gf.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
			gf.setId_org(Session.getOrganizacao().getIdOrg());
			try {
				gf = with().findByPrimaryKey(gf, Session.getUsuario());
				if (gf != null) {
					fun.set_percentualRateio(gf.get_percentualRateio());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
		tableFuncionarios.updateUI();
	}

	/**
	 * Removes the rows selected in the main grid, not in the cost-centre tab, after confirmation;
	 * the grid is reloaded even when the delete failed.
	 */
	protected void removerFuncionario() {
		if (!validaGuiaPagamento()) return;

		ArrayList<Entity> entidades = table.getSelectedItens();		
		if (!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover os funcionarios selecionados da lista?")) 
			return;		
		try {
			with().deleteAll(entidades, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		carregar();		
	}

	/**
	 * Uses the employee table of the cost-centre tab when it has focus and the main grid
	 * otherwise, loads the full Funcionario by id and opens it in the employee form.
	 */
	protected void dadosFuncionario() {
		GuiaPagtoFuncionario func = (GuiaPagtoFuncionario) (tableFuncionarios.hasFocus() ? tableFuncionarios : table).getOnlySelectedItem();
		if (func != null) {
			FrameCadastroFuncionario fc = new FrameCadastroFuncionario(this, true);
			Funcionario funcionario = new Funcionario();
			funcionario.setIdFuncionario(func.getIdFuncionario());
			try {
				funcionario = with().findByPrimaryKey(funcionario, Session.getUsuario());
				fc.setObjeto(funcionario);
				new FrameConfig(this, fc);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}		
		}
	}

	/**
	 * Only checks that a competence is loaded; callers stop silently when it is not.
	 */
	public boolean validaGuiaPagamento() {
		if (guiaCompetencia == null) {
			return false;
		}
		return true;
	}

	/**
	 * Lets the user pick active employees and links each one to the current competence.
	 */
	protected void adicionarFuncionarios(){

		// When the loaded competence is already saved, the combo's object replaces it, so
		// employees are linked to the competence currently selected.
		if (guiaCompetencia != null && guiaCompetencia.getIdGuiaPagtoCompetencia() != null)	
			guiaCompetencia = tfGuiaPagtoCompetencia.getObject();

		IResultConsulta<ArrayList<Funcionario>> ic = new IResultConsulta<ArrayList<Funcionario>>() {

			@Override
			public void resultConsulta(ArrayList<Funcionario> dados) {
				for (Funcionario funcionario : dados) {
					GuiaPagtoFuncionario gf = new GuiaPagtoFuncionario();
					gf.setIdFuncionario(funcionario.getIdFuncionario());
					if (guiaCompetencia != null && guiaCompetencia.getIdGuiaPagtoCompetencia() != null) {
						gf.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
						gf.setDadosBasicos(Session.getUsuario(), true);	
						VinculoEmpregaticio ve = new VinculoEmpregaticio();
						ve.setIdFuncionario(funcionario.getIdFuncionario());
						try {
							// The same GuiaPagtoFuncionario is inserted once per employment bond,
							// each time with that bond's department and payroll code; an employee
							// without any bond is inserted once without them.
							ArrayList<VinculoEmpregaticio> ves = ((ArrayList<VinculoEmpregaticio>) with().findByOthersFields(ve, Session.getUsuario()));
							if (!ves.isEmpty()) {
								for (VinculoEmpregaticio v : ves) {
									gf.set_idDepartamento(v.getIdDepartamento());
									gf.setCodigoFolha(v.getCodigoFolha());
									with().insert(gf, Session.getUsuario());
								}
							}else {
								with().insert(gf, Session.getUsuario());
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
						} catch (GenericException e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
						}
					}else {
						// Without a saved competence the callback stops at the first employee and
						// inserts nothing.
						return;
					}
				}
			}
		};
		FrameConsultaFuncionario fc = new FrameConsultaFuncionario(this, true, ic);		
		fc.setMultipleSelection(true);
		fc.getTfStatus().setValue("ATIVO");
		new FrameConfig(this, fc);
		// Reloads after the modal query closes, so the new links appear in the grid.
		carregar();
	}

	/**
	 * Needs a saved competence. If it already has employees, the user is warned that manually
	 * edited values will be overwritten. The Loader then asks for a file, reads it all as text and
	 * passes it to importarFuncionarios; any exception is shown and ends the import.
	 */
	public void importarCsv() {
		try{			
			if (guiaCompetencia != null && guiaCompetencia.getIdGuiaPagtoCompetencia() != null) {

				GuiaPagtoFuncionario guiaPagtoFuncionario = new GuiaPagtoFuncionario();
				guiaPagtoFuncionario.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
				ArrayList<GuiaPagtoFuncionario> exists = (ArrayList<GuiaPagtoFuncionario>) with().findByOthersFields(guiaPagtoFuncionario, Session.getUsuario());
				if (!exists.isEmpty()) {
					if (!MessagesDialog.confirmMessageSimNao(this, "Importação SAGE", "Ao importar o arquivo, todos os valores alterados manualmente nos eventos serão perdidos. Deseja continuar?")) {
						return;
					}
				}

			}else {
				return;
			}
		}catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
			return;
		}

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {					
					File inputWorkbook = MessagesDialog.openFileChosser(FrameCadastroGuiaPagto.this);
					if (inputWorkbook == null) return;	
					String funcs = FileUtils.readFileToString(inputWorkbook);
					importarFuncionarios(funcs);
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGuiaPagto.this.window, e);
					return;
				}				
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Importando valores..";
			}

			@Override
			public void finish() {
				super.finish();
			}
		};

		loader.execute();
	}
	
	/**
	 * Fills plan values from the first sheet of an .xls file: the header row must have a "CPF"
	 * column, and other headers are matched to plan descriptions, ignoring case and outer spaces.
	 * Each later row updates the grid employee with the same CPF, digits compared without
	 * formatting. When the Loader finishes, insertOrUpdate asks whether to save.
	 */
	public void importarItens(File inputWorkbook) {
		
		if (!validaGuiaPagamento()) return; 
		if (tfGuiaPagtoCompetencia == null) return;
		if (guiaCompetencia == null) return;

		Loader loader = new Loader(this) {			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				if (inputWorkbook == null) {
					return;
				}
				String conteudo = "";				
				try {
					conteudo = FileUtils.readFileToString(inputWorkbook);
				} catch (IOException e1) {				
					e1.printStackTrace();
				}
				System.out.println(conteudo);
				try {
					Workbook w = Workbook.getWorkbook(inputWorkbook);
					Sheet sheet = w.getSheet(0);

					// Sheets with fewer than two columns are skipped, since a CPF column plus at
					// least one value column is needed.
					if (sheet.getColumns() >=2 ) {
						int colCpf = -1;
						for (int i = 0; i < sheet.getRows(); i++) {
							if (i == 0) {
								for (int j = 0; j < sheet.getColumns(); j++) {

									Cell cell1 = sheet.getCell(j, i);
									String value = cell1.getContents();

									if ("CPF".equalsIgnoreCase(value.trim())) {
										colCpf = new Integer(j);
									}else {
										// A matching header stores its column index in the plan; a
										// plan with no matching header keeps a null index and is
										// skipped for every row.
										for (GuiaPagtoPlano plano : planos) {
											if (plano.getDescricao().equalsIgnoreCase(value.trim())) {
												plano.setIdx(j);
												break;
											}
										}
									}
								}
								// Without a CPF header the import stops before any row is read.
								if (colCpf < 0) return;
							}else {
								Cell cell1 = sheet.getCell(colCpf, i);
								String cpf = cell1.getContents();
								cpf = StringUtil.retiraFormatacao(cpf).trim();
								ArrayList<GuiaPagtoFuncionario> funcionarios = table.getDados();
								for (GuiaPagtoFuncionario fun : funcionarios) {
									if (Validate.isNullOrEmpty(fun.get_cpf())) continue;
									String cpfFun = fun.get_cpf();
									cpfFun = StringUtil.retiraFormatacao(cpfFun).trim();
									if (!cpfFun.equals(cpf)) continue;
									for (GuiaPagtoPlano plano : planos) {
										if (plano.getIdx() == null) continue;
										Cell cell2 = sheet.getCell(plano.getIdx(), i);
										String value = cell2.getContents();
										GuiaPagtoItem item = null;
										for (GuiaPagtoItem it1 : fun.getItens()) {
											if (plano.getIdGuiaPagtoPlano().equals(it1.getIdGuiaPagtoPlano()) && plano.getIdx()!=null) {
												item = it1;
												break;
											}
										}
										Double valor = null;
										try {																					
											// Cell text is parsed as money and rounded to two
											// decimals; text that cannot be parsed is printed and
											// leaves the existing value.
											valor =  FinanceiroUtil.arredondar(MoneyTextField.parse(value),2);
										} catch(Exception e) {
											e.printStackTrace();
										}
										if (valor != null) {
											setValueItemPlano(fun, item, valor, plano.getIdGuiaPagtoPlano());
										}									
									}
									// Recomputes the employee total after all of the row's plan
									// values are set.
									fun.updateTotal(Session.getOrganizacao().getIdOrg());
								}
							}
							SwingUtilities.invokeLater(new Runnable() {									
								@Override
								public void run() {
									table.updateUI();
								}
							});
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Importando valores...";
			}

			@Override
			public void finish() {
				super.finish();
				insertOrUpdate();
			}
		};

		loader.execute();
	}
	
	
	/**
	 * Turns the hours of the listed centres into percentages and saves each centre. Each share is
	 * hours/sum with four decimals, times 100; centres without hours get 0. The last centre
	 * absorbs the rounding: hours 1, 1 and 1 give 33.33, 33.33 and 33.33 + 0.01 = 33.34.
	 */
	public void calcularPercentual() { 
        ArrayList dados = tableCentros.getDados();
        Double soma = dados.stream().filter(rat -> ((GuiaPagtoCentroCusto)rat).getCargaHoraria() != null).mapToDouble(rat -> ((GuiaPagtoCentroCusto)rat).getCargaHoraria()).sum(); 

        Double percentual = 0d, percentualTotal = 0d; 
        for(int i = 0; i < dados.size(); i++) {
        	
        	if (((GuiaPagtoCentroCusto)dados.get(i)).getCargaHoraria() == null) {
        		percentual = 0d;
        	}else {
        		percentual = FinanceiroUtil.multiplica(FinanceiroUtil.divide(((GuiaPagtoCentroCusto)dados.get(i)).getCargaHoraria(), soma, 4), 100d, 4); 
        	}
            
            percentualTotal += percentual;
            
            //último item da lista recebe a diferença de arredondamento
            if(i == dados.size()-1) {
                // The difference is rounded to two decimals, so the total saved lands on 100 up to
                // that precision; hours 10, 20 and 30 give 16.67, 33.33 and 50.00.
                Double diferenca = FinanceiroUtil.subtrai(100d, percentualTotal, 2);
                percentual = FinanceiroUtil.soma(percentual, diferenca, 2);
            }
            
                        
            try { 
            	// A negative result, possible after the rounding correction, is not saved; the
            	// exception is printed and the loop moves on.
            	if (percentual<0) throw new GenericException("O percentual de rateio não pode ser menor que zero.");
            	((ICentroCusto)dados.get(i)).setPercentual(percentual); 
            	with().update(((ICentroCusto)dados.get(i)), Session.getUsuario()); 
            } catch (RemoteException | GenericException e) { 
                e.printStackTrace(); 
            } 
        } 
    } 
	
	/**
	 * Same header matching and CPF matching as importarItens, except that the file is chosen
	 * inside the Loader, a matched header jumps straight to the next column, and nothing is saved
	 * afterwards.
	 */
	public void importarExcel() {

		if (!validaGuiaPagamento()) return;
		if (tfGuiaPagtoCompetencia == null) return;
		if (guiaCompetencia == null) return;

		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				File inputWorkbook = MessagesDialog.openFileChosser(FrameCadastroGuiaPagto.this);	
				if (inputWorkbook == null) {
					return;
				}
				String conteudo = "";				
				try {
					conteudo = FileUtils.readFileToString(inputWorkbook);
				} catch (IOException e1) {				
					e1.printStackTrace();
				}
				System.out.println(conteudo);
				try {
					Workbook w = Workbook.getWorkbook(inputWorkbook);
					Sheet sheet = w.getSheet(0);

					if (sheet.getColumns() >=2 ) {
						int colCpf = -1;
						for (int i = 0; i < sheet.getRows(); i++) {
							if (i == 0) {
								l1:for (int j = 0; j < sheet.getColumns(); j++) {

									Cell cell1 = sheet.getCell(j, i);
									String value = cell1.getContents();

									if ("CPF".equalsIgnoreCase(value.trim())) {
										colCpf = new Integer(j);
									}else {
										for (GuiaPagtoPlano plano : planos) {
											if (plano.getDescricao().equalsIgnoreCase(value.trim())) {
												plano.setIdx(j);
												continue l1;
											}
										}
									}
								}
								if (colCpf < 0) return;
							}else {
								Cell cell1 = sheet.getCell(colCpf, i);
								String cpf = cell1.getContents();
								cpf = StringUtil.retiraFormatacao(cpf).trim();
								ArrayList<GuiaPagtoFuncionario> funcionarios = table.getDados();
								for (GuiaPagtoFuncionario fun : funcionarios) {
									if (Validate.isNullOrEmpty(fun.get_cpf())) continue;
									String cpfFun = fun.get_cpf();
									cpfFun = StringUtil.retiraFormatacao(cpfFun).trim();
									if (!cpfFun.equals(cpf)) continue;
									for (GuiaPagtoPlano plano : planos) {
										if (plano.getIdx() == null) continue;
										Cell cell2 = sheet.getCell(plano.getIdx(), i);
										String value = cell2.getContents();
										GuiaPagtoItem item = null;
										for (GuiaPagtoItem it1 : fun.getItens()) {
											if (plano.getIdGuiaPagtoPlano().equals(it1.getIdGuiaPagtoPlano()) && plano.getIdx()!=null) {
												item = it1;
												break;
											}
										}
										Double valor = null;
										try {																					
											valor =  FinanceiroUtil.arredondar(MoneyTextField.parse(value),2);
										} catch(Exception e) {
											e.printStackTrace();
										}
										if (valor != null) {
											setValueItemPlano(fun, item, valor, plano.getIdGuiaPagtoPlano());
										}									
									}
									fun.updateTotal(Session.getOrganizacao().getIdOrg());
								}
							}
							SwingUtilities.invokeLater(new Runnable() {									
								@Override
								public void run() {
									table.updateUI();
								}
							});
						}
					}

				} catch (BiffException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Importando valores...";
			}

			@Override
			public void finish() {
				super.finish();
			}
		};

		loader.execute();
	}
	
	/**
	 * Adds employees listed in an .xls sheet, matched by CPF among active employees, then reloads
	 * and fills their values from the same file through importarItens. The file is chosen before
	 * the Loader starts, and cancelling the chooser leaves the Loader with nothing to do.
	 */
	public void importarFuncionariosExcel() {
		if (!validaGuiaPagamento()) return; 
		if (tfGuiaPagtoCompetencia == null) return;
		if (guiaCompetencia == null) return;
		final File inputWorkbook = MessagesDialog.openFileChosser(this);	
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				if (inputWorkbook == null) return;
				String naoAdicionados = "";
				int countNaoAdd = 0;
				try {
					Workbook w = Workbook.getWorkbook(inputWorkbook);
					Sheet sheet = w.getSheet(0);

					if (sheet.getColumns() >=2 ) {
						int colCpf = -1;
						for (int i = 0; i < sheet.getRows(); i++) {
							if (i == 0) {
								for (int j = 0; j < sheet.getColumns(); j++) {
									Cell cell1 = sheet.getCell(j, i);
									String value = cell1.getContents();
									if ("CPF".equalsIgnoreCase(value.trim())) {
										colCpf = new Integer(j);
									}
								}
								if (colCpf < 0) return;
							}else {
								Cell cell1 = sheet.getCell(colCpf, i);
								// Rows with an empty CPF cell are skipped without being counted as
								// not found.
								if (cell1.getContents().isEmpty()) continue;
								String cpf = cell1.getContents();
								cpf = StringUtil.retiraFormatacao(cpf).trim();
								ArrayList<GuiaPagtoFuncionario> funcionarios = table.getDados();
								Funcionario funcionario = new Funcionario();
								funcionario.set_cpf(cpf);
								funcionario.setStatus("ATIVO");

								try {
									funcionario=with().findByPrimaryKey(funcionario, Session.getUsuario());
								} catch (GenericException e1) {
									e1.printStackTrace();									
								} 

								// Unknown CPFs are collected for a summary: up to 20 are listed
								// and then "..." is added once, e.g. 25 unknown CPFs list 20 of
								// them followed by "... (25 não encontrados)".
								if (funcionario == null || funcionario.getIdFuncionario() == null) {

									if (naoAdicionados.isEmpty()) 
										naoAdicionados = "CPFs de Funcionários não encontrados:\n\n"; 
									if (countNaoAdd<20) {
										naoAdicionados +=  cpf + "\n";
									}else if (!naoAdicionados.contains("...")) {
										naoAdicionados += "...";
									}
									countNaoAdd++;
									continue;
								}
								boolean add = true;
								// CPFs are compared without formatting, so an employee already in
								// the grid is not linked twice.
								for (GuiaPagtoFuncionario fun : funcionarios) {									
									if (fun.get_cpf() == null) continue;
									String cpfFuncionarioAdd = StringUtil.retiraFormatacao(funcionario.get_cpf());
									String cpfFun = StringUtil.retiraFormatacao(fun.get_cpf());
									if (cpfFuncionarioAdd.equals(cpfFun)) {
										add = false;
										break;
									}
								}
								if (add) {
									GuiaPagtoFuncionario gf = new GuiaPagtoFuncionario();
									gf.setIdFuncionario(funcionario.getIdFuncionario());
									gf.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
									gf.setDadosBasicos(Session.getUsuario(), true);	
									try {
										with().insert(gf, Session.getUsuario());
									} catch (RemoteException e) {
										e.printStackTrace();
										MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
									} catch (GenericException e) {
										e.printStackTrace();
										MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
									} 
								}
								
								
							}
						}
					}
					if (!naoAdicionados.isEmpty()) {
						naoAdicionados += " (" + countNaoAdd + " não encontrados) ";
						// The summary is shown through showException only to display the text; the
						// employees that were found have already been inserted.
						MessagesDialog.showException(FrameCadastroGuiaPagto.this, new Exception(naoAdicionados));
					}
					// The reload and the value import are posted to the event thread after the
					// inserts, so importarItens can match the new employees.
					SwingUtilities.invokeLater(new Runnable() {									
						@Override
						public void run() {
							carregar();
							importarItens(inputWorkbook);
						}
					});
				} catch (BiffException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Importando funcionarios...";
			}

			@Override
			public void finish() {
				super.finish();
			}
		};
		loader.execute();
		
	}

	@Override
	public boolean actionVoltar(ActionEvent ae) {				
		return super.actionVoltar(ae);
	}

	/**
	 * Clears every cell from column 6 on in every row and then asks to save. The six fixed columns
	 * (Nr., name, CPF, payroll code, department, Prof.) are kept. A null passed to setValueAt
	 * clears a plan item's value, and rows past the data list are ignored by setValueAt.
	 */
	public void limparGuias(){
		if (table == null) return;
		int rows = table.getRowCount();
		int columns = table.getColumnCount();
		for (int i = 0; i < rows; i++) {
			for (int j = 6; j < columns; j++) {
				if (table.getValueAt(i, j) != null) {
					table.setValueAt(null, i, j);
				}
			}
		}
		insertOrUpdate();
	}

	/**
	 * Resets the transaction fields to their defaults and then, for a loaded competence, fills
	 * them from its GuiaPagtoTransacao. The situation colour is: ABERTO red, PAGO green, POR_CONTA
	 * blue, BAIXADA light green, "SEM FINANCEIRO" light red, and white otherwise. A transaction
	 * whose status is not ATIVO shows that status on red instead.
	 */
	protected void updateDadosTransacao() {
		// tfTotalGuia is null before initComponents runs, so nothing is reset that early.
		if (tfTotalGuia == null) return;
		tfDataVencimento.clear();
		tfIdTransacao.clear();
		tfSituacao.clear();
		tfTotalGuia.clear();		
		tfParcela.clear();
		tfNotaFiscal.clear();
		labelFaturado.setText("Em Aberto");
		labelFaturado.setForeground(Color.RED);		
		btSalvarGuia.setEnabled(true);		 
		btRemoverGuiaCompetencia.setEnabled(true);
		
		if (guiaCompetencia == null) {
			return;
		}		
		else {
			if (panelDadosTransacao.isVisible()){

				GuiaPagtoTransacao guiaTrans = new GuiaPagtoTransacao();
				guiaTrans.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());			
				guiaTrans = ManagerFacades.getInstance().find(guiaTrans, Session.getUsuario());
				if (guiaTrans != null) {				
					tfDataVencimento.setValue(guiaTrans.get_dataVencimento());
					tfIdTransacao.setValue(guiaTrans.getIdTransacao());
					tfSituacao.setValue(guiaTrans.get_situacao());
					tfNotaFiscal.setValue(guiaTrans.get_notaFiscal());
					tfParcela.setValue(guiaTrans.get_numeroParcela());

					String situacao = guiaTrans.get_situacao();
					Color cor = Color.WHITE;
					if (Transacao.ABERTO.equals(situacao))
						cor = GuiUtil.getVermelho();
					else if (Transacao.PAGO.equals(situacao))
						cor = GuiUtil.getVerde();
					else if (Transacao.POR_CONTA.equals(situacao))				
						cor = GuiUtil.getAzul();
					else if (Transacao.BAIXADA.equals(situacao))
						cor = GuiUtil.getVerdeClaro();
					else if (situacao != null && "SEM FINANCEIRO".equals(situacao))
						cor = GuiUtil.getVermelhoClaro();

					tfSituacao.setBackground(cor);

					if (!Transacao.ATIVO.equals(guiaTrans.get_status())){
						tfSituacao.setBackground(GuiUtil.getVermelho());
						tfSituacao.setValue(guiaTrans.get_status());					
					}				
				}
			}	

			if (Validate.eq(guiaCompetencia.getFaturado(), 1)){
			}
			try {
				// The competence is read again so the total reflects the last save or invoice; if
				// the read throws, the total of the object already held is shown.
				guiaCompetencia = with().findByOnlyPrimaryKey(guiaCompetencia, Session.getUsuario());
			}catch (Exception e) {
				e.printStackTrace();
			}
			tfTotalGuia.setValue(guiaCompetencia.getValorTotal());	
		}
	}

	/**
	 * Reloads everything for the competence selected in the combo and drops unsaved grid edits, so
	 * callers ask about discarding first. The grid is built in a Loader, and tbGrid2 is refreshed
	 * when it finishes.
	 */
	public void carregar() {		
		descatarAlteracoes = true;
		avisoSalvarGuiaPagamento = false;
		// The tables are cleared only once a grid exists, which is not the case on the first load.
		if (table != null) {
			table.clear();
			tableFuncionarios.clear();
		}
		guiaCompetencia = tfGuiaPagtoCompetencia.getObject();
		
		if (guiaCompetencia == null) {
			return;
		}
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				constructorTable();
			}							
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Carregando Itens da Guia...";
			}			
			
			public String getMessagesTermino() {
				return null;
			}
			
			@Override
			public void finish() {
				listarTransacoes();				
			}
		};
		loader.execute();
		
		// The label and the pending-records button follow the flags stored on the competence read
		// from the combo.
		if (guiaCompetencia != null && guiaCompetencia.getInconsistencia() != null && guiaCompetencia.getInconsistencia().equals(1)){				
			lbInconsistencia.setText(getMensagemErro());
		}else {
			lbInconsistencia.setText("");
		}
		if (guiaCompetencia.getPendencias() != null && !guiaCompetencia.getPendencias().isEmpty()) {
			btInconsistencias.setVisible(true);
		}else {
			btInconsistencias.setVisible(false);
		}
	}

	/**
	 * Fetches data and builds the grid; Swing updates are posted to the event thread.
	 */
	private void constructorTable() {
		if (guiaCompetencia != null) {						

			try {
				GuiaPagtoPlano plano = new GuiaPagtoPlano();
				GuiaPagtoManager om = FacadeFactoryLocal.newInstance(GuiaPagtoManager.class);
				if (!Validate.eq(tfTipo.getValue(), "TODOS")) {
					tfTipo.getValue();
					switch (tfTipo.getValue()) {
					case "ACADEMICO":
						plano.setTipoDepartamento("ACADEMICO");
						break;
					case "APOIO":
						plano.setTipoDepartamento("APOIO");
						break;
					case "ADMINISTRATIVO":
						plano.setTipoDepartamento("ADMINISTRATIVO");
						break;

					default:
						break;
					}
				}
				plano.setId_org(Session.getOrganizacao().getIdOrg());
				// Plans whose guide type is INATIVO are left out, and the rest are ordered by
				// gpp.ordem and then by guide type, which sets the column order.
				String where = " gpt.status not in ('INATIVO')";
				planos = om.findByOthersFields(plano, Session.getUsuario(), where, " gpp.ordem, gpp.id_guia_pagto_tipo ", null);
				funcionarios = findFuncionarios();

				GuiaPagtoTipo tp = new GuiaPagtoTipo();
				tp.setId_org(Session.getUsuario().getId_org());

				// The guide types with their summed values for the competence fill the invoicing
				// tab.
				ArrayList<GuiaPagtoTipo> tipos = om.findTiposAndSoma(tp, guiaCompetencia, Session.getUsuario());
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						tbGrid1.setDados(tipos);
					}
				});

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}

			// Six fixed columns come first, then one "plano#<id>" column per plan, then Total;
			// limparGuias relies on the value columns starting at index 6.
			ArrayList<CellConfig> columns = new ArrayList<>();		
			columns.add(new CellConfig("Nr.", "$nr", 30,false));
			columns.add(new CellConfig("Funcionario", "_nome", 160,false));
			columns.add(new CellConfig("CPF", "_cpf", 80,false));
			columns.add(new CellConfig("Cód. Folha", "codigoFolha", 70,false));
			columns.add(new CellConfig("Departamento", "_departamento", 70,false));
			columns.add(new CellConfig("Prof.", "_isProfessor", 40,false));
			for (GuiaPagtoPlano plano : planos) {
				String att = "plano#"+plano.getIdGuiaPagtoPlano();
				columns.add(new CellConfig(plano.getDescricao(), att, 60,false));	
			}
			columns.add(new CellConfig("Total", "total", 70,false));	
			complementColumns(columns);

			table = new TableBase(columns, false) {
				// Column index mapped to the row indexes edited since this grid was built, used to
				// paint those cells yellow.
				private final Map<Integer, Set<Integer>> mapColumns = new HashMap<>(0);
				
				// Compares the cell's current text with the new text, e.g. 10.0 against "10.0"
				// counts as no change. On a real change it sets the dirty flag, records the cell
				// and installs a renderer on the column that paints recorded cells yellow and all
				// other cells white.
				public void memorizarAlteracoes(Object value, int row, int col){
					
					String lastValue = String.valueOf(table.getValueAt(row, col) != null ? table.getValueAt(row, col) : "");
					String currentValue = String.valueOf(value != null ? value : "");
					if (!lastValue.equals(currentValue)) {
						avisoSalvarGuiaPagamento = true;
						Set<Integer> rows = mapColumns.containsKey(col) ? mapColumns.get(col) : new HashSet<>(0);
						rows.add(row);
						
						mapColumns.put(col, rows);
						
						DefaultTableCellRenderer marcarAlteracoes = new DefaultTableCellRenderer() {
							@Override
							public Component getTableCellRendererComponent(JTable t, Object v, boolean isSelected, boolean hasFocus, int r, int c) {
								Component cell = super.getTableCellRendererComponent(t, v, isSelected, hasFocus, r, c);
								
								if (mapColumns.containsKey(c)) {
									if (mapColumns.get(c).contains(r)) {
										cell.setBackground(Color.YELLOW);
										return cell;
									}
								}
								cell.setBackground(Color.WHITE);
								return cell;
							}
						};
						getColumnModel().getColumn(col).setCellRenderer(marcarAlteracoes);
					}
					
				}
				
				
				// Plan cells are read from the row employee's items: "plano#42" yields plan id 42,
				// and the value of the item with that plan id is returned, or null when the
				// employee has no such item.
				@Override
				public Object getValueAt(int row, int column) {
					if (row >= table.getDados().size()) {
						return super.getValueAt(row, column);
					}
					String attName = "";
					if (column >= 0 && column < table.getModelBase().getAtributos().length) 
						attName = table.getModelBase().getAtributos()[column];

					GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) table.getDados().get(row);

					if (attName.contains("plano#")){
						if (fun != null) {
							String strId = attName.substring(attName.indexOf('#') + 1, attName.length());
							Integer idGuiaPagtoPlano = null;
							try {
								idGuiaPagtoPlano = new Integer(strId);
							}catch (Exception e) {
								idGuiaPagtoPlano = null;
							}
							if (idGuiaPagtoPlano != null){
								GuiaPagtoItem item = null;
								for (GuiaPagtoItem it : fun.getItens()) {
									if (it.getIdGuiaPagtoPlano().equals(idGuiaPagtoPlano)){
										item = it;
										break;
									}
								}
								if (item != null) {
									return item.getValor();
								}
							}
						}
						return null;
					}
					return super.getValueAt(row, column);
				}

				// Writes a grid edit into the row employee's items and recomputes its total.
				@Override
				public void setValueAt(Object value, int row, int col) {
					avisoSalvar = true;

					if (row >= table.getDados().size()) {
						return;
					}

					String attName = "";
					if (col >= 0 && col < table.getModelBase().getAtributos().length) 
						attName = table.getModelBase().getAtributos()[col];
					
					
					// Salva o valor em memoria para comparar qual a ultima alteração.
					memorizarAlteracoes(value, row, col);
					
					GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) table.getDados().get(row);

					if (attName.contains("plano#") && fun != null){

						Double valor = null;
						try {
							// Text that cannot be read as a number ends the edit with the old
							// value; a null value clears the item.
							valor = Double.parseDouble(String.valueOf(value));
						}catch (Exception e) {
							valor = null;
						}
						if (valor == null && value != null) return;
						String strId = attName.substring(attName.indexOf('#') + 1, attName.length());
						Integer idGuiaPagtoPlano = null;
						try {
							idGuiaPagtoPlano = new Integer(strId);
						}catch (Exception e) {
							idGuiaPagtoPlano = null;
						}

						if (idGuiaPagtoPlano != null){
							GuiaPagtoItem item = null;
							for (GuiaPagtoItem it : fun.getItens()) {
								if (it.getIdGuiaPagtoPlano().equals(idGuiaPagtoPlano)){
									item = it;
									break;
								}
							}
							setValueItemPlano(fun, item, valor, idGuiaPagtoPlano);
						}						
					}

					// The row and the model's last row are redrawn after every edit, so the new
					// total is shown.
					fun.updateTotal(Session.getOrganizacao().getIdOrg());
					table.getModelBase().fireTableRowsUpdated(row, row);
					if (table.getModelBase().getRowCount() > 0) {
						table.getModelBase().fireTableRowsUpdated(table.getModelBase().getRowCount()-1, table.getModelBase().getRowCount()-1);
					}
				}

				// Plan columns report Double so the DoubleCellEditor registered for Double is used
				// to edit them.
				@Override
				public Class getColumnClass(int c) {
					String attName = "";
					if (c >= 0 && c < table.getModelBase().getAtributos().length) 
						attName = table.getModelBase().getAtributos()[c];
					if (attName.contains("plano#")){
						return Double.class;
					}else
						return super.getColumnClass(c);
				}				

				// Only plan columns of data rows can be edited, and only while a competence is
				// loaded.
				@Override
				public boolean isCellEditable(int row, int column) {
					if (guiaCompetencia == null) return false;
					if (row >= table.getDados().size()) return false;
					String attName = "";
					if (column >= 0 && column < table.getModelBase().getAtributos().length) 
						attName = table.getModelBase().getAtributos()[column];
					if (attName.contains("plano#")){
						return true;						
					}
					else
						return false;
				}

				// Returns a renderer that draws its cells in bold 9-point SansSerif.
				public ColumnRenderer getColumnRendererTotal(){
					ColumnRenderer rendererTotal = new ColumnRenderer(){
						@Override 
						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
								boolean hasFocus, int row, int column) {
							Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
							comp.setFont(new Font("SansSerif", Font.BOLD, 9));
							return comp;
						}			
					};			
					return rendererTotal;
				}					
			};

			Font font = new Font("SansSerif", Font.PLAIN, 10);
			table.setFont(font);
			table.setEnabled(true);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setDefaultEditor(Double.class, new DoubleCellEditor());
			// Both employee tables receive the same list, and a footer total is added for each
			// plan column, named by the plan's description.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					table.setDados(funcionarios);
					table.updateUI();
					tableFuncionarios.setDados(funcionarios);
					for (GuiaPagtoPlano plano : planos) {
						String att = "plano#"+plano.getIdGuiaPagtoPlano();
						TotalColumnItem tc = new TotalColumnItem(att, plano);
						table.addTotalColumn(plano.getDescricao(), tc);							
					}
				}
			});			

			table.addMouse2Click(new IChangeSelection() {

				@Override
				public void onChangeSelection() {
					dadosFuncionario();				
				}
			});

			// The Total footer is not cached, so it follows edits.
			TotalColumnSoma tc = new TotalColumnSoma("total");
			tc.setCacheValue(false);
			panelTable.removeAll();
			panelTable.setLayout(new GridBagLayout());		
			scrollFunc = new Scroll(table);
			scrollFunc.setPreferredSize(new Dimension(100, 100));	
			// The new grid replaces the previous one in panelTable, then the centre list and the
			// transaction fields are refreshed for the competence just loaded.
			SwingUtilities.invokeLater(new Runnable() {					
				@Override
				public void run() {							
					table.addTotalColumn("Total", tc);								
					scrollFunc.updateUI();
					panelTable.add(scrollFunc, JFrameCadastro.grid().expandAll());
					panelTable.updateUI();
					listarCentrosCusto();
					updateDadosTransacao();
				}
			});			
		}

	}

	/**
	 * Hook that runs after the Total column is added; it adds nothing here. Added columns are not
	 * editable, since isCellEditable accepts only plan columns, and limparGuias clears them like
	 * every other column from index 6 on.
	 */
	protected void complementColumns(ArrayList<CellConfig> columns) {
		
	}

	public ArrayList<GuiaPagtoFuncionario> findFuncionarios() throws RemoteException, GenericException {
		String tipoDepartamento = tfTipo.getValue();
		return with(GuiaPagtoManager.class).findFuncionarioItensPlano(guiaCompetencia, tipoDepartamento, null, Session.getUsuario());
	}

	/**
	 * Stores a value rounded to two decimals on the employee's item for the plan, creating the
	 * item and copying the plan's negativo flag when the employee has none yet.
	 */
	public void setValueItemPlano(GuiaPagtoFuncionario fun, GuiaPagtoItem item, Double valor, Integer idGuiaPagtoPlano) {
		avisoSalvar = true;
		if (valor != null) {
			valor = FinanceiroUtil.arredondar(valor, 2);
		}
		if (item != null) {
			item.setValor(valor);
		}else {
			GuiaPagtoPlano plano = null;
			for (GuiaPagtoPlano gp : planos) {
				if (gp.getIdGuiaPagtoPlano().equals(idGuiaPagtoPlano)) {
					plano = gp;
				}
			}
			item = new GuiaPagtoItem();
			item.setIdGuiaPagtoFuncionario(fun.getIdGuiaPagtoFuncionario());
			item.setIdGuiaPagtoPlano(idGuiaPagtoPlano);
			item.setValor(valor);
			item.set_idGuiaPagtoCompetencia(fun.getIdGuiaPagtoCompetencia());
			if (plano != null){
				item.set_negativo(plano.getNegativo());
			}
			fun.getItens().add(item);
		}
		// Items flagged negativo keep a negative sign: typing 150 gives -150.00, while a value
		// that is already negative stays as typed.
		if (item.get_negativo() != null && item.get_negativo() == 1 && item.getValor() != null && item.getValor() > 0){
			item.setValor(FinanceiroUtil.multiplica(item.getValor(), -1d, 2));
		}
	}

	/**
	 * Clears avisoSalvar, asks for confirmation and requires a loaded competence. The Loader sends
	 * the whole grid list to salvarGuiaPagto and keeps the competence it returns; on success the
	 * list, the transaction fields and the grid are reloaded, which also clears the dirty flag.
	 */
	public boolean insertOrUpdate() {
		avisoSalvar = false;
		if (!MessagesDialog.confirmMessageSimNao(this, "Salvar", "Deseja realmente salvar as Guias desta Competência? As Guias já faturadas não sofrerão alterações nos seus valores.")) 
			return false;	

		if (!validaGuiaPagamento()) return false;	

		Loader loader = new Loader(this) {
			boolean erro = false;
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					guiaCompetencia = with(GuiaPagtoManager.class)
							.salvarGuiaPagto(guiaCompetencia, table.getDados(), Session.getUsuario(), null);
					
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
					erro = true;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroGuiaPagto.this, e);
					erro = true;
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Salvando dados da Guia de Pagto";
			}

			@Override
			public void finish() {
				SwingUtilities.invokeLater(new Runnable() {					
					@Override
					public void run() {
						if (erro) return;
						refreshCompetencias();
						updateDadosTransacao();
						carregar();						
						avisoSalvar = false;
					}
				});
			}	
		};
		loader.execute();

		return false;
	}

	/**
	 * Remembers the selected competence, reloads the combo's list and selects the same id again so
	 * the selection survives the refresh.
	 */
	public void refreshCompetencias() {
		GuiaPagtoCompetencia comp = tfGuiaPagtoCompetencia.getObject();
		tfGuiaPagtoCompetencia.refresh();	
		if (comp != null) {
			tfGuiaPagtoCompetencia.setValue(comp.getIdGuiaPagtoCompetencia());
		}
	}

	/**
	 * Footer total for one plan column. For each employee it sums the value of the item for that
	 * plan, counting a missing item or a null value as 0; caching is off so edits show at once.
	 */
	public class TotalColumnItem extends TotalColumnSoma {
		private GuiaPagtoPlano plano;

		public TotalColumnItem(String field, GuiaPagtoPlano plano) {
			this.field = field;
			this.plano = plano;
			setCacheValue(false);			
		}

		@Override
		public Double getValue(Object obj) {
			GuiaPagtoFuncionario fun = (GuiaPagtoFuncionario) obj;
			if (fun != null) {
				for (GuiaPagtoItem item : fun.getItens()) {
					if (plano.getIdGuiaPagtoPlano().equals(item.getIdGuiaPagtoPlano())){
						Double valor = item.getValor();
						if (valor == null) return 0d;

						return item.getValor();
					}
				}
			}
			return 0d;
		}		
	}

	/**
	 * Lists the transactions of the selected guide type and the loaded competence. Single-guide
	 * and individual transactions are both queried; when both exist, the individual list is set
	 * second and is the one that stays shown.
	 */
	public void listarTransacoes(){
		if (tbGrid1.getOnlySelectedItem() == null) return;
		tbGrid2.clear();
		GuiaPagtoTransacao tr = new GuiaPagtoTransacao();		
		GuiaPagtoTipo tipo = (GuiaPagtoTipo) tbGrid1.getOnlySelectedItem();

		tr.setIdGuiaPagtoTipo(tipo.getIdGuiaPagtoTipo());		
		tr.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
		tr.setId_org(Session.getOrganizacao().getIdOrg());		

		GuiaPagtoTransacaoIndividual tri = new GuiaPagtoTransacaoIndividual();
		tri.setIdGuiaPagtoTipo(tipo.getIdGuiaPagtoTipo());
		tri.set_idGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
		tri.setId_org(Session.getOrganizacao().getIdOrg());

		try {
			ArrayList<GuiaPagtoTransacao> trs = (ArrayList<GuiaPagtoTransacao>) with().findByOthersFields(tr, Session.getUsuario());
			ArrayList<GuiaPagtoTransacaoIndividual> tris = (ArrayList<GuiaPagtoTransacaoIndividual>) with().findByOthersFields(tri, Session.getUsuario());
			if (!trs.isEmpty()) {
				tbGrid2.setDados(trs);
			}
			if (!tris.isEmpty()) {
				tbGrid2.setDados(tris);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Shows the guide list filtered by getTipoGuiaPagto, applies the chosen type if there is one,
	 * and reloads in any case.
	 */
	public void consultarGuiaPagtoTipo(){
		FrameCadastroGuiaPagtoLista fc = new FrameCadastroGuiaPagtoLista(this, true);
		fc.setTipo(getTipoGuiaPagto());
		fc.refreshCampos();
		new FrameConfig(this, fc);		
		if (fc.getSelectedObject() != null)
			setGuiaPagto(fc.getSelectedObject());
		carregar();
	}

	//retorna guia unica ou individual
	protected String getTipoGuiaPagto() {		
		// The base form works with single guides; subclasses can return another kind.
		return GuiaPagtoTipo.GUIA_UNICA;
	}

	/**
	 * Shows the type's description and limits the competence combo to this type before reloading
	 * its list.
	 */
	public void setGuiaPagto(GuiaPagtoTipo guia){
		this.guia = guia;
		tfGuiaPagtoTipo.setValue(this.guia.getDescricao());
		tfGuiaPagtoCompetencia.setGuiaPagtoTipo(this.guia);
		tfGuiaPagtoCompetencia.refresh();		
	}


	public void resultConsulta(Object obj) {		

	}

	public void refreshCampos() {
		carregar();		
	}

	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Needs a loaded competence and a confirmation. It finds the competence's transaction link and
	 * the Transacao it points to, cancels that transaction through TransacaoManager if it is
	 * ATIVO, then deletes the link and reloads. If the Transacao cannot be found, the link is
	 * kept.
	 */
	public void cancelarTransacoes(){
		if (guiaCompetencia == null) return;

		if (!validaGuiaPagamento()) 
			return;

		if (!MessagesDialog.confirmMessageSimNao(this, "Cancelar", "Deseja realmente cancelar a transação desta competência?")) 
			return;

		GuiaPagtoTransacao trans = new GuiaPagtoTransacao();
		trans.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());

		try {
			trans = with().findByPrimaryKey(trans, Session.getUsuario());
			if (trans != null){
				Transacao t = new Transacao();				
				t.setIdTransacao(trans.getIdTransacao());
				t = with().findByPrimaryKey(t, Session.getUsuario());
				if (t != null){
					ArrayList<Transacao> transacoes = new ArrayList<>();
					transacoes.add(t);

					if (Transacao.ATIVO.equals(t.getStatus())) {						
						TransacaoManager trxManager = FacadeFactoryLocal.newInstance(TransacaoManager.class);								
						trxManager.cancelarTransacao(t, "Cancelamento via guia de pagamento", true, Session.getUsuario());

					}
					with().delete(trans, Session.getUsuario());
					carregar();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}			
	}

	/**
	 * Adds a Financeiro menu with transaction cancelling and a Funcionários menu with the Excel
	 * employee import, which first offers to discard edits.
	 */
	@Override
    public IMenuPersonalizado getConstrutorMenu() {
        IMenuPersonalizado menu = new AbstractMenuPersonalizado(this, jMenuBar1) {
            public void constructMenu() {
            	addMenu("Financeiro", 'F');
                addMenuItem("Cancelar Transações", "", new IAction(FrameCadastroGuiaPagto.this, false) {
					public void execute(Window window, Object objeto) {
						cancelarTransacoes();						
					}
				});
                addMenu("Funcionários", 'u');
                addMenuItem("Importar Funcionários - Excel", "", new IAction(FrameCadastroGuiaPagto.this, false) {
					public void execute(Window window, Object objeto) {
						avisoDescartarAlteracoesGuiaPagto();
						if (descatarAlteracoes) {
							importarFuncionariosExcel();
						}						
					}
				});
            }
        };
        return menu;
    }
	
	/**
	 * Shows the pending-records text stored on the competence in a 600 by 600 text dialog; nothing
	 * is shown when it is empty.
	 */
	public void carregarInconsistencias() {
		if (guiaCompetencia.getPendencias() != null && !guiaCompetencia.getPendencias().isEmpty() ) {
			MessagesDialog.textMessage(this, "Registros não importados", guiaCompetencia.getPendencias(), new Dimension(600, 600));
		}
	}
	
	public void importarFuncionarios(String conteudo) {

		String textoExemplo = "Funcionário: ;1806 - JOANA EXEMPLO;;;Adm: 02/01/2018;Função: AUXILIAR ADMINIS;;\r\n" + 
				"DEPTO: INFRAESTRUTURA;;;;;;;\r\n" + 
				";Vencimentos;Referência;Valor;;Descontos;Referência;Valor\r\n" + 
				"1;SALARIO NORMAL;31/31;1.614,48;62;DESCONTO DE VALE ALIMENTAÇÃO;;29,4\r\n" + 
				"340;VALE ALIMENTAÇÃO;;117,6;80;DESCONTO INSS;8,00%;129,15\r\n" + 
				"Salário Base:;1.614,48;Horas Semanais:;;;44;Base de FGTS:;1.614,48\r\n" + 
				"Base de INSS Empresa:;1.614,48;Base de INSS Funcionário:;;;1.614,48;Valor do FGTS:;129,15\r\n" + 
				"Base Bruta de IRRF:;1.614,48;Dedução de IRRF (00):;;;129,15;Base de Líquida de IRRF:;1.485,33\r\n" + 
				"Total de Vencimentos:;1.614,48;Total de Descontos:;;;158,55;Líquido a Receber:;1.455,93\r\n" + 
				"Funcionário: ;1778 - MARCIA TESTE;;;Adm: 28/08/2017;Função: AUXILIAR DE CALL;;\r\n" + 
				"DEPTO: MARKETING;;;;;;;\r\n" + 
				";Vencimentos;Referência;Valor;;Descontos;Referência;Valor\r\n" + 
				"1;SALARIO NORMAL;19/31;679,33;77;DESCONTO DE ATRASOS;01:42;10,46\r\n" + 
				"121;FERIAS NORMAIS;;429,05;80;DESCONTO INSS;8,00%;99,33\r\n" + 
				"125;INT. ADIC. NOTURNO FERIAS;;0,52;129;LIQUIDO FERIAS NORMAIS;;526,94\r\n" + 
				"128;ADICIONAL 1/3 S/FERIAS;;143,19;;;;\r\n" + 
				"99107;DEDUCAO INSS EM IRRF FERIAS;;45,82;;;;\r\n" + 
				"Salário Base:;1.108,38;Horas Semanais:;;;36;Base de FGTS:;1.241,63\r\n" + 
				"Base de INSS Empresa:;1.241,63;Base de INSS Funcionário:;;;1.241,63;Valor do FGTS:;99,33\r\n" + 
				"Base Bruta de IRRF:;668,87;Dedução de IRRF (00):;;;53,51;Base de Líquida de IRRF:;615,36\r\n" + 
				"Total de Vencimentos:;1.252,09;Total de Descontos:;;;636,73;Líquido a Receber:;615,36\r\n" + 
				"Funcionário: ;1638 - PEDRO FICTICIO;;;Adm: 03/07/2017;Função: TECNICO DE INFOR;;\r\n" + 
				"DEPTO: TECNOLOGIA DA INFORMAÇÃ;;;;;;;\r\n" + 
				";Vencimentos;Referência;Valor;;Descontos;Referência;Valor\r\n" + 
				"1;SALARIO NORMAL;19/31;1.260,25;62;DESCONTO DE VALE ALIMENTAÇÃO;;26,6\r\n" + 
				"121;FERIAS NORMAIS;;795,95;80;DESCONTO INSS;9,00%;209,05\r\n" + 
				"125;INT. ADIC. NOTURNO FERIAS;;0,99;129;LIQUIDO FERIAS NORMAIS;;977,59\r\n" + 
				"128;ADICIONAL 1/3 S/FERIAS;;265,65;;;;\r\n" + 
				"340;VALE ALIMENTAÇÃO;;106,4;;;;\r\n" + 
				"99107;DEDUCAO INSS EM IRRF FERIAS;;85,01;;;;\r\n" + 
				"Salário Base:;2.056,20;Horas Semanais:;;;44;Base de FGTS:;2.322,84\r\n" + 
				"Base de INSS Empresa:;2.322,84;Base de INSS Funcionário:;;;2.322,84;Valor do FGTS:;185,82\r\n" + 
				"Base Bruta de IRRF:;1.260,25;Dedução de IRRF (01):;;;313,63;Base de Líquida de IRRF:;946,62\r\n" + 
				"Total de Vencimentos:;2.322,84;Total de Descontos:;;;1.213,24;Líquido a Receber:;1.109,60\r\n" + 
				"Funcionário: ;1642 - LUCIA MODELO;;;Adm: 01/08/2017;Função: AUX. ADMINISTRAT;;\r\n" + 
				"DEPTO: DEPTO PESSOAL / RECURS;;;;;;;\r\n" + 
				";Vencimentos;Referência;Valor;;Descontos;Referência;Valor\r\n" + 
				"1;SALARIO NORMAL;19/31;659,5;80;DESCONTO INSS;8,00%;97,18\r\n" + 
				"121;FERIAS NORMAIS;;416,52;129;LIQUIDO FERIAS NORMAIS;;510,94\r\n" + 
				"128;ADICIONAL 1/3 S/FERIAS;;138,84;;;;\r\n" + 
				"99107;DEDUCAO INSS EM IRRF FERIAS;;44,43;;;;\r\n" + 
				"Salário Base:;1.076,02;Horas Semanais:;;;36;Base de FGTS:;1.214,86\r\n" + 
				"Base de INSS Empresa:;1.214,86;Base de INSS Funcionário:;;;1.214,86;Valor do FGTS:;97,18\r\n" + 
				"Base Bruta de IRRF:;659,5;Dedução de IRRF (00):;;;52,75;Base de Líquida de IRRF:;606,75\r\n" + 
				"Total de Vencimentos:;1.214,86;Total de Descontos:;;;608,12;Líquido a Receber:;606,74";
		
		// Putting a "FuncFolha: " marker before each employee header lets the split keep the
		// headers: element 0 is the report header and every further element is one employee.
		conteudo = conteudo.replace("Funcionário: ", "FuncFolha: Funcionário: ");
		
		String[] funcionarios = conteudo.split("FuncFolha: ");
		String blocoData = funcionarios[0];
		String[] linhasData = blocoData.split("\n");
		blocoData = linhasData[3];
		
		// The fourth header line must contain "Mês/Ano: " followed by seven characters in MM/yyyy
		// form.
		blocoData = blocoData.substring(blocoData.indexOf("Mês/Ano: ") +9, blocoData.indexOf("Mês/Ano: ") +16);
		// The competence is formatted the same way, e.g. month 3 becomes "03" followed by "/" and
		// the year; a mismatch stops the import before anything is saved.
		String anoMesCompetencia = guiaCompetencia.getMes() >= 10 ? guiaCompetencia.getMes().toString() : "0"+guiaCompetencia.getMes().toString();
		anoMesCompetencia += "/"+guiaCompetencia.getAno().toString();
		if (!anoMesCompetencia.contains(blocoData)) {
			MessagesDialog.informMessage(this, "A data da competência não é a mesma da folha salarial!");
			return;
		}
		
		// The totals block after "BASES DE CÁLCULO" in the last element is read at fixed line and
		// field positions, so a report with another layout fails with an index or number error,
		// which reaches the caller.
		String[] inss1 = funcionarios[funcionarios.length - 1].split("BASES DE CÁLCULO");
		String[] inss2 = inss1[1].split("\n");
		
		String[] inssBaseEmpresa = inss2[2].split(";");
		String[] inssBaseFunc = inss2[5].split(";");
		String[] inssFPAS = inss2[9].split(";");
		String[] inssRAT = inss2[10].split(";");
		String[] pis = inss2[10].split(";");
		String[] inssTERCEIROS = inss2[11].split(";");
		String[] inssDeduSalFamilia = inss2[11].split(";");
		String[] inssDeduSalMaterni = inss2[12].split(";");
		
		// Amounts use dot grouping and a decimal comma, so "1.614,48" becomes 1614.48. The INSS
		// total is FPAS + RAT + TERCEIROS minus the family and maternity deductions, and an empty
		// deduction counts as 0.
		Double inssSoma = Double.valueOf(inssFPAS[7].replace(".", "").replace(",", ".")) + 
				Double.valueOf(inssRAT[7].replace(".", "").replace(",", ".")) +
				Double.valueOf(inssTERCEIROS[7].replace(".", "").replace(",", ".")) -
				Double.valueOf(inssDeduSalFamilia[3].replace(".", "").replace(",", ".").replace("\r", "").isEmpty() ? "0" : inssDeduSalFamilia[3].replace(".", "").replace(",", ".")) -
				Double.valueOf(inssDeduSalMaterni[7].replace(".", "").replace(",", ".").replace("\r", "").isEmpty() ? "0" : inssDeduSalMaterni[7].replace(".", "").replace(",", "."));
		Double inssBase = Double.valueOf(inssBaseEmpresa[7].replace(".", "").replace(",", "."));
		Double inssBaseFuncionario = Double.valueOf(inssBaseEmpresa[7].replace(".", "").replace(",", "."));
		
		Double pisSoma = Double.valueOf(pis[3].replace(".", "").replace(",", "."));
		
		try {
			folhaFuncionarioImportacao = new ArrayList<FolhaFuncionario>();
			folhaItemImportacao = new ArrayList<FolhaItem>();
			String codFun;
			int indexComeca, indexTermina = 0;
			Double val = 0d, val2 = 0d;
			Double totalInss = 0d;
			Double totalPis = 0d;
			int i = 0;
			int totalFuncionarios = funcionarios.length;
			
			// Walks each employee block: the header line gives code, name and function; lines
			// between the ";Vencimentos;Referência" header and "Salário Base:;" are item lines;
			// the lines just after "Salário Base:;" carry the INSS base and the FGTS value.
			for (i = 1; i < totalFuncionarios; i++) {
				codFun = "";
				indexComeca = 0;indexTermina = 0;
				
				String[] linhas = funcionarios[i].split("\n");
				for (int a = 0; a < linhas.length; a++) {
					if (linhas[a].contains("Funcionário: ;")) {
						FolhaFuncionario fun = new FolhaFuncionario();
						String[] dentroLinhas = linhas[a].split(";");											
						// The code is the text before " -" and the name is the text after "-", so
						// "123 - NAME" gives code "123" and name " NAME" with its leading space.
						fun.setCodFuncionario(dentroLinhas[1].substring(0, dentroLinhas[1].indexOf("-")-1));
						codFun = fun.getCodFuncionario();
						fun.setNome(dentroLinhas[1].substring(dentroLinhas[1].indexOf("-")+1, dentroLinhas[1].length()));
						fun.setFuncao(dentroLinhas[5]);
						fun.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
						folhaFuncionarioImportacao.add(fun);						
					}	
					if (linhas[a].contains(";Vencimentos;Referência")) {
						indexComeca = a;
					}
					if (linhas[a].contains("Salário Base:;")) {
						indexTermina = a;
						break;
					}
				}
				for (int c = 0; c < linhas.length; c++) {
					FolhaItem itemVencimento = new FolhaItem();
					FolhaItem itemDesconto = new FolhaItem();
					String[] dentroLinhas = linhas[c].split(";");
					// Each item line holds an earning in fields 0, 1 and 3 and a deduction in
					// fields 4, 5 and 7; both are stored with their values kept as text.
					if (c > indexComeca && c < indexTermina) {
						itemVencimento.setCodFuncionario(codFun);
						itemVencimento.setCodItem(dentroLinhas[0]);
						itemVencimento.setDescricao(dentroLinhas[1]);
						itemVencimento.setValor(dentroLinhas[3]);
						itemVencimento.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
						
						itemDesconto.setCodFuncionario(codFun);
						itemDesconto.setCodItem(dentroLinhas[4]);
						itemDesconto.setDescricao(dentroLinhas[5]);
						itemDesconto.setValor(dentroLinhas[7]);
						itemDesconto.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
						
						folhaItemImportacao.add(itemVencimento);
						folhaItemImportacao.add(itemDesconto);
					}
					if (c == indexTermina + 2) {
						itemDesconto = new FolhaItem();
						itemDesconto.setCodFuncionario(codFun);
						itemDesconto.setCodItem("fgts");
						itemDesconto.setDescricao("FGTS");
						itemDesconto.setValor(dentroLinhas[7]);
						itemDesconto.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
						folhaItemImportacao.add(itemDesconto);
					}
					if (c == indexTermina + 1) {
						itemDesconto = new FolhaItem();
						itemDesconto.setCodFuncionario(codFun);
						itemDesconto.setCodItem("inss");
						itemDesconto.setDescricao("INSS PATRONAL");
						// The employee's INSS base from field 5; a value without digits counts as
						// 0.
						String v = dentroLinhas[5].replace(".", "").replace(",", ".").replace("/", "");
						v = !v.isEmpty() && v.matches(".*\\d.*") ? v : "0";
						val = Double.valueOf(v);
						// Every employee but the last gets base/company base times the total with
						// banker's rounding, e.g. 2500/10000 times 2000 gives 500.00. The last
						// gets the total minus what was already given out, so the shares add up to
						// the total exactly.
						if (i == totalFuncionarios-1) {
							val = FinanceiroUtil.arredondamentoBankersRounding(inssSoma - totalInss, 2);
						}else {
							val = val / inssBase;
							// A 0/0 ratio gives NaN, which is turned into a 0 share.
							val = Double.isNaN(val) ? 0d : val;
							val = FinanceiroUtil.arredondamentoBankersRounding(val * inssSoma, 2);
						}
						totalInss += val;
						// Stored with a decimal comma, e.g. 500.0 is saved as "500,0", the same
						// form as the other imported values.
						itemDesconto.setValor(val.toString().replace(".", ","));
						itemDesconto.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
						folhaItemImportacao.add(itemDesconto);
						
						itemDesconto = new FolhaItem();
						itemDesconto.setCodFuncionario(codFun);
						itemDesconto.setCodItem("pis");				
						itemDesconto.setDescricao("PIS");
						// PIS is split with the same INSS base ratio over the PIS total, again
						// with the remainder going to the last employee.
						val2 = Double.valueOf(v);
						if (i == totalFuncionarios-1) {
							val2 = FinanceiroUtil.arredondamentoBankersRounding(pisSoma - totalPis, 2);
						}else {
							val2 = val2 / inssBase;
							val2 = Double.isNaN(val2) ? 0d : val2;
							val2 = FinanceiroUtil.arredondamentoBankersRounding(val2 * pisSoma, 2);
						}
						totalPis += val2;
						itemDesconto.setValor(val2.toString().replace(".", ","));
						itemDesconto.setIdGuiaPagtoCompetencia(guiaCompetencia.getIdGuiaPagtoCompetencia());
						folhaItemImportacao.add(itemDesconto);						
					}					
				}
			}
			// A non-null result lists records the manager could not import; it is stored on the
			// competence as pendências with inconsistencia 1, which blocks invoicing, and a null
			// result clears both.
			String retorno = with(GuiaPagtoManager.class).salvarImportacao(folhaFuncionarioImportacao, folhaItemImportacao, Session.getUsuario());
			if (retorno != null) {
				btInconsistencias.setVisible(true);
				guiaCompetencia.setInconsistencia(1);
				guiaCompetencia.setPendencias(retorno);
				with().update(guiaCompetencia, Session.getUsuario());
				MessagesDialog.textMessage(this, "Registros não importados", retorno, new Dimension(600, 600));
			}else {
				btInconsistencias.setVisible(false);
				guiaCompetencia.setInconsistencia(0);
				guiaCompetencia.setPendencias(null);
				with().update(guiaCompetencia, Session.getUsuario());
			}
			carregar();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}		
	}
	
	/**
	 * The text is wrapped in html tags for the inconsistency label.
	 */
	public String getMensagemErro() {
		return "<html>Essa folha possui pendências de configurações de funcionários e/ou eventos. Favor recarregar o arquivo de importação para visualiza-las.</html>";
	}


}
