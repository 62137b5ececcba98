/*
 * Runs a Swing form that closes a cash box or bank account for a period: the user picks an account
 * and a closing date, and the form shows the balances by payment type, the movements and the
 * cheques between the previous closing and that date. refreshAll is the central path. Its Loader
 * activity can first call validaUltimoFechamento to find the previous closing, then queries
 * CaixaManager for the balance row and the movement lists, and hands them to the tables on the
 * event thread. Shared state decides the mode: caixaSelecionado and permiteRelatotio mark a stored
 * closing being viewed, and dataFechamentoRetroativa marks a retroactive closing. saldoConta feeds
 * closing, transfers, receipts and reports. initComponents must run before anything else, because
 * it creates the managers, every widget and the first refresh.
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
import base.gui.reports.ReportsPrinter;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.beansutils.Movimentacao;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.gui.consultas.FrameConsultaFechamentoCaixaUsuario;
import financeiro.gui.consultas.caixa.FrameConsultaCaixaContaHistorico;
import financeiro.gui.pesquisa.FramePesquisaCheque;
import financeiro.gui.reports.financeiro.FrameReportsFechamentoCaixa;
import financeiro.gui.reports.financeiro.FrameReportsSaldoGeralCaixaFechamento;
import financeiro.gui.table.totais.TotalSaldoOperacao;
import financeiro.manager.AgenciaContaManager;
import financeiro.manager.CaixaManager;
import financeiro.manager.ChequeManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MovimentoCheque;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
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
import jdaap.gui.util.StringUtil;

import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import financeiro.gui.lov.ContaLov;

/**
 * Access to the whole form is tied to this permission key. Several buttons below carry keys of
 * their own.
 */
@Permissao(type = "FORM", value = "cadastro.fechamento.caixa")
public class FrameCadastroFechamentoCaixaConta extends AbstractFrameCadastro {

	
	private static final long serialVersionUID = 8427159104285060131L;
	
	/**
	 * acManager handles inserts and key lookups of closings and the account list. caixaManager
	 * computes balances and movements and reopens closings. Both are created at the start of
	 * initComponents.
	 */
	private AgenciaContaManager acManager;
	private CaixaManager caixaManager;
	/**
	 * Holds the first row returned by saldoCaixaPorConta in the last refresh, or null when the
	 * query failed or returned nothing. fecharCaixa changes this object in place and inserts it.
	 * Transfers, receipts and the closing report read it too.
	 */
	private CaixaConta saldoConta;
	/**
	 * Set true only by resultConsulta, when a stored closing is loaded, and set false by atualizar
	 * and by retroactive mode. While it is false, the closing report receives P_CAIXA_ABERTO =
	 * "1".
	 */
	private boolean permiteRelatotio;
	/**
	 * Non-null only between inserirFechamentoRetroativo and the next atualizar. While set,
	 * validaUltimoFechamento looks only at closings strictly before this day and forces
	 * dtFechamento to it, and validaFechamentoCaixa skips its overlap check.
	 */
	private Date dataFechamentoRetroativa = null;
	
