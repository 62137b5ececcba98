/*
 * A Swing dialog that closes the cash balance of one account for the period from its latest
 * earlier closing up to a chosen closing date, and can also show, reopen or add past closings.
 * Picking an account, changing the closing date or pressing Atualizar calls refreshAll. refreshAll
 * works in a background Loader. It can first run validaUltimoFechamento to find the latest earlier
 * closing, and it seeds a zeroed one if the account has none. It then loads the balance, the cash
 * movements and the per-type movements through CaixaManager, posts them to the tables on the event
 * thread, and lists the account's cheques. fecharCaixa stores the loaded saldoConta as a new
 * closing and then shows that closing through resultConsulta. The fields caixaSelecionado,
 * dataFechamentoRetroativa and permiteRelatotio record which mode the screen is in: current
 * period, a past closing, or a back-dated closing.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.button.ButtonPopUp;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.printers.ImpressoraController;
import base.gui.reports.ReportGen;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaFechamentoCaixaUsuario;
import financeiro.gui.reports.financeiro.FrameReportsFechamentoCaixa;
import financeiro.gui.reports.financeiro.FrameReportsSaldoGeralCaixaFechamento;
import financeiro.manager.AgenciaContaManager;
import financeiro.manager.CaixaManager;
import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MovimentoCaixa;
import financeiro.persistencia.tables.MovimentoCaixaTipo;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.Transferencia;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.printers.PrinterMatricialDefaultFinanceiro;
import financeiro.printers.UtilPrinterFinanceiro;
import financeiro.reports.FechamentoCaixaUsuarioBean;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.JComboBoxFlex;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.messages.StatusDialog;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import financeiro.gui.lov.ContaLov;

/**
 * The Permissao annotation ties this form to the FORM permission key "cadastro.fechamento.caixa2".
 * Layout helpers such as grid() and label(), the panels panelCenter, panelSouth and panelNorth,
 * and with(), toExcel and visualizaRelatorio all come from AbstractFrameCadastro.
 */
@Deprecated
@Permissao(type = "FORM", value = "cadastro.fechamento.caixa2")
public class FrameCadastroFechamentoCaixaConta2 extends AbstractFrameCadastro 
{
	
	private static final long serialVersionUID = 8427159104285060131L;

	/**
	 * Both managers are created at the start of initComponents. acManager serves the account list,
	 * the overlap check and the insert of a new closing. caixaManager serves the balance and
	 * movement queries, the seeded first closing and the reopening of closings.
	 */
	private AgenciaContaManager acManager;
	private CaixaManager caixaManager;

	/**
	 * Holds the first row of buscaSaldoConta2, set on the event thread in refreshAll, or null when
	 * that query returned nothing. It feeds the summary fields, both transfer actions and the
	 * balance receipt, and fecharCaixa inserts this very object as the new closing.
	 */
	private CaixaConta saldoConta;
	/**
	 * Becomes true only when resultConsulta loads an existing closing. While it is false,
	 * emitirRelatorioCaixa adds P_CAIXA_ABERTO=1 so the report treats the period as still open.
	 */
	private boolean permiteRelatotio;
	/**
	 * Set by inserirFechamentoRetroativo. While it is non-null, validaUltimoFechamento looks only
	 * at closings dated before it and forces dtFechamento to it, and validaFechamentoCaixa skips
	 * its overlap query. atualizar clears it.
	 */
	private java.sql.Date dataFechamentoRetroativa = null;
	
	public FrameCadastroFechamentoCaixaConta2(Window window, boolean modal) {
		super(window, modal);		
	}

