/*
 * Swing form that closes a cash register or bank account for a period and shows what moved inside
 * it. The user picks an account; validaUltimoFechamento finds the latest stored closing, which
 * becomes the period start. refreshAll then loads the balance row and the money, cheque, card,
 * per-type and cheque movements between that date and dtFechamento on a background Loader, and
 * pushes them into the summary fields and tables on the event thread. Closing persists the loaded
 * balance row and prints receipts. Consulting a past closing, retroactive mode, transfers,
 * reopening and cheque actions all change dtUltimoFechamento, dtFechamento, saldoConta and
 * caixaSelecionado, and end with a reload.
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
import financeiro.persistencia.tables.MovimentoCaixa;
import financeiro.persistencia.tables.MovimentoCaixaTipo;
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
import javax.swing.SwingConstants;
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

@Permissao(type="FORM", value="cadastro.fechamento.caixa")
public class FrameCadastroFechamentoCaixaConta3 extends AbstractFrameCadastro{

	
	private static final long serialVersionUID = 8427159104285060131L;
//object
	private AgenciaContaManager acManager;
	private CaixaManager caixaManager;	
	/**
	 * First row returned by saldoCaixaPorConta on the last refresh, or null when nothing came
	 * back. It fills the summary grid and is read by the reports, receipts and transfers.
	 * fecharCaixa persists this same object as the new closing.
	 */
	private CaixaConta saldoConta;
	/**
	 * Becomes true only in resultConsulta, when a stored closing is being viewed. While it is
	 * false, emitirRelatorioCaixa passes P_CAIXA_ABERTO to the report. atualizar,
	 * inserirFechamentoRetroativo and the closing flow reset it.
	 */
	private boolean permiteRelatotio;//variavel para verificar se o caixa ja foi fechado. para liberar o relatorio	
	/**
	 * Non-null only in retroactive mode, after inserirFechamentoRetroativo has accepted a date.
	 * While it is set, validaUltimoFechamento searches only closings before this date and forces
	 * dtFechamento to it, and validaFechamentoCaixa skips its overlap query. atualizar clears it.
	 */
	private Date dataFechamentoRetroativa = null;

	public FrameCadastroFechamentoCaixaConta3(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Builds every panel, table and button and then triggers the first load. Order matters here:
	 * the managers must exist before the combo is filled and before refreshAll runs, because both
	 * call them.
	 */
	public void initComponents() {					
		try {
			// If either manager cannot be created, the error is shown and building continues.
			// Later calls that use the manager then fail inside their own try blocks and show
			// their own messages.
			acManager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
			caixaManager = FacadeFactoryLocal.newInstance(CaixaManager.class);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			MessagesDialog.showException(this, e1);
		}
		//Setando título neste formulário
		setTitle("Fechamento de Caixa Conta 3");
		
		panelCenter.setLayout(new GridBagLayout());
		
		//Abas Utilizadas neste formulário
		abas = new Tabbed();
		
		//Painel de Filtro para consulta
		panelFiltros = new Panel();
		panelFiltros.setLayout(new GridBagLayout());
		/*
		 * Labels do painel  de filtros
		 */		
		panelFiltros.add(new Label("Data último fechamento:"),grid().line(0).col(0).east());		
		/*
		 * Componentes do painel Filtros
		 */		
			dtUltimoFechamento = new SQLData();
			// Read-only. Only validaUltimoFechamento and resultConsulta set it, because it must
			// match a stored closing for the period to be valid.
			dtUltimoFechamento.setEnabled(false);
			dtUltimoFechamento.setPreferredSize(140);
			
			// Read only inside refreshAll, where it moves the movement queries' start to the day
			// before dtFechamento. It has no listener, so ticking it takes effect on the next
			// refresh, for example through Atualizar or a date change.
			tfSomenteDoDia = new Check("Somente movimentações do dia");
			
		/*
		 * Adicionando componentes ao painel Filtros
		 */
			panelFiltros.add(tfSomenteDoDia,grid().line(1).col(0).west().width(2));
			
			panelFiltros.add(dtUltimoFechamento,grid().line(0).col(1));
			
			panelFiltros.add(new Label(" Data fechamento:"),grid().line(0).col(2).east());
					// Subclass of the date field that copies the value into dtFechamentoAux after
					// each action. The change handler below compares the new date against that
					// copy.
					dtFechamento = new SQLData() {
						private static final long serialVersionUID = -5118034653645457032L;

						@Override
						public void actionPerformed(ActionEvent arg0) {
							super.actionPerformed(arg0);
							dtFechamentoAux = dtFechamento.getValue();
						}
					};
					dtFechamento.setPreferredSize(140);
					// On focus loss an empty date is refilled with today, so the period never has
					// an open end. On focus gain the current value is stored as the baseline for
					// change detection.
					dtFechamento.getComponentEditor().addFocusListener(new FocusListener(){

						@Override
						public void focusLost(FocusEvent arg0) {
							
							if(dtFechamento.getValue() == null)
								dtFechamento.setValue(DateUtil.getSQLDate());
						}

						@Override
						public void focusGained(FocusEvent e) {
							dtFechamentoAux = dtFechamento.getValue();
						}});
					// Reloads only when the calendar day actually changed, and without
					// revalidating the last closing, so the user's date is kept. Example: the
					// baseline is 10/03 at 09:00 and the new value is 10/03 at 15:00.
					// compareOnlyDates returns 0 and nothing reloads. With no baseline, it always
					// reloads and then stores one.
					dtFechamento.setEvent(new IChangeSelection(){

						@Override
						public void onChangeSelection() {
							if (dtFechamentoAux == null || DateUtil.compareOnlyDates(dtFechamento.getValue(), dtFechamentoAux) != 0){
								refreshAll(false);
							}
							if(dtFechamentoAux == null)
								dtFechamentoAux = dtFechamento.getValue();
						}});				
				panelFiltros.add(dtFechamento,grid().line(0).col(3));
			
			panelFiltros.add(new Label(" Conta: "),grid().line(0).col(4).east());		
				// The list comes from preencheComboContas. Elsewhere getSelectedValue is cast to
				// Integer and used as the idAgenciaConta of the chosen account.
				comboContas = new JComboBoxFlex(preencheComboContas(),"nome# - #idAgenciaConta", "idAgenciaConta");
				comboContas.setPreferredSize(new Dimension(450, 21));
				// Picking an account re-enables the closing date, which consulta or retroactive
				// mode may have locked. It then does a full refresh, so that account's last
				// closing and period are looked up again.
				comboContas.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent arg0) {
						dtFechamento.setEnabled(true);
						refreshAll(true);
					}
				});				
			panelFiltros.add(comboContas,grid().line(0).col(5).west().fill());
			
			
			// Opens the list of stored closings for the current account. A chosen closing comes
			// back through resultConsulta.
			btConsultar = new JButton("Consultar");
			panelFiltros.add(btConsultar,grid().line(0).col(7));
			btConsultar.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					consultarFechamentos();					
				}
			});
			
			// Drops any consulted closing or retroactive date and reloads the current account from
			// its latest closing.
			btAtualizar = new JButton("Atualizar");
			panelFiltros.add(btAtualizar,grid().line(0).col(6));
			btAtualizar.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					atualizar();					
				}
			});
		
		panelCenter.add(panelFiltros,grid().line(0).expandHorizontal().fill());
		
		
		// The summary grid has six rows (previous balance, deposits, withdrawals, inflows,
		// outflows, final balance) and four columns (money, cheque, card, total). All 24 fields
		// only display values copied from saldoConta by updateSaldosConta; the form computes none
		// of them.
		tabSaldos = new Tabbed();
		panelSaldos = new Panel();
		panelSaldos.setLineBorderTitle("Saldos do Caixa/Conta");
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
		
		
		tfChequeSaldoFinal.setHorizontalAlignment(SwingConstants.RIGHT);
		
		tfDinheiroSaldoAnterior.setHorizontalAlignment(SwingConstants.RIGHT);
		tfDinheiroDepositos.setHorizontalAlignment(SwingConstants.RIGHT);
		tfDinheiroSaques.setHorizontalAlignment(SwingConstants.RIGHT);
		tfDinheiroEntradas.setHorizontalAlignment(SwingConstants.RIGHT);
		tfDinheiroSaidas.setHorizontalAlignment(SwingConstants.RIGHT);
		tfDinheiroSaldoFinal.setHorizontalAlignment(SwingConstants.RIGHT);
		
		tfChequeSaldoAnterior.setHorizontalAlignment(SwingConstants.RIGHT);
		tfChequeDepositos.setHorizontalAlignment(SwingConstants.RIGHT);
		tfChequeSaques.setHorizontalAlignment(SwingConstants.RIGHT);
		tfChequeEntradas.setHorizontalAlignment(SwingConstants.RIGHT);
		tfChequeSaidas.setHorizontalAlignment(SwingConstants.RIGHT);
		tfChequeSaldoFinal.setHorizontalAlignment(SwingConstants.RIGHT);
		
		tfCartaoSaldoAnterior.setHorizontalAlignment(SwingConstants.RIGHT);
		tfCartaoDepositos.setHorizontalAlignment(SwingConstants.RIGHT);
		tfCartaoSaques.setHorizontalAlignment(SwingConstants.RIGHT);
		tfCartaoEntradas.setHorizontalAlignment(SwingConstants.RIGHT);
		tfCartaoSaidas.setHorizontalAlignment(SwingConstants.RIGHT);
		tfCartaoSaldoFinal.setHorizontalAlignment(SwingConstants.RIGHT);
		
		tfTotalSaldoAnterior.setHorizontalAlignment(SwingConstants.RIGHT);
		tfTotalDepositos.setHorizontalAlignment(SwingConstants.RIGHT);
		tfTotalSaques.setHorizontalAlignment(SwingConstants.RIGHT);
		tfTotalEntradas.setHorizontalAlignment(SwingConstants.RIGHT);
		tfTotalSaidas.setHorizontalAlignment(SwingConstants.RIGHT);
		tfTotalSaldoFinal.setHorizontalAlignment(SwingConstants.RIGHT);
		

		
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
		
		// Bold font marks the TOTAL column.
		Font fontTotal = new Font("SansSerif",Font.BOLD,12);
		tfTotalSaldoAnterior.setFont(fontTotal);
		tfTotalDepositos.setFont(fontTotal);
		tfTotalSaques.setFont(fontTotal);
		tfTotalEntradas.setFont(fontTotal);
		tfTotalSaidas.setFont(fontTotal);
		tfTotalSaldoFinal.setFont(fontTotal);		
		
		
		// The signs in the row labels tell how to read each row. The final balance itself comes
		// from the server row, not from adding up these fields.
		panelSaldos.add(new Label("(+) Saldo Anterior:"),label().line(1).col(0));
		panelSaldos.add(new Label("(+) Depósitos:"),label().line(2).col(0));
		panelSaldos.add(new Label("(-) Saques:"),label().line(3).col(0));
		panelSaldos.add(new Label("(+) Entradas:"),label().line(4).col(0));
		panelSaldos.add(new Label("(-) Saídas:"),label().line(5).col(0));
		panelSaldos.add(new Label("(+) Saldo Final:"),label().line(6).col(0));
		
		panelSaldos.add(new Label("DINHEIRO"),label().line(0).col(1));
		panelSaldos.add(new Label("CHEQUE"),label().line(0).col(2));
		panelSaldos.add(new Label("CARTÃO"),label().line(0).col(3));
		panelSaldos.add(new Label("TOTAL"),label().line(0).col(4));
		
		panelSaldos.add(tfDinheiroSaldoAnterior,grid().line(1).col(1));
		panelSaldos.add(tfDinheiroDepositos,grid().line(2).col(1));
		panelSaldos.add(tfDinheiroSaques,grid().line(3).col(1));
		panelSaldos.add(tfDinheiroEntradas,grid().line(4).col(1));
		panelSaldos.add(tfDinheiroSaidas,grid().line(5).col(1));
		panelSaldos.add(tfDinheiroSaldoFinal,grid().line(6).col(1));
		
		panelSaldos.add(tfChequeSaldoAnterior,grid().line(1).col(2));
		panelSaldos.add(tfChequeDepositos,grid().line(2).col(2));
		panelSaldos.add(tfChequeSaques,grid().line(3).col(2));
		panelSaldos.add(tfChequeEntradas,grid().line(4).col(2));
		panelSaldos.add(tfChequeSaidas,grid().line(5).col(2));
		panelSaldos.add(tfChequeSaldoFinal,grid().line(6).col(2));
		
		panelSaldos.add(tfCartaoSaldoAnterior,grid().line(1).col(3));
		panelSaldos.add(tfCartaoDepositos,grid().line(2).col(3));
		panelSaldos.add(tfCartaoSaques,grid().line(3).col(3));
		panelSaldos.add(tfCartaoEntradas,grid().line(4).col(3));
		panelSaldos.add(tfCartaoSaidas,grid().line(5).col(3));
		panelSaldos.add(tfCartaoSaldoFinal,grid().line(6).col(3));
		
		panelSaldos.add(tfTotalSaldoAnterior,grid().line(1).col(4));
		panelSaldos.add(tfTotalDepositos,grid().line(2).col(4));
		panelSaldos.add(tfTotalSaques,grid().line(3).col(4));
		panelSaldos.add(tfTotalEntradas,grid().line(4).col(4));
		panelSaldos.add(tfTotalSaidas,grid().line(5).col(4));
		panelSaldos.add(tfTotalSaldoFinal,grid().line(6).col(4));
		
		Panel panelResumo = new Panel();
		panelResumo.add(panelSaldos,grid().line(0).col(0).fill());

		tabSaldos.addTab("Resumo/Saldos",panelResumo);
		
		
		panelMovimentacao = new Panel();
		// Money movements table. The property list maps "valor" twice, once for Crédito and once
		// for Débito, so the getValueAt override decides which column shows it. A RECEITA of 50.00
		// shows 50.00 under Crédito and leaves Débito blank. A DESPESA shows only under Débito.
		model = new TableModelBase(new ArrayList(), new String[]{"Nr","Data/Hora","Código","Nome","Descrição","Tipo","Crédito","Débito","Saldo","Op."}, 
				new String[]  {"$nr","dataHora","idMovimentoCaixa","_nome","descricao","tipoPagto","valor","valor","_saldo","operacao"},
				new Boolean[] {false,false,false,false,false}){
			@Override
			public Object getValueAt(int row, int col) {
				// The row object is read through tableMovimentacaoDinheiro, which is only assigned
				// further down. This works because cells are first drawn after the table has been
				// built.
				MovimentoCaixa movimentacao = (MovimentoCaixa) tableMovimentacaoDinheiro.getRowValue(row);
				String colName = getColumnName(col);
				if (movimentacao != null) {
					//o mesmo campo valor aparece em Crédito ou Débito conforme a operação
					if ("Crédito".equals(colName)) {
						if (Transacao.RECEITA.equals(movimentacao.getOperacao())) {
							FrameCadastroFechamentoCaixaConta3.this.setForeground(Color.BLUE);
							return movimentacao.getValor();
						}
						return null;
					}
					if ("Débito".equals(colName)) {
						if (Transacao.DESPESA.equals(movimentacao.getOperacao())) {
							FrameCadastroFechamentoCaixaConta3.this.setForeground(Color.RED);
							return movimentacao.getValor();
						}
						return null;
					}
				}
				// Every other column, and rows with no object, use the model's normal property
				// mapping.
				return super.getValueAt(row, col);
			}
		};
		// Ten widths, one for each of the ten columns declared above, in the same order.
		sizes = new Integer[]{20,100, 50, 150,170,100,60,60,80,15};
		tableMovimentacaoDinheiro = new TableBase(model,sizes,new Integer[]{},true);
		panelMovimentacao.setLayout(new GridBagLayout());
		tableMovimentacaoDinheiro.getColumn("Data/Hora").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		
		scroll = new JScrollPane(tableMovimentacaoDinheiro);
		scroll.setPreferredSize(new Dimension(100, 200));
		panelMovimentacao.add(scroll,grid().line(0).expandAll());

		btExportarMovimentacaoDinheiro = new Botao(window, "Exportar p/ Excel");
		// Deletes the transfers behind the selected money movements, through removerTransferencia.
		btRemoverTransferencia = new Botao(this, "Remover transferência", null, ' ', "remover.transferencia");
		btRemoverTransferencia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removerTransferencia();
			}
		});

		// Shows the net of the selected money rows. updateSomaValMovDin recalculates it whenever
		// the selection changes.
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
		//adicionando painel da soma ao painel principal da aba.
		panelMovimentacao.add(panelSomaMovDin,grid().line(1).east().fill());


		// Saldo and Op. colouring is shared by all three movement tables. Crédito/Débito colouring
		// applies only to the money table, the one with those columns.
		addRenderesTableMovimentacao(tableMovimentacaoDinheiro);
		addRenderesTableMovimentacaoDinehiro(tableMovimentacaoDinheiro);
		tableMovimentacaoDinheiro.addItemChangeSelection(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				updateSomaValMovDin();
			}
		});
		tableMovimentacaoDinheiro.isMultiSelection();
		
		btExportarMovimentacaoDinheiro.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				toExcel(tableMovimentacaoDinheiro);
				
			}
		});
		
		tabSaldos.addTab("Movimentação em Dinheiro",panelMovimentacao);
		
		panelMovimentacaoCheque = new Panel();
		// Cheque movements table with the receiving user as an extra column. The empty setValueAt
		// throws away any edit, so the cells cannot change the loaded movements.
		model = new TableModelBase(new ArrayList(), new String[]{"Nr","Data/Hora","Código","Nome","Descrição","Tipo","Valor","Saldo","Op.","Us. Rec."}, 
				new String[]  {"$nr","dataHora","idMovimentoCaixa","_nome","descricao","_tipo","valor","_saldo","operacao","_usuarioOperacao"},
				new Boolean[] {false,false,false,false,false}){
			public void setValueAt(Object arg0, int arg1, int arg2) {
			};
				
		};
		sizes = new Integer[]{20,100,80, 150,200,100,50,80,5,100};
		tableMovimentacaoCheque = new TableBase(model,sizes,new Integer[]{},true);
		panelMovimentacaoCheque.setLayout(new GridBagLayout());
		tableMovimentacaoCheque.getColumn("Data/Hora").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		scroll = new JScrollPane(tableMovimentacaoCheque);
		scroll.setPreferredSize(new Dimension(100, 200));
		panelMovimentacaoCheque.add(scroll,grid().line(0).expandAll());
        addRenderesTableMovimentacao(tableMovimentacaoCheque);
		tabSaldos.addTab("Movimentação em Cheque",panelMovimentacaoCheque);	
		panelMovimentacaoCartao = new Panel();
		// Card movements table, the same as the cheque one but without the user column.
		model = new TableModelBase(new ArrayList(), new String[]{"Nr","Data/Hora","Código","Nome","Descrição","Tipo","Valor","Saldo","Op."}, 
				new String[]  {"$nr","dataHora","idMovimentoCaixa","_nome","descricao","_tipo","valor","_saldo","operacao"},
				new Boolean[] {false,false,false,false,false}){
			public void setValueAt(Object arg0, int arg1, int arg2) {
			};
				
		};
		sizes = new Integer[]{20,100,80, 150,200,100,50,80,5};
		tableMovimentacaoCartao = new TableBase(model,sizes,new Integer[]{},true);
		panelMovimentacaoCartao.setLayout(new GridBagLayout());
		tableMovimentacaoCartao.getColumn("Data/Hora").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
		JScrollPane scroll2 = new JScrollPane(tableMovimentacaoCartao);
		scroll2.setPreferredSize(new Dimension(100, 200));
		panelMovimentacaoCartao.add(scroll2,grid().line(0).expandAll());
		addRenderesTableMovimentacao(tableMovimentacaoCartao);
		
		tabSaldos.addTab("Movimentação em Cartão",panelMovimentacaoCartao);

		// The Cheques tab is built by getPanelCheque. Its table, tableCheques2, has its own
		// filters and is the one that every cheque action button reads.
		tabSaldos.addTab("Cheques",getPanelCheque());
		
		panelCenter.add(tabSaldos,grid().line(1).expandAll());
		
		// Second set of tabs, placed inside the Resumo tab under the summary grid, holding the
		// per-type balances and the cheques of the period.
		abas = new Tabbed();
		panelTipoMovimentacao = new Panel();
		// One row per payment type, with inflows, outflows and the net in "valor". The three total
		// columns add those properties over all rows through TotalSaldoOperacao.
		model = new  TableModelBase(new ArrayList(), new String[]{"Nr","Tipo","(+) Entradas","(-) Saídas","Saldo"}, new String[]  { "$nr","tipo","valorEntradas","valorSaidas","valor"},new Boolean[] {false,false}){
			public void setValueAt(Object arg0, int arg1, int arg2) {
			};
		};
		sizes = new Integer[]{};
		tableTipoMovimentacao = new TableBase(model,sizes,new Integer[]{},true);
		panelTipoMovimentacao.setLayout(new GridBagLayout());
		
		tableTipoMovimentacao.addTotalColumn("Saldo", new TotalSaldoOperacao("valor"));
		tableTipoMovimentacao.addTotalColumn("(+) Entradas", new TotalSaldoOperacao("valorEntradas"));
		tableTipoMovimentacao.addTotalColumn("(-) Saídas", new TotalSaldoOperacao("valorSaidas"));
		
		scroll = new JScrollPane(tableTipoMovimentacao);
		scroll.setPreferredSize(new Dimension(100, 130));
		panelTipoMovimentacao.add(scroll,grid().line(0).expandAll());
		addRenderesTableTipoMovimentacao();
		abas.add("Saldo por Tipo de Movimentação",panelTipoMovimentacao);
		
		panelCheques = new Panel();
		// Cheques moved in the period. The bank column has no property, so getValueAt builds it as
		// "banco / agencia / conta". The Op. column shows "C" when _operacao is RECEITA and "D"
		// for any other value. Rows at or past the list size fall through to the default mapping.
		model = new TableModelBase(new ArrayList(), new String[]{"Nr do Cheque","Titular","Banco/Agencia/Conta","Valor","Op.","Status"}, 
				new String[]  {"chequeNumero","titular","","valorCheque","_operacao","situacao"},new Boolean[] {false,false}){
			public void setValueAt(Object arg0, int arg1, int arg2) {
			};
			
			public Object getValueAt(int row,int column) {
				if (row < getDados().size()){
					Cheque c = (Cheque) getDados().get(row);
					if ( column == 2 )
						return c.getBanco()+" / "+c.getAgencia()+" / "+c.getConta();
					else if ( column == 4 )
						return c.get_operacao().equals(Transacao.RECEITA)? "C":"D";
				}
				return super.getValueAt(row, column);
			};
				
		};
		sizes = new Integer[]{50,250,250,50,5,40};
		tableCheques = new TableBase(model,sizes,new Integer[]{},true);
		panelCheques.setLayout(new GridBagLayout());

		// The Valor column gets a sum of valorCheque over the listed cheques.
		tableCheques.addTotalColumn("Valor", new TotalColumnSoma("valorCheque"));
		addRenderesTableCheques();
		scroll = new JScrollPane(tableCheques);
		scroll.setPreferredSize(new Dimension(100, 200));
		panelCheques.add(scroll,grid().line(0).expandAll());
		abas.add("Cheques",panelCheques);
		
		Panel panelTipo = new Panel();
		panelTipo.setLineBorderTitle("Saldos Por Tipo Movimentação/Cheques");
		panelTipo.add(abas,grid().expandAll());
		panelResumo.add(panelTipo,grid().line(1).col(0).expandAll());
		
		// Report menu. Each item passes a key next to its label; the second item passes none.
		btEmitirRelatorio = new ButtonPopUp(this, "Emitir Relatório"); 
		btEmitirRelatorio.addMenuItem("Fechamento de Caixas/Contas diário",
				"relatorio.fechamento.caixa.diario",
				null, 
				new AbstractAction() {
			private static final long serialVersionUID = 4880331295419921223L;
			@Override
			public void actionPerformed(ActionEvent e) {
				emitirRelatorioCaixaDiario();
			}
		});
		btEmitirRelatorio.addMenuItem("Fechamento de Caixa/Conta",
				null, 
				null, 
				new AbstractAction() {
			private static final long serialVersionUID = 4880331295419921223L;
			@Override
			public void actionPerformed(ActionEvent arg0) {
				emitirRelatorioCaixa();
			}
		});  
		btEmitirRelatorio.addMenuItem("Saldos em Caixa/Conta",
				"relatorio.saldo.geral.caixa.fechamento",
				null, 
				new AbstractAction() {
			private static final long serialVersionUID = 4880331295419921223L;
			@Override
			public void actionPerformed(ActionEvent arg0) {
				emitirRelatorioSaldosCaixa();
			}
		});
		btEmitirRelatorio.addMenuItem("Imprimir recibo de fechamento Saldos do Caixa/Conta",
				"relatorio.saldo.geral.caixa.fechamento",
				null, 
				new AbstractAction() {
			private static final long serialVersionUID = 4880331295419921223L;
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Prints the balance row that is loaded at the moment of the click.
				imprimirReciboFechamento(saldoConta);
			}

			
		});
		btEmitirRelatorio.addMenuItem("Imprimir comprovante de fechamento por Tipo de Movimentação",
				"relatorio.saldo.geral.caixa.fechamento",
				null,
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// false means no closing time is printed, because this is a reprint and
						// not an actual closing.
						imprimirReciboFechamentoPorTipoMovimentacao(false);
					}
				});
		
		// Starts fecharCaixa, which validates the period, stores the closing and prints the
		// receipts.
		btFecharCaixa = new Botao(this, "Fechar Caixa", null, ' ', "cadastro.fechamento.caixa.fechar.caixa");
		btFecharCaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fecharCaixa();
			}
		});
		
		// Works only on a closing chosen through Consultar, which is held in caixaSelecionado.
		btAbrirCaixa = new Botao(this, "Abrir Caixa", null, 'A', "abrir.caixa");
		btAbrirCaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				abrirCaixa();
			}
		});
		
		// Both transfer kinds take the loaded account as origin and reload the form afterwards.
		btTransferencia = new ButtonPopUp(this, "Transferências");
				btTransferencia.addMenuItem(
						"Transferência em Dinheiro", 
						"transferencia.dinheiro.caixa",
						"", 
						new AbstractAction() {
							public void actionPerformed(ActionEvent arg0) {
								transferirSaldo();
							}
						});
				btTransferencia.addMenuItem(
						"Transferência em Cheque", 
						"transferencia.cheque.caixa",
						"", 
						new AbstractAction() {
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
		
		
		panelBotoes = new Panel();

		panelBotoes.add(btFecharCaixa,grid());
		panelBotoes.add(btEmitirRelatorio,grid());		
		panelBotoes.add(btTransferencia,grid());
		panelBotoes.add(btAbrirCaixa,grid());
		panelBotoes.add(btDataLiquidacao, grid());

		
		panelCenter.add(panelBotoes,grid().line(2).expandHorizontal().fill());
		
		// The inherited north area is hidden and the south area emptied. The form's controls sit
		// in panelCenter and panelBotoes.
		panelNorth.setVisible(false);
		panelSouth.removeAll();
		preencheComboContas();
		// Full first load, so the last closing and a valid closing date are found for whatever
		// account the combo starts with.
		refreshAll(true);	
		
		// The date editors get a white background.
		dtFechamento.getComponentEditor().setBackground(Color.WHITE);
		dtUltimoFechamento.getComponentEditor().setBackground(Color.WHITE);
		
		tableCheques.addMouse2Click(new IChangeSelection(){
			@Override
			public void onChangeSelection() {
			  dadosCheque();
			}});
		

	}
	
	/**
	 * Prints the closing receipt for cc after a yes/no prompt. It prints only when the user
	 * configuration says "SIM" for a matrix receipt printer. BEMATECH uses imprime, DIEBOLD and
	 * GENERICO use imprimeRecibo, and any other method prints nothing.
	 */
	protected void imprimirReciboFechamento(CaixaConta cc) {
		if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação","Imprimir comprovante de fechamento Saldos do Caixa/Conta?")){
			return;
		}
		
		if( Session.getConfigUsuario() != null && 
			Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo().equals("SIM") ) {

			try {
				PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
				ImpressoraController ic = ImpressoraController.getInstance();
		
				//imprime em impressoras matricias UTILIZAMOS ESTA EM BEMATECH.
				if( Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {
					ic.imprime(ip.getReciboFechamentoCaixaToPrint(cc,Session.getOrganizacao(),Session.getUsuario()));
				}
				//imprime em impressoras matricias DIEBOLD e GENERICO
				if( Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD") || 
					Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO")) {
					ic.imprimeRecibo(ip.getReciboFechamentoCaixaToPrint(cc,Session.getOrganizacao(),Session.getUsuario()));
				}
		
			} catch (GenericException  e) {
				e.printStackTrace();
				if ( e.getMessage().equals("Nenhuma Impressora encontrada"))
					JOptionPane.showMessageDialog(null,"Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");
				else e.printStackTrace();
			}	
		}	
		else{
			JOptionPane.showMessageDialog(null,
					"Nenhuma Impressora encontrada.\n" +
							"Utilize o menu Configurações > Configurações de usuário, para selecionar \n" +
							"uma impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		}
	}

	/**
	 * Same printer flow as the closing receipt, but the content comes from the per-type rows, the
	 * selected account and the last closing date. isFechar adds the current time as the closing
	 * moment. When the per-type table is empty, it stops before printing.
	 */
	protected void imprimirReciboFechamentoPorTipoMovimentacao(boolean isFechar) {
		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Imprimir comprovante de fechamento por Tipo de Movimentação?")) {
			return;
		}

		if (tableTipoMovimentacao.getDados().isEmpty()) {
			MessagesDialog.informMessage(this, "Nenhuma movimentação para gerar o recibo.");
			return;
		}

		if( Session.getConfigUsuario() != null &&
				Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo().equals("SIM") ) {

			try {
				PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
				ImpressoraController ic = ImpressoraController.getInstance();

				//imprime em impressoras matricias UTILIZAMOS ESTA EM BEMATECH.
				if( Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {
					ic.imprime(ip.getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(
							tableTipoMovimentacao.getDados(), (AgenciaConta)comboContas.getObject(),
							dtUltimoFechamento.getDate(), (isFechar ? Calendar.getInstance().getTime() : null), Session.getOrganizacao(),
							Session.getUsuario()));
				}
				//imprime em impressoras matricias DIEBOLD e GENERICO
				if( Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD") ||
						Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO")) {
					ic.imprimeRecibo(ip.getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(
							tableTipoMovimentacao.getDados(), (AgenciaConta)comboContas.getObject(),
							dtUltimoFechamento.getDate(), (isFechar ? Calendar.getInstance().getTime() : null), Session.getOrganizacao(),
							Session.getUsuario()));
				}

			} catch (GenericException  e) {
				e.printStackTrace();
				if ( e.getMessage().equals("Nenhuma Impressora encontrada"))
					JOptionPane.showMessageDialog(null,"Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");
				else e.printStackTrace();
			}
		}
		else{
			JOptionPane.showMessageDialog(null,
					"Nenhuma Impressora encontrada.\n" +
							"Utilize o menu Configurações > Configurações de usuário, para selecionar \n" +
							"uma impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		}
	}
	/**
	 * Net of the selected money rows. A RECEITA adds, a DESPESA subtracts, and any other operation
	 * is ignored, each step rounded to 2 decimals by FinanceiroUtil. Selecting RECEITA 100.00,
	 * DESPESA 30.50 and RECEITA 5.00 gives 74.50 in blue. A single DESPESA of 200.00 gives -200.00
	 * in red. Zero shows in blue.
	 */
	protected void updateSomaValMovDin() {
		ArrayList<MovimentoCaixa> movs = (ArrayList<MovimentoCaixa>) tableMovimentacaoDinheiro.getSelectedItens();
		double total = 0d;
		for (MovimentoCaixa mov : movs){
			if (Transacao.RECEITA.equals(mov.getOperacao()))
				total = FinanceiroUtil.soma(total, mov.getValor(), 2);
			else if (Transacao.DESPESA.equals(mov.getOperacao()))
				total = FinanceiroUtil.subtrai(total, mov.getValor(), 2);
		}
		tfSomaValMovDin.setValue(total);
		if (total >= 0d)
			tfSomaValMovDin.setForeground(Color.BLUE);
		else
			tfSomaValMovDin.setForeground(Color.RED);
	}


	/**
	 * Opens the bordero form for the current account and period. It needs an account and both
	 * dates, and afterwards reloads without revalidating the last closing.
	 */
	protected void borderos() {
		AgenciaConta ac = ((AgenciaConta) comboContas.getObject());
		if(ac!=null && dtFechamento.getValue()!=null && dtUltimoFechamento.getValue() != null){
			FrameCadastroBorderoRecebimento fc = new FrameCadastroBorderoRecebimento(this, true, ac, dtUltimoFechamento.getValue(), dtFechamento.getValue());
			new FrameConfig(this, fc);
			refreshAll(false);
		}		
	}

	/**
	 * Opens the settlement-date form for the account. It passes the CaixaConta found as last
	 * closing and the current closing date, and needs the balance list from the last refresh to be
	 * non-null.
	 */
	protected void dataLiquidacaoRecebimentos() {
		AgenciaConta ac = ((AgenciaConta) comboContas.getObject());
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
	 * Leaves consulta and retroactive modes. It clears their state, unlocks the closing date and
	 * does a full reload. Most actions that change data finish by calling it.
	 */
	private void atualizar() {
		permiteRelatotio=false;
		caixaSelecionado = null;
		dtFechamento.setEnabled(true);
		dataFechamentoRetroativa = null;
		refreshAll(true);	
	}
	
	
	/**
	 * Shows a stored closing: the period becomes that closing's previous date up to its own date,
	 * and the closing date is locked. The reload skips revalidation, so these dates are not
	 * replaced by the latest closing. fecharCaixa also calls it with the closing it just inserted.
	 */
	@Override
	public void resultConsulta(Object obj) {
		super.resultConsulta(obj);
		CaixaConta cc = (CaixaConta) obj; 
		// Without a previous closing date there is no period start, so the closing is rejected
		// before any state changes.
		if (cc.get_dataFechamentoAnterior() == null){
			MessagesDialog.informMessage(this, "Não é possível consultar informações deste fechamento, pois ele não possui um fechamento anterior.");
			return;
		}
		
		caixaSelecionado = cc;
		if(cc != null && cc.getIdAgenciaConta() != null && cc.getDataFechamento() != null){
			dtUltimoFechamento.setValue(cc.get_dataFechamentoAnterior());
			dtFechamento.setValue(cc.getDataFechamento());
			dtFechamento.setEnabled(false);
			permiteRelatotio=true;
			refreshAll(false);
		}
	}
	
	//Relatório de fechamento de caixas/contas diário
	private void emitirRelatorioCaixaDiario(){
		// The daily report opens with the last closing date as its reference date.
		FrameReportsFechamentoCaixa fc = new FrameReportsFechamentoCaixa(this,true, dtUltimoFechamento.getValue());
		new FrameConfig(this, fc);
	}
	
	//Relatório de fechamento do caixa/conta selecionado
	private void emitirRelatorioCaixa() {
		// Needs a loaded balance row and at least one money movement. The cheque, card and
		// per-type lists may be empty.
		if (saldoConta == null){
			MessagesDialog.informMessage(this, "Selecione uma conta caixa ou clique em 'Atualizar'");
			return;
		}
		if (Validate.isEmpty(movimentacaoDinheiro)){
			MessagesDialog.informMessage(this, "Clique em 'Atualizar' antes de emitir este relatório");
			return;
		}
			
		// One bean carries the balance row, the four movement lists (each item turned into a
		// Movimentacao by toMovimento) and the cheques shown in tableCheques.
		FechamentoCaixaUsuarioBean report = new FechamentoCaixaUsuarioBean();
		report.setCaixasConta(saldoConta);

		ArrayList<Movimentacao> movDinheiro = new ArrayList<Movimentacao>();
		movimentacaoDinheiro.forEach(mc -> movDinheiro.add(mc.toMovimento()));

		ArrayList<Movimentacao> movCheque = new ArrayList<Movimentacao>();
		movimentacaoCheque.forEach(mc -> movCheque.add(mc.toMovimento()));

		ArrayList<Movimentacao> movCartao = new ArrayList<Movimentacao>();
		movimentacaoCartao.forEach(mc -> movCartao.add(mc.toMovimento()));

		ArrayList<Movimentacao> movTipo = new ArrayList<Movimentacao>();
		movimentacaoTipo.forEach(mc -> movTipo.add(mc.toMovimento()));
		
		System.out.println("movDinheiro -> "+movDinheiro.size());
		
		report.setMovimentacao(movDinheiro);
		report.setMovimentacaoCheque(movCheque);
		report.setMovimentacaoCartao(movCartao);
		report.setTipoMovimentacao(movTipo);
		report.setCheques(tableCheques.getDados());
		
		// Dates are sent as dd/MM/yyyy text. The organization fields come from the session.
		Map par = new HashMap();
		par.put("P_DT_FECHAMENTO_ANTERIOR", DateUtil.getDataFormat(dtUltimoFechamento.getValue(), "dd/MM/yyyy"));
		par.put("P_DT_FECHAMENTO", DateUtil.getDataFormat(dtFechamento.getValue(), "dd/MM/yyyy"));
		par.put("P_ID_ORG", Session.getOrganizacao().getId_org().toString());

		par.put("P_IMAGEM", Session.getOrganizacao().getImagem());
		par.put("P_NOME_FANTASIA", Session.getOrganizacao().getNomeFantasia());
		par.put("P_ENDERECO", Session.getOrganizacao().getEndereco());
		par.put("P_CIDADE", Session.getOrganizacao().getCidade());

		// A period that is not a stored closing is flagged to the report as still open.
		if (!permiteRelatotio) {
			par.put("P_CAIXA_ABERTO", "1");
		}

		// The closing user is known only when a stored closing is being viewed.
		if (caixaSelecionado!=null)
			par.put("P_USUARIO_FECHAMENTO", caixaSelecionado.get_usuarioFechamento());
		// The report's data source is a list with the single bean.
		ArrayList al = new ArrayList(1);
		al.add(report);
		try {
			ReportsPrinter.getInstance().showReport(this, ReportGen.REL_FECHAMENTO_CAIXA, par, al);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	//Relatório de saldos em Caixa/Conta na data de fechamento
	private void emitirRelatorioSaldosCaixa() {
		// Opens the general balance report with its closing date set to this form's closing date.
		FrameReportsSaldoGeralCaixaFechamento fc = new FrameReportsSaldoGeralCaixaFechamento(this,true);
		fc.getTfDataFechamento().setValue(dtFechamento.getValue());
		new FrameConfig(this, fc);
	}

	/**
	 * Reopens the consulted closing. The confirmation text warns that later closings for the same
	 * account are reopened too. The manager call runs inside a Loader, and finish calls atualizar,
	 * so the form returns to the latest-closing view.
	 */
	private void abrirCaixa() {
		if (caixaSelecionado != null) {
			if (MessagesDialog.confirmMessageSimNao(this, "Abertura de Caixa", 
					"Todos os fechamentos de caixa para este caixa/conta posteriores ao \nfechamento selecionado serão abertos também.\nDeseja continuar?")) {
				Loader loader = new Loader(this) {
					@Override
					public void executaAtividade(Object obj) throws GuiException {
						try {
							caixaManager.abrirCaixa(caixaSelecionado, Session.getUsuario());
						} catch (Exception e) {
							e.printStackTrace();
							MessagesDialog.showException(FrameCadastroFechamentoCaixaConta3.this, e);
						}
					}
					@Override
					public String getStringItem(Object obj, int index) {
						return "Realizando abertura de caixa/conta..." ;
					}
					public String getMessagesTermino() {
						return null;
					}
					public void finish() {
						atualizar();
					};
				};
				loader.execute();
			}
		}
		else 
			MessagesDialog.informMessage(this, "Nenhum fechamento de caixa selecionado");
	}
	
	/**
	 * Adds a "Caixa" menu with retroactive closing and the opening/closing history of the selected
	 * account. The history uses the static viewer from FrameCadastroFechamentoCaixaConta.
	 */
	public IMenuPersonalizado getConstrutorMenu() {
		return new AbstractMenuPersonalizado(this, jMenuBar1) {
			public void constructMenu() {
				addMenu("Caixa", 'C');
				
				addMenuItem("Inserir Fechamento Retroativo", null, new IAction(FrameCadastroFechamentoCaixaConta3.this, false) {
					public void execute(Window window, Object objeto) {
						inserirFechamentoRetroativo();
					}
				});
				
				addMenuItem("Histórico Abertura/Fechamento", "cadastro.fechamento.historico.abertura.fechamento", new IAction(FrameCadastroFechamentoCaixaConta3.this, false) {
					public void execute(Window window, Object objeto) {
						FrameCadastroFechamentoCaixaConta.verHistoricoCaixaConta(FrameCadastroFechamentoCaixaConta3.this, 
								(AgenciaConta) comboContas.getObject());
					}
				});
			}
		};
	}

	/**
	 * Starts retroactive mode. It asks for a date, rejects it when the account already has a
	 * closing on that day, then does a full reload. Example: closings on 01/03 and 10/03 and a
	 * chosen date of 05/03. No closing exists on 05/03, so validaUltimoFechamento picks 01/03 as
	 * the start and locks dtFechamento at 05/03.
	 */
	private void inserirFechamentoRetroativo() {
		AgenciaConta ac = new AgenciaConta();
		ac.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
		
		// Nothing happens without a selected account.
		if (ac.getIdAgenciaConta() == null)
			return;
		
		DateDialog dd = new DateDialog(this, "Data Fechamento", "Informe a data de fechamento Retroativa:");
		
		Date dataFechamento = DateUtil.getSQLDate((java.util.Date)dd.getDate());
		if (dataFechamento == null)
			return;
		CaixaConta cc = new CaixaConta();
		cc.setIdAgenciaConta(ac.getIdAgenciaConta());
		
		try {
			// The filter compares only the date part of data_fechamento, so any closing on the
			// same day blocks the new one. Errors in this lookup are only logged.
			ArrayList<CaixaConta> caixas = with().findByOthersFields(cc, Session.getUsuario(), 
					" date(cc.data_fechamento) = date('"+Util.dateFormat.format(dataFechamento)+"') ", "", null);
			if (!caixas.isEmpty()) {
				MessagesDialog.informMessage(this, "Caixa", "Já existe um fechamento de caixa para a data e conta/caixa informados");
				return;
			}
			dataFechamentoRetroativa = dataFechamento;
			permiteRelatotio = false;			
			caixaSelecionado = null;
			dtFechamento.setEnabled(false);
			refreshAll(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Opens a money transfer pre-filled with the loaded final money balance (getSaldo), the
	 * current time and the account as origin. It does nothing when no balance row is loaded, and
	 * reloads once the form returns.
	 */
	private void transferirSaldo() {
		if (saldoConta!=null){
			CaixaConta cc = saldoConta;
			if (cc != null && cc.getSaldo() != null){
							Transferencia trans = new Transferencia();
							trans.setData(DateUtil.getTimestamp());
							trans.setValor(cc.getSaldo());
							FrameCadastroTransferencia fc = new FrameCadastroTransferencia(this, true);
							fc.setObjeto(trans);
							fc.getLovContaOrigem().setObject(cc.getIdAgenciaConta());
							new FrameConfig(this, fc);
							atualizar();
			}
			else
				MessagesDialog.informMessage(this, "Não é possível transferir o saldo");
		}
	}

	/**
	 * Opens a cheque transfer from the loaded account. Which form opens depends on
	 * ConfiguracaoGratuidades. If that lookup fails, the error is shown and the simple form is
	 * used.
	 */
	private void transferirCheque() {
		if(saldoConta!=null){

			CaixaConta cc = saldoConta;
			Transferencia trans = new Transferencia();
			trans.setData(DateUtil.getTimestamp());
			trans.setIdContaOrigem(cc.getIdAgenciaConta());
			Boolean processaPorPlanoConta = false;
			
			try {
				ConfiguracaoGratuidades cg = with().findByPrimaryKey(new ConfiguracaoGratuidades(), Session.getUsuario());
				if ( cg!=null )
					processaPorPlanoConta = (cg.getProcessamentoPorPlanoConta()).equals(1)?true:false;
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
			
			if (processaPorPlanoConta){
				FrameCadastroTransferenciaCheque2 fc2 = null;
				
				// The plan-of-accounts form gets the cheques selected in the Cheques tab when
				// there are any. Otherwise it opens empty.
				if (tableCheques2.getSelectedItens().isEmpty())
					fc2 = new FrameCadastroTransferenciaCheque2(this, true);
				else{
					fc2 = new FrameCadastroTransferenciaCheque2(this, (ArrayList<Cheque>) tableCheques2.getSelectedItens(), true);

				}
				fc2.setObjeto(trans);
				fc2.getLovContaOrigem().setObject(cc.getIdAgenciaConta());
				new FrameConfig(this, fc2);
			}
			else{
				FrameCadastroTransferenciaCheque fc = new FrameCadastroTransferenciaCheque(this,true);
				fc.setObjeto(trans);
				fc.getLovContaOrigem().setObject(cc.getIdAgenciaConta());
				new FrameConfig(this, fc);
			}
			atualizar();
		}
	}

	/**
	 * Stores a new closing for the loaded period. dtFechamento must be strictly later than
	 * dtUltimoFechamento, time included, then the overlap check and a confirmation must pass. The
	 * closing is inserted, read back, shown through resultConsulta, and both receipts are offered
	 * for printing.
	 */
	private void fecharCaixa() {
		if(dtFechamento.getValue().after(dtUltimoFechamento.getValue())){		
			if (validaFechamentoCaixa()){
				if(!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja realmente fechar o caixa para a Conta selecionada ?"))
					return;
				try {
					CaixaConta cc = new CaixaConta();
					// The new instance is replaced by saldoConta, so the balances loaded for the
					// period are what gets stored. Only the closing date, account, basic data and
					// closing user are set on top of them.
					cc = saldoConta;
					cc.setDataFechamento(DateUtil.getTimestamp(dtFechamento.getValue()));
					cc.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
					cc.setDadosBasicos(Session.getUsuario(), true);
					
					cc.setIdUsuarioFechamento(Session.getUsuario().getIdUsuario());
					cc.set_usuarioFechamento(Session.getUsuario().get_funcionario());
					
					// The clone keeps the values as they were sent, for the receipt, whatever
					// object insert returns.
					CaixaConta ccRecibo = cc.clonar();
					cc = acManager.insert(cc, Session.getUsuario());
					// The stored record is read back and passed to resultConsulta, which needs its
					// previous closing date to show the period.
					cc = acManager.findByOnlyPrimaryKey(cc, Session.getUsuario());
					
					resultConsulta(cc);
					//imprimir recibo
					imprimirReciboFechamento(ccRecibo);

					// true prints the current time as the closing moment on the per-type receipt.
					imprimirReciboFechamentoPorTipoMovimentacao(true);

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
				} 				
			}
		} else{
			MessagesDialog.informMessage(this, "A data de Fechamento não pode ser maior ou igual que a data do último fechamento.");
		}
			
	}
	
	/**
	 * Blocks a closing that would overlap stored ones. In retroactive mode it passes at once,
	 * since that date was already checked for the same day. Otherwise any stored closing for the
	 * account dated on or after dtFechamento fails the check. Example: closings up to 01/03 and a
	 * chosen 05/03 passes, but an existing 07/03 makes it fail. A lookup error also returns false.
	 */
	private boolean validaFechamentoCaixa() {
		if (dataFechamentoRetroativa != null)
			return true;
		
		try {
			CaixaConta cc = new CaixaConta();
			cc.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
			
			
			ArrayList<CaixaConta> al = acManager.findByOthersFields(cc, 
					Session.getUsuario(),
					" cc.data_fechamento >= '"+dtFechamento.getValue()+"' ",
					null, null);
			
			if( al.size()>0){
				MessagesDialog.errorMessage(this,"Já existe um fechamento na base com o período informado. Reveja");
				return false;
			}else
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} 
		return false;
	}

	

	/**
	 * Loads the active accounts of the session organization's client that the user may see for
	 * cash closing. When none are found it tells the user and returns null instead of an empty
	 * list. Load errors are shown and lead to the same empty case.
	 */
	public ArrayList<AgenciaConta> preencheComboContas(){
		ArrayList<AgenciaConta> contas = new ArrayList<AgenciaConta>();
		try {
			AgenciaConta ac = new AgenciaConta();
			ac.set_idCliente(Session.getOrganizacao().getIdCliente());
			ac.setStatus("ATIVO");
			contas = acManager.findContasByUsuario(ac, Session.getUsuario(), -1, ContaLov.VISUALIZACAO_CAIXA);
		} catch (Exception e) {
			MessagesDialog.errorMessage(this, e.getMessage());
			e.printStackTrace();
		}
		
		if (contas.size()==0){
			MessagesDialog.informMessage(this, "Você não possui acesso a nenhuma conta. Não sendo possível realizar o fechamento de caixa.");
			return null;
		}else
			return contas;
			
		
	}
	
	
	/**
	 * Finds the latest closing for the selected account, or in retroactive mode the latest one
	 * before the retroactive date. The query sorts by data_fechamento descending with a limit of
	 * 1. The result sets ultimoFechamento and dtUltimoFechamento and may move dtFechamento. It
	 * runs inside refreshAll's Loader.
	 */
	public void validaUltimoFechamento(){
		ArrayList<CaixaConta> ccs = new ArrayList<CaixaConta>(1);
		try {
			CaixaConta cc = new CaixaConta();
			cc.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
			if(cc.getIdAgenciaConta()==null)
				return;
			
			String whereFechamentoRetroativo = "";
			if (dataFechamentoRetroativa != null) {
				whereFechamentoRetroativo = " date(cc.data_fechamento) < date('"+ Util.dateFormat.format(dataFechamentoRetroativa) + "') ";
			}
				
			
			ccs = caixaManager.findByOthersFields(cc, 
					Session.getUsuario(), whereFechamentoRetroativo,
					" cc.data_fechamento desc ", 
					1);
			// In retroactive mode the closing date is forced to the retroactive date. Otherwise an
			// empty date, or one not after the last closing, becomes today. Example: last closing
			// 10/03 and dtFechamento 10/03 compare as 0, so it becomes today. If today is also
			// 10/03, refreshAll then moves it to 11/03.
			if(ccs.size()>0 && ccs.get(0) != null && ccs.get(0).getDataFechamento()!=null){

				ultimoFechamento = ccs.get(0);
				dtUltimoFechamento.setValue(ccs.get(0).getDataFechamento());
				
				if (dataFechamentoRetroativa != null) {
					dtFechamento.setValue(dataFechamentoRetroativa);
				}
				else if (dtFechamento.getValue() == null || DateUtil.compareOnlyDates(dtUltimoFechamento.getValue(), dtFechamento.getValue()) >= 0){
					dtFechamento.setValue(DateUtil.getSQLDate());
				}

			}else{
				//sem fechamento anterior: cria um fechamento inicial zerado e valida novamente
				cc = new CaixaConta();
				cc.setDataFechamento(DateUtil.getTimestamp(DateUtil.getDateByFormat("dd-MM-yyyy HH:mm", "01-01-1900 00:00:00")));
				cc.setDepositos(0d);
				cc.setSaques(0d);
				cc.setEntradas(0d);
				cc.setSaldo(0d);
				cc.setSaldoAnterior(0d);
				cc.setSaidas(0d);
				
				cc.setChequeSaldoAnterior(0d);
				cc.setChequeDepositos(0d);
				cc.setChequeSaques(0d);
				cc.setChequeEntradas(0d);
				cc.setChequeSaidas(0d);
				cc.setChequeSaldoFinal(0d);
				
				cc.setCartaoSaldoAnterior(0d);
				cc.setCartaoDepositos(0d);
				cc.setCartaoSaques(0d);
				cc.setCartaoEntradas(0d);
				cc.setCartaoSaidas(0d);
				cc.setCartaoSaldoFinal(0d);
				
				cc.setTotalSaldoAnterior(0d);
				cc.setTotalDepositos(0d);
				cc.setTotalSaques(0d);
				cc.setTotalEntradas(0d);
				cc.setTotalSaidas(0d);
				cc.setTotalSaldoFinal(0d);
				cc.setIdUsuarioFechamento(Session.getUsuario().getIdUsuario());
				cc.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
				caixaManager.insert(cc, Session.getUsuario());
				validaUltimoFechamento();
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
			ultimoFechamento = null;
			dtUltimoFechamento.setValue(null);
			SwingUtilities.invokeLater(() -> MessagesDialog.showException(FrameCadastroFechamentoCaixaConta3.this, e1));
		} catch (GenericException e1) {
			e1.printStackTrace();
			ultimoFechamento = null;
			dtUltimoFechamento.setValue(null);
			SwingUtilities.invokeLater(() -> MessagesDialog.showException(FrameCadastroFechamentoCaixaConta3.this, e1));
		}
		
	}

	/**
	 * Balance rows for the account from the last closing to the closing date. It returns null
	 * after showing any error, and refreshAll treats null like an empty result.
	 */
	public ArrayList<CaixaConta> saldoCaixaPorConta(AgenciaConta ac) {
		try {
			return caixaManager.buscaSaldoCaixaPorConta(dtUltimoFechamento.getValue(), ac, dtFechamento.getValue(), Session.getOrganizacao());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return null;
	}
	/**
	 * Colours the cheque table by operation: blue for RECEITA, red for DESPESA, black for anything
	 * else. The Op. renderer also checks the row index before reading the list.
	 */
	public void addRenderesTableCheques(){
		tableCheques.getColumn("Valor").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				Component comp  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				Cheque cheque  = (Cheque) ((TableBase)table).getDados().get(row);
				
				if(cheque!=null){					
					if ( Transacao.RECEITA.equals( cheque.get_operacao() ) )
						comp.setForeground(Color.BLUE);
					else if (Transacao.DESPESA.equals( cheque.get_operacao() ) )
						comp.setForeground(Color.RED);				
					else comp.setForeground(Color.BLACK);
				}
				return comp;
			}});
		tableCheques.getColumn("Op.").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				Component comp  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				Cheque cheque = null;
				if (row >= 0 && row < ((TableBase)table).getDados().size())
					cheque  = (Cheque) ((TableBase)table).getDados().get(row);
				
				

				if(cheque!=null){					
					if ( Transacao.RECEITA.equals( cheque.get_operacao() ) )
						comp.setForeground(Color.BLUE);
					else if (Transacao.DESPESA.equals( cheque.get_operacao() ) )
						comp.setForeground(Color.RED);				
					else comp.setForeground(Color.BLACK);
				}
				return comp;
			}});
		

	}
	/**
	 * Colours the per-type Saldo by its sign: blue above zero, red below, black at zero.
	 */
	public void addRenderesTableTipoMovimentacao(){
		tableTipoMovimentacao.getColumn("Saldo").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent( JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				Component comp  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixaTipo movimentacao  = (MovimentoCaixaTipo) ((TableBase)table).getDados().get(row);
				
				if(movimentacao!=null){					
					if ( movimentacao.getValor() > 0)
						comp.setForeground(Color.BLUE);
					else if (movimentacao.getValor() < 0 )
						comp.setForeground(Color.RED);				
					else comp.setForeground(Color.BLACK);
				}
				return comp;
			}});
		

	}
	
	/**
	 * Colours both value columns of the money table by the row's operation, RECEITA blue and
	 * DESPESA red. Each row fills only one of the two columns.
	 */
	public void addRenderesTableMovimentacaoDinehiro(TableBase table){
		table.getColumn("Crédito").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent( JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				Component comp  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixa movimentacao  = (MovimentoCaixa) ((TableBase)table).getDados().get(row);
				
				if(movimentacao!=null){					
					if ( Transacao.RECEITA.equals( movimentacao.getOperacao() ) )
						comp.setForeground(Color.BLUE);
					else if (Transacao.DESPESA.equals( movimentacao.getOperacao() ) )
						comp.setForeground(Color.RED);				
					else comp.setForeground(Color.BLACK);
				}
				return comp;
			}});
		table.getColumn("Débito").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent( JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				Component comp  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixa movimentacao  = (MovimentoCaixa) ((TableBase)table).getDados().get(row);
				
				if(movimentacao!=null){					
					if (Transacao.RECEITA.equals( movimentacao.getOperacao() ) )
						comp.setForeground(Color.BLUE);
					else if (Transacao.DESPESA.equals( movimentacao.getOperacao() ) )
						comp.setForeground(Color.RED);				
					else comp.setForeground(Color.BLACK);
				}
				return comp;
			}});
		

	}
	
	/**
	 * Renderers shared by the three movement tables. Saldo is coloured by the sign of _saldo, and
	 * Op. by the row's operation.
	 */
	public void addRenderesTableMovimentacao(TableBase table){
		table.getColumn("Saldo").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent( JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				Component comp  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixa movimentacao  = (MovimentoCaixa) ((TableBase)table).getDados().get(row);
				
				if(movimentacao!=null){					
					if ( movimentacao.get_saldo() > 0 )
						comp.setForeground(Color.BLUE);
					else if (movimentacao.get_saldo() < 0 )
						comp.setForeground(Color.RED);				
					else comp.setForeground(Color.BLACK);
				}
				return comp;
			}});
		table.getColumn("Op.").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				Component comp  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				MovimentoCaixa movimentacao  = (MovimentoCaixa) ((TableBase)table).getDados().get(row);
				
				if(movimentacao!=null){					
					if ( Transacao.RECEITA.equals( movimentacao.getOperacao() ) )
						comp.setForeground(Color.BLUE);
					else if (Transacao.DESPESA.equals( movimentacao.getOperacao() ) )
						comp.setForeground(Color.RED);				
					else comp.setForeground(Color.BLACK);
				}
				return comp;
			}});
		

	}
	
	/**
	 * Results of the last refreshAll. They are replaced in the Loader's background work and read
	 * by its event-thread runnable, by the reports and by dataLiquidacaoRecebimentos.
	 */
	ArrayList<CaixaConta> caixaConta = new ArrayList<CaixaConta>();
	ArrayList<MovimentoCaixa> movimentacaoDinheiro = new ArrayList<MovimentoCaixa>();
	ArrayList<MovimentoCaixa> movimentacaoCheque = new ArrayList<MovimentoCaixa>();
	ArrayList<MovimentoCaixa> movimentacaoCartao = new ArrayList<MovimentoCaixa>();
	ArrayList<MovimentoCaixaTipo> movimentacaoTipo = new ArrayList<MovimentoCaixaTipo>();
	ArrayList<Cheque> cheques = new ArrayList<Cheque>();
	///PAINEIS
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
	//BOTÕES
	private Botao btFecharCaixa;
	private Botao btRemoverTransferencia;
	private Botao btDataLiquidacao;
	private Botao btBordero;
	private ButtonPopUp btEmitirRelatorio;
	private Botao btAbrirCaixa;
	//BOTÕES PAINEL FILTROS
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
	private TableBase tableMovimentacaoCheque;
	private TableBase tableMovimentacaoCartao;
	private TableBase tableTipoMovimentacao;
	private TableBase tableCheques;
	private TableBase tableCheques2;
	/**
	 * Closing date before the current edit, used to tell a real day change from re-entering the
	 * same day.
	 */
	private Date dtFechamentoAux;
	/**
	 * The stored closing being viewed, set only by resultConsulta. When it is non-null, reopening,
	 * the report's closing user and sobreEsteRegistro become available. atualizar and retroactive
	 * mode clear it.
	 */
	private CaixaConta caixaSelecionado;
	/**
	 * Latest closing row found by validaUltimoFechamento, cleared when that lookup fails. It is
	 * passed to the settlement-date form.
	 */
	private CaixaConta ultimoFechamento;
	private Tabbed tabSaldos;
	private Tabbed abas;
	private Label lbSomaValMovDin;
	private DoubleTextField tfSomaValMovDin;
	private Botao btExportarMovimentacaoDinheiro;
	private Check tfSomenteDoDia;


	/**
	 * Reloads the form in a Loader that cannot be cancelled. It may first revalidate the last
	 * closing, then makes sure the closing day is after the last closing's day. Then, for a
	 * selected account, it queries the balance row and five movement lists and posts them to the
	 * tables on the event thread.
	 */
	public void refreshAll(final boolean validarUltimoFechamento) {
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {				
				AgenciaConta ac = new AgenciaConta();
				ac.setIdAgenciaConta((Integer)comboContas.getSelectedValue());
				if (validarUltimoFechamento)
					validaUltimoFechamento();
				
				// Equal or earlier days are corrected to the day after the last closing. Example:
				// last closing 10/03 and closing 09/03 show the message, and the closing becomes
				// 11/03.
				if (dtUltimoFechamento.getDate() != null && dtFechamento.getDate() != null 
						&& DateUtil.compareOnlyDates(dtUltimoFechamento.getDate(), dtFechamento.getDate()) >= 0) {
					MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta3.this, "A data de fechamento deve ser posterior a data de fechamento anterior");
					dtFechamento.setDate(DateUtil.adicionaDias(dtUltimoFechamento.getDate(), 1));
				}
				if (ac.getIdAgenciaConta() != null) {
					// The lists are replaced before the queries. If a query fails, the lists
					// loaded before it keep their data and the ones after it stay empty, instead
					// of keeping another account's rows.
					caixaConta = new ArrayList<CaixaConta>();
					movimentacaoDinheiro = new ArrayList<MovimentoCaixa>();
					movimentacaoCheque = new ArrayList<MovimentoCaixa>();
					movimentacaoCartao = new ArrayList<MovimentoCaixa>();
					movimentacaoTipo = new ArrayList<MovimentoCaixaTipo>();
					cheques = new ArrayList<Cheque>();
					
					try {
						caixaConta = saldoCaixaPorConta(ac);
						
						//CARREGAR MOVIMENTO PARA DETALHE
						Date ultimoFechamento = dtUltimoFechamento.getValue();
						// Example: with the box ticked and a closing date of 15/03, the start
						// passed to the queries becomes 14/03 instead of the last closing date.
						// The balance row still uses the full period.
						if(tfSomenteDoDia.isSelected()) {
							Calendar c = Calendar.getInstance();
							c.setTime(dtFechamento.getValue());
							c.add(Calendar.DATE, -1);
							ultimoFechamento = new Date(c.getTimeInMillis());
							
						}
						movimentacaoDinheiro = caixaManager.buscaMovimentacaoCaixa2(ac,ultimoFechamento, dtFechamento.getValue(),TipoRecebimento.DINHEIRO);
						movimentacaoCheque = caixaManager.buscaMovimentacaoCaixa2(ac, ultimoFechamento, dtFechamento.getValue(),TipoRecebimento.CHEQUE);
						movimentacaoCartao = caixaManager.buscaMovimentacaoCaixa2(ac,ultimoFechamento, dtFechamento.getValue(), TipoRecebimento.CARTAO); 
						movimentacaoTipo = caixaManager.buscaMovimentacaoCaixaPorTipoRecebimento2(ac,ultimoFechamento, dtFechamento.getValue());
						cheques = caixaManager.buscaMovimentacaoCheques(ac, ultimoFechamento, dtFechamento.getValue());

					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroFechamentoCaixaConta3.this, e);
					}

					// Table and field updates happen on the event thread. The runnable reads the
					// fields as they stand when it runs.
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							if(caixaConta != null && caixaConta.size() > 0)
								saldoConta = caixaConta.get(0);
							else
								saldoConta = null;
							updateSaldosConta();
							tableMovimentacaoDinheiro.setDados(movimentacaoDinheiro);
							tableMovimentacaoCheque.setDados(movimentacaoCheque);
							tableMovimentacaoCartao.setDados(movimentacaoCartao);
							tableTipoMovimentacao.setDados(movimentacaoTipo);
							tableCheques.setDados(cheques);
						}});
					// The Cheques tab is refreshed from the Loader's thread, separately from the
					// runnable above.
					listarCheques();
				}					
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Carregando informações, Aguarde." ;
			}

			public String getMessagesTermino() {
				return null;
				
			}

		};
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	


	/**
	 * Clears all 24 summary fields, then fills them from saldoConta. A null row leaves the grid
	 * blank. The money column uses the unprefixed getters; cheque, card and total use the prefixed
	 * ones.
	 */
	public void updateSaldosConta() {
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
		
		if (saldoConta != null){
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
	 * Optional range on a cheque's expected deposit date. Only listarCheques reads these fields,
	 * so a new range applies on the next listing.
	 */
	private SQLData dtPrevDepositoChequeDe;
	private SQLData dtPrevDepositoChequeAte;
	
	/**
	 * Builds the Cheques tab: tableCheques2, the expected-deposit filter and six action buttons.
	 * Every button works on the rows selected in tableCheques2.
	 */
	private Panel getPanelCheque(){
		Panel panelCheques = new Panel();
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("Nr.", "$nr", 30));
		columns.add(new CellConfig("Nr. Cheque", "chequeNumero", 70));
		columns.add(new CellConfig("Pagador", "_pagador", 200));
		columns.add(new CellConfig("Fornecedor/Repassado para", "_fornecedor", 200));
		columns.add(new CellConfig("Valor", "valorCheque", 70));
		columns.add(new CellConfig("Situação", "situacao", 80));
		columns.add(new CellConfig("Dt. Recebimento", "dataRecebimento", 110));
		columns.add(new CellConfig("Status Recebimento", "_statusRecebimento",100));
		columns.add(new CellConfig("ID Cheque", "idCheque", 70));
		columns.add(new CellConfig("Titular", "titular", 200));
		
		tableCheques2 = new TableBase(columns, true);
		// Columns keep the widths given in CellConfig, and the table scrolls horizontally instead
		// of squeezing them.
		tableCheques2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableCheques2.getColumn("Situação").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent( JTable tableB,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
				Component comp  = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
				
				Cheque ch = null;
				
				// The Situação cell takes the cheque's getCorSituacao as background. Rows beyond
				// the list get white.
				if(((TableBase)tableB).getDados().size() > row)
					ch = (Cheque) ((TableBase)tableB).getDados().get(row);
				
				if(ch!=null)
					comp.setBackground(ch.getCorSituacao());
				else comp.setBackground(Color.WHITE);
				
				return comp;
			}});
		
		Scroll scroll = new Scroll(tableCheques2); 
		
		Panel panelFiltroCheque = new Panel();
		this.dtPrevDepositoChequeDe = new SQLData();
		this.dtPrevDepositoChequeDe.setPreferredSize(100);		
		this.dtPrevDepositoChequeAte = new SQLData();
		this.dtPrevDepositoChequeAte.setPreferredSize(100);
		
		panelFiltroCheque.add(Label.with("Data Prev. Depósito De:"), label().pos(0, 0));
		panelFiltroCheque.add(dtPrevDepositoChequeDe, grid().pos(0, 1).west().fill());
		panelFiltroCheque.add(Label.with("Até:"), label().pos(0, 2));
		panelFiltroCheque.add(dtPrevDepositoChequeAte, grid().pos(0, 3).west().fill());
		panelCheques.add(panelFiltroCheque, grid().line(0).west());

		panelCheques.add(scroll, grid().line(1).expandAll());
		
		Panel panelBotaoCheque = new Panel();
			
			Botao btDadosCheque = new Botao(this, "Dados Cheque");
			Botao btTransferir = new Botao(this, "Transferir");
			Botao btConciliar = new Botao(this, "Conciliar");
			Botao btCancelar = new Botao(this, "Cancelar");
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

			btCancelar.addActionListener(new ActionListener() {
				@Override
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
			panelCheques.add(panelBotaoCheque, grid().line(2).west());
		return panelCheques;
	}

	/**
	 * Lists the account's cheques that matter for the period. ABERTO cheques always appear.
	 * Settled, cancelled, deposited and reversed ones appear when their matching date falls
	 * inclusively between the two closing dates. Any cheque with no settlement, cancellation or
	 * reversal date also appears. Example: for 01/03 to 10/03, a DEPOSITADO cheque deposited on
	 * 05/03 is listed, and one deposited on 20/02 is still listed through the last condition.
	 */
	protected void listarCheques() {
		ArrayList<Cheque> chs = new ArrayList<Cheque>();
		Cheque ch = new Cheque();
		
		
		String where = " (ch.situacao = 'ABERTO' "
				+ "\t\tor "
				+ "\t\t( "
				+ "\t\t\tch.situacao in ('CONCILIADO','REPASSADO','DEVOLVIDO') "
				+ "\t\t\tand "
				+ "\t\t\tdate(ch.data_baixa) BETWEEN date('" + dtUltimoFechamento.getSQLDate() + "') and date('" + dtFechamento.getSQLDate() + "') "
				+ "\t\t\tand ch.data_baixa is not NULL        ) "
				+ "\t\tor "
				+ "\t\t( "
				+ "\t\t\tch.situacao = 'CANCELADO' "
				+ "\t\t\tand "
				+ "\t\t\tdate(ch.data_cancelamento) BETWEEN date('" + dtUltimoFechamento.getSQLDate() + "') and date('" + dtFechamento.getSQLDate() + "') "
				+ "\t\t\tand ch.data_cancelamento is not NULL        ) "
				+ "\t\tor "
				+ "\t\t( "
				+ "\t\t\tch.situacao = 'DEPOSITADO' "
				+ "\t\t\tand "
				+ "\t\t\tdate(ch.data_deposito) BETWEEN date('" + dtUltimoFechamento.getSQLDate() + "') and date('" + dtFechamento.getSQLDate() + "') "
				+ "\t\t\tand ch.data_deposito is not NULL        ) "
				+ "\t\tor "
				+ "\t\t( "
				+ "\t\t\tch.situacao = 'ESTORNADO' "
				+ "\t\t\tand "
				+ "\t\t\tdate(ch.data_estorno) BETWEEN date('" + dtUltimoFechamento.getSQLDate() + "') and date('" + dtFechamento.getSQLDate() + "') "
				+ "\t\t\tand ch.data_estorno is not NULL        ) "
				+ "        or (ch.data_baixa is NULL and ch.data_cancelamento is NULL and ch.data_estorno is NULL) "
				+ "\t \t) ";
		
		
		// The expected-deposit bounds are ANDed after the whole situation group, so they narrow
		// every case, ABERTO included.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		if ( dtPrevDepositoChequeDe.getValue() != null) {
			String dataPrevisaoDe = format.format(dtPrevDepositoChequeDe.getValue());
			where += " and ch.data_prevista_deposito >= '"+dataPrevisaoDe+"' ";
		}
		if ( dtPrevDepositoChequeAte.getValue() != null) {
			String dataPrevisaoAte = format.format(dtPrevDepositoChequeAte.getValue());
			where += " and ch.data_prevista_deposito <= '"+dataPrevisaoAte+"' ";
		}

		
		ch.setIdAgenciaConta(((AgenciaConta)comboContas.getObject()).getIdAgenciaConta());
		try {

			
			// Lookup errors are only logged, and the table keeps its previous rows.
			chs = (ArrayList<Cheque>) with().findByOthersFields(ch, Session.getUsuario(), where, null, null);
			tableCheques2.setDados(chs);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Opens the single selected cheque for editing, then lists the cheques again.
	 */
	protected void dadosCheque() {
		if (tableCheques2.getOnlySelectedItem() != null) {
			Cheque cheque = (Cheque) tableCheques2.getOnlySelectedItem();
			GuiSecurity.show(this, new FrameCadastroCheque2(this, true, cheque));
			listarCheques();
		}
	}
	
	/**
	 * Cancellation is handed to FramePesquisaCheque with the selected cheques. Its callback lists
	 * the cheques again.
	 */
	protected void cancelarCheque() {
		if (tableCheques2.getSelectedItens() != null && tableCheques2.getSelectedItens().size() > 0){
			ArrayList<Cheque> cheques = tableCheques2.getSelectedItens();
			FramePesquisaCheque.cancelar(this, cheques, new IResultConsulta() {
				@Override
				public void resultConsulta(Object obj) {
					listarCheques();
				}
			});
		}
	}

	/**
	 * Opens debt reinstatement for the single selected cheque, then does a full reload.
	 */
	protected void restabelecerDividaCheque() {
		Cheque cheque = (Cheque) tableCheques2.getOnlySelectedItem();
		FrameReestabelecimentoDividaCheque fc = new FrameReestabelecimentoDividaCheque(this, cheque, true);
		new FrameConfig(this, fc);
		atualizar();
	}

	/**
	 * Asks for a new situation for the selected cheque and rejects the one it already has.
	 * DEPOSITADO stamps today's deposit date and RESGATADO stamps a redemption timestamp. ABERTO,
	 * DEVOLVIDO and REPASSADO clear the settlement, cancellation, reversal and redemption dates.
	 * The change is stored through ChequeManager, then the list is reloaded.
	 */
	protected void alterarStatusCheque() {
		Cheque cheque = (Cheque) tableCheques2.getOnlySelectedItem();
		if (cheque == null) {
			MessagesDialog.informMessage(this, "Selecione um cheque");
			return;
		}
		StatusDialog sd = new StatusDialog(this, "Status", "Informe a Situação do Cheque:", 
			new String[]{"Alterar Situação"}, true,
			"ABERTO,Aberto;DEPOSITADO,Depositado;DEVOLVIDO,Devolvido;REPASSADO,Repassado;RESGATADO,Resgatado"
		);
		String status = sd.getValueSelected();
		if (status != null && !status.isEmpty()){
			if (status.equals(cheque.getSituacao())){
				MessagesDialog.informMessage(this, "O cheque já se encontra na situação "+status);
				return;
			}

			cheque.setSituacao(status);
			if (Cheque.CANCELADO.equals(status))
				cheque.setDataCancelamento(DateUtil.getTimestamp());
			else if (Cheque.DEPOSITADO.equals(status))
				cheque.setDataDeposito(DateUtil.getSQLDate());
			else if (Cheque.ESTORNADO.equals(status))
				cheque.setDataEstorno(DateUtil.getTimestamp());
			else if (Cheque.RESGATADO.equals(status))
				cheque.setDataResgate(DateUtil.getTimestamp());
			else {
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
		else
			MessagesDialog.informMessage(this, "Situação não informado.");
		
	}

	/**
	 * Settles the selected cheques on one chosen date. The Loader handles one cheque at a time,
	 * and a failed check only skips that cheque. An existing settlement date needs confirmation. A
	 * cheque with no deposit date must come from a cheque book (cadastradoViaTalao 1). The date
	 * cannot be before the deposit, and an _operacao with both "+" and "-" is refused.
	 */
	protected void conciliarCheque() {
		ArrayList<Cheque> cheques = tableCheques2.getSelectedItens();
		if (cheques.size() > 0){
			DateDialog dd = new DateDialog(this, "Data", "Informe a data de conciliação do cheque:", 
					new String[]{"Conciliar Cheques"});
			Timestamp data = dd.getTimestamp();
			if (data == null) {
				MessagesDialog.informMessage(this,"Informe o campo data.");
				return;
			}
			Loader loader = new Loader(this, cheques) {
				public IResultConsulta result;
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					Cheque cheque = (Cheque) obj;
					
					if (cheque.getDataBaixa() != null){
						if (!MessagesDialog.confirmMessageSimNao(FrameCadastroFechamentoCaixaConta3.this, "Baixar Cheque", "O cheque Nr. "+cheque.getChequeNumero()+" já possui data de baixa\nDeseja substituir a data existente?"))
							return;
					}
					if (cheque.getDataDeposito() == null && (cheque.getCadastradoViaTalao() == null || cheque.getCadastradoViaTalao().intValue() != 1)) {
						MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta3.this,"O cheque Nr. "+cheque.getChequeNumero()+" não possui data de depósito");
						return;
					}
					
					// Example: a settlement date of 04/03 against a deposit on 05/03 compares as
					// -1 and is refused. The same day compares as 0 and is allowed.
					if (cheque.getDataDeposito() != null && DateUtil.compareOnlyDates(data, cheque.getDataDeposito()) == -1 ) {
						MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta3.this,"O cheque Nr. "+cheque.getChequeNumero()+" não pode ser baixado pois a data de baixa é anterior a data de depósito");
						return;
					}
					
					if (cheque.get_operacao().contains("+") && cheque.get_operacao().contains("-") ) {
						MessagesDialog.informMessage(FrameCadastroFechamentoCaixaConta3.this,"O cheque Nr. "+cheque.getChequeNumero()+" não pode ser baixado pois está referenciado em operações de recebimento e pagamento");
						return;
					}
					
					
					try {
						ChequeManager om = FacadeFactoryLocal.newInstance(ChequeManager.class);
						om.conciliarCheque(cheque,data, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.errorMessage(FrameCadastroFechamentoCaixaConta3.this, e.getMessage());
						
					}
					
				}

				@Override
				public String getStringItem(Object obj, int index) {
					return "" + (index + 1) + " de " + getDados().size()+ " - Cheques ";
				}
				public String getMessagesTermino() {
					return null;
				}
				@Override
				public void finish() {
					if (result != null)
						result.resultConsulta(null);
				}
				@Override
				public void populaCampos(Object obj) {
					if (obj instanceof IResultConsulta)
						result = (IResultConsulta) obj;
				}
				
			};
			loader.execute();
		}
		else 
			MessagesDialog.informMessage(this, "Selecione os cheques que deseja baixar");

		listarCheques();
	}


	/**
	 * Deletes the transfers behind the selected money movements. If any selected row's _tipo is
	 * not TRANSFERENCIA, it stops with a message before deleting anything. For a transfer whose
	 * cheque is CANCELADO, the cheque movement rows tied to it are deleted before the transfer.
	 * The form then resets through atualizar.
	 */
	protected void removerTransferencia() {
		ArrayList<MovimentoCaixa> movs = (ArrayList<MovimentoCaixa>) tableMovimentacaoDinheiro.getSelectedItens();
		if (Validate.isEmpty(movs)){
			MessagesDialog.informMessage(this, "Selecione os registros que deseja excluir!");
			return;
		}
		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja remover as transferências selecionadas?"))
			return;

		for (MovimentoCaixa mov : movs) {
			if (!Validate.isNullOrEmpty(mov.get_tipo()) && mov.get_tipo().equals("TRANSFERENCIA"))
				continue;

			MessagesDialog.informMessage(this, "Somente movimentos de transferência podem ser removidos");
			return;
		}

		// The idTransferencia of the selected movements, joined into the list used by the IN
		// clause below.
		final String idsTransferencia = StringUtil.commafyIds(movs,"idTransferencia");
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<Transferencia> transferencias = with().findByOthersFields(new Transferencia(), Session.getUsuario(),
							"trans.id_transferencia in ("+idsTransferencia+")", null, null);
					for (Transferencia transferencia : transferencias) {
						if (transferencia.getIdCheque() != null) {
							Cheque cheque = new Cheque();
							cheque.setIdCheque(transferencia.getIdCheque());
							cheque = with().findByOnlyPrimaryKey(cheque, Session.getUsuario());
							if (cheque != null && cheque.getSituacao().equals(Cheque.CANCELADO)) {
								MovimentoCheque mov = new MovimentoCheque();
								ArrayList<MovimentoCheque> movs = new ArrayList<MovimentoCheque>();
								mov.setIdCheque(cheque.getIdCheque());
								mov.setIdTransferencia(transferencia.getIdTransferencia());
								movs = (ArrayList<MovimentoCheque>) with().findByOthersFields(mov, Session.getUsuario());
								for (MovimentoCheque movimentoCheque : movs) {
									with().delete(movimentoCheque, Session.getUsuario());
								}
							}
						}
						with().delete(transferencia, Session.getUsuario());
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFechamentoCaixaConta3.this, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo transferências...";
			}
			@Override
			public void finish() {
				atualizar();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();	
	}

	/**
	 * The six tables of the form, in this order: per type, period cheques, money, cheque and card
	 * movements, then the Cheques tab.
	 */
	protected ArrayList<TableBase> getTablesToExport(){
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
	 * Opens the record information for the consulted closing. It does nothing when no stored
	 * closing is being viewed.
	 */
	protected void sobreEsteRegistro() {
		if (caixaSelecionado != null) {
			ITelaManager itela = TelaController.getInstance().getManager();
			itela.sobreEsteRegistro(this, caixaSelecionado);
		}
	}
}