	public FrameCadastroFechamentoCaixaConta(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Builds the filter row, the balance grid, the movement, type and cheque tables and the action
	 * buttons, wires their listeners, and then loads data with refreshAll(true). If a manager
	 * cannot be created, the RemoteException is shown and the layout still goes on with that
	 * manager field left unset.
	 */
	public void initComponents() {
		try {
			acManager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
			caixaManager = FacadeFactoryLocal.newInstance(CaixaManager.class);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			MessagesDialog.showException(this, e1);
		}
		
		setTitle("Fechamento de Caixa Conta");
		
		panelCenter.setLayout(new GridBagLayout());
		
		abas = new Tabbed();

		panelFiltros = new Panel();
		panelFiltros.setLayout(new GridBagLayout());
		
		panelFiltros.add(new Label("Data último fechamento:"),grid().line(0).col(0).east());
		dtUltimoFechamento = new SQLData();
		dtUltimoFechamento.setEnabled(false);
		dtUltimoFechamento.setPreferredSize(140);
		
		// When checked, refreshAll starts the movement queries one day before the closing date
		// instead of at the last closing. The check has no listener of its own, so the new filter
		// takes effect on the next refresh, which comes from Atualizar, an account change or a
		// date change.
		tfSomenteDoDia = new Check("Somente movimentações do dia");
		panelFiltros.add(tfSomenteDoDia, grid().line(1).col(0).west().width(2));
		
		panelFiltros.add(dtUltimoFechamento,grid().line(0).col(1));
		panelFiltros.add(new Label(" Data fechamento:"),grid().line(0).col(2).east());
		// dtFechamentoAux holds the date last seen by this field. The change-selection handler
		// compares the new value with it, so that only a real change of day triggers a reload.
		dtFechamento = new SQLData(){
	 		public void actionPerformed(ActionEvent e) {
	 			super.actionPerformed(e);
	 			dtFechamentoAux = dtFechamento.getValue();
	 			
	 		}
	 	};
		dtFechamento.setPreferredSize(140);
		
		// Losing focus with an empty field puts today's date back, so dtFechamento is not left
		// null for the queries and for fecharCaixa. Gaining focus records the current value as the
		// baseline for the next comparison.
		dtFechamento.getComponentEditor().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				if(dtFechamento.getValue()==null){
					dtFechamento.setValue(DateUtil.getSQLDate());
				}
			}
			public void focusGained(FocusEvent e) {
				dtFechamentoAux = dtFechamento.getValue();
			}
		});
		dtFechamento.setEvent(new IChangeSelection() {
			public void onChangeSelection() {
				// compareOnlyDates ignores the time of day, so choosing another time on the same
				// day causes no reload. refreshAll(false) keeps the previous closing date as it
				// is, because only the end of the period has moved.
				if(dtFechamentoAux==null || DateUtil.compareOnlyDates(dtFechamento.getValue(), dtFechamentoAux)!=0){
					refreshAll(false);
				}
				// The first change after startup only sets the baseline, so later changes are
				// compared against a real value.
				if(dtFechamentoAux==null){
					dtFechamentoAux = dtFechamento.getValue();
				}
			}
		});
		panelFiltros.add(dtFechamento,grid().line(0).col(3));
		panelFiltros.add(new Label(" Conta: "),grid().line(0).col(4).east());
		// The items come from preencheComboContas. The display pattern joins the account name and
		// id, and idAgenciaConta is the value that getSelectedValue returns everywhere in this
		// form. When the user has no accounts, preencheComboContas returns null.
		comboContas = new JComboBoxFlex(preencheComboContas(),"nome# - #idAgenciaConta","idAgenciaConta");
		comboContas.setPreferredSize(new Dimension(450,21));
		// A new account re-enables the date field, which may have been locked by resultConsulta or
		// by retroactive mode. It then refreshes with validation, so the previous closing of the
		// new account is read again.
		comboContas.addActionListener(new ActionListener() {		
			public void actionPerformed(ActionEvent arg0) {
				dtFechamento.setEnabled(true);
				refreshAll(true);
			}
		});
		panelFiltros.add(comboContas,grid().line(0).col(5).west().fill());
		
		btConsultar= new JButton("Consultar");
		panelFiltros.add(btConsultar,grid().line(0).col(7));
		// Opens the list of stored closings for the selected account id.
		btConsultar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				consultarFechamentos();
			}
		});
		
		btAtualizar = new JButton("Atualizar");
		panelFiltros.add(btAtualizar,grid().line(0).col(6));
		// Atualizar goes back to the live period. It drops any stored or retroactive closing and
		// reloads everything with validation.
		btAtualizar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				atualizar();
			}
		});
		
		
		panelCenter.add(panelFiltros,grid().line(0).expandHorizontal().fill());

		
		// tabSaldos holds the summary tab, the three movement tabs and the cheque tab. Inside the
		// summary, the grid has rows 1 to 6 for the six figures and columns 1 to 4 for cash,
		// cheque, card and total.
		tabSaldos = new Tabbed();
		panelSaldos = new Panel();
		panelSaldos.setLineBorderTitle("Saldos do Caixa/Conta");
		
		// The 24 figure fields below are only filled by updateSaldosConta from saldoConta. The
		// blocks that follow give every field the same size, alignment, state and white
		// background. A new figure field needs a line in each block and in updateSaldosConta.
		tfDinheiroSaldoAnterior = new DoubleTextField();
		tfDinheiroDepositos = new DoubleTextField();
		tfDinheiroSaques = new DoubleTextField();
		tfDinheiroEntradas = new DoubleTextField();
		tfDinheiroSaidas = new DoubleTextField();
		tfDinheiroSaldoFinal = new DoubleTextField();
		tfChequeSaldoAnterior = new DoubleTextField();
		tfChequeDepositos = new DoubleTextField();
		tfChequeSaques = new DoubleTextField();
		tfChequeEntradas = new DoubleTextField();
		tfChequeSaidas = new DoubleTextField();
		tfChequeSaldoFinal = new DoubleTextField();
				
		tfCartaoSaldoAnterior = new DoubleTextField();
		tfCartaoDepositos = new DoubleTextField();
		tfCartaoSaques = new DoubleTextField();
		tfCartaoEntradas = new DoubleTextField();
		tfCartaoSaidas = new DoubleTextField();
		tfCartaoSaldoFinal = new DoubleTextField();
	
		tfTotalSaldoAnterior = new DoubleTextField();
		tfTotalDepositos = new DoubleTextField();
		tfTotalSaques = new DoubleTextField();
		tfTotalEntradas = new DoubleTextField();
		tfTotalSaidas = new DoubleTextField();
		tfTotalSaldoFinal = new DoubleTextField();
		
		tfDinheiroSaldoAnterior.setPreferredSize(120,23);
		tfDinheiroDepositos.setPreferredSize(120,23);
		tfDinheiroSaques.setPreferredSize(120,23);
		tfDinheiroEntradas.setPreferredSize(120,23);
		tfDinheiroSaidas.setPreferredSize(120,23);
		tfDinheiroSaldoFinal.setPreferredSize(120,23);
		tfChequeSaldoAnterior.setPreferredSize(120,23);
		tfChequeDepositos.setPreferredSize(120,23);
		tfChequeSaques.setPreferredSize(120,23);
		tfChequeEntradas.setPreferredSize(120,23);
		tfChequeSaidas.setPreferredSize(120,23);
		tfChequeSaldoFinal.setPreferredSize(120,23);
		
		tfCartaoSaldoAnterior.setPreferredSize(120,23);
		tfCartaoDepositos.setPreferredSize(120,23);
		tfCartaoSaques.setPreferredSize(120,23);
		tfCartaoEntradas.setPreferredSize(120,23);
		tfCartaoSaidas.setPreferredSize(120,23);
		tfCartaoSaldoFinal.setPreferredSize(120,23);
	
		tfTotalSaldoAnterior.setPreferredSize(120,23);
		tfTotalDepositos.setPreferredSize(120,23);
		tfTotalSaques.setPreferredSize(120,23);
		tfTotalEntradas.setPreferredSize(120,23);
		tfTotalSaidas.setPreferredSize(120,23);
		tfTotalSaldoFinal.setPreferredSize(120,23);
		
		tfChequeSaldoFinal.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfDinheiroSaldoAnterior.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfDinheiroDepositos.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfDinheiroSaques.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfDinheiroEntradas.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfDinheiroSaidas.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfDinheiroSaldoFinal.setHorizontalAlignment(DoubleTextField.RIGHT);
		
		tfChequeSaldoAnterior.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfChequeDepositos.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfChequeSaques.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfChequeEntradas.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfChequeSaidas.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfChequeSaldoFinal.setHorizontalAlignment(DoubleTextField.RIGHT);
		
		tfCartaoSaldoAnterior.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfCartaoDepositos.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfCartaoSaques.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfCartaoEntradas.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfCartaoSaidas.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfCartaoSaldoFinal.setHorizontalAlignment(DoubleTextField.RIGHT);
	
		tfTotalSaldoAnterior.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfTotalDepositos.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfTotalSaques.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfTotalEntradas.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfTotalSaidas.setHorizontalAlignment(DoubleTextField.RIGHT);
		tfTotalSaldoFinal.setHorizontalAlignment(DoubleTextField.RIGHT);
		
		tfDinheiroSaldoAnterior.setState(false);
		tfDinheiroDepositos.setState(false);
		tfDinheiroSaques.setState(false);
		tfDinheiroEntradas.setState(false);
		tfDinheiroSaidas.setState(false);
		tfDinheiroSaldoFinal.setState(false);
		
		tfChequeSaldoAnterior.setState(false);
		tfChequeDepositos.setState(false);
		tfChequeSaques.setState(false);
		tfChequeEntradas.setState(false);
		tfChequeSaidas.setState(false);
		tfChequeSaldoFinal.setState(false);
		
		tfCartaoSaldoAnterior.setState(false);
		tfCartaoDepositos.setState(false);
		tfCartaoSaques.setState(false);
		tfCartaoEntradas.setState(false);
		tfCartaoSaidas.setState(false);
		tfCartaoSaldoFinal.setState(false);
		
		tfTotalSaldoAnterior.setState(false);
		tfTotalDepositos.setState(false);
		tfTotalSaques.setState(false);
		tfTotalEntradas.setState(false);
		tfTotalSaidas.setState(false);
		tfTotalSaldoFinal.setState(false);
		
		tfDinheiroSaldoAnterior.setBackground(Color.WHITE);
		tfDinheiroDepositos.setBackground(Color.WHITE);
		tfDinheiroSaques.setBackground(Color.WHITE);
		tfDinheiroEntradas.setBackground(Color.WHITE);
		tfDinheiroSaidas.setBackground(Color.WHITE);
		tfDinheiroSaldoFinal.setBackground(Color.WHITE);
		
		tfChequeSaldoAnterior.setBackground(Color.WHITE);
		tfChequeDepositos.setBackground(Color.WHITE);
		tfChequeSaques.setBackground(Color.WHITE);
		tfChequeEntradas.setBackground(Color.WHITE);
		tfChequeSaidas.setBackground(Color.WHITE);
		tfChequeSaldoFinal.setBackground(Color.WHITE);
		
		tfCartaoSaldoAnterior.setBackground(Color.WHITE);
		tfCartaoDepositos.setBackground(Color.WHITE);
		tfCartaoSaques.setBackground(Color.WHITE);
		tfCartaoEntradas.setBackground(Color.WHITE);
		tfCartaoSaidas.setBackground(Color.WHITE);
		tfCartaoSaldoFinal.setBackground(Color.WHITE);
		
		tfTotalSaldoAnterior.setBackground(Color.WHITE);
		tfTotalDepositos.setBackground(Color.WHITE);
		tfTotalSaques.setBackground(Color.WHITE);
		tfTotalEntradas.setBackground(Color.WHITE);
		tfTotalSaidas.setBackground(Color.WHITE);
		tfTotalSaldoFinal.setBackground(Color.WHITE);
		
		// Only the TOTAL column is shown in bold.
		Font fontTotal = new Font("SansSerif", Font.BOLD, 12);
		tfTotalSaldoAnterior.setFont(fontTotal);
		tfTotalDepositos.setFont(fontTotal);
		tfTotalSaques.setFont(fontTotal);
		tfTotalEntradas.setFont(fontTotal);
		tfTotalSaidas.setFont(fontTotal);
		tfTotalSaldoFinal.setFont(fontTotal);
		
		// The signs in the row labels describe how the figures combine. The form only displays the
		// values stored in saldoConta and computes none of them.
		panelSaldos.add(new Label("(+) Saldo Anterior:"), label().line(1).col(0));
		panelSaldos.add(new Label("(+) Depósitos:"), label().line(2).col(0));
		panelSaldos.add(new Label("(-) Saques:"), label().line(3).col(0));
		panelSaldos.add(new Label("(+) Entradas:"), label().line(4).col(0));
		panelSaldos.add(new Label("(-) Saídas:"), label().line(5).col(0));
		panelSaldos.add(new Label("(+) Saldo Final:"), label().line(6).col(0));
		
		panelSaldos.add(new Label("DINHEIRO"), label().line(0).col(1));
		panelSaldos.add(new Label("CHEQUE"), label().line(0).col(2));
		panelSaldos.add(new Label("CART" + "\u00c3" + "O"), label().line(0).col(3));
		panelSaldos.add(new Label("TOTAL"), label().line(0).col(4));
		
		panelSaldos.add(tfDinheiroSaldoAnterior, grid().line(1).col(1));
		panelSaldos.add(tfDinheiroDepositos, grid().line(2).col(1));
		panelSaldos.add(tfDinheiroSaques, grid().line(3).col(1));
		panelSaldos.add(tfDinheiroEntradas, grid().line(4).col(1));
		panelSaldos.add(tfDinheiroSaidas, grid().line(5).col(1));
		panelSaldos.add(tfDinheiroSaldoFinal, grid().line(6).col(1));
				
		panelSaldos.add(tfChequeSaldoAnterior, grid().line(1).col(2));
		panelSaldos.add(tfChequeDepositos, grid().line(2).col(2));
		panelSaldos.add(tfChequeSaques, grid().line(3).col(2));
		panelSaldos.add(tfChequeEntradas, grid().line(4).col(2));
		panelSaldos.add(tfChequeSaidas, grid().line(5).col(2));
		panelSaldos.add(tfChequeSaldoFinal, grid().line(6).col(2));
		
		panelSaldos.add(tfCartaoSaldoAnterior, grid().line(1).col(3));
		panelSaldos.add(tfCartaoDepositos, grid().line(2).col(3));
		panelSaldos.add(tfCartaoSaques, grid().line(3).col(3));
		panelSaldos.add(tfCartaoEntradas, grid().line(4).col(3));
		panelSaldos.add(tfCartaoSaidas, grid().line(5).col(3));
		panelSaldos.add(tfCartaoSaldoFinal, grid().line(6).col(3));

		panelSaldos.add(tfTotalSaldoAnterior, grid().line(1).col(4));
		panelSaldos.add(tfTotalDepositos, grid().line(2).col(4));
		panelSaldos.add(tfTotalSaques, grid().line(3).col(4));
		panelSaldos.add(tfTotalEntradas, grid().line(4).col(4));
		panelSaldos.add(tfTotalSaidas, grid().line(5).col(4));
		panelSaldos.add(tfTotalSaldoFinal, grid().line(6).col(4));
		
		Panel panelResumo = new Panel();
		panelResumo.add(panelSaldos, grid().line(0).col(0).fill());
		
		tabSaldos.addTab("Resumo/Saldos", panelResumo );
		
		//Movimentação em Dinheiro

		panelMovimentacao = new Panel();

		// Crédito and Débito are both bound to the property valor, so getValueAt splits the single
		// amount by operation. For example, a movement of 50.00 with operation RECEITA shows 50.00
		// under Crédito and an empty Débito, and a DESPESA of 50.00 does the reverse. Rows are
		// read through tableMovimentacaoDinheiro, so this model only works inside that table.
		model = new TableModelBase(new ArrayList<Object>(),
				new String[]{"Nr","Data/Hora","C" + "\u00f3" + "digo","Nome","Descri" + "\u00e7" + "\u00e3" + "o","Tipo","Cr" + "\u00e9" + "dito","D" + "\u00e9" + "bito","Saldo","Op."},
				new String[]{"$nr","dataHora","codigo","nome","descricao","tipo","valor","valor","saldo","operacaoSigla"} ,
				new Boolean[]{false,false,false,false,false}){
			public Object getValueAt(int row, int col) {
				Movimentacao movimentacao = null;
				movimentacao = (Movimentacao) tableMovimentacaoDinheiro.getRowValue(row);
				String colName = this.getColumnName(col);
				if (movimentacao != null) {
					if (("Cr" + "\u00e9" + "dito").equals(colName)) {
						if (Transacao.RECEITA.equals(movimentacao.getOperacao())) {
							setForeground(Color.BLUE);
							return movimentacao.getValor();
						} else {
							return null;
						}
					} else if (("D" + "\u00e9" + "bito").equals(colName)) {
						if (Transacao.DESPESA.equals(movimentacao.getOperacao())) {
							setForeground(Color.RED);
							return movimentacao.getValor();
						} else {
							return null;
						}
					}
				}
				return super.getValueAt(row, col);
			}
		};
		// Ten widths, one for each of the ten columns, in order. The sizes, model and scroll
		// fields are scratch slots reused while each table is built.
		sizes = new Integer[]{20,100,50,150,170,100,60,60,80,15};
		tableMovimentacaoDinheiro = new TableBase(model, sizes, new Integer[0],true);
		panelMovimentacao.setLayout(new GridBagLayout());
		// Every movement table renders Data/Hora as day, month, year, hours and minutes.
		tableMovimentacaoDinheiro.getColumn("Data/Hora").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		scroll = new JScrollPane(tableMovimentacaoDinheiro);
		scroll.setPreferredSize(new Dimension(100,200));
		
		panelMovimentacao.add(scroll,grid().line(0).expandAll());
		btExportarMovimentacaoDinheiro = new Botao(window, "Exportar p/ Excel");
		// adiciona btRemoverTransferencia
		btRemoverTransferencia = new Botao(this,"Remover transferência",null,' ',"remover.transferencia");
		btRemoverTransferencia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removerTransferencia();
			}
		});
		
		// Shows the signed sum of the selected cash rows. updateSomaValMovDin recomputes it each
		// time the selection changes.
		lbSomaValMovDin = new Label("Soma dos Selecionados:");
		tfSomaValMovDin = new DoubleTextField();
		tfSomaValMovDin.setPreferredSize(120);
		tfSomaValMovDin.setState(false);
		tfSomaValMovDin.setBackground(Color.WHITE);
		
		Panel panelSomaMovDin = new Panel();
		panelSomaMovDin.add(btExportarMovimentacaoDinheiro, grid().west());
		panelSomaMovDin.add(btRemoverTransferencia, grid().expandHorizontal().west());
		panelSomaMovDin.add(lbSomaValMovDin, grid());
		panelSomaMovDin.add(tfSomaValMovDin, grid());
		panelMovimentacao.add(panelSomaMovDin,grid().line(1).east().fill());
		
		// The general renderers color the Saldo and Op. columns. The cash-only renderers add
		// colors to Crédito and Débito, which exist only in this table.
		addRenderesTableMovimentacao(tableMovimentacaoDinheiro);
		addRenderesTableMovimentacaoDinehiro(tableMovimentacaoDinheiro);
		tableMovimentacaoDinheiro.addItemChangeSelection(new IChangeSelection() {			
			public void onChangeSelection() {
				updateSomaValMovDin();
			}
		});
		tableMovimentacaoDinheiro.isMultiSelection();
		btExportarMovimentacaoDinheiro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toExcel(tableMovimentacaoDinheiro);
			}
		});
		tabSaldos.addTab("Movimenta" + "\u00e7" + "\u00e3" + "o em Dinheiro", panelMovimentacao );
		
		//Movimentação em CHEQUE
		panelMovimentacaoCheque = new Panel();
		
		// This model has the same layout as the card table plus a Us. Rec. column bound to
		// usuarioOperacao. The empty setValueAt means no edit made in the grid ever reaches a row.
		model = new TableModelBase(new ArrayList<Object>(),
				new String[]{"Nr","Data/Hora","C" + "\u00f3" + "digo","Nome","Descri" + "\u00e7" + "\u00e3" + "o","Tipo","Valor","Saldo","Op.","Us. Rec."},
				new String[]{"$nr","dataHora","codigo","nome","descricao","tipo","valor","saldo","operacaoSigla","usuarioOperacao"} ,
				new Boolean[]{false,false,false,false,false}){
				public void setValueAt(Object value, int row, int col) {
				}
		};
		sizes = new Integer[]{20,100,80,150,200,100,50,80,5,100};
		tableMovimentacaoCheque = new TableBase(model, sizes, new Integer[0],true);
	
		panelMovimentacaoCheque.setLayout(new GridBagLayout());
		tableMovimentacaoCheque.getColumn("Data/Hora").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		scroll = new JScrollPane(tableMovimentacaoCheque);
		scroll.setPreferredSize(new Dimension(100,200));
		panelMovimentacaoCheque.add(scroll,grid().line(0).expandAll());
		addRenderesTableMovimentacao(tableMovimentacaoCheque);
		
		tabSaldos.addTab("Movimenta" + "\u00e7" + "\u00e3" + "o em Cheque", panelMovimentacaoCheque );
		
		//Movimentação em CARTAO
		
		panelMovimentacaoCartao = new Panel();
		
		// Card movements use the same columns as the cheque table, without the user column, and
		// ignore writes the same way.
		model = new TableModelBase(new ArrayList<Object>(),
				new String[]{"Nr","Data/Hora","C" + "\u00f3" + "digo","Nome","Descri" + "\u00e7" + "\u00e3" + "o","Tipo","Valor","Saldo","Op."},
				new String[]{"$nr","dataHora","codigo","nome","descricao","tipo","valor","saldo","operacaoSigla"} ,
				new Boolean[]{false,false,false,false,false}){
			public void setValueAt(Object value, int row, int col) {
			}
		};
		sizes = new Integer[]{20,100,80,150,200,100,50,80,5};
		tableMovimentacaoCartao = new TableBase(model, sizes, new Integer[0],true);
	
		panelMovimentacaoCartao.setLayout(new GridBagLayout());
		tableMovimentacaoCartao.getColumn("Data/Hora").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		JScrollPane scroll2 = new JScrollPane(tableMovimentacaoCartao);
		scroll2.setPreferredSize(new Dimension(100,200));
		panelMovimentacaoCartao.add(scroll2,grid().line(0).expandAll());
		addRenderesTableMovimentacao(tableMovimentacaoCartao);
		
		tabSaldos.addTab("Movimenta" + "\u00e7" + "\u00e3" + "o em Cart" + "\u00e3" + "o", panelMovimentacaoCartao );
		
		// Cheques that are still on hand or were settled in the period are listed here, in
		// tableCheques2, which is built by getPanelCheque and filled by listarCheques.
		tabSaldos.addTab("Cheques", getPanelCheque());
		
		panelCenter.add(tabSaldos,grid().line(1).expandAll());
		
		// abas holds the per-type balance tab and the period cheques tab. Both are placed under
		// the balance grid inside the summary tab.
		abas = new Tabbed();

		//Saldos por Tipo de Movimentação
		panelTipoMovimentacao = new Panel();
		// One row per payment type with entries, exits and net value. Each of the three numeric
		// columns gets a footer total through TotalSaldoOperacao, which is given the property to
		// add up.
		model = new TableModelBase(new ArrayList<Object>(),
				new String[]{"Nr","Tipo","(+) Entradas","(-) Sa" + "\u00ED" + "das","Saldo"},
				new String[]{"$nr","tipo","valorEntradas","valorSaidas","valor"} ,
				new Boolean[]{false,false}){
				public void setValueAt(Object value, int row, int col) {
				}
		};
		sizes = new Integer[]{};
		tableTipoMovimentacao = new TableBase(model, sizes, new Integer[0],true);
		panelTipoMovimentacao.setLayout(new GridBagLayout());
		tableTipoMovimentacao.addTotalColumn("Saldo", new TotalSaldoOperacao("valor"));
		tableTipoMovimentacao.addTotalColumn("(+) Entradas", new TotalSaldoOperacao("valorEntradas"));
		tableTipoMovimentacao.addTotalColumn("(-) Sa" + "\u00ED" + "das", new TotalSaldoOperacao("valorSaidas"));
		scroll = new JScrollPane(tableTipoMovimentacao);
		scroll.setPreferredSize(new Dimension(100,130));
		panelTipoMovimentacao.add(scroll,grid().line(0).expandAll());
		addRenderesTableTipoMovimentacao();
		abas.add("Saldo por Tipo de Movimenta" + "\u00e7" + "\u00e3" + "o",panelTipoMovimentacao);
		
				
		//Cheques
		panelCheques = new Panel();
		
		// Column 2 has no property, so the model builds it as bank / agency / account from the
		// cheque. Column 4 shows C for a RECEITA cheque and D for anything else. Rows beyond the
		// data list fall through to the base model.
		model = new TableModelBase(new ArrayList<Object>(),
				new String[]{"Nr do Cheque","Titular","Banco/Agencia/Conta","Valor","Op.","Status"},
				new String[]{"chequeNumero","titular","","valorCheque","_operacao","situacao"} ,
				new Boolean[]{false,false}){
				public void setValueAt(Object value, int row, int col) {
				}
				public Object getValueAt(int row, int column){
					if(row < getDados().size()){
						Cheque c = (Cheque) getDados().get(row);
						if(column == 2)
						{
							return c.getBanco() + " / "+ c.getAgencia() + " / "+ c.getConta() ;
						}
						if(column == 4)
						{
							return (c.get_operacao().equals(Transacao.RECEITA)? "C" : "D" );
						}
					}
					return super.getValueAt(row, column);
				}
			};
		sizes = new Integer[]{50,250,250,50,5,40};
		tableCheques = new TableBase(model, sizes, new Integer[0],true);
		panelCheques.setLayout(new GridBagLayout());
		// The Valor footer adds up valorCheque for every row, whatever its operation.
		tableCheques.addTotalColumn("Valor", new TotalColumnSoma("valorCheque"));
		addRenderesTableCheques();
		scroll = new JScrollPane(tableCheques);
		scroll.setPreferredSize(new Dimension(100,200));
		panelCheques.add(scroll,grid().line(0).expandAll());
		
		abas.add("Cheques", panelCheques);
		
		Panel panelTipo = new Panel();
		panelTipo.setLineBorderTitle("Saldos Por Tipo Movimenta" + "\u00E7" + "\u00E3" + "o/Cheques");
		panelTipo.add(abas, grid().expandAll()); 
		panelResumo.add(panelTipo,grid().line(1).col(0).expandAll());
		
		// Each menu item calls one report or receipt method. The two receipt items reuse the key
		// of the balance report.
		btEmitirRelatorio = new ButtonPopUp(this, "Emitir Relatório");
		btEmitirRelatorio.addMenuItem("Fechamento de Caixas/Contas diário", "relatorio.fechamento.caixa.diario",null,new AbstractAction(){
			 public  void actionPerformed (ActionEvent e){
				 emitirRelatorioCaixaDiario();
			 }
		});
		btEmitirRelatorio.addMenuItem("Fechamento de Caixa/Conta", null,null,new AbstractAction(){
			 public  void actionPerformed (ActionEvent arg0){
				 emitirRelatorioCaixa();
			 }
		});
		 
		btEmitirRelatorio.addMenuItem("Saldos em Caixa/Conta", "relatorio.saldo.geral.caixa.fechamento",null,new AbstractAction(){
			 public  void actionPerformed (ActionEvent arg0){
				 emitirRelatorioSaldosCaixa();
			 }
		});
		 
		// Prints from saldoConta as loaded by the last refresh, which may be null when no balance
		// row came back.
		btEmitirRelatorio.addMenuItem("Imprimir recibo de fechamento Saldos do Caixa/Conta", "relatorio.saldo.geral.caixa.fechamento",null,new AbstractAction(){
			 public  void actionPerformed (ActionEvent arg0){
				 imprimirReciboFechamento(saldoConta);
			 }
		});
		 
		// Passing false prints the receipt without a closing time. fecharCaixa passes true, so the
		// receipt it prints carries the moment of closing.
		btEmitirRelatorio.addMenuItem("Imprimir comprovante de fechamento por Tipo de Movimentação", "relatorio.saldo.geral.caixa.fechamento",null,new AbstractAction(){
			 public  void actionPerformed (ActionEvent arg0){
				 imprimirReciboFechamentoPorTipoMovimentacao(false);
			 }
		});
		 
		// Fechar Caixa is the only path that stores a new closing. See fecharCaixa for the checks
		// it makes first.
		btFecharCaixa = new Botao(this, "Fechar Caixa",null,' ',"cadastro.fechamento.caixa.fechar.caixa");
		btFecharCaixa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fecharCaixa();
			}
		});
		
		btAbrirCaixa = new Botao(this, "Abrir Caixa",null,'A',"abrir.caixa");
		btAbrirCaixa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				abrirCaixa();
			}
		});
		
		// Both transfer items read saldoConta, and their methods go back to the live period
		// afterwards.
		btTransferencia= new ButtonPopUp(this, "Transferências");
		btTransferencia.addMenuItem("Transferência em Dinheiro", "transferencia.dinheiro.caixa","",new AbstractAction(){
			public  void actionPerformed (ActionEvent arg0){
				 transferirSaldo();
			 }
		});
		
		btTransferencia.addMenuItem("Transferência em Cheque", "transferencia.cheque.caixa","",new AbstractAction(){
			public  void actionPerformed (ActionEvent arg0){
				 transferirCheque();
			 }
		});
		
		// Opens the settlement-date form for the period between ultimoFechamento and the chosen
		// closing date.
		btDataLiquidacao = new Botao(this, "Datas de Liquida" + "\u00E7" + "\u00E3" + "o",null,' ',"cadastro.data.liquidacao.recebimento");
		btDataLiquidacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dataLiquidacaoRecebimentos();
			}
		});
		
		panelBotoes = new Panel();

		panelBotoes.add(btFecharCaixa, grid());
		panelBotoes.add(btEmitirRelatorio, grid());
		panelBotoes.add(btTransferencia, grid());
		panelBotoes.add(btAbrirCaixa, grid());
		panelBotoes.add(btDataLiquidacao, grid());
		panelCenter.add(panelBotoes, grid().line(2).expandHorizontal().fill());

		// The base frame's standard north and south bars are not used. The form's own button row
		// sits in panelCenter instead.
		panelNorth.setVisible(false);
		panelSouth.removeAll();
		
		preencheComboContas();
		// The first load validates, so the previous closing date and a valid closing date are set
		// before the user acts.
		refreshAll(true);
		
		dtFechamento.getComponentEditor().setBackground(Color.WHITE);
		dtUltimoFechamento.getComponentEditor().setBackground(Color.WHITE);
		
		// A double click on the period cheques table calls dadosCheque.
		tableCheques.addMouse2Click(new IChangeSelection() {			
			public void onChangeSelection() {
				dadosCheque();				
			}
		});
		
	}
	/**
	 * Prints only when the user configuration sets the dot-matrix receipt flag to "SIM". Otherwise
	 * it shows where to configure the printer. The printing method string picks the call: one
	 * value goes through imprime, two others go through imprimeRecibo, and any other value prints
	 * nothing. A GenericException whose message is exactly the no-printer text gets a guidance
	 * dialog, and any other message is only traced.
	 */
	protected void imprimirReciboFechamento(CaixaConta cc) {
		if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação" ,"Imprimir comprovante de fechamento Saldos do Caixa/Conta?")){
			return;
		}
		if(Session.getConfigUsuario()!=null && Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo()!=null && Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo().equals("SIM")){
			try {
				PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
				ImpressoraController ic = ImpressoraController.getInstance();
				if(Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")){
					ic.imprime(ip.getReciboFechamentoCaixaToPrint(cc,Session.getOrganizacao(), Session.getUsuario()));
				}
				if(Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD") || Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO")){
					ic.imprimeRecibo(ip.getReciboFechamentoCaixaToPrint(cc,Session.getOrganizacao(), Session.getUsuario()));
				}
			
			} catch (GenericException e) {
				e.printStackTrace();
				if(e.getMessage().equals("Nenhuma Impressora encontrada")){
					JOptionPane.showMessageDialog(null, "Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");
					}else{
						e.printStackTrace();
				}
			}
		}else{
			JOptionPane.showMessageDialog(null, "Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar " +
					"\numa impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		}		
	}
	/**
	 * Needs at least one row in the type table. The receipt covers that table's rows, the selected
	 * account, and the previous closing date as the start of the period. isFechar true adds the
	 * current time as the closing moment, and false passes null. Printer selection and error
	 * handling follow the same rules as imprimirReciboFechamento.
	 */
	protected void imprimirReciboFechamentoPorTipoMovimentacao(boolean isFechar) {
		if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação" ,"Imprimir comprovante de fechamento por Tipo de Movimentação?")){
			return;
		}
		if(tableTipoMovimentacao.getDados().isEmpty()){
			MessagesDialog.informMessage(this, "Nenhuma movimentação para gerar o recibo.");
			return;
		}
		if(Session.getConfigUsuario()!=null && Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo()!=null && Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo().equals("SIM")){
			try {
				PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
				ImpressoraController ic = ImpressoraController.getInstance();
				if(Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")){
					ic.imprime(ip.getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(tableTipoMovimentacao.getDados(), (AgenciaConta)comboContas.getObject(), dtUltimoFechamento.getDate(), isFechar ? Calendar.getInstance().getTime() : null ,Session.getOrganizacao(), Session.getUsuario()));
				}
				if(Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD") || Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO")){
					ic.imprimeRecibo(ip.getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(tableTipoMovimentacao.getDados(), (AgenciaConta)comboContas.getObject(), dtUltimoFechamento.getDate(), isFechar ? Calendar.getInstance().getTime() : null ,Session.getOrganizacao(), Session.getUsuario()));
				}
			
			} catch (GenericException e) {
				e.printStackTrace();
				if(e.getMessage().equals("Nenhuma Impressora encontrada")){
					JOptionPane.showMessageDialog(null, "Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");
					}else{
						e.printStackTrace();
				}
			}
		}else{
			JOptionPane.showMessageDialog(null, "Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar " +
					"\numa impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		}		
	}
	/**
	 * RECEITA rows add their value and DESPESA rows subtract it, both through the two-decimal
	 * helpers of FinanceiroUtil. Rows with any other operation are ignored. For example, selecting
	 * a receipt of 100.00 and an expense of 30.50 gives 69.50 in blue. An empty selection gives 0,
	 * which is also blue because zero counts as non-negative.
	 */
	protected void updateSomaValMovDin() {
		ArrayList<Movimentacao> movs = tableMovimentacaoDinheiro.getSelectedItens();
		double total = 0;
		for(Movimentacao mov : movs){
			if(Transacao.RECEITA.equals(mov.getOperacao())){
				total = FinanceiroUtil.soma(total,mov.getValor(),2);
			}else if(Transacao.DESPESA.equals(mov.getOperacao())){
				total = FinanceiroUtil.subtrai(total,mov.getValor(),2);
			}
		}
		tfSomaValMovDin.setValue(total);
		if(total>=0){
			tfSomaValMovDin.setForeground(Color.BLUE);
		}else{
			tfSomaValMovDin.setForeground(Color.RED);
		}	
	}
	/**
	 * Needs an account and both dates. It opens the bordero form for the period from the previous
	 * closing to the closing date, then reloads without reading the previous closing again.
	 */
	protected void borderos() {
		AgenciaConta ac = (AgenciaConta)comboContas.getObject();
		if(ac!=null && dtFechamento.getValue()!=null && dtUltimoFechamento.getValue()!=null){
			FrameCadastroBorderoRecebimento fc = new FrameCadastroBorderoRecebimento(this, true, ac, dtUltimoFechamento.getValue(), dtFechamento.getValue());
			new FrameConfig(this, fc);
			refreshAll(false);
		}
		
	}
	/**
	 * caixaConta is the balance list from the last refresh and is null when that query failed, so
	 * no period has been loaded in that case. The form receives the whole ultimoFechamento record,
	 * not just the date shown in the field.
	 */
	protected void dataLiquidacaoRecebimentos() {
		AgenciaConta ac = (AgenciaConta)comboContas.getObject();
		if(ac!=null && caixaConta!=null){
			FrameCadastroDataLiquidacaoRecebimento fc = new FrameCadastroDataLiquidacaoRecebimento(this, true, ac, ultimoFechamento, dtFechamento.getValue());
			new FrameConfig(this, fc);
		}
	}
	private void consultarFechamentos() {
		FrameConsultaFechamentoCaixaUsuario fc = new FrameConsultaFechamentoCaixaUsuario(this, true, (Integer)comboContas.getValue());
		GuiSecurity.show(this, fc);
	}
	
	/**
	 * Returns to the live period: it drops the stored and retroactive closings, unlocks the date
	 * and reloads with validation. Reopening, transfers, debt restoring and transfer removal all
	 * end here.
	 */
	private void atualizar(){
		permiteRelatotio = false;
		caixaSelecionado = null;
		dtFechamento.setEnabled(true);
		dataFechamentoRetroativa = null;
		refreshAll(true);
	}

	/**
	 * Loads a stored closing for viewing. A closing without a previous closing is refused, because
	 * the period shown always starts at that previous date. refreshAll(false) is needed here,
	 * since a validating refresh would replace dtUltimoFechamento with the account's latest
	 * closing. fecharCaixa also calls this method, to show the closing it has just stored.
	 */
	public void resultConsulta(Object obj) {
		super.resultConsulta(obj);
		CaixaConta cc = (CaixaConta)obj;
		if(cc==null){
			MessagesDialog.informMessage(window, "Selecione um fechamento!");
			return;
		}
		if(cc.get_dataFechamentoAnterior()==null){
			MessagesDialog.informMessage(this, "Não é possível consultar informações deste fechamento, pois ele não possui um fechamento anterior.");
			return;
		}
		caixaSelecionado = cc;
		if(cc!=null && cc.getIdAgenciaConta()!=null && cc.getDataFechamento()!=null){
			dtUltimoFechamento.setValue(cc.get_dataFechamentoAnterior());
			dtFechamento.setValue(cc.getDataFechamento());
			dtFechamento.setEnabled(false);
			permiteRelatotio = true;
			refreshAll(false);
		}
	}
	/**
	 * The daily report is opened with the previous closing date.
	 */
	private void emitirRelatorioCaixaDiario() {
		FrameReportsFechamentoCaixa fc = new FrameReportsFechamentoCaixa(this, true, dtUltimoFechamento.getValue());
		new FrameConfig(this, fc);
	}
	/**
	 * Packs the data shown in all five tables, plus saldoConta, into one bean inside a list of one
	 * element. The dates are sent formatted as day/month/year, together with the organization's
	 * data. P_CAIXA_ABERTO is sent only outside a stored closing, and P_USUARIO_FECHAMENTO only
	 * while one is selected.
	 */
	private void emitirRelatorioCaixa() {
		FechamentoCaixaUsuarioBean report = new FechamentoCaixaUsuarioBean();
		
		 report.setCaixasConta(saldoConta);
		 
		 report.setMovimentacao(tableMovimentacaoDinheiro.getDados());
		 report.setMovimentacaoCheque(tableMovimentacaoCheque.getDados());
		 report.setMovimentacaoCartao(tableMovimentacaoCartao.getDados());
		 report.setTipoMovimentacao(tableTipoMovimentacao.getDados());
		 report.setCheques(tableCheques.getDados());
		 
		 Map par = new HashMap();
		 
		 par.put("P_DT_FECHAMENTO_ANTERIOR",DateUtil.getDataFormat(dtUltimoFechamento.getValue(), "dd/MM/yyyy"));
		 par.put("P_DT_FECHAMENTO",DateUtil.getDataFormat(dtFechamento.getValue(), "dd/MM/yyyy"));
		 par.put("P_ID_ORG",Session.getOrganizacao().getId_org().toString());
		 par.put("P_IMAGEM",Session.getOrganizacao().getImagem());
		 par.put("P_NOME_FANTASIA",Session.getOrganizacao().getNomeFantasia());
		 par.put("P_ENDERECO", Session.getOrganizacao().getEndereco());
		 par.put("P_CIDADE", Session.getOrganizacao().getCidade());
		 if(!permiteRelatotio){
			 par.put("P_CAIXA_ABERTO", "1");
		 }
		 if(caixaSelecionado!=null){
			 par.put("P_USUARIO_FECHAMENTO", caixaSelecionado.get_usuarioFechamento());
		 }
		 
		 ArrayList al = new ArrayList(1);
		 al.add(report);
		
		try {
			ReportsPrinter.getInstance().showReport(this, ReportGen.REL_FECHAMENTO_CAIXA, par, al);
	} catch (Exception e) {
		e.printStackTrace();
		MessagesDialog.showException(this, e);
		
	}
	}
	
	
	/**
	 * Opens the general balance report with the current closing date already filled in.
	 */
	private void emitirRelatorioSaldosCaixa() {
		FrameReportsSaldoGeralCaixaFechamento fc = new FrameReportsSaldoGeralCaixaFechamento(this, true);
		fc.getTfDataFechamento().setValue(dtFechamento.getValue());
		new FrameConfig(this, fc);
	}
	
	/**
	 * Reopens the stored closing in caixaSelecionado, so it needs a closing loaded through
	 * resultConsulta. The confirmation text warns that later closings of the same account reopen
	 * as well. The manager call runs in a Loader, a failure is shown from inside the activity, and
	 * finish returns to the live period.
	 */
	private void abrirCaixa() {
		if(caixaSelecionado!=null){
		if(MessagesDialog.confirmMessageSimNao(this, "Abertura de Caixa", "Todos os fechamentos de caixa para este caixa/conta posteriores ao \nfechamento selecionado serão abertos também.\nDeseja continuar?")){
			Loader loader = new Loader(this){
				
				public void executaAtividade(Object obj) throws GuiException {
					try {
						caixaManager.abrirCaixa(caixaSelecionado, Session.getUsuario());
					} catch(Exception e){
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroFechamentoCaixaConta.this, e );
					}
				}

				public String getStringItem(Object obj, int index) {
					
					return "Realizando abertura de caixa/conta...";
				}

				public String getMessagesTermino() {
					return null;
				}	
				
				public void finish(){
					atualizar();
				}
				
			};
        	loader.execute();
		}
		}else{	
			MessagesDialog.informMessage(this, "Nenhum fechamento de caixa selecionado");
		}
	}
	
	/**
	 * Adds a Caixa menu with the retroactive closing, which has no permission key, and the
	 * open/close history for the selected account.
	 */
	public IMenuPersonalizado getConstrutorMenu() {
		return new AbstractMenuPersonalizado(this,jMenuBar1) {
			public void constructMenu() {
				addMenu("Caixa", 'C');
				addMenuItem("Inserir Fechamento Retroativo", null,new IAction(FrameCadastroFechamentoCaixaConta.this, false) {
					public void execute(Window window, Object object) {
						inserirFechamentoRetroativo();
					}
				});
				addMenuItem("Histórico Abertura/Fechamento","cadastro.fechamento.historico.abertura.fechamento", new IAction(FrameCadastroFechamentoCaixaConta.this, false) {
					public void execute(Window window, Object object) {
						verHistoricoCaixaConta((FrameCadastroFechamentoCaixaConta.this), (AgenciaConta)comboContas.getObject() );
					}
				});

			}
		};
	}
	/**
	 * Static, so other windows can open the same history. An account without an id is refused. The
	 * account is read again by primary key before the history frame gets it, and failures are only
	 * traced.
	 */
	public static void verHistoricoCaixaConta(final Window window, AgenciaConta ac) {
		if(ac==null || ac.getIdAgenciaConta()==null){
			MessagesDialog.informMessage(window,"Selecione uma conta");
			return;
		}
		try {
			ac = with().findByOnlyPrimaryKey(ac,Session.getUsuario());
			FrameConsultaCaixaContaHistorico frame = new FrameConsultaCaixaContaHistorico(window, true);
			frame.setObjeto(ac);
			GuiSecurity.show(window, frame);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Switches to retroactive mode for a day chosen in a dialog. Cancelling, or having no account
	 * selected, leaves everything unchanged. A day that already has a closing for the account is
	 * refused. Otherwise the day is stored, the date field is locked, and a validating refresh
	 * takes as the previous closing the latest one before that day.
	 */
	private void inserirFechamentoRetroativo() {		
		AgenciaConta ac = new AgenciaConta();
		ac.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
		if(ac.getIdAgenciaConta()==null){
			return;
		}
		DateDialog dd = new DateDialog(this, "Data Fechamento","Informe a data de fechamento Retroativa:");
		Date dataFechamento = DateUtil.getSQLDate(dd.getDate());
		if(dataFechamento==null){
			return;
		}
		
		CaixaConta cc = new CaixaConta();
		cc.setIdAgenciaConta(ac.getIdAgenciaConta());
		ArrayList<CaixaConta> caixas;
		try {
			// date() on both sides compares whole days, so any closing at any time on the chosen
			// day counts as a duplicate.
			caixas = with().findByOthersFields(cc, Session.getUsuario(), " date(cc.data_fechamento) = date('"+Util.dateFormat.format(dataFechamento)+"') ", "", null);
			if(!caixas.isEmpty()){
				MessagesDialog.informMessage(this, "Caixa","Já existe um fechamento de caixa para a data e conta/caixa informados");
				return;
			}
			dataFechamentoRetroativa = dataFechamento;
			permiteRelatotio = false;
			caixaSelecionado = null;
			dtFechamento.setEnabled(false);
			
			// Example: with closings on the 10th and the 20th and a retroactive day of the 15th,
			// validaUltimoFechamento picks the closing of the 10th and the period becomes the 10th
			// to the 15th.
			refreshAll(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the transfer form pre-filled with the current time, the cash final balance (getSaldo)
	 * and this account as the origin, then returns to the live period. It does nothing when no
	 * balance row is loaded, and warns when that row has no cash balance.
	 */
	private void transferirSaldo() {
		if(this.saldoConta!=null){
			CaixaConta cc = this.saldoConta;
			if(cc!=null && cc.getSaldo()!=null){
				Transferencia trans = new Transferencia();
				trans.setData(DateUtil.getTimestamp());
				trans.setValor(cc.getSaldo());
				FrameCadastroTransferencia fc = new FrameCadastroTransferencia(this, true);
				fc.setObjeto(trans);
				fc.getLovContaOrigem().setObject(cc.getIdAgenciaConta());
				new FrameConfig(this, fc);
				atualizar();
			}else{
				MessagesDialog.informMessage(this, "Não é possível transferir o saldo");
			}
		}
	}
	
	/**
	 * Picks the cheque transfer form from ConfiguracaoGratuidades: a plan-of-accounts flag equal
	 * to 1 selects the newer form, which also receives any cheques selected in tableCheques2. Any
	 * exception during the lookup, including a null flag, is shown and leaves the flag false, so
	 * the older form opens. Either way, the form ends by returning to the live period.
	 */
	private void transferirCheque() {
		if(this.saldoConta!=null){
			CaixaConta cc = this.saldoConta;
			Transferencia trans = new Transferencia();
			trans.setData(DateUtil.getTimestamp());
			trans.setIdContaOrigem(cc.getIdAgenciaConta());
			Boolean financeiro2 = false;
			try{
				ConfiguracaoGratuidades cg = with().findByPrimaryKey(new ConfiguracaoGratuidades(), Session.getUsuario());
				if(cg!=null){
					financeiro2 = cg.getProcessamentoPorPlanoConta().equals(1);
				}
			}catch(Exception e){
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
			
			if(financeiro2){
				FrameCadastroTransferenciaCheque2 fc2;
				if(tableCheques2.getSelectedItens().isEmpty()){
					fc2 = new FrameCadastroTransferenciaCheque2(this, true);
				}else{
					fc2 = new FrameCadastroTransferenciaCheque2(this,tableCheques2.getSelectedItens(), true);
				}
				fc2.setObjeto(trans);
				fc2.getLovContaOrigem().setObject(cc.getIdAgenciaConta());
				new FrameConfig(this, fc2);
			}else{
				FrameCadastroTransferenciaCheque fc = new FrameCadastroTransferenciaCheque(this, true);
				fc.setObjeto(trans);
				fc.getLovContaOrigem().setObject(cc.getIdAgenciaConta());
				new FrameConfig(this, fc);
			}
			atualizar();
		}
	}
	
	/**
	 * Stores a closing for the selected account. The chosen date must be strictly after the
	 * previous closing, and Date.after compares full timestamps, not only days. After
	 * validaFechamentoCaixa and a confirmation, saldoConta itself is stamped with the closing
	 * date, the account, the basic data and the closing user, and then inserted. When no balance
	 * row was loaded, saldoConta is null and the first setter throws, which ends in the catch and
	 * is shown.
	 */
	private void fecharCaixa(){		
		if(dtFechamento.getValue().after(dtUltimoFechamento.getValue())){
			if(validaFechamentoCaixa()){
				if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação","Deseja realmente fechar o caixa para a Conta selecionada ?")){
					return;
				}
			try {
				CaixaConta cc = new CaixaConta();;
				cc = saldoConta;
				cc.setDataFechamento(DateUtil.getTimestamp(dtFechamento.getValue()));
				cc.setIdAgenciaConta((Integer) comboContas.getSelectedValue());
				
				cc.setDadosBasicos(Session.getUsuario(), true);
				
				cc.setIdUsuarioFechamento(Session.getUsuario().getIdUsuario());
				cc.set_usuarioFechamento(Session.getUsuario().get_funcionario());
				
				// The clone is taken before the insert, so the receipt prints the values exactly
				// as sent rather than the object returned by the manager.
				CaixaConta ccRecibo = cc.clonar();
				cc = acManager.insert(cc,Session.getUsuario());
				
				// Reading the new closing again by key and passing it to resultConsulta switches
				// the form to viewing it. Both receipts are then offered, with the closing time
				// included.
				cc = acManager.findByOnlyPrimaryKey(cc,Session.getUsuario());
				resultConsulta(cc);
				
				imprimirReciboFechamento(ccRecibo);
				imprimirReciboFechamentoPorTipoMovimentacao(true);
				
			} catch (Exception e) {
				e.printStackTrace();
                MessagesDialog.showException(this, e);
			}
			}	
		} else {
			MessagesDialog.informMessage(this, "A data de Fechamento não pode ser maior ou igual que a data do último fechamento.");
		}
	}
	
	/**
	 * Returns false when the account already has a closing on or after the chosen closing date.
	 * Retroactive closings skip this check, because their uniqueness is checked per day when the
	 * date is entered. If the lookup throws, the error is shown and the method returns false.
	 */
	private boolean validaFechamentoCaixa() {
		if(dataFechamentoRetroativa!=null){
			return true;
		}
		try{
			ArrayList<CaixaConta> al;
			CaixaConta cc = new CaixaConta();
			cc.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
			al = acManager.findByOthersFields(cc,Session.getUsuario()," cc.data_fechamento >= '"+dtFechamento.getValue()+"' ",null,null);
			if(al.size()>0){
				MessagesDialog.errorMessage(this, "Já existe um fechamento na base com o período informado. Reveja");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
            MessagesDialog.showException(this, e);
            return false;
		}
        return true;
	}
	/**
	 * Lists the active accounts of the organization's client that the user may see in cash mode,
	 * through findContasByUsuario. A lookup error is shown and leaves the list empty. An empty
	 * list, from an error or from no access, shows a message and returns null, so the combo gets
	 * no items.
	 */
	public ArrayList<AgenciaConta> preencheComboContas() {
		ArrayList<AgenciaConta> contas = new ArrayList<AgenciaConta>();;
		try {
			AgenciaConta ac = new AgenciaConta();
			ac.set_idCliente(Session.getOrganizacao().getIdCliente());
			ac.setStatus("ATIVO");
			contas = acManager.findContasByUsuario(ac,Session.getUsuario(),-1, ContaLov.VISUALIZACAO_CAIXA);
			
		} catch (Exception e) {
			MessagesDialog.errorMessage(this, e.getMessage());
			e.printStackTrace();
		}
		if(contas.size()==0){
			MessagesDialog.informMessage(this, "Você não possui acesso a nenhuma conta. Não sendo possível realizar o fechamento de caixa."); 
            return null;
		}
		
		return contas;
	}
	/**
	 * Finds the account's latest closing, limited to one row in descending date order, and stores
	 * it in ultimoFechamento and dtUltimoFechamento. In retroactive mode only closings on earlier
	 * days count, and dtFechamento is forced to the retroactive day. Otherwise the closing date is
	 * reset to today when it is empty or not later by day than the previous closing: a previous
	 * closing on the 20th and a chosen 18th become today.
	 */
	public void validaUltimoFechamento() {
		ArrayList<CaixaConta> ccs = new ArrayList<CaixaConta>(1);
		try {
			CaixaConta cc = new CaixaConta();
			cc.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
			if(cc.getIdAgenciaConta()==null){
				return;
			}
			// An empty clause adds no filter, so outside retroactive mode every closing of the
			// account is a candidate.
			String whereFechamentoRetroativo = "";
			if(dataFechamentoRetroativa!=null){
				whereFechamentoRetroativo  = " date(cc.data_fechamento) < date('"+Util.dateFormat.format(dataFechamentoRetroativa)+"') ";
			}
			ccs = caixaManager.findByOthersFields(cc, Session.getUsuario(), whereFechamentoRetroativo, " cc.data_fechamento desc ", 1);
			if(ccs.size()>0 && ccs.get(0)!=null && ccs.get(0).getDataFechamento()!=null){
				ultimoFechamento = ccs.get(0);
				dtUltimoFechamento.setValue(ccs.get(0).getDataFechamento());
				if(dataFechamentoRetroativa!=null){
					dtFechamento.setValue(dataFechamentoRetroativa);
				} else if(dtFechamento.getValue()==null || DateUtil.compareOnlyDates(dtUltimoFechamento.getValue(), dtFechamento.getValue())>=0){
					dtFechamento.setValue(DateUtil.getSQLDate());
				}
			}else{
				//este caso acontece quando o caixa nunca foi utilizado
				cc = new CaixaConta();
				cc.setDataFechamento(DateUtil.getTimestamp(DateUtil.getDateByFormat("dd-MM-yyyy HH:mm","01-01-1900 00:00:00")));
				cc.setDepositos(0.0);
				cc.setSaques(0.0);
				cc.setEntradas(0.0);
				cc.setSaldo(0.0);
				cc.setSaldoAnterior(0.0);
				cc.setSaidas(0.0);
				cc.setChequeSaldoAnterior(0.0);
				cc.setChequeDepositos(0.0);
				cc.setChequeSaques(0.0);
				cc.setChequeEntradas(0.0);
				cc.setChequeSaidas(0.0);
				cc.setChequeSaldoFinal(0.0);
				
				cc.setCartaoSaldoAnterior(0.0);
				cc.setCartaoDepositos(0.0);
				cc.setCartaoSaques(0.0);
				cc.setCartaoEntradas(0.0);
				cc.setCartaoSaidas(0.0);
				cc.setCartaoSaldoFinal(0.0);
				
				cc.setTotalSaldoAnterior(0.0);
				cc.setTotalDepositos(0.0);
				cc.setTotalSaques(0.0);
				cc.setTotalEntradas(0.0);
				cc.setTotalSaidas(0.0);
				cc.setTotalSaldoFinal(0.0);

				cc.setIdUsuarioFechamento(Session.getUsuario().getIdUsuario());
				cc.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
				caixaManager.insert(cc,Session.getUsuario());
				
				validaUltimoFechamento();
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
			ultimoFechamento = null;
			dtUltimoFechamento.setValue(null);
			SwingUtilities.invokeLater(() -> MessagesDialog.showException(FrameCadastroFechamentoCaixaConta.this, e1));
		} catch (GenericException e1) {
			e1.printStackTrace();
			ultimoFechamento = null;
			dtUltimoFechamento.setValue(null);
			SwingUtilities.invokeLater(() -> MessagesDialog.showException(FrameCadastroFechamentoCaixaConta.this, e1));
		}
	}
	/**
	 * Asks the manager for the balance rows of the account between the two dates shown, for the
	 * session's organization. On failure it shows the error and returns null, and refreshAll then
	 * treats the account as having no balance.
	 */
	public ArrayList<CaixaConta> saldoCaixaPorConta(AgenciaConta ac) {
		try {
			return caixaManager.buscaSaldoCaixaPorConta(dtUltimoFechamento.getValue(),
					ac, dtFechamento.getValue(), Session.getOrganizacao());			
		} catch (Exception e) {
			e.printStackTrace();
            MessagesDialog.showException(this, e);
			return null;
		}		
	}
	/**
	 * Colors the Valor and Op. cells of the period cheques table by operation: blue for RECEITA,
	 * red for DESPESA, black for anything else. The Op. renderer checks that the row is inside the
	 * data list before reading it.
	 */
	public void addRenderesTableCheques() {
		tableCheques.getColumn("Valor").setCellRenderer(new ColumnRenderer(){
              public Component getTableCellRendererComponent(
                      JTable table,
                      Object value,
                      boolean isSelected,
                      boolean hasFocus,
                      int row,
                      int column) {
            	  Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
              	Cheque cheque = (Cheque)((TableBase)table).getDados().get(row);
                  if(cheque!=null){
                  	if(Transacao.RECEITA.equals (cheque.get_operacao() )){
                  		comp.setForeground(Color.BLUE);
                  	}else if(Transacao.DESPESA.equals(cheque.get_operacao())){
                  		comp.setForeground(Color.RED);
                  	}else{
                  		comp.setForeground(Color.BLACK);
                  	}
                  }
                  return comp;
              }
		});
		tableCheques.getColumn( "Op." ).setCellRenderer( new ColumnRenderer() {
	              public Component getTableCellRendererComponent(
	                      JTable table,
	                      Object value,
	                      boolean isSelected,
	                      boolean hasFocus,
	                      int row,
	                      int column) {
	            	  Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	              	Cheque cheque = null;
	              	if(row>=0 && row<((TableBase)table).getDados().size()){
	              		cheque = (Cheque)((TableBase)table).getDados().get(row);
	              	}
                  if(cheque!=null){
	                  	if(Transacao.RECEITA.equals (cheque.get_operacao() )){
	                  		comp.setForeground(Color.BLUE);
	                  	}else if(Transacao.DESPESA.equals(cheque.get_operacao())){
	                  		comp.setForeground(Color.RED);
	                  	}else{
	                  		comp.setForeground(Color.BLACK);
	                  	}
                  }
	                  return comp;
	              }
			});
	
	}
	/**
	 * Colors the net value of each payment type by sign: positive is blue, negative is red and
	 * zero is black.
	 */
	public void addRenderesTableTipoMovimentacao() {
		tableTipoMovimentacao.getColumn("Saldo").setCellRenderer(new ColumnRenderer(){
              public Component getTableCellRendererComponent(
                      JTable table,
                      Object value,
                      boolean isSelected,
                      boolean hasFocus,
                      int row,
                      int column) {
            	  Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
           	  	Movimentacao movimentacao = (Movimentacao)((TableBase)table).getDados().get(row);
                  if(movimentacao!=null){
                	  if(movimentacao.getValor()>0){
                  		comp.setForeground(Color.BLUE);
                  	}else if(movimentacao.getValor()<0){
                  		comp.setForeground(Color.RED);
                  	}else{
                  		comp.setForeground(Color.BLACK);
                  	}
                  }
                  return comp;
              }
		});
		
	}
	/**
	 * Since the model fills Crédito only for RECEITA and Débito only for DESPESA, in practice any
	 * number in Crédito is shown blue and any number in Débito is shown red.
	 */
	public void addRenderesTableMovimentacaoDinehiro(TableBase table) {
		table.getColumn("Crédito").setCellRenderer(new ColumnRenderer(){
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {
          	  Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         	  	Movimentacao movimentacao = (Movimentacao)((TableBase)table).getDados().get(row);
                if(movimentacao!=null){
	                  	if(Transacao.RECEITA.equals (movimentacao.getOperacao() )){
	                  		comp.setForeground(Color.BLUE);
	                  	}else if(Transacao.DESPESA.equals(movimentacao.getOperacao())){
	                  		comp.setForeground(Color.RED);
	                  	}else{
	                  		comp.setForeground(Color.BLACK);
	                  	}
                }
                return comp;
            }
		});
		table.getColumn("Débito").setCellRenderer(new ColumnRenderer(){
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {
          	  Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         	  	Movimentacao movimentacao = (Movimentacao)((TableBase)table).getDados().get(row);
                if(movimentacao!=null){
              	  	if(Transacao.RECEITA.equals (movimentacao.getOperacao() )){
                  		comp.setForeground(Color.BLUE);
                  	}else if(Transacao.DESPESA.equals(movimentacao.getOperacao())){
                  		comp.setForeground(Color.RED);
                  	}else{
                  		comp.setForeground(Color.BLACK);
                  	}
                }
                return comp;
            }
		});
	}
	
	/**
	 * Used by all three movement tables. Saldo is colored by the sign of the running balance, and
	 * Op. is colored by operation with the same blue, red and black rule.
	 */
	public void addRenderesTableMovimentacao(TableBase table) {
		table.getColumn("Saldo").setCellRenderer(new ColumnRenderer(){
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {
          	  Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         	  	Movimentacao movimentacao = (Movimentacao)((TableBase)table).getDados().get(row);
                if(movimentacao!=null){
              	  	if(movimentacao.getSaldo()>0){
                  		comp.setForeground(Color.BLUE);
                  	}else if(movimentacao.getSaldo()<0){
                  		comp.setForeground(Color.RED);
                  	}else{
                  		comp.setForeground(Color.BLACK);
                  	}
                }
                return comp;
            }
		});
		table.getColumn("Op.").setCellRenderer(new ColumnRenderer(){
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {
          	  Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         	  	Movimentacao movimentacao = (Movimentacao)((TableBase)table).getDados().get(row);
                if(movimentacao!=null){
              	  	if(Transacao.RECEITA.equals (movimentacao.getOperacao() )){
                  		comp.setForeground(Color.BLUE);
                  	}else if(Transacao.DESPESA.equals(movimentacao.getOperacao())){
                  		comp.setForeground(Color.RED);
                  	}else{
                  		comp.setForeground(Color.BLACK);
                  	}
                }
                return comp;
            }
		});
	}


	/**
	 * These lists are written by refreshAll's background activity and handed to the tables inside
	 * its invokeLater block. Each refresh replaces them with new lists. caixaConta becomes null
	 * when the balance query fails, which dataLiquidacaoRecebimentos checks.
	 */
	ArrayList<CaixaConta> caixaConta = new ArrayList<CaixaConta>();
	ArrayList<Movimentacao> movimentacaoDinheiro = new ArrayList<Movimentacao>();
	ArrayList<Movimentacao> movimentacaoCheque = new ArrayList<Movimentacao>();
	ArrayList<Movimentacao> movimentacaoCartao = new ArrayList<Movimentacao>();
	ArrayList<Movimentacao> movimentacaoTipo = new ArrayList<Movimentacao>();
	ArrayList<Cheque> cheques = new ArrayList<Cheque>();
	private Panel panelFiltros;
	private Panel panelSaldos;
	private DoubleTextField tfDinheiroSaldoAnterior;
	private DoubleTextField tfDinheiroDepositos;
	private DoubleTextField tfDinheiroSaques;
	private DoubleTextField tfDinheiroEntradas;
	private DoubleTextField tfDinheiroSaidas;
	private DoubleTextField tfDinheiroSaldoFinal;
	private DoubleTextField tfChequeSaldoAnterior;
	private DoubleTextField tfChequeDepositos;
	private DoubleTextField tfChequeSaques;
	private DoubleTextField tfChequeEntradas;
	private DoubleTextField tfChequeSaidas;
	private DoubleTextField tfChequeSaldoFinal;
	
	private DoubleTextField tfCartaoSaldoAnterior;
	private DoubleTextField tfCartaoDepositos;
	private DoubleTextField tfCartaoSaques;
	private DoubleTextField tfCartaoEntradas;
	private DoubleTextField tfCartaoSaidas;
	private DoubleTextField tfCartaoSaldoFinal;
	
	private DoubleTextField tfTotalSaldoAnterior;
	private DoubleTextField tfTotalDepositos;
	private DoubleTextField tfTotalSaques;
	private DoubleTextField tfTotalEntradas;
	private DoubleTextField tfTotalSaidas;
	private DoubleTextField tfTotalSaldoFinal;
	private Panel panelMovimentacao;
	private Panel panelMovimentacaoCheque;
	private Panel panelMovimentacaoCartao;
	private Panel panelTipoMovimentacao;
	private Panel panelCheques;
	private Panel panelBotoes;
	private Botao btFecharCaixa;
	private Botao btRemoverTransferencia;
	private Botao btDataLiquidacao;
	/**
	 * Declared, but no button is assigned to this field here.
	 */
	private Botao btBordero;
	private ButtonPopUp btEmitirRelatorio; 	
	private Botao btAbrirCaixa;
	private JButton btConsultar;
	private JButton btAtualizar;
	private JComboBoxFlex comboContas;
	private SQLData dtUltimoFechamento;
	private SQLData dtFechamento;
	
	/**
	 * Scratch fields: initComponents assigns model, scroll and sizes once per table and then
	 * reuses them for the next one.
	 */
	private TableModelBase model;
	private JScrollPane scroll;
	private Integer[] sizes;
	private ButtonPopUp btTransferencia;
	private TableBase tableMovimentacaoDinheiro;
	private TableBase tableMovimentacaoCheque;
	private TableBase tableMovimentacaoCartao;
	private TableBase tableTipoMovimentacao;
	private TableBase tableCheques;
	/**
	 * The cheque tab table. transferirCheque, dadosCheque, the cancel, conciliate, status and
	 * restore actions and the export list all read its selection or data.
	 */
	private TableBase tableCheques2;
	
	/**
	 * The closing date as last recorded by the date field's action or focus. It is compared by day
	 * before deciding to reload.
	 */
	private Date dtFechamentoAux;
	
	/**
	 * Non-null only while viewing a closing loaded through resultConsulta. atualizar and the
	 * retroactive mode clear it. abrirCaixa, the closing report and sobreEsteRegistro depend on
	 * it.
	 */
	private CaixaConta caixaSelecionado;
	// o ultimo caixa conta é quem armazena os valores do fechamento anterior
	private CaixaConta ultimoFechamento;
	private Tabbed tabSaldos;
	private Tabbed abas;
	private Label lbSomaValMovDin;
	private DoubleTextField tfSomaValMovDin;
	private Botao btExportarMovimentacaoDinheiro;
	
	/**
	 * Reloads the period in a Loader that cannot be cancelled. With validation on, the previous
	 * closing and default dates are read first. If the previous closing is on the same day as the
	 * closing date or later, the user is told and the closing date becomes the day after: a
	 * previous closing on the 20th with a closing on the 20th moves to the 21st. Without an
	 * account, nothing more is loaded.
	 */
	public void refreshAll(final boolean validarUltimoFechamento){
		Loader loader = new Loader(this) {

			public void executaAtividade(Object obj) throws GuiException {
				AgenciaConta ac = new AgenciaConta();
				ac.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
				if(validarUltimoFechamento){
					validaUltimoFechamento();
				}
				if(dtUltimoFechamento.getDate()!=null && dtFechamento.getDate()!=null && 
						DateUtil.compareOnlyDates( dtUltimoFechamento.getDate(), dtFechamento.getDate() )>=0){
					MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta.this, "A data de fechamento deve ser posterior a data de fechamento anterior");
					dtFechamento.setDate(DateUtil.adicionaDias(dtUltimoFechamento.getDate(), 1));
				}
				if(ac.getIdAgenciaConta()!=null){
					//******************** ATUALIZA TABELAS ********************
					caixaConta =  new ArrayList<CaixaConta>();
					movimentacaoDinheiro =  new ArrayList<Movimentacao>();
					movimentacaoCheque =  new ArrayList<Movimentacao>();
					movimentacaoCartao =  new ArrayList<Movimentacao>();
					movimentacaoTipo =  new ArrayList<Movimentacao>();
					cheques =  new ArrayList<Cheque>();
					try {
						caixaConta = saldoCaixaPorConta( ac );
						
						// This local shadows the ultimoFechamento field. It is only the start date
						// used for the five movement queries below.
						Date ultimoFechamento = dtUltimoFechamento.getValue();
						
						// Example: with a closing date of the 15th and the check on, the movement
						// queries start on the 14th instead of at the previous closing. The
						// balance query above still uses the full period.
						if(tfSomenteDoDia.isSelected()){
							Calendar c = Calendar.getInstance();
							c.setTime(dtFechamento.getValue());
							c.add(Calendar.DAY_OF_MONTH, -1);
							ultimoFechamento = new Date(c.getTimeInMillis());
						}
						
						// All five queries share the same account and period. An exception in any
						// one of them is shown, and the lists it did not reach stay empty.
						movimentacaoDinheiro = caixaManager.buscaMovimentacaoCaixa(ac, ultimoFechamento, dtFechamento.getValue(), TipoRecebimento.DINHEIRO );
						movimentacaoCheque = caixaManager.buscaMovimentacaoCaixa(ac, ultimoFechamento, dtFechamento.getValue(), TipoRecebimento.CHEQUE );
						movimentacaoCartao = caixaManager.buscaMovimentacaoCaixa(ac, ultimoFechamento, dtFechamento.getValue(), TipoRecebimento.CARTAO );	
						movimentacaoTipo = caixaManager.buscaMovimentacaoCaixaPorTipoRecebimento(ac, ultimoFechamento, dtFechamento.getValue() );
						cheques = caixaManager.buscaMovimentacaoCheques(ac, ultimoFechamento, dtFechamento.getValue());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroFechamentoCaixaConta.this, e );
					}
					// Swing components are changed on the event thread. saldoConta becomes the
					// first balance row, or null when the list is null or empty.
					SwingUtilities.invokeLater( new Runnable() {
						public void run() {
							if ( caixaConta != null ){
								if ( caixaConta.size() > 0 ) {
									saldoConta = caixaConta.get(0);
								}else{
									saldoConta = null;
								}
							}else{
								saldoConta = null;
							}
							updateSaldosConta();				
							tableMovimentacaoDinheiro.setDados(movimentacaoDinheiro);
							tableMovimentacaoCheque.setDados(movimentacaoCheque);
							tableMovimentacaoCartao.setDados(movimentacaoCartao);
							tableTipoMovimentacao.setDados(movimentacaoTipo);
							tableCheques.setDados(cheques);
						}	
					} );	
					
					// The period cheques tab is reloaded at the end of each refresh that has an
					// account, using the date fields and the expected-deposit filters.
					listarCheques();					
					//******************** ATUALIZA TABELAS ********************
					
				}
			}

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
	 * Every field is cleared first, so when saldoConta is null the grid is blank instead of
	 * showing the previous account's numbers. The unprefixed getters fill the cash column, and
	 * getSaldo is the cash final balance.
	 */
	public void updateSaldosConta(){
		tfDinheiroSaldoAnterior.clear();
		tfDinheiroDepositos.clear();
		tfDinheiroSaques.clear();
		tfDinheiroEntradas.clear();
		tfDinheiroSaidas.clear();
		tfDinheiroSaldoFinal.clear();
		
		tfChequeSaldoAnterior.clear();
		tfChequeDepositos.clear();
		tfChequeSaques.clear();
		tfChequeEntradas.clear();
		tfChequeSaidas.clear();
		tfChequeSaldoFinal.clear();
		
		tfCartaoSaldoAnterior.clear();
		tfCartaoDepositos.clear();
		tfCartaoSaques.clear();
		tfCartaoEntradas.clear();
		tfCartaoSaidas.clear();
		tfCartaoSaldoFinal.clear();
		
		tfTotalSaldoAnterior.clear();
		tfTotalDepositos.clear();
		tfTotalSaques.clear();
		tfTotalEntradas.clear();
		tfTotalSaidas.clear();
		tfTotalSaldoFinal.clear();
		
		if(saldoConta!=null){
			
			tfDinheiroSaldoAnterior.setValue(saldoConta.getSaldoAnterior());
			tfDinheiroDepositos.setValue(saldoConta.getDepositos());
			tfDinheiroSaques.setValue(saldoConta.getSaques());
			tfDinheiroEntradas.setValue(saldoConta.getEntradas());
			tfDinheiroSaidas.setValue(saldoConta.getSaidas());
			tfDinheiroSaldoFinal.setValue(saldoConta.getSaldo());
			
			tfChequeSaldoAnterior.setValue(saldoConta.getChequeSaldoAnterior());
			tfChequeDepositos.setValue(saldoConta.getChequeDepositos());
			tfChequeSaques.setValue(saldoConta.getChequeSaques());
			tfChequeEntradas.setValue(saldoConta.getChequeEntradas());
			tfChequeSaidas.setValue(saldoConta.getChequeSaidas());
			tfChequeSaldoFinal.setValue(saldoConta.getChequeSaldoFinal());
			
			tfCartaoSaldoAnterior.setValue(saldoConta.getCartaoSaldoAnterior());
			tfCartaoDepositos.setValue(saldoConta.getCartaoDepositos());
			tfCartaoSaques.setValue(saldoConta.getCartaoSaques());
			tfCartaoEntradas.setValue(saldoConta.getCartaoEntradas());
			tfCartaoSaidas.setValue(saldoConta.getCartaoSaidas());
			tfCartaoSaldoFinal.setValue(saldoConta.getCartaoSaldoFinal());
			
			tfTotalSaldoAnterior.setValue(saldoConta.getTotalSaldoAnterior());
			tfTotalDepositos.setValue(saldoConta.getTotalDepositos());
			tfTotalSaques.setValue(saldoConta.getTotalSaques());
			tfTotalEntradas.setValue(saldoConta.getTotalEntradas());
			tfTotalSaidas.setValue(saldoConta.getTotalSaidas());
			tfTotalSaldoFinal.setValue(saldoConta.getTotalSaldoFinal());
		
		} 
	}
	/**
	 * Optional bounds on the expected deposit date. listarCheques applies them, and both ends are
	 * inclusive.
	 */
	private SQLData dtPrevDepositoChequeDe;
	private SQLData dtPrevDepositoChequeAte;
	private Check tfSomenteDoDia;
	
	/**
	 * Builds the cheque tab: date filters, tableCheques2 with fixed column widths, and a row of
	 * action buttons. The Situação cell is painted in the cheque's getCorSituacao color, or white
	 * for rows outside the data list.
	 */
	private Panel getPanelCheque(){
		// This local shadows the panelCheques field, which holds the other cheques panel inside
		// the summary tab.
		final Panel panelCheques = new Panel();
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add( new CellConfig("Nr.", "$nr", 30));
		columns.add( new CellConfig("Nr. Cheque", "chequeNumero", 70));
		columns.add( new CellConfig("Pagador", "_pagador", 200));
		columns.add( new CellConfig("Fornecedor/Repassado para", "_fornecedor", 200));
		columns.add( new CellConfig("Valor", "valorCheque", 70));
		columns.add( new CellConfig("Situação", "situacao", 80));
		columns.add( new CellConfig("Dt. Recebimento", "dataRecebimento", 110));
		columns.add( new CellConfig("Status Recebimento", "_statusRecebimento", 100));
		columns.add( new CellConfig("ID Cheque", "idCheque", 70));
		columns.add( new CellConfig("Titular", "titular", 200));
		tableCheques2 = new TableBase( columns, true );
		// Automatic resizing is off, so the CellConfig widths are kept and the table scrolls
		// sideways.
		tableCheques2.setAutoResizeMode(TableBase.AUTO_RESIZE_OFF);
		
		
		tableCheques2.getColumn("Situação").setCellRenderer(new ColumnRenderer(){
            public Component getTableCellRendererComponent(
                    JTable tableB,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {
          	  Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
          	  	Cheque ch = null;
          	  	if(((TableBase)tableB).getDados().size()> row){
          	  		ch = (Cheque)((TableBase)tableB).getDados().get(row);
          	  	}
                if(ch!=null){
                	comp.setBackground(ch.getCorSituacao());
                }else{
                	comp.setBackground(Color.WHITE);
                }
				return comp;
            }
		});
		
		Scroll scroll = new Scroll(tableCheques2);
		Panel panelFiltroCheque = new Panel();
		dtPrevDepositoChequeDe = new SQLData();
		dtPrevDepositoChequeDe.setPreferredSize(100);
		dtPrevDepositoChequeAte = new SQLData();
		dtPrevDepositoChequeAte.setPreferredSize(100);
		panelFiltroCheque.add(Label.with("Data Prev. Depósito De:"), label().pos(0, 0));
		panelFiltroCheque.add(dtPrevDepositoChequeDe, grid().pos(0, 1).west().fill());
		panelFiltroCheque.add(Label.with("Até:"), label().pos(0, 2));
		panelFiltroCheque.add(dtPrevDepositoChequeAte, grid().pos(0, 3).west().fill());
		panelCheques.add(panelFiltroCheque, grid().line(0).west());
		panelCheques.add(scroll,grid().line(1).expandAll());
		
		Panel panelBotaoCheque = new Panel();
		Botao btDadosCheque = new Botao(this, "Dados Cheque");
        Botao btTransferir = new Botao(this, "Transferir");
        Botao btConciliar = new Botao(this, "Conciliar");
        Botao btCancelar = new Botao(this, "Cancelar");
        Botao btAlterarStatus = new Botao(this, "Alterar Status");
        Botao btRestabelecer = new Botao(this, "Restabelecer Dívida");
        
        btDadosCheque.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 dadosCheque();
            }
       });
        btTransferir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 transferirCheque();
            }
       });
        btConciliar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 conciliarCheque();
            }
       });
        btRestabelecer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restabelecerDividaCheque();
			}
		});
        
        btAlterarStatus.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				alterarStatusCheque();
			}
		});
        
        btCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 cancelarCheque();
            }
       });
        panelBotaoCheque.add(btDadosCheque);
        panelBotaoCheque.add(btTransferir);
        panelBotaoCheque.add(btConciliar);
        panelBotaoCheque.add(btCancelar);
        panelBotaoCheque.add(btAlterarStatus);
        panelBotaoCheque.add(btRestabelecer);
	    panelCheques.add(panelBotaoCheque,grid().line(2).west() );
        
				return panelCheques;
	}
	/**
	 * Lists the selected account's cheques. It always includes every ABERTO cheque and every
	 * cheque with no baixa, cancellation or reversal date. Cheques that were settled, cancelled,
	 * deposited or reversed are included when the date matching their situation falls between the
	 * previous closing and the closing date, inclusive by day. A lookup error is only traced, and
	 * the table keeps its previous rows.
	 */
	protected void listarCheques() {
		ArrayList<Cheque> chs = new ArrayList<Cheque>();
		Cheque ch = new Cheque();
		
		String where = " (ch.situacao = 'ABERTO' " +
				"\t\tor " +
				"\t\t( " +
				"\t\t\tch.situacao in ('CONCILIADO','REPASSADO','DEVOLVIDO') " +
				"\t\t\tand " +
				"\t\t\tdate(ch.data_baixa) BETWEEN date('"+dtUltimoFechamento.getSQLDate()+"') and date('"+dtFechamento.getSQLDate()+"') " +
				"\t\t\tand ch.data_baixa is not NULL " +
				"       ) " +
				"\t\tor " +
				"\t\t( " +
				"\t\t\tch.situacao = 'CANCELADO' " +
				"\t\t\tand " +
				"\t\t\tdate(ch.data_cancelamento) BETWEEN date('"+dtUltimoFechamento.getSQLDate()+"') and date('"+dtFechamento.getSQLDate()+"') " +
				"\t\t\tand ch.data_cancelamento is not NULL " +
				"       ) " +
				"\t\tor " +
				"\t\t( " +
				"\t\t\tch.situacao = 'DEPOSITADO' " +
				"\t\t\tand " +
				"\t\t\tdate(ch.data_deposito) BETWEEN date('"+dtUltimoFechamento.getSQLDate()+"') and date('"+dtFechamento.getSQLDate()+"') " +
				"\t\t\tand ch.data_deposito is not NULL " +
				"       ) " +
				"\t\tor " +
				"\t\t( " +
				"\t\t\tch.situacao = 'ESTORNADO' " +
				"\t\t\tand " +
				"\t\t\tdate(ch.data_estorno) BETWEEN date('"+dtUltimoFechamento.getSQLDate()+"') and date('"+dtFechamento.getSQLDate()+"') " +
				"\t\t\tand ch.data_estorno is not NULL " +
				"       ) " +
				"        or (ch.data_baixa is NULL and ch.data_cancelamento is NULL and ch.data_estorno is NULL) " +
				"\t \t) ";

		 // Expected-deposit bounds are formatted as year-month-day and appended with AND, so they
		 // narrow every branch above.
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
		 if(this.dtPrevDepositoChequeDe.getValue() != null){
		    String dataPrevisaoDe  = format.format(this.dtPrevDepositoChequeDe.getValue());  
		    where += " and ch.data_prevista_deposito >= '"+dataPrevisaoDe+"' ";
		 }
		if(this.dtPrevDepositoChequeAte.getValue() != null){
		    String dataPrevisaoAte  = format.format(this.dtPrevDepositoChequeAte.getValue());  
			where += " and ch.data_prevista_deposito <= '"+dataPrevisaoAte+"' ";
		}
		
		ch.setIdAgenciaConta(((AgenciaConta)comboContas.getObject()).getIdAgenciaConta());
		try {
			chs = with().findByOthersFields(ch, Session.getUsuario(), where, null, null);
			tableCheques2.setDados(chs);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Works on a single selected cheque. It opens its edit form and then reloads the list.
	 */
	protected void dadosCheque() {
		if(tableCheques2.getOnlySelectedItem()!=null){
			Cheque cheque = (Cheque)tableCheques2.getOnlySelectedItem();
			GuiSecurity.show(FrameCadastroFechamentoCaixaConta.this, new FrameCadastroCheque2(FrameCadastroFechamentoCaixaConta.this, true, cheque) );
			listarCheques();
		}
	}
	
	/**
	 * Hands the selected cheques to the shared cancel routine. The callback reloads the list once
	 * that routine reports back.
	 */
	protected void cancelarCheque() {
		if(tableCheques2.getSelectedItens()!=null && tableCheques2.getSelectedItens().size()>0){
           ArrayList<Cheque> cheques = tableCheques2.getSelectedItens();
           FramePesquisaCheque.cancelar(FrameCadastroFechamentoCaixaConta.this, cheques, new IResultConsulta() {
				
				public void resultConsulta(Object obj) {
					listarCheques();
					
				}
			});
           
		}
		
	}
	
	//metodo responsavel por executar o formulario
	//de Restabelecer Divida do Cheque.
	protected void restabelecerDividaCheque() {
		// Opens the debt-restoring form for the single selected cheque, then returns to the live
		// period.
		Cheque cheque = (Cheque)this.tableCheques2.getOnlySelectedItem();
		FrameReestabelecimentoDividaCheque fc = new FrameReestabelecimentoDividaCheque(this, cheque, true);
		new FrameConfig(this, fc);
		atualizar();
	}
	
	/**
	 * Changes one selected cheque's situation to a value picked from the five offered. An empty
	 * choice, or the current situation, stops it. Deposit stamps today as the deposit date and
	 * redemption stamps a timestamp. Situations without a branch of their own, such as ABERTO,
	 * clear the baixa, cancellation, reversal and redemption dates, and leave the deposit date as
	 * it was. The list is reloaded even when saving fails.
	 */
	protected void alterarStatusCheque(){
		Cheque cheque = (Cheque)tableCheques2.getOnlySelectedItem();
		if(cheque==null){
			MessagesDialog.informMessage(this, "Selecione um cheque!");
			return;
		}
		StatusDialog sd = new StatusDialog(this, "Status", "Informe a Situação do Cheque:", new String[]{"Alterar Situação"}, true,"ABERTO,Aberto;DEPOSITADO,Depositado;DEVOLVIDO,Devolvido;REPASSADO,Repassado;RESGATADO,Resgatado");
		String status = sd.getValueSelected();
		if(status==null || status.isEmpty()){
			MessagesDialog.informMessage(this, "Situação não informado.");
			return;
		}
		if(status.equals(cheque.getSituacao())){
			MessagesDialog.informMessage(this, "O cheque já se encontra na situação " + status);
			return;
		}
		cheque.setSituacao(status);
		if(Cheque.CANCELADO.equals(status)){
			cheque.setDataCancelamento(DateUtil.getTimestamp());
		}else if(Cheque.DEPOSITADO.equals(status)){
			cheque.setDataDeposito(DateUtil.getSQLDate());
		}else if(Cheque.ESTORNADO.equals(status)){
			cheque.setDataEstorno(DateUtil.getTimestamp());
		}else if(Cheque.RESGATADO.equals(status)){
			cheque.setDataResgate(DateUtil.getTimestamp());
		}else{
			cheque.setDataBaixa(null);
			cheque.setDataCancelamento(null);
			cheque.setDataEstorno(null);
			cheque.setDataResgate(null);
		}
		try {
			with(ChequeManager.class).alterarStatusCheque(cheque, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		listarCheques();
	}
	
	/**
	 * Conciliates every selected cheque on one date asked once. The Loader runs the activity once
	 * per cheque, so a refusal only skips that cheque. A cheque is refused when the user declines
	 * to replace an existing baixa date, when it has no deposit date and was not registered with
	 * cadastradoViaTalao = 1, when the date is before the deposit day, or when its operation
	 * contains both + and -.
	 */
	protected void conciliarCheque() {
       	ArrayList<Cheque> cheques = tableCheques2.getSelectedItens();
       	if(cheques.size()>0){
       		DateDialog dd = new DateDialog(this, "Data","Informe a data de conciliação do cheque:", new String[]{"Conciliar Cheques"});
       		final Timestamp data = dd.getTimestamp(); 
       		if(data==null){
       			MessagesDialog.informMessage(this, "Informe o campo data.");
       			return;
       		}
       		Loader loader = new Loader(this,cheques){
               public void executaAtividade(Object obj) throws GuiException{
                   Cheque cheque = (Cheque)obj;
                   if(cheque.getDataBaixa()!=null && !MessagesDialog.confirmMessageSimNao(FrameCadastroFechamentoCaixaConta.this,"Baixar Cheque","O cheque Nr. "+cheque.getChequeNumero()+" já possui data de baixa\nDeseja substituir a data existente?")){
                       return;
                   }
                   if(cheque.getDataDeposito()==null && (cheque.getCadastradoViaTalao()==null || cheque.getCadastradoViaTalao()!=1)){
                       MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta.this, "O cheque Nr. "+cheque.getChequeNumero()+" não possui data de depósito");
                       return;
                   }
                   // Day-level comparison: a deposit on the 10th with conciliation on the 9th
                   // gives -1 and is refused, while conciliation on the 10th itself is accepted.
                   if(cheque.getDataDeposito()!=null && DateUtil.compareOnlyDates(data, cheque.getDataDeposito())==-1){
                   	MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta.this, "O cheque Nr. "+cheque.getChequeNumero()+" não pode ser baixado pois a data de baixa é anterior a data de depósito");
                       return;
                   }
                   if(cheque.get_operacao().contains("+") && cheque.get_operacao().contains("-")){
                       MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta.this, "O cheque Nr. "+cheque.getChequeNumero()+" não pode ser baixado pois está referenciado em operações de recebimento e pagamento");
                       return;
                   }
                   try {
                       ChequeManager om = FacadeFactoryLocal.newInstance(ChequeManager.class);
                       om.conciliarCheque(cheque, data, Session.getUsuario());
                   } catch (Exception e) {
                       e.printStackTrace();
                       MessagesDialog.errorMessage(FrameCadastroFechamentoCaixaConta.this, e.getMessage());
                   }
               }
               public String getStringItem(Object obj, int index) {
                  // Progress text such as "3 de 5", counting cheques from one.
                  return (index+1)+" de "+getDados().size()+" - Cheques ";
               }
               public String getMessagesTermino() {
                   return null;
               }
              
               public IResultConsulta result;
               
               // Calls back only when populaCampos received an IResultConsulta.
               public void finish(){
                   if(result!=null){
                       result.resultConsulta(null);
                   }
               }
               public void populaCampos(Object obj) {
                   if(obj instanceof IResultConsulta){
                       result = (IResultConsulta)obj;
                   }
               }
           };
           loader.execute();
       	}else{
       		MessagesDialog.informMessage(this, "Selecione os cheques que deseja baixar");
       	}
       listarCheques();
	}

	/**
	 * Removes the selected cash rows as transfers. Nothing is removed when the selection is empty,
	 * the user cancels, or any selected row has a type other than TRANSFERENCIA. The rows' codigo
	 * values are joined into the id list of the transfer query.
	 */
	protected void removerTransferencia() {
		ArrayList<Movimentacao> movs = tableMovimentacaoDinheiro.getSelectedItens();
		if(Validate.isEmpty(movs)){
			MessagesDialog.informMessage(this,"Selecione os registros que deseja excluir!");
			return;
		}
		
		if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja remover as transferências selecionadas?")){
			return;
		}
		for(Movimentacao mov : movs){
			if(!mov.getTipo().equals("TRANSFERENCIA")){
				MessagesDialog.informMessage(this,"Somente movimentos de transferência podem ser removidos");
				return;
			}
		}
		final String idsTransferencia = StringUtil.commafyIds(movs, "codigo");
		Loader loader = new Loader(this){
			// For each transfer tied to a cheque that is now CANCELADO, the cheque movements
			// linked to both that cheque and that transfer are deleted before the transfer itself.
			// Transfers tied to cheques in other situations are deleted directly. An exception
			// stops the loop and is shown, and finish reloads the live period.
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<Transferencia> transferencias = with().findByOthersFields(new Transferencia(), Session.getUsuario(), "trans.id_transferencia in ("+idsTransferencia+")", null ,null);
					for(Transferencia transferencia : transferencias){
						if(transferencia.getIdCheque()!=null){
							Cheque cheque = new Cheque();
							cheque.setIdCheque(transferencia.getIdCheque());
							cheque = with().findByOnlyPrimaryKey(cheque,Session.getUsuario());
							// cheque cancelado: remove os movimentos de cheque ligados a esta transferencia
							if(cheque!=null && (cheque.getSituacao().equals( Cheque.CANCELADO))){
								MovimentoCheque mov = new MovimentoCheque();
								ArrayList<MovimentoCheque> movs = new ArrayList<MovimentoCheque>();
								mov.setIdCheque(cheque.getIdCheque());
								mov.setIdTransferencia(transferencia.getIdTransferencia());
								movs = with().findByOthersFields(mov, Session.getUsuario());
								for (MovimentoCheque movimentoCheque : movs) {
									with().delete(movimentoCheque, Session.getUsuario() );
								}
							}
						}
						with().delete(transferencia, Session.getUsuario());
					}
				}catch(Exception e){
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFechamentoCaixaConta.this, e);
				}
			
			}//fim-executaAtividade
			
			public String getStringItem(Object obj, int index) {
				return "Removendo transferências...";
			}
			public void finish(){
				atualizar();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}
	protected ArrayList<TableBase> getTablesToExport() {
		  Boolean financeiro2 = false;
			try{
				ConfiguracaoGratuidades cg = with().findByPrimaryKey(new ConfiguracaoGratuidades(), Session.getUsuario());
				if(cg!=null){
					financeiro2 = cg.getProcessamentoPorPlanoConta().equals(1);
				}
			}catch(Exception e){
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		  
		  // Export order: type balances, period cheques, cash, cheque and card movements, then the
		  // cheque tab table.
		  ArrayList<TableBase> tables = new ArrayList<TableBase>(0);
		  tables.add(tableTipoMovimentacao);
		  tables.add(tableCheques);
		  tables.add(tableMovimentacaoDinheiro);
		  tables.add(tableMovimentacaoCheque);
		  tables.add(tableMovimentacaoCartao);
		  tables.add(tableCheques2);
		  return tables;
	}
	
	/**
	 * Shows the record details only while a stored closing is being viewed, and passes that
	 * closing to the screen manager.
	 */
	protected void sobreEsteRegistro() {
		if (caixaSelecionado!=null){
			ITelaManager itela = TelaController.getInstance().getManager();
			itela.sobreEsteRegistro(this, caixaSelecionado);
		}
	}
}