	/**
	 * Builds the filter row, the summary tabs, the movement, cheque and transfer tables, and the
	 * south buttons, then triggers the first load. The managers must exist before the account
	 * combo is built, because the JComboBoxFlex constructor calls preencheComboContas, which
	 * queries acManager.
	 */
	public void initComponents() {
		try {
			acManager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
			caixaManager = FacadeFactoryLocal.newInstance(CaixaManager.class);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			MessagesDialog.showException(this, e1);
		}
		
		setTitle("Fechamento de Caixa Conta 2.0");

		// Every panel uses GridBagLayout through the inherited grid() and label() builders, so
		// line/col give the row and column of each cell.
		panelCenter.setLayout(new GridBagLayout());

		abas = new Tabbed();

		panelFiltros = new Panel();
		panelFiltros.setLayout(new GridBagLayout());

		panelFiltros.add(new Label("Data último fechamento:"), grid().line(0).col(0).east()); 
		dtUltimoFechamento = new SQLData();
		dtUltimoFechamento.setEnabled(false);
		dtUltimoFechamento.setPreferredSize(130);
		panelFiltros.add(dtUltimoFechamento , grid().line(0).col(1));

		panelFiltros.add(new Label(" Data fechamento:"), grid().line(0).col(2).east());
		// After the field's own handling, it records the new value in dtFechamentoAux. The change
		// handler below compares later values against that reference.
		dtFechamento = new SQLData(){
			@Override
			public void actionPerformed(ActionEvent evt){
				super.actionPerformed(evt);
				dtFechamentoAux = dtFechamento.getValue();					
			}
		};
		dtFechamento.setPreferredSize(130);

		// On losing focus an empty closing date becomes today. On gaining focus the current value
		// is remembered, so a later selection event can tell whether the date really changed.
		dtFechamento.getComponentEditor().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent arg0) {
				if (dtFechamento.getValue() == null) {
					dtFechamento.setValue( DateUtil.getSQLDate() );
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				dtFechamentoAux = dtFechamento.getValue();				
			}
		});

		dtFechamento.setEvent(new IChangeSelection() {

			@Override
			public void onChangeSelection() {
				// Reloads without revalidating the last closing only when the day actually
				// differs; compareOnlyDates ignores the time. For example, moving from day 10 at
				// 08:00 to day 10 at 17:00 compares as 0 and does not reload, while moving to day
				// 11 does reload.
				if ((dtFechamentoAux == null) || (DateUtil.compareOnlyDates(dtFechamento.getValue(), dtFechamentoAux) != 0 ) ) {
					refreshAll(false);
				} 
				
				if (dtFechamentoAux == null) {
					dtFechamentoAux = dtFechamento.getValue();					
				}
			}
		});
		panelFiltros.add(dtFechamento , grid().line(0).col(3));

		panelFiltros.add(new Label(" Conta: "), grid().line(0).col(4).east());
		// The combo shows each AgenciaConta's "nome" and uses its "idAgenciaConta" as the value
		// that comboContas.getSelectedValue returns throughout this class.
		comboContas = new JComboBoxFlex( preencheComboContas(), "nome", "idAgenciaConta");
		comboContas.setPreferredSize(new Dimension(300, 21));
		comboContas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A new account needs its own last closing, so this listener re-enables the date
				// field and refreshes with revalidation. That undoes the lock that resultConsulta
				// or retroactive mode put on the date field.
				dtFechamento.setEnabled(true);
				refreshAll(true);
			}
		});
		panelFiltros.add(comboContas, grid().line(0).col(5).west().fill());


		btConsultar = new JButton("Consultar");
		panelFiltros.add(btConsultar, grid().line(0).col(7));
		btConsultar.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				consultarFechamentos();
			}
		});

		btAtualizar = new JButton("Atualizar");
		// Atualizar is placed in column 6, to the left of Consultar in column 7, although it is
		// created after it.
		panelFiltros.add(btAtualizar, grid().line(0).col(6));
		btAtualizar.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				atualizar();
			}
		});

		this.panelCenter.add(panelFiltros, grid().line(0).expandHorizontal().fill());

		tabSaldos = new Tabbed();

		this.panelSaldos = new Panel();		
		panelSaldos.setLineBorderTitle("Saldos do Caixa/Conta");

		// Six read-only summary fields. Only updateSaldosConta writes them, copying totals from
		// saldoConta. They all get the same right alignment, white background and bold 12-point
		// font.
		tfTotalSaldoAnterior = new DoubleTextField();
		tfTotalDepositos = new DoubleTextField();
		tfTotalSaques = new DoubleTextField();
		tfTotalEntradas = new DoubleTextField();
		tfTotalSaidas = new DoubleTextField();
		tfTotalSaldoFinal = new DoubleTextField();

		tfTotalSaldoAnterior.setPreferredSize(120, 23);
		tfTotalDepositos.setPreferredSize(120, 23);
		tfTotalSaques.setPreferredSize(120, 23);
		tfTotalEntradas.setPreferredSize(120, 23);
		tfTotalSaidas.setPreferredSize(120, 23);
		tfTotalSaldoFinal.setPreferredSize(120, 23);

		tfTotalSaldoAnterior.setHorizontalAlignment(JTextField.RIGHT);
		tfTotalDepositos.setHorizontalAlignment(JTextField.RIGHT);
		tfTotalSaques.setHorizontalAlignment(JTextField.RIGHT);
		tfTotalEntradas.setHorizontalAlignment(JTextField.RIGHT);
		tfTotalSaidas.setHorizontalAlignment(JTextField.RIGHT);
		tfTotalSaldoFinal.setHorizontalAlignment(JTextField.RIGHT);

		tfTotalSaldoAnterior.setState(false);
		tfTotalDepositos.setState(false);
		tfTotalSaques.setState(false);
		tfTotalEntradas.setState(false);
		tfTotalSaidas.setState(false);
		tfTotalSaldoFinal.setState(false);

		tfTotalSaldoAnterior.setBackground(Color.WHITE);
		tfTotalDepositos.setBackground(Color.WHITE);
		tfTotalSaques.setBackground(Color.WHITE);
		tfTotalEntradas.setBackground(Color.WHITE);
		tfTotalSaidas.setBackground(Color.WHITE);
		tfTotalSaldoFinal.setBackground(Color.WHITE);

		Font fontTotal = new Font("SansSerif", Font.BOLD, 12);

		tfTotalSaldoAnterior.setFont(fontTotal);
		tfTotalDepositos.setFont(fontTotal);
		tfTotalSaques.setFont(fontTotal);
		tfTotalEntradas.setFont(fontTotal);
		tfTotalSaidas.setFont(fontTotal);
		tfTotalSaldoFinal.setFont(fontTotal);

		// Labels sit in row 0 and the fields in row 1 under them, so each label lines up with its
		// column. The sign prefixes describe how the totals combine, but the totals themselves
		// arrive already computed inside saldoConta and are not recomputed here.
		panelSaldos.add(new Label("(+) Saldo Anterior:"), label().line(0).col(1).fill());
		panelSaldos.add(new Label("(+) Depósitos:"), label().line(0).col(2));
		panelSaldos.add(new Label("(-) Saques:"), label().line(0).col(3));
		panelSaldos.add(new Label("(+) Entradas:"), label().line(0).col(4));
		panelSaldos.add(new Label("(-) Saídas:"), label().line(0).col(5));
		panelSaldos.add(new Label("(+) Saldo Final:"), label().line(0).col(6));

		panelSaldos.add(new Label("RESUMO"), label().line(1).col(0));
		panelSaldos.add(tfTotalSaldoAnterior, grid().line(1).col(1));
		panelSaldos.add(tfTotalDepositos, grid().line(1).col(2));
		panelSaldos.add(tfTotalSaques, grid().line(1).col(3));
		panelSaldos.add(tfTotalEntradas, grid().line(1).col(4));
		panelSaldos.add(tfTotalSaidas, grid().line(1).col(5));
		panelSaldos.add(tfTotalSaldoFinal, grid().line(1).col(6));


		Panel panelResumo = new Panel();
		panelResumo.add(panelSaldos, grid().line(0).col(0).fill());	
		tabSaldos.addTab("Resumo", panelResumo);		

		panelTipoMovimentacao = new Panel();

		// Column headers and bean properties pair up by position, so "Saldo" shows the property
		// valor of each MovimentoCaixaTipo row.
		String[] columns = {"Nr", "Tipo", "(+) Entradas", "(-) Saídas", "Saldo"};
		String[] props = {"$nr","tipo", "valorEntradas", "valorSaidas", "valor"};
		Boolean[] columnsMoeda = {false, false};

		// The empty setValueAt override makes edits typed into the table's cells have no effect on
		// the rows.
		model = new TableModelBase(new ArrayList<Object>(), columns, props, columnsMoeda) {
			@Override
			public void setValueAt(Object val, int line, int col) {
			}
		};

		sizes = new Integer[] {};

		tableTipoMovimentacao = new TableBase(model, sizes, new Integer[] {}, true);

		panelTipoMovimentacao.setLayout(new GridBagLayout());
		// Footer totals sum the valor, valorEntradas and valorSaidas properties of all rows under
		// the column with the matching header.
		tableTipoMovimentacao.addTotalColumn("Saldo", new TotalColumnSoma("valor"));
		tableTipoMovimentacao.addTotalColumn("(+) Entradas", new TotalColumnSoma("valorEntradas"));
		tableTipoMovimentacao.addTotalColumn("(-) Saídas", new TotalColumnSoma("valorSaidas"));

		scroll = new JScrollPane(tableTipoMovimentacao);
		scroll.setPreferredSize(new Dimension(100, 130));
		panelTipoMovimentacao.add(scroll, grid().line(0).expandAll());
		addRenderesTableTipoMovimentacao();
		tabSaldos.addTab("Saldo por Tipo de Movimentação", panelTipoMovimentacao);	

		this.panelCenter.add(tabSaldos, grid().line(1).expandAll());


		// A second Tabbed is assigned to abas here, replacing the one created near the start of
		// this method.
		abas = new Tabbed();

		panelMovimentacao = new Panel();

		String[] columnsMov = {"Nr", "Data/Hora", "Código", "Nome", "Descrição", "Crédito", "Débito", "Saldo", "Op."};
		// Both "Crédito" and "Débito" are bound to valor. The getValueAt override below decides
		// which of the two cells actually shows the amount.
		String[] propsMov = {"$nr", "dataHora", "idMovimentoCaixa", "_nome", "descricao", "valor", "valor", "_saldo", "operacao"};
		Boolean[] columnsMovMoeda = {false, false, false, false, false};

		// Reusing the model field is harmless for the per-type table, which already keeps its own
		// model reference. This model reads its rows from tableMovimentacaoDinheiro, which is only
		// assigned a few lines later. That works because cells are asked for only after the table
		// exists.
		model = new TableModelBase(new ArrayList<Object>(), columnsMov, propsMov, columnsMovMoeda) {
			@Override
			public Object getValueAt(int line, int col) {
				MovimentoCaixa movimentacao = (MovimentoCaixa) tableMovimentacaoDinheiro.getRowValue(line);				
				String colName = getColumnName(col);

				if (movimentacao != null) {
					// A RECEITA amount appears only under Crédito and a DESPESA amount only under
					// Débito, and the other cell is null. For example, a DESPESA of 50.00 shows
					// 50.00 in Débito and a blank Crédito. Rows with any other operation fall
					// through to the plain valor.
					if ( "Crédito".equals(colName) ) {
						if (Transacao.RECEITA.equals(movimentacao.getOperacao())) {
							setForeground(Color.BLUE);
							return movimentacao.getValor();
						}
						
						return null;				

					} else if ( "Débito".equals(colName) ) {
						if (Transacao.DESPESA.equals(movimentacao.getOperacao())) {
							setForeground(Color.RED);
							return movimentacao.getValor();
						}
						
						return null;
					}
				}

				return super.getValueAt(line, col);
			}
		};

		// Nine widths, one per column of columnsMov in the same order.
		sizes = new Integer[] {20, 100, 50, 150, 170, 100, 60, 60, 15};
		tableMovimentacaoDinheiro = new TableBase(model, sizes, new Integer[] {}, true);

		panelMovimentacao.setLayout(new GridBagLayout());
		// Shows the timestamp as day/month/year with hours and minutes.
		tableMovimentacaoDinheiro.getColumn("Data/Hora").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		scroll = new JScrollPane(tableMovimentacaoDinheiro);
		scroll.setPreferredSize(new Dimension(100, 200));
		panelMovimentacao.add(scroll, grid().line(0).expandAll());

		// The export button sends this table to a spreadsheet through the inherited toExcel. The
		// sum field shows the signed total of the selected rows, kept up to date by
		// updateSomaValMovDin.
		btExportarMovimentacaoDinheiro = new Botao(window, "Exportar p/ Excel");
		lbSomaValMovDin = new Label("Soma dos Selecionados:");
		tfSomaValMovDin = new DoubleTextField();
		tfSomaValMovDin.setPreferredSize(120);
		tfSomaValMovDin.setState(false);
		tfSomaValMovDin.setBackground(Color.WHITE);


		Panel panelSomaMovDin = new Panel();
		panelSomaMovDin.add(btExportarMovimentacaoDinheiro, grid().expandHorizontal().west());
		panelSomaMovDin.add(lbSomaValMovDin, grid());
		panelSomaMovDin.add(tfSomaValMovDin, grid());
		panelMovimentacao.add(panelSomaMovDin, grid().line(1).east().fill());

		addRenderesTableMovimentacao(tableMovimentacaoDinheiro);
		addRenderesTableMovimentacaoDinehiro(tableMovimentacaoDinheiro);

		// Each change of row selection recomputes the sum of the selected movements.
		tableMovimentacaoDinheiro.addItemChangeSelection(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				updateSomaValMovDin();
			}
		});

		tableMovimentacaoDinheiro.isMultiSelection();

		btExportarMovimentacaoDinheiro.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				toExcel(tableMovimentacaoDinheiro);
			}
		});

		abas.add("Movimentações", panelMovimentacao);
		Panel panelTipo = new Panel();
		panelTipo.setLineBorderTitle("Movimentações");		
		panelTipo.add(panelMovimentacao, grid().expandAll() );

		// Places the movements list under the summary inside the Resumo tab, so the balances and
		// the movements that make them up are seen together.
		panelResumo.add(panelTipo, grid().line(1).col(0).expandAll());

		// The Cheques and Transferências tabs are built by getPanelCheque and
		// getPanelTranferencia, which also assign tableCheques and the transfer filter fields.
		tabSaldos.addTab("Cheques", getPanelCheque());

		tabSaldos.addTab("Tranferências", getPanelTranferencia());

		btEmitirRelatorio = new ButtonPopUp(this, "Emitir Relatório");
		// Each menu entry runs one of the report or receipt methods below. The balance receipt
		// entry prints whatever saldoConta is loaded at the moment it is clicked.
		btEmitirRelatorio.addMenuItem("Fechamento de Caixas/Contas diário", "relatorio.fechamento.caixa.diario", null, new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				emitirRelatorioCaixaDiario();
			}
		});
		btEmitirRelatorio.addMenuItem("Fechamento de Caixa/Conta", null, null, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				emitirRelatorioCaixa();
			}
		});
		btEmitirRelatorio.addMenuItem("Saldos em Caixa/Conta", "relatorio.saldo.geral.caixa.fechamento" ,null, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				emitirRelatorioSaldosCaixa();
			}
		});

		btEmitirRelatorio.addMenuItem("Imprimir recibo de fechamento Saldos do Caixa/Conta" , "relatorio.saldo.geral.caixa.fechamento" ,null, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				imprimirReciboFechamento(saldoConta);				
			}
		});
						
		btEmitirRelatorio.addMenuItem("Imprimir comprovante de fechamento por Tipo de Movimentação", "relatorio.saldo.geral.caixa.fechamento" , null, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Passing false leaves the closing time off this receipt. fecharCaixa passes true
				// so that the receipt printed right after a closing carries the current time.
				imprimirReciboFechamentoPorTipoMovimentacao(false);				
			}
		});
		
		btFecharCaixa = new Botao(this, "Fechar Caixa", null,' ', "cadastro.fechamento.caixa.fechar.caixa");
		btFecharCaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				fecharCaixa();
			}
		});

		btAbrirCaixa = new Botao(this, "Abrir Caixa", null, 'A', "abrir.caixa");
		btAbrirCaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				abrirCaixa();				
			}
		});
		
		btTransferencia = new ButtonPopUp(this, "Transferências");
		btTransferencia.addMenuItem("Transferência em Dinheiro", "transferencia.dinheiro.caixa" ,"", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				transferirSaldo();				
			}
		});
				
		btTransferencia.addMenuItem("Transferência em Cheque", "transferencia.cheque.caixa" ,"", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				transferirCheque();				
			}
		});
		
		btDataLiquidacao = new Botao(this, "Datas de Liquidação", null, ' ', "cadastro.data.liquidacao.recebimento");
		btDataLiquidacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dataLiquidacaoRecebimentos();								
			}
		});
		btBordero = new Botao(this, "Borderôs", null, 'B', "cadastro.bordero");
		btBordero.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				borderos();								
			}
		});
		
		this.panelBotoes = new Panel();	
		// The south panel is emptied first so that it holds only this screen's buttons, in the
		// order they are added.
		panelSouth.removeAll();
		panelSouth.add(btFecharCaixa, grid());
		panelSouth.add(btEmitirRelatorio, grid());
		panelSouth.add(btTransferencia, grid());
		panelSouth.add(btAbrirCaixa, grid());
		panelSouth.add(btDataLiquidacao, grid());

		panelNorth.setVisible(false);


		preencheComboContas();

		// The first load validates the last closing, so dtUltimoFechamento and dtFechamento are
		// set before any period query runs.
		refreshAll(true);

		dtFechamento.getComponentEditor().setBackground(Color.WHITE);
		dtUltimoFechamento.getComponentEditor().setBackground(Color.WHITE);

	}

	/**
	 * Builds the transfer tab: a filter area with a date range, an origin/destination choice and a
	 * situation choice; a table whose columns come from CellConfig entries; and three action
	 * buttons. The start date is derived from today through DateUtil.removeDias(…, -5), and the
	 * end date is today.
	 */
	private Panel getPanelTranferencia() {
		Panel panelCenterTrasnferencia = new Panel();
		Panel  panelSearchTrasnferencia = new Panel();
		Panel  panelSouthTrasnferencia = new Panel();

		btBuscar = new Botao(this, "Buscar");
		btEmitirRelatorioTrans = new Botao(this);

		panelCenterTrasnferencia.add(panelSearchTrasnferencia, grid().line(0).both().expandHorizontal());
		panelSearchTrasnferencia.setText("Transferências");
		comboSituacoes = new Combo();
		// The items are written as code,label pairs separated by semicolons, the same format that
		// alterarStatusCheque passes to StatusDialog.
		comboSituacoes.setItens("TODAS,Todas;CONFIRMADA,Confirmadas;CANCELADA,Canceladas;RECUSADA,Recusadas");

		comboOrigemDestino = new Combo();
		comboOrigemDestino.setItens("AMBOS,Ambos;ORIGEM,Origem;DESTINO,Destino");

		tfDataInicio = new SQLData();
		tfDataFim = new SQLData();
		tfDataInicio.setValue(DateUtil.removeDias(Calendar.getInstance().getTime(), -5).getTime());
		tfDataFim.setValue(Calendar.getInstance().getTime()); 

		panelSearchTrasnferencia.add(new Label("Data Transf. de:"),grid().line(0).col(0).east());	
		panelSearchTrasnferencia.add(tfDataInicio, grid().line(0).col(1).west());
		panelSearchTrasnferencia.add(new Label("Até:"), grid().line(0).col(2).east());
		panelSearchTrasnferencia.add(tfDataFim, grid().line(0).col(3).west());

		panelSearchTrasnferencia.add(new Label("Origem/Destino:"),grid().line(1).col(0).east());	
		panelSearchTrasnferencia.add(comboOrigemDestino, grid().line(1).col(1).west());
		panelSearchTrasnferencia.add(new Label("Situação:"),grid().line(1).col(2).east());	
		panelSearchTrasnferencia.add(comboSituacoes, grid().line(1).col(3).west());
		panelSearchTrasnferencia.add(btBuscar, grid().line(1).col(4).west());

		panelSearchTrasnferencia.add(new Panel(), grid().line(0).col(5).fill().expandAll());

		// Each CellConfig gives a column header, the bean property it shows and a width in pixels.
		// Properties that start with an underscore are the beans' derived values, such as the
		// account names of the origin and destination.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add( new CellConfig("ID", "idTransferencia", 50) );
		columns.add( new CellConfig("Situação", "status", 100) );
		columns.add( new CellConfig("Origem", "_contaOrigem", 200));
		columns.add( new CellConfig("Destino", "_contaDestino", 200));
		columns.add( new CellConfig("Data/Hora", "data", 150));
		columns.add ( new CellConfig("Valor", "valor", 70));
		columns.add( new CellConfig("Usuário", "_usuario", 120));
		columns.add( new CellConfig("Observação", "observacao", 200));
		columns.add( new CellConfig("Motivo Cancelamento/Recusa", "motivoStatus", 200));

		TableBase tbTransferencias = new TableBase(columns, false);
		Scroll sc = new Scroll(tbTransferencias);

		panelCenterTrasnferencia.add(sc, grid().line(1).expandAll());


		btValidarTransferenciasPendentes = new Botao(this, "Validar Transferências Pendentes", "", 'V', "transferencia.validar.pendentes");
		btValidarTransferenciasPendentes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionValidarTransferenciasPendentes();
			}
		});
		panelSouthTrasnferencia.add(btValidarTransferenciasPendentes);


		btEmitirComprovante = new Botao(this, "Emitir Comprovante" , "", 'P', "transferencia.emitir.comprovante");
		btEmitirComprovante.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionEmitirComprovante();
			}
		});
		panelSouthTrasnferencia.add(btEmitirComprovante);

		btEmitirRelatorioTrans = new Botao(this, "Emitir Relatório" , "", 'L', "transferencia.emitir.relatorio");
		btEmitirRelatorioTrans.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionEmitirRelatorio();
			}
		});
		panelSouthTrasnferencia.add(btEmitirRelatorioTrans);



		panelSouthTrasnferencia.setVisible(true);
		panelCenterTrasnferencia.add(panelSouthTrasnferencia, grid().line(2).both().expandHorizontal());
		return panelCenterTrasnferencia;
	}


	protected void actionEmitirRelatorio() {

	}

	protected void actionEmitirComprovante() {

	}

	protected void actionValidarTransferenciasPendentes() {

	}

	/**
	 * Builds the cheque tab. It holds a table of the account's cheques and a row of buttons that
	 * act on the selected cheques. Auto-resize is off, so the fixed widths are kept and the Scroll
	 * wrapper provides horizontal scrolling.
	 */
	private Panel getPanelCheque() {
		Panel panelCheques = new Panel();
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add( new CellConfig("Nr.", "$nr", 30));
		columns.add( new CellConfig("Nr. Cheque", "chequeNumero", 70));
		columns.add( new CellConfig("Pagador", "_pagador", 200));
		columns.add( new CellConfig("Fornecedor/Repassado para", "_fornecedor", 200));
		columns.add( new CellConfig("Valor", "valorCheque", 70));
		columns.add( new CellConfig("Situação", "situacao", 80));
		columns.add ( new CellConfig("Dt. Recebimento", "dataRecebimento", 110));
		columns.add( new CellConfig("Status Recebimento", "_statusRecebimento", 100));
		columns.add( new CellConfig("ID Cheque", "idCheque", 70));
		tableCheques = new TableBase(columns, true);
		tableCheques.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		Scroll scroll2 = new Scroll(tableCheques);
		panelCheques.add(scroll2, grid().line(0).expandAll());

		Panel panelBotaoCheque = new Panel();
		Botao btDadosCheque = new Botao(this, "Dados Cheque");
		Botao btTransferir = new Botao(this, "Transferir");
		Botao btConciliar = new Botao(this, "Conciliar");
		Botao btAlterarStatus = new Botao(this, "Alterar Status");
		Botao btRestabelecer = new Botao(this, "Restabelecer Dívida");


		btDadosCheque.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dadosCheque();

			}
		});

		btTransferir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				transferirCheque();	
			}
		});

		btConciliar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				conciliarCheque();
			}
		});

		btRestabelecer.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				restabelecerDividaCheque();				
			}
		});

		btAlterarStatus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				alterarStatusCheque();
			}
		});

		panelBotaoCheque.add(btDadosCheque);
		panelBotaoCheque.add(btTransferir);
		panelBotaoCheque.add(btConciliar);
		panelBotaoCheque.add(btAlterarStatus);
		panelBotaoCheque.add(btRestabelecer);
		panelCheques.add(panelBotaoCheque, grid().line(1).west());
		return panelCheques;
	}

	/**
	 * Opens the modal cheque form for the one selected cheque and then lists the cheques again, so
	 * edits made there appear in the table. It does nothing when getOnlySelectedItem gives null.
	 */
	protected void dadosCheque() {
		if(tableCheques.getOnlySelectedItem() != null) {
			Cheque cheque = (Cheque) tableCheques.getOnlySelectedItem();
			GuiSecurity.show(this, new FrameCadastroCheque2(this, true, cheque));
			listarCheques();
		}
	}


	protected void restabelecerDividaCheque() {
		Cheque cheque = (Cheque) tableCheques.getOnlySelectedItem();
		// The debt can be restored only for a cheque that was cancelled with a cancellation date
		// set, or that was returned or redeemed. For example, a CANCELADO cheque with no
		// dataCancelamento gets the refusal message. alterarStatusCheque is what stamps that date.
		if (  ( Cheque.CANCELADO.equals(cheque.getSituacao()) && cheque.getDataCancelamento() != null)  || Cheque.DEVOLVIDO.equals(cheque.getSituacao()) || Cheque.RESGATADO.equals(cheque.getSituacao())  )
		{
			try {
				with(ChequeManager.class).reestabelecerDivida(cheque, Session.getUsuario());
				
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		} else {
			MessagesDialog.informMessage(this, "Esta operação só é permitida para cheques cancelados, devolvidos ou resgatados.");
		}
	}


	/**
	 * Lets the user choose a new situation for the single selected cheque from a fixed list of
	 * codes, saves it through the generic update and lists the cheques again. A null or empty
	 * choice only shows a message and saves nothing.
	 */
	protected void alterarStatusCheque() {
		Cheque cheque = (Cheque) tableCheques.getOnlySelectedItem();
		if (cheque == null) {
			MessagesDialog.informMessage(this, "Selecione um cheque");
			return;
		}

		StatusDialog sd = new StatusDialog(this, "Status", "Informe a Situação do Cheque:" , new String[] {"Alterar Situação"}, true,
				"ABERTO,Aberto;CANCELADO,Cancelado;DEPOSITADO,Depositado;DEVOLVIDO,Devolvido;ESTORNADO,Estornado;REPASSADO,Repassado;RESGATADO,Resgatado");
		String status = sd.getValueSelected();

		if(status != null && !status.isEmpty()) {

			cheque.setSituacao(status);
			// Choosing CANCELADO also stamps the current time as the cancellation date. That date
			// is what later lets restabelecerDividaCheque accept the cheque.
			if (Cheque.CANCELADO.equals(status)) {
				cheque.setDataCancelamento(Timestamp.valueOf(LocalDateTime.now()));
			}
			try {
				with().update(cheque, Session.getUsuario());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
			listarCheques();

		} else {
			MessagesDialog.informMessage(this, "Situação não informado.");
		}
	}



	/**
	 * Reconciles every selected cheque against one date asked once from the user. A Loader handles
	 * the cheques one at a time and checks each separately, so rejecting one cheque with a message
	 * does not stop the others. With no selection it only shows a message.
	 */
	protected void conciliarCheque() {
		ArrayList<Cheque> cheques = tableCheques.getSelectedItens();
		if (cheques.size() > 0) {

			
			DateDialog dd = new DateDialog(this, "Data", "Informe a data de conciliação do cheque:", new String[]{"Conciliar Cheques"});
			
			Timestamp data = dd.getTimestamp();
			if(data == null) {
				MessagesDialog.informMessage(this, "Informe o campo data.");
				return;
			}

			Loader loader = new Loader(this, cheques) {
				public  IResultConsulta result;
				@Override
				public void executaAtividade(Object obj) throws GuiException {

					Cheque cheque = (Cheque) obj;

					// Each return inside this method skips only the current cheque. An existing
					// write-off date is replaced only if the user confirms.
					if (cheque.getDataBaixa() != null ) {
						if (! MessagesDialog.confirmMessageSimNao(FrameCadastroFechamentoCaixaConta2.this, "Baixar Cheque", "O cheque Nr. "+ cheque.getChequeNumero() +" já possui data de baixa\nDeseja substituir a data existente?")) {
							return;
						}

					}

					// A cheque with no deposit date is still accepted when cadastradoViaTalao is
					// exactly 1. For any other value, including null, it is rejected.
					if ( cheque.getDataDeposito() == null && (cheque.getCadastradoViaTalao() == null || cheque.getCadastradoViaTalao() != 1) ) {
						MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta2.this,  "O cheque Nr. "+ cheque.getChequeNumero() +" não possui data de depósito");
						return;
					}

					// Rejects a write-off date that falls on an earlier day than the deposit. For
					// example, a cheque deposited on day 10 of a month with a chosen date of day 9
					// compares as -1 and is skipped, while day 10 itself is accepted.
					if (cheque.getDataDeposito() != null && DateUtil.compareOnlyDates(data, cheque.getDataDeposito()) == -1) {
						MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta2.this,  "O cheque Nr. "+ cheque.getChequeNumero() +" não pode ser baixado pois a data de baixa é anterior a data de depósito");
						return;
					}

					// When the cheque's operation text contains both "+" and "-", it is used in
					// both a receipt and a payment, and it is not written off.
					if (cheque.get_operacao().contains("+") && cheque.get_operacao().contains("-")) {
						MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta2.this,  "O cheque Nr. "+ cheque.getChequeNumero() +" não pode ser baixado pois está referenciado em operações de recebimento e pagamento");
						return;
					}

					cheque.setDataBaixa(data);
					cheque.setSituacao(Cheque.CONCILIADO);
					try {
						with().update(cheque, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroFechamentoCaixaConta2.this, e);
					}
				}

				@Override
				public String getStringItem(Object obj, int index) {
					// Progress text for the current item. For the third of ten selected cheques,
					// index 2 gives "3 de 10 - Cheques ".
					return (index+1)+ " de "+getDados().size() +" - Cheques ";
				}

				public String getMessagesTermino() {
					return null;
				}

				@Override
				public void finish() {
					// result is set only when populaCampos receives an IResultConsulta. Otherwise
					// finish does nothing.
					if (result != null) {
						result.resultConsulta(null);
					}
				}

				@Override
				public void populaCampos(Object obj) {
					if (obj instanceof IResultConsulta) {
						result = (IResultConsulta) obj;
					}
				}

			};
			loader.execute();
		} else {
			MessagesDialog.informMessage(this, "Selecione os cheques que deseja baixar");
		}

	}

	/**
	 * Loads the cheques of the selected account. A cheque is included when it is ABERTO, when it
	 * has no write-off date whatever its situation, or when it is CANCELADO, CONCILIADO or
	 * REPASSADO with a write-off day between the last closing and the closing date, both days
	 * included. For example, a REPASSADO cheque written off the day before the last closing is
	 * left out. refreshAll calls it from its worker thread.
	 */
	protected void listarCheques() {
		ArrayList<Cheque> chs = new  ArrayList<Cheque>();
		Cheque ch = new Cheque();

		String where = 
				" (ch.situacao = 'ABERTO' "+
						"\t\tor "+
						"\t\t( "+
						"\t\t\tch.situacao in ('CANCELADO','CONCILIADO','REPASSADO') "+
						"\t\t\tand "+
						"\t\t\tdate(ch.data_baixa) BETWEEN date('"+dtUltimoFechamento.getSQLDate()+"') and date('"+ dtFechamento.getSQLDate()+"') "+
						"\t\t\tand ch.data_baixa is not NULL        "+
						")         "+
						"or ch.data_baixa is NULL\t \t"+
						") ";

		// The example bean carries only the account id, which findByOthersFields combines with the
		// hand-written where clause.
		ch.setIdAgenciaConta( ((AgenciaConta) comboContas.getObject()).getIdAgenciaConta()  );
		try {

			chs = with().findByOthersFields(ch, Session.getUsuario(),  where, null, null);
			tableCheques.setDados(chs);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the balance receipt for the given closing, after the user confirms. It prints only
	 * when the user's settings ask for a matrix printer for receipts. Of the three recognised
	 * print-method values, the first uses imprime and the other two, including GENERICO, use
	 * imprimeRecibo. Any other value prints nothing.
	 */
	protected void imprimirReciboFechamento(CaixaConta cc) {
		
		if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Imprimir comprovante de fechamento Saldos do Caixa/Conta?"))
			return;

		if(	Session.getConfigUsuario() != null && Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo().equals("SIM")) {
			try {
				PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
				ImpressoraController ic = ImpressoraController.getInstance();

				if(Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")){
					ic.imprime(ip.getReciboFechamentoCaixaToPrint(cc, Session.getOrganizacao(), Session.getUsuario()));
				} 

				if(Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD") || Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO")){					
					ic.imprimeRecibo(ip.getReciboFechamentoCaixaToPrint(cc, Session.getOrganizacao(), Session.getUsuario()));
				}

			} catch (GenericException e) {
				e.printStackTrace();
				// Only the "no printer found" message leads to guidance about choosing printers.
				// Any other GenericException is only written to the stack trace.
				if(e.getMessage().equals("Nenhuma Impressora encontrada")) {
					JOptionPane.showMessageDialog(null, 
							"Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");
				} else {
					e.printStackTrace();
				}
			}
		} else{
			JOptionPane.showMessageDialog(null, "Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar \numa impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		}
	}

	/**
	 * Prints the per-type receipt from the rows of the per-type table, the selected account and
	 * the last closing date. isFechar adds the current time as the closing moment. An empty
	 * per-type table stops it before the printer settings are checked.
	 */
	protected void imprimirReciboFechamentoPorTipoMovimentacao(boolean isFechar) {
		if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Imprimir comprovante de fechamento por Tipo de Movimentação?"))
			return;

		if(tableTipoMovimentacao.getDados().isEmpty()) {
			MessagesDialog.informMessage(this, "Nenhuma movimentação para gerar o recibo.");
			return;
		}

		if(	Session.getConfigUsuario() != null && Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo().equals("SIM")) {
			try {
				PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
				ImpressoraController ic = ImpressoraController.getInstance();

				if(Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")){
					ic.imprime(ip.getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(tableTipoMovimentacao.getDados(), (AgenciaConta) comboContas.getObject(), dtUltimoFechamento.getDate(), isFechar ? Calendar.getInstance().getTime() : null, Session.getOrganizacao(), Session.getUsuario()));
				} 

				if(Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD") || Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO")){					
					ic.imprimeRecibo(ip.getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(tableTipoMovimentacao.getDados(), (AgenciaConta) comboContas.getObject(), dtUltimoFechamento.getDate(), isFechar ? Calendar.getInstance().getTime() : null, Session.getOrganizacao(), Session.getUsuario()));
				}

			} catch (GenericException e) {
				e.printStackTrace();
				if(e.getMessage().equals("Nenhuma Impressora encontrada")) {
					JOptionPane.showMessageDialog(null, 
							"Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");
				} else {
					e.printStackTrace();
				}
			}
		} else{
			JOptionPane.showMessageDialog(null, "Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar \numa impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		}
	}

	/**
	 * Sums the selected movements with their sign, passing 2 as the third argument to each
	 * FinanceiroUtil call. For example, selecting a RECEITA of 100.00 and a DESPESA of 30.50 gives
	 * 69.50 in blue. Rows with other operations are ignored, and an empty selection shows 0 in
	 * blue.
	 */
	protected void updateSomaValMovDin() {
		ArrayList<MovimentoCaixa> movs = tableMovimentacaoDinheiro.getSelectedItens();
		double total = 0.0;
		for(MovimentoCaixa mov : movs) {
			if(Transacao.RECEITA.equals(mov.getOperacao())) {
				total = FinanceiroUtil.soma(total,mov.getValor(),2);
			} else if(Transacao.DESPESA.equals(mov.getOperacao())){
				total = FinanceiroUtil.subtrai(total,mov.getValor(),2);
			}
		}

		tfSomaValMovDin.setValue(total);

		if (total >= 0) {
			tfSomaValMovDin.setForeground(Color.BLUE);
		} else {
			tfSomaValMovDin.setForeground(Color.RED);
		}

	}

	/**
	 * Needs an account and both dates. It opens the bordero form modally for the period from the
	 * last closing to the closing date, then reloads the period without revalidating, so the
	 * chosen dates stay as they are.
	 */
	protected void borderos() {
		AgenciaConta ac = ((AgenciaConta)comboContas.getObject());
		if (ac != null && dtFechamento.getValue() != null && dtUltimoFechamento.getValue() != null) {
			FrameCadastroBorderoRecebimento fc = new FrameCadastroBorderoRecebimento(FrameCadastroFechamentoCaixaConta2.this, true, ac, dtUltimoFechamento.getValue(), dtFechamento.getValue());
			new FrameConfig(FrameCadastroFechamentoCaixaConta2.this, fc);
			refreshAll(false);
		}
	}
	
	protected void dataLiquidacaoRecebimentos() {
		AgenciaConta ac = ((AgenciaConta)comboContas.getObject());
		// caixaConta is the balance list kept by refreshAll. The liquidation form receives the
		// record of the last closing found by validaUltimoFechamento, not just its date.
		if (ac != null && caixaConta != null) { 
			FrameCadastroDataLiquidacaoRecebimento fc = 
					new FrameCadastroDataLiquidacaoRecebimento(FrameCadastroFechamentoCaixaConta2.this, true, ac, ultimoFechamento, dtFechamento.getValue());
			new FrameConfig(FrameCadastroFechamentoCaixaConta2.this, fc);
		}
	}
	
	/**
	 * Opens the consultation of closings filtered by the selected account id.
	 */
	private void consultarFechamentos() {
		FrameConsultaFechamentoCaixaUsuario fc = new FrameConsultaFechamentoCaixaUsuario(this, true, (Integer)comboContas.getValue());
		GuiSecurity.show(this, fc);		
		
	}

	/**
	 * Returns the screen to current-period mode. It drops any loaded past closing and any
	 * back-dated date, unlocks the closing date and reloads with revalidation, so the last closing
	 * is looked up again.
	 */
	private void atualizar() {
		
		permiteRelatotio = false;
		caixaSelecionado = null;		
		dtFechamento.setEnabled(true);
		dataFechamentoRetroativa = null;
		refreshAll(true);
		
	}

	/**
	 * Loads an existing closing for viewing, or for reopening. A closing without an earlier
	 * closing cannot set a period start, so it is refused and nothing changes. Otherwise the dates
	 * come from the closing, the closing date is locked, and the refresh skips revalidation,
	 * because validaUltimoFechamento would otherwise overwrite both dates. fecharCaixa also calls
	 * this with the closing it has just saved.
	 */
	@Override
	public void resultConsulta(Object obj) {
		super.resultConsulta(obj);
		
		CaixaConta cc = (CaixaConta) obj;
		
		if(cc.get_dataFechamentoAnterior() == null) {
			MessagesDialog.informMessage(this, "Não é possível consultar informações deste fechamento, pois ele não possui um fechamento anterior.");
			return;
		} 
		
		
		caixaSelecionado = cc;

		if (cc != null && cc.getIdAgenciaConta() != null && cc.getDataFechamento() != null) {
			dtUltimoFechamento.setValue( cc.get_dataFechamentoAnterior() );
			dtFechamento.setValue( cc.getDataFechamento() );
			dtFechamento.setEnabled(false);
			
			
			permiteRelatotio = true;
			
			refreshAll(false);

		}

	}


	/**
	 * The daily report starts from the last closing date.
	 */
	private void emitirRelatorioCaixaDiario() {
		FrameReportsFechamentoCaixa fc = new FrameReportsFechamentoCaixa(this, true, dtUltimoFechamento.getValue());
		new FrameConfig(this, fc);
	}
	
	private void emitirRelatorioCaixa() {	
		FechamentoCaixaUsuarioBean rcb = new FechamentoCaixaUsuarioBean();

		Map par = new HashMap();
		Integer as = (Integer) comboContas.getSelectedValue();
		
		// java.sql.Date.toString gives the yyyy-mm-dd form that these report parameters receive as
		// text.
		par.put("P_DT_FECHAMENTO_ANTERIOR", dtUltimoFechamento.getValue().toString());
		par.put("P_DT_FECHAMENTO", dtFechamento.getValue().toString());
		par.put("P_ID_AGENCIA_CONTA", comboContas.getSelectedValue().toString());
		par.put("P_ID_ORG", Session.getOrganizacao().getId_org().toString());
		par.put("P_IMAGEM", Session.getOrganizacao().getImagem());
		par.put("P_NOME_FANTASIA", Session.getOrganizacao().getNomeFantasia());
		par.put("P_ENDERECO", Session.getOrganizacao().getEndereco());
		par.put("P_CIDADE", Session.getOrganizacao().getCidade());

		if (!permiteRelatotio) {
			par.put("P_CAIXA_ABERTO", "1");
		}

		// The closing user's name is sent only when a past closing or a just-saved closing is
		// loaded.
		if (caixaSelecionado != null) {
			par.put("P_USUARIO_FECHAMENTO", caixaSelecionado.get_usuarioFechamento());
		}

		visualizaRelatorio(this, par, ReportGen.REL_FECHAMENTO_CAIXA_NOVO);
		
	}
	
	private void emitirRelatorioSaldosCaixa() {
		FrameReportsSaldoGeralCaixaFechamento fc = new FrameReportsSaldoGeralCaixaFechamento(this, true);
		fc.getTfDataFechamento().setValue(dtFechamento.getValue());
		
		
		new FrameConfig(this, fc);
		
	}

	/**
	 * Reopens the loaded closing through caixaManager.abrirCaixa, inside a Loader, after the user
	 * confirms. The confirmation warns that later closings of the same account are reopened too.
	 * finish calls atualizar, so the screen returns to current-period mode with data reloaded.
	 * With no closing loaded it only shows a message.
	 */
	private void abrirCaixa() {

		if (caixaSelecionado != null) {		
			if (MessagesDialog.confirmMessageSimNao(this, "Abertura de Caixa", "Todos os fechamentos de caixa para este caixa/conta posteriores ao \nfechamento selecionado serão abertos também.\nDeseja continuar?")) {
				Loader loader = new Loader(this) {
					@Override
					public void executaAtividade(Object obj) throws GuiException {
						try {
							caixaManager.abrirCaixa(caixaSelecionado, Session.getUsuario());
						} catch (Exception e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroFechamentoCaixaConta2.this, e);
						} 
					}

					@Override
					public String getStringItem(Object obj, int index) {
						return "Realizando abertura de caixa/conta...";
					}

					public String getMessagesTermino() {
						return null;					
					}

					@Override
					public void finish() {
						atualizar();
					}

				};

				loader.execute();

			}
		} else {
			MessagesDialog.informMessage(this, "Nenhum fechamento de caixa selecionado");
		}
	}

	/**
	 * Adds a "Caixa" menu with two entries: inserting a back-dated closing, and the open/close
	 * history. The history is handled by the static method of FrameCadastroFechamentoCaixaConta
	 * for the selected account.
	 */
	public IMenuPersonalizado getConstrutorMenu() {
		return new AbstractMenuPersonalizado(this, jMenuBar1) {
			public void constructMenu() {
				addMenu("Caixa", 'C');
				addMenuItem("Inserir Fechamento Retroativo", null, new IAction(FrameCadastroFechamentoCaixaConta2.this, false) {
					public void execute(Window window, Object objeto) {
						inserirFechamentoRetroativo();
					}
				});
				addMenuItem("Histórico Abertura/Fechamento", "cadastro.fechamento.historico.abertura.fechamento", new IAction(FrameCadastroFechamentoCaixaConta2.this, false) {
					public void execute(Window window, Object objeto) {
						FrameCadastroFechamentoCaixaConta.verHistoricoCaixaConta(FrameCadastroFechamentoCaixaConta2.this, (AgenciaConta) comboContas.getObject());
					}
				});
			}
		};
	}

	/**
	 * Starts a back-dated closing for the selected account. It asks for a date and refuses it when
	 * a closing already exists on that day. Otherwise it enters retroactive mode, locks the date
	 * field and reloads with revalidation. For example, with closings on days 1 and 20 and a
	 * chosen day 10, validaUltimoFechamento picks day 1 as the last closing and sets day 10 as the
	 * closing date.
	 */
	private void inserirFechamentoRetroativo() {
		AgenciaConta ac = new AgenciaConta();
		ac.setIdAgenciaConta((Integer) comboContas.getSelectedValue());

		if (ac.getIdAgenciaConta() == null) {
			return;
		} 

		DateDialog dd = new DateDialog(this, "Data Fechamento", "Informe a data de fechamento Retroativa:");
		java.sql.Date dataFechamento = DateUtil.getSQLDate( dd.getDate()) ;

		if (dataFechamento == null) {
			return;
		}

		CaixaConta cc = new CaixaConta();
		cc.setIdAgenciaConta( ac.getIdAgenciaConta() );
		try {
			ArrayList<CaixaConta> caixas = with().findByOthersFields(cc, Session.getUsuario(), " date(cc.data_fechamento) = date('" + Util.dateFormat.format(dataFechamento) + "') ", "" , null);
			if (caixas.isEmpty() == false) {
				MessagesDialog.informMessage(this, "Caixa", "Já existe um fechamento de caixa para a data e conta/caixa informados");
				return;

			} else {
				dataFechamentoRetroativa = dataFechamento;	
				permiteRelatotio = false;
				caixaSelecionado = null;
				dtFechamento.setEnabled(false);
				refreshAll(true);				
			}					
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the cash-transfer form prefilled with today's timestamp, the loaded balance as the
	 * amount and the account as origin, then resets and reloads the screen. It does nothing when
	 * no balance is loaded, and shows a message when the balance has no saldo value.
	 */
	private void transferirSaldo() {
		if (saldoConta != null) {

			CaixaConta cc = saldoConta;

			if ( cc != null &&  cc.getSaldo() != null ) {
				Transferencia trans = new Transferencia();
				trans.setData(DateUtil.getTimestamp());
				trans.setValor(cc.getSaldo());

				FrameCadastroTransferencia fc = new FrameCadastroTransferencia(this, true);
				fc.setObjeto(trans);
				fc.getLovContaOrigem().setObject( cc.getIdAgenciaConta() );
				new FrameConfig(this, fc);

				atualizar();
			} 
			else
				MessagesDialog.informMessage(this, "Não é possível transferir o saldo" );
		}
	}

	/**
	 * Opens the cheque-transfer form with the combo's account as origin, then resets and reloads
	 * the screen. It runs only while a balance is loaded, although only the combo's value is used.
	 */
	private void transferirCheque() {

		if (saldoConta != null) {

			CaixaConta cc = saldoConta;

			Transferencia trans = new Transferencia();
			trans.setData(DateUtil.getTimestamp());
			trans.setIdContaOrigem( (Integer) comboContas.getSelectedValue() );

			FrameCadastroTransferenciaCheque2 fc = new FrameCadastroTransferenciaCheque2(this, true);
			fc.setObjeto(trans);
			fc.getLovContaOrigem().setObject( (Integer) comboContas.getSelectedValue() );
			new FrameConfig(this, fc);

			atualizar();
		}
	}


	private void fecharCaixa(){
		// Date.after is strict, so a closing date on the same instant as the last closing, or
		// earlier, goes to the message branch.
		if (dtFechamento.getValue().after(dtUltimoFechamento.getValue()) ){
			if (validaFechamentoCaixa()){
				if (  MessagesDialog.confirmMessageSimNao(this,  "Confirmação", "Deseja realmente fechar o caixa para a Conta selecionada ?") ){	
					try {
						CaixaConta cc = new CaixaConta();

						// The new CaixaConta is discarded here. cc becomes saldoConta itself, so
						// the fields set below change the loaded balance object too.
						cc = saldoConta;
						cc.setDataFechamento(DateUtil.getTimestamp(dtFechamento.getValue()));
						cc.setIdAgenciaConta((Integer) comboContas.getSelectedValue());
						cc.setDadosBasicos(Session.getUsuario(), true);
						cc.setIdUsuarioFechamento(Session.getUsuario().getIdUsuario());
						cc.set_usuarioFechamento(Session.getUsuario().get_funcionario());
						
						// The clone is taken before the insert, so the receipt prints the values
						// as they stood when the user confirmed, whatever the insert or reload
						// changes in cc.
						CaixaConta ccRecibo = cc.clonar();

						cc = acManager.insert(cc, Session.getUsuario());
						// Reading the record back by its primary key fills the fields that
						// resultConsulta needs, such as the earlier closing date, before the
						// screen switches to this closing.
						cc = acManager.findByOnlyPrimaryKey(cc, Session.getUsuario());

						resultConsulta(cc);

						imprimirReciboFechamento(ccRecibo);
						
						// Both receipts still ask for confirmation one after the other. true
						// stamps the current time on the per-type receipt.
						imprimirReciboFechamentoPorTipoMovimentacao(true);

					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(this, e);
					}

				}
			}
		} else {
			MessagesDialog.informMessage(this, "A data de Fechamento não pode ser maior ou igual que a data do último fechamento.");

		}

	}

	/**
	 * Returns true when the closing may be saved. Retroactive mode is accepted without a query.
	 * Otherwise any closing of the account dated on or after the chosen closing date blocks it.
	 * For example, an existing closing on day 15 blocks a new closing for day 15. A failed query
	 * shows the error and returns false.
	 */
	private boolean validaFechamentoCaixa(){
		if (dataFechamentoRetroativa != null) {
			return true;
		} else {
			try {
				CaixaConta cc = new CaixaConta();
				cc.setIdAgenciaConta( (Integer) comboContas.getSelectedValue() );
				ArrayList<CaixaConta> al =  acManager.findByOthersFields(cc, Session.getUsuario(), " cc.data_fechamento >= '"+this.dtFechamento.getValue()+"' ", null, null);

				if(al.size() > 0){
					MessagesDialog.errorMessage(this, "Já existe um fechamento na base com o período informado. Reveja");
					return false;
				}else{
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

			return false;
		}

	}


	/**
	 * Lists the active accounts of the organization's client that the user may view for cash
	 * purposes. When none come back, including after a failed query, it shows a message and
	 * returns null instead of an empty list.
	 */
	public ArrayList<AgenciaConta> preencheComboContas() {
		ArrayList<AgenciaConta> contas = new ArrayList<AgenciaConta>();
		try {
			AgenciaConta ac = new AgenciaConta();
			ac.set_idCliente((Session.getOrganizacao().getIdCliente()));
			ac.setStatus("ATIVO");
			contas = acManager.findContasByUsuario(ac, Session.getUsuario(), -1, ContaLov.VISUALIZACAO_CAIXA);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

		if (contas.size() == 0) {
			MessagesDialog.informMessage(this, "Você não possui acesso a nenhuma conta. Não sendo possível realizar o fechamento de caixa.");
			return null;	
		}

		return contas;

	}


	/**
	 * Finds the account's latest closing, ordered by date descending and limited to one row. In
	 * retroactive mode only closings before the chosen date count. It then sets the last closing
	 * and fixes the closing date: the back-dated day in retroactive mode, otherwise today when the
	 * field is empty or not after the last closing. For example, last closing day 10 with the
	 * field on day 8 gives today. It returns at once when no account is selected.
	 */
	public void validaUltimoFechamento(){
		ArrayList<CaixaConta> ccs = new ArrayList<CaixaConta>(1); 
		try {

			CaixaConta cc = new CaixaConta();
			cc.setIdAgenciaConta( (Integer) comboContas.getSelectedValue() );

			if (cc.getIdAgenciaConta() == null) {
				return;
			}

			String whereFechamentoRetroativo = "";
			if (dataFechamentoRetroativa != null) {
				whereFechamentoRetroativo = " date(cc.data_fechamento) < date('" + Util.dateFormat.format(dataFechamentoRetroativa) + "') ";
			}
			
			ccs = caixaManager.findByOthersFields(cc, Session.getUsuario(), whereFechamentoRetroativo, " cc.data_fechamento desc ", 1);
			
			if (ccs.size() > 0 && ccs.get(0) != null &&  ccs.get(0).getDataFechamento() != null) {


				ultimoFechamento = ccs.get(0);
				
				dtUltimoFechamento.setValue( ccs.get(0).getDataFechamento() );

				if(dataFechamentoRetroativa != null) {
					dtFechamento.setValue(dataFechamentoRetroativa);
				} else if (dtFechamento.getValue() == null || DateUtil.compareOnlyDates(dtUltimoFechamento.getValue(), dtFechamento.getValue()) >= 0) {
					dtFechamento.setValue(DateUtil.getSQLDate());
				}				
			} else {
				// No closing yet for this account: insert an initial zeroed closing dated 1900 and validate again
				cc = new CaixaConta();
				cc.setDataFechamento( DateUtil.getTimestamp(DateUtil.getDateByFormat("dd-MM-yyyy HH:mm", "01-01-1900 00:00:00") ) );
				cc.setDepositos(0.0);
				cc.setSaques(0.0);
				cc.setEntradas(0.0);
				cc.setSaldo(0.0);
				cc.setSaldoAnterior(0.0);
				cc.setSaidas(0.0);
				cc.setTotalSaldoAnterior(0.0);
				cc.setTotalDepositos(0.0);
				cc.setTotalSaques(0.0);
				cc.setTotalEntradas(0.0);
				cc.setTotalSaidas(0.0);
				cc.setTotalSaldoFinal(0.0);
				cc.setIdUsuarioFechamento(Session.getUsuario().getIdUsuario());
				cc.setIdAgenciaConta((Integer) comboContas.getSelectedValue());
				caixaManager.insert(cc, Session.getUsuario());
				// The seeded closing is found by this second call, so the recursion goes one level
				// deep as long as the insert succeeds.
				validaUltimoFechamento();
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
			// This runs on the Loader's worker thread, so the error dialog is posted to the event
			// thread. The last closing is cleared so no stale period start remains.
			ultimoFechamento = null;
			dtUltimoFechamento.setValue(null);
			SwingUtilities.invokeLater(() -> MessagesDialog.showException(FrameCadastroFechamentoCaixaConta2.this, e1));
		} catch (GenericException e1) {
			e1.printStackTrace();
			ultimoFechamento = null;
			dtUltimoFechamento.setValue(null);
			SwingUtilities.invokeLater(() -> MessagesDialog.showException(FrameCadastroFechamentoCaixaConta2.this, e1));
		}
	}

	/**
	 * Asks caixaManager for the balances of the given account over the current period and the
	 * session's organization. After a failure it shows the error and returns null.
	 */
	public ArrayList<CaixaConta> saldoCaixaPorConta(AgenciaConta ac){
		try {	
			return caixaManager.buscaSaldoCaixaPorConta(dtUltimoFechamento.getValue(),  ac , dtFechamento.getValue(), Session.getOrganizacao() );
			

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return null;
		}
	}

		
	/**
	 * Colours the per-type Saldo cell by the row's valor: blue when positive, red when negative,
	 * black at zero. The row object is taken from the table's data at the row index passed in by
	 * the table.
	 */
	public void addRenderesTableTipoMovimentacao(){
		tableTipoMovimentacao.getColumn("Saldo").setCellRenderer(new ColumnRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {

				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixaTipo movimentacao = (MovimentoCaixaTipo)((TableBase) table).getDados().get(row);
				if(movimentacao != null) {
					if(movimentacao.getValor() > 0) {
						comp.setForeground(Color.BLUE);
					} else if( movimentacao.getValor() < 0 ) {
						comp.setForeground(Color.RED);
					} else {
						comp.setForeground(Color.BLACK);
					}
				}

				return comp;
			}
		});
	}

	/**
	 * Colours the Crédito and Débito cells by the row's operation, the same way in both columns:
	 * blue for RECEITA, red for DESPESA and black for anything else.
	 */
	public void addRenderesTableMovimentacaoDinehiro(TableBase table) {
		table.getColumn("Crédito").setCellRenderer(new ColumnRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {

				Component  comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixa movimentacao = (MovimentoCaixa)((TableBase) table).getDados().get(row);
				if (movimentacao != null) {
					if(Transacao.RECEITA.equals(movimentacao.getOperacao())) {
						comp.setForeground(Color.BLUE);
					} else if(  Transacao.DESPESA.equals(movimentacao.getOperacao())) {
						comp.setForeground(Color.RED);
					} else {
						comp.setForeground(Color.BLACK);
					}
				}

				return comp;
			}
		});

		table.getColumn("Débito").setCellRenderer(new ColumnRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {

				Component  comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixa movimentacao = (MovimentoCaixa)((TableBase) table).getDados().get(row);
				if (movimentacao != null) {
					if( Transacao.RECEITA.equals(movimentacao.getOperacao()) ) {
						comp.setForeground(Color.BLUE);
					} else if(  Transacao.DESPESA.equals(movimentacao.getOperacao()) ) {
						comp.setForeground(Color.RED);
					} else {
						comp.setForeground(Color.BLACK);
					}
				}

				return comp;
			}



		});

	}

	/**
	 * The Saldo column follows the sign of each row's _saldo value. The Op. column follows the
	 * operation, with the same blue/red/black scheme as the Crédito and Débito columns.
	 */
	public void addRenderesTableMovimentacao(TableBase table){
		table.getColumn("Saldo").setCellRenderer(new ColumnRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {

				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixa movimentacao = (MovimentoCaixa)((TableBase) table).getDados().get(row);
				if(movimentacao != null) {
					if(movimentacao.get_saldo() > 0) {
						comp.setForeground(Color.BLUE);
					} else if( movimentacao.get_saldo() < 0 ) {
						comp.setForeground(Color.RED);
					} else {
						comp.setForeground(Color.BLACK);
					}
				}

				return comp;
			}
		});

		table.getColumn("Op.").setCellRenderer(new ColumnRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {

				Component  comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixa movimentacao = (MovimentoCaixa)((TableBase) table).getDados().get(row);
				if (movimentacao != null) {
					if (Transacao.RECEITA.equals(movimentacao.getOperacao()) ) {
						comp.setForeground(Color.BLUE);
					} else if( Transacao.DESPESA.equals(movimentacao.getOperacao()) ) {
						comp.setForeground(Color.RED);
					} else {
						comp.setForeground(Color.BLACK);
					}
				}

				return comp;
			}
		});

	}

	/**
	 * These three lists are replaced by refreshAll on the Loader's worker thread and read by the
	 * Runnable it posts to the event thread. dataLiquidacaoRecebimentos checks caixaConta only for
	 * null.
	 */
	ArrayList<CaixaConta> caixaConta = new ArrayList<CaixaConta>();
	ArrayList<MovimentoCaixa> movimentacaoDinheiro = new ArrayList<MovimentoCaixa>();
	ArrayList<MovimentoCaixaTipo> movimentacaoTipo = new ArrayList<MovimentoCaixaTipo>();

	private Panel panelFiltros;
	private Panel panelSaldos;
	private DoubleTextField tfTotalSaldoAnterior;
	private DoubleTextField tfTotalDepositos;
	private DoubleTextField tfTotalSaques;
	private DoubleTextField tfTotalEntradas;
	private DoubleTextField tfTotalSaidas;
	private DoubleTextField tfTotalSaldoFinal;
	private Panel panelMovimentacao;
	private Panel panelTipoMovimentacao;
	private Panel panelBotoes;
	private Botao btFecharCaixa;
	private Botao btDataLiquidacao;
	private Botao btBordero;
	private ButtonPopUp btEmitirRelatorio;
	private Botao btAbrirCaixa;
	private JButton btConsultar;
	private JButton btAtualizar;
	private JComboBoxFlex comboContas;
	private SQLData dtUltimoFechamento;
	private SQLData dtFechamento;
	private TableModelBase model;
	private JScrollPane scroll;
	private Integer[] sizes;
	private ButtonPopUp btTransferencia;
	private TableBase tableMovimentacaoDinheiro;
	private TableBase tableTipoMovimentacao;
	private TableBase tableCheques;
	/**
	 * Last known closing date. The change handler on dtFechamento compares against it to decide
	 * whether a reload is needed.
	 */
	private java.sql.Date dtFechamentoAux;
	/**
	 * The closing currently being viewed, set by resultConsulta. It gates abrirCaixa and
	 * sobreEsteRegistro and supplies the closing user to the report. atualizar and
	 * inserirFechamentoRetroativo clear it.
	 */
	private CaixaConta caixaSelecionado;
	/**
	 * The record of the latest earlier closing found by validaUltimoFechamento. It is null after a
	 * failed lookup and is passed as-is to the liquidation form.
	 */
	private CaixaConta ultimoFechamento;
	private Tabbed tabSaldos;
	private Tabbed abas;
	private Label lbSomaValMovDin;
	private DoubleTextField tfSomaValMovDin;
	private Botao btExportarMovimentacaoDinheiro;

	private SQLData tfDataInicio;
	private SQLData tfDataFim;
	private Combo comboOrigemDestino;
	private Botao btNovaTransferencia;
	private Botao btTransferenciaCheque;
	private Botao btRemover;
	private Botao btValidarTransferenciasPendentes;
	private Botao btEmitirComprovante;
	private Botao btEmitirRelatorioTrans;
	private Combo comboSituacoes;
	protected Botao btBuscar;


	/**
	 * Reloads the period in a Loader that cannot be cancelled. validarUltimoFechamento chooses
	 * whether the last closing and the default dates are recomputed first. resultConsulta passes
	 * false to keep the dates of a loaded closing.
	 */
	public void refreshAll(final boolean validarUltimoFechamento){
		Loader loader = new Loader(this ){

			@Override
			public void executaAtividade(Object obj) throws GuiException {

				AgenciaConta ac = new AgenciaConta();
				ac.setIdAgenciaConta((Integer) comboContas.getSelectedValue());

				if (validarUltimoFechamento) {
					validaUltimoFechamento();
				}

				// When the closing date is not after the last closing, it is moved to the day
				// after. For example, last closing day 10 with closing day 10 shows the message
				// and sets day 11.
				if (dtUltimoFechamento.getDate() != null && dtFechamento.getDate() != null && DateUtil.compareOnlyDates(dtUltimoFechamento.getDate(), dtFechamento.getDate()) >= 0) {
					MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta2.this, "A data de fechamento deve ser posterior a data de fechamento anterior");

					dtFechamento.setDate(DateUtil.adicionaDias(dtUltimoFechamento.getDate(), 1));
				}

				if (ac.getIdAgenciaConta() != null) {
					// The lists are emptied before the queries. If one query fails, the lists
					// filled before it keep their results and the rest stay empty.
					caixaConta = new  ArrayList<CaixaConta>();
					movimentacaoDinheiro = new ArrayList<MovimentoCaixa>();
					movimentacaoTipo = new ArrayList<MovimentoCaixaTipo>();
					try {
						caixaConta = caixaManager.buscaSaldoConta2(dtUltimoFechamento.getValue(),  ac , dtFechamento.getValue());
						movimentacaoDinheiro = caixaManager.buscaMovimentacaoCaixa2( ac , dtUltimoFechamento.getValue(), dtFechamento.getValue(), TipoRecebimento.DINHEIRO);
						movimentacaoTipo = caixaManager.buscaMovimentacaoCaixaPorTipoRecebimento2( ac , dtUltimoFechamento.getValue(), dtFechamento.getValue());


					} catch (Exception e) {
						MessagesDialog.showException(FrameCadastroFechamentoCaixaConta2.this, e);
						e.printStackTrace();
					}

					// Table and field updates are posted to the event thread because this code
					// runs on the Loader's worker thread. The first balance row, if any, becomes
					// saldoConta.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (caixaConta != null && caixaConta.size() >0) {								
								saldoConta = caixaConta .get(0);
							} else {
								saldoConta = null;
							}
							updateSaldosConta();
							tableMovimentacaoDinheiro.setDados(movimentacaoDinheiro);
							tableTipoMovimentacao.setDados(movimentacaoTipo);
						}
					});
					
					listarCheques();
					
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Carregando informações, Aguarde.";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Clears all six summary fields first, so they show blank rather than old totals when no
	 * balance is loaded.
	 */
	public void updateSaldosConta(){
		tfTotalSaldoAnterior.clear();
		tfTotalDepositos.clear();
		tfTotalSaques.clear();
		tfTotalEntradas.clear();
		tfTotalSaidas.clear();
		tfTotalSaldoFinal.clear();

		if (saldoConta != null) {
			tfTotalSaldoAnterior.setValue(saldoConta.getTotalSaldoAnterior());
			tfTotalDepositos.setValue(saldoConta.getTotalDepositos());
			tfTotalSaques.setValue(saldoConta.getTotalSaques());
			tfTotalEntradas.setValue(saldoConta.getTotalEntradas());
			tfTotalSaidas.setValue(saldoConta.getTotalSaidas());
			tfTotalSaldoFinal.setValue(saldoConta.getTotalSaldoFinal());
		}
	}

	/**
	 * Shows the record details of the loaded closing through the manager from TelaController. With
	 * no closing loaded it does nothing.
	 */
	protected void sobreEsteRegistro() {
		if (caixaSelecionado != null) {
			ITelaManager itela = TelaController.getInstance().getManager();
			itela.sobreEsteRegistro(this, caixaSelecionado);
		}
	}

}
