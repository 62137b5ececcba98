/*
 * Builds a Swing window with an operational cash-flow report in four tabs. Tab 0 is a monthly
 * table by chart account, tab 1 a projected-flow line chart with account balances, tab 2 a
 * managerial table with per-column totals, and tab 3 a daily flow for one month. Filter changes,
 * tab changes, the load button and showing the window all call carregar, which runs the four tab
 * loaders; each loader returns at once unless its tab is selected. The loaders read the shared
 * filter widgets, fetch rows from FluxoCaixaManager, and rebuild their table into the tab's panel.
 * A failed fetch shows a dialog and yields an empty list.
 */
package financeiro.gui.cadastros.fluxo.caixa;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.EmpresaLov;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.components.combo.ComboBoxConsolidacaoAno;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FluxoCaixaMes;
import financeiro.persistencia.tables.FluxoCaixaProjetado;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.SaldoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoConta;
import financeiro.persistencia.tables.gestao.ConsolidacaoAno;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.components.chart.SimpleLineChart;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboMes;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnGroup;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.FixedColumnTable;
import jdaap.gui.components.table.GroupableTableHeader;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.TextField;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * The form is tagged with the FORM permission key "fluxo.caixa". It uses the base frame's center
 * panel, menu, "about this record" and export hooks, and leaves the record callbacks near the end
 * empty.
 */
@Permissao(type = "FORM", value = "fluxo.caixa")
public class FrameFluxoCaixaOperacional extends JAbstractFrameCadastro {

	private static final long serialVersionUID = 1L;
	
	protected Panel panel;
	protected Panel panelFiltros;
	protected Panel panelFluxoCaixaMensal;
	protected Panel panelTableFluxoCaixaMensal;
	/**
	 * Replaced by a new TableBase on every load of tab 0. Code that keeps a reference to an
	 * earlier instance is left holding a table that is no longer on screen.
	 */
	protected TableBase tableFluxoCaixaMensal;
	protected Tabbed tab;
	
	protected ComboBoxConsolidacaoAno tfAno;
	protected Combo tfRegime;
	protected Combo tfTrimestre;
	protected Combo tfTipoMovimento;
	protected ComboBoxOrg tfOrg;
	protected EmpresaLov tfEmpresa;
	
	protected ComboMes tfMes;
	protected Botao btCarregar;
	
	protected Panel panelTabGraficoFluxoCaixa;
	protected Panel panelGraficoFluxoCaixa;
	protected Panel panelSaldosFluxoCaixa;
	protected SimpleLineChart graficoFluxoCaixa;
	protected TableBase tableSaldoContas;
	
	protected Panel panelTabFluxoGerencial;
	protected Panel panelTableFluxoGerencial;
	/**
	 * Starts as an empty TableBase so export never sees null. It is replaced on each load of tab
	 * 2.
	 */
	protected TableBase tableFluxoGerencial;
	
	protected Panel panelTabFluxoDiario;
	protected Panel panelTableFluxoDiario; 
	protected TableBase table1FluxoDiario; 
	protected TableBase table2FluxoDiario;
	protected Panel panelTotal;
	protected TextField tfTotalReceitas;
	protected TextField tfTotalDespesas;
	protected TextField tfTotalResultadoDia;
	
	/**
	 * These three checkboxes choose which value kinds get a column for each month in tab 0:
	 * previsto, realizado or aberto. Their listeners keep at least one of them ticked.
	 */
	protected Check tfColunaPrevisto;
	protected Check tfColunaRealizado;
	protected Check tfColunaAberto;
	protected CentroCustoLov tfCentroCusto;
	
	/**
	 * Set only after tab 0 has loaded once, which is why export checks it for null.
	 */
	private FixedColumnTable fixedTableFluxoCaixaMensal;
	
	/**
	 * Passes the owner window and the modal flag straight to the base cadastro frame.
	 */
	public FrameFluxoCaixaOperacional(Window parent, boolean mod) {
    	super(parent, mod);
    }
	
	/**
	 * Creates every widget and adds the tabs in index order 0 to 3. The tab loaders test those
	 * indexes, so the order of addTab calls must match them.
	 */
	public void initComponents() {
		initTelaInfo("Fluxo de Caixa - Operacional", "", null);
		
		tableFluxoCaixaMensal = new TableBase();
		btCarregar = new Botao(this, "Carregar");
		panelTableFluxoCaixaMensal = new Panel();
		panelFluxoCaixaMensal = new Panel();
		
		panelNorth.setVisible(false);
		
		tfColunaPrevisto = new Check("Mostrar previsto");
		tfColunaRealizado = new Check("Mostrar realizado");
		tfColunaAberto = new Check("Mostrar aberto");
		// All three value kinds start ticked, so the first monthly load shows three columns per
		// month.
		tfColunaPrevisto.setSelected(true);
		tfColunaRealizado.setSelected(true);
		tfColunaAberto.setSelected(true);
		
		tfAno = new ComboBoxConsolidacaoAno();
		// The year filter starts on the current year taken from the SQL date.
		tfAno.setAno(DateUtil.yearOf(DateUtil.getSQLDate()));
		// This listener and the ones on the other filters reload the report whenever the selection
		// changes. A GuiException from starting the load is only printed.
		tfAno.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		// Each item is a "value,label;" entry, the same format the quarter combo uses. Here value
		// and label are both the regime constant, so getValue returns that constant and it is
		// passed on as the regime argument.
		tfRegime = new Combo("" + DreGerencial.REGIME_CAIXA + "," + DreGerencial.REGIME_CAIXA + ";" +
		DreGerencial.REGIME_COMPETENCIA + "," + DreGerencial.REGIME_COMPETENCIA + ";" +
                                     	DreGerencial.REGIME_VENCIMENTO + "," + DreGerencial.REGIME_VENCIMENTO + ";");
		// The value is parsed with Integer.valueOf by the loaders. 0 selects all twelve months; 1
		// to 4 select the three months of that quarter.
		tfTrimestre = new Combo("0,Todos;1,1 Trimestre;2,2 Trimestre;3,3 Trimestre;4,4 Trimestre;");
		
		tfTipoMovimento = new Combo(); 
		// The values are a single space for all, "+" and "-". Only findFluxoGerencial passes this
		// value on, so it filters tab 2 alone.
		tfTipoMovimento.setItens(" ,Todos;+,RECEITAS;-,DESPESAS");
		
		tfOrg = new ComboBoxOrg();
		tfEmpresa = new EmpresaLov();
		
		tfRegime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		tfTrimestre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		tfTipoMovimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		tfAno.setPreferredSize(new Dimension(100, 28));
		tfTrimestre.setPreferredSize(new Dimension(120, 28));
		btCarregar.setPreferredSize(new Dimension(150, 28));
		
		panelTableFluxoCaixaMensal.setPreferredSize(new Dimension(900, 500));
		
		btCarregar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		    	    
	    panelCenter.setLayout(new GridBagLayout());
	    
	    panel = new Panel();
	    
	    panelFiltros = new Panel();
	    panelFiltros.setLineBorderTitle("Info. Financeira");
	    
	    panel.add(panelFiltros, grid().line(0).col(0).fill());
	    
	    panelFiltros.add(new Label("Ano Consolidado:"), label().line(0).col(0));
	    panelFiltros.add(tfAno, label().line(0).col(1));
	    
	    
	    // Places the filters in a grid: year and org on row 0, cost centre and company spanning
	    // three columns on rows 1 and 2. The three checkboxes sit in column 4.
	    tfOrg.setPreferredSize(300);
	    panelFiltros.add(new Label("Org:"), label().pos(0, 2));
	    panelFiltros.add(tfOrg, grid().pos(0, 3).fill());
	    panelFiltros.add(tfColunaPrevisto, grid().pos(0, 4).west().margin(0, 10, 0, 0));
	    
	    
	    tfCentroCusto = new CentroCustoLov();
	    tfCentroCusto.setPreferredSize(250);
	    panelFiltros.add(new Label("Centro de custo:"), label().pos(1, 0));
	    panelFiltros.add(tfCentroCusto, grid().pos(1, 1).width(3).fill());
	    panelFiltros.add(tfColunaRealizado, grid().pos(1, 4).west().margin(0, 10, 4, 10));
	    
	    
	    panelFiltros.add(new Label("Empresa:"), label().pos(2, 0));
	    panelFiltros.add(tfEmpresa, grid().pos(2, 1).width(3).fill());
	    
	    // Fixed informational text in blue. It does not change with the regime combo.
	    Label lbInfo = new Label("*Dados obtidos pelo regime de CAIXA");
	    lbInfo.setForeground(Color.BLUE);
	    panelFiltros.add(lbInfo, grid().pos(3, 1).width(3).fill());
	    
	    panelFiltros.add(tfColunaAberto, grid().pos(2, 4).west().margin(0, 10, 0, 0));
	    
	    
	    panelFiltros.add(btCarregar, label().line(1).col(6));
	    
	    Panel panelResultados = new Panel();
	    panelResultados.setLineBorderTitle("Fluxo de caixa");
	    
	    tab = new Tabbed();
	    panelResultados.add(tab, grid().expandAll());
	    
	    
	    // Index 0. carregarFluxoCaixaPorConta only works while this tab is selected.
	    tab.addTab("Fluxo de Caixa - Mensal", panelFluxoCaixaMensal);
	    
	    panel.add(panelResultados, grid().line(1).col(0).margin(0).expandAll().width(2));
	    
	    panelFluxoCaixaMensal.add(panelTableFluxoCaixaMensal, grid().pos(1, 0).expandAll().width(10));
	    
	    panelGraficoFluxoCaixa = new Panel("Gráfixo do fluxo de caixa");
	    panelSaldosFluxoCaixa = new Panel("Saldos em caixa/conta");
	    panelTabGraficoFluxoCaixa = new Panel();
	    
	    // The chart subclass overrides only the category font, shrinking it to 9pt plain.
	    graficoFluxoCaixa = new SimpleLineChart() {
	    	private static final long serialVersionUID = 1L;

	    	protected Font getCategoryFont() {
	    		return new Font("SansSerif", Font.PLAIN, 9);
	    	}
	    };

	    graficoFluxoCaixa.setLabelUp90(true);
	   
	    graficoFluxoCaixa.setPreferredSize(new Dimension(200,200));
	    panelGraficoFluxoCaixa.add(graficoFluxoCaixa, grid().pos(0, 0).expandAll());
	    
	    ArrayList<CellConfig> columns = new ArrayList<>();
	    columns.add(new CellConfig("Caixa/Conta", "conta", 100));
	    columns.add(new CellConfig("Saldo", "saldo", 50));
	    columns.add(new CellConfig("Data", "dataFechamento", 50));
	    
	    // Balances table for tab 1. Its Saldo column gets a summing total.
	    tableSaldoContas = new TableBase(columns, false);
	    Scroll scroll = new Scroll(tableSaldoContas);
	    scroll.setPreferredSize(350, 100);
	    tableSaldoContas.addTotalColumn("Saldo", new TotalColumnSoma("saldo"));
	    // Positive balances are drawn blue. Zero and negative ones are drawn red, because only v >
	    // 0 picks blue. Non-Double cells keep the default colour.
	    tableSaldoContas.getColumn("Saldo").setCellRenderer(new ColumnRenderer() {
	    	@Override
	    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
	    		if (value instanceof Double) {
		    		Double v = (Double) value;
		    		if (v > 0) {
						comp.setForeground(Color.BLUE);
		    		} else {
						comp.setForeground(Color.RED);
		    		}
	    		}
				return comp;
	    	}
		});
	    panelSaldosFluxoCaixa.add(scroll, grid().margin(0).line(1).col(5).both().expandAll());
	    panelTabGraficoFluxoCaixa.add(panelGraficoFluxoCaixa, grid().pos(0, 0).expandAll());
	    panelTabGraficoFluxoCaixa.add(panelSaldosFluxoCaixa, grid().pos(0, 1).both());
	    
	    // Index 1, loaded by carregarGraficoFluxoCaixa.
	    tab.addTab("Fluxo Previsto", panelTabGraficoFluxoCaixa);
	    
	    // Switching tabs reloads the report. Because every loader skips unselected tabs, this is
	    // how a tab gets its data the first time it is opened.
	    tab.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
	    	}
	    });
	    
	    // At least one of the column checkboxes must stay selected
	    tfColunaPrevisto.addActionListener(e -> {
			// If realizado and aberto are both unticked, the condition is true and previsto is
			// forced back on. For example, with only previsto ticked, clicking it to untick it
			// leaves it ticked. The report is then reloaded either way.
			tfColunaPrevisto.setSelected(!tfColunaRealizado.isSelected() && !tfColunaAberto.isSelected() ? true : tfColunaPrevisto.isSelected());
			
			try {
				carregar();
			} catch (GuiException e1) {
				e1.printStackTrace();
			}
		});
	    tfColunaRealizado.addActionListener(e -> {
			tfColunaRealizado.setSelected(!tfColunaPrevisto.isSelected() && !tfColunaAberto.isSelected() ? true : tfColunaRealizado.isSelected());
			
			try {
				carregar();
			} catch (GuiException e1) {
				e1.printStackTrace();
			}
		});
	    tfColunaAberto.addActionListener(e -> {
			tfColunaAberto.setSelected(!tfColunaPrevisto.isSelected() && !tfColunaRealizado.isSelected() ? true : tfColunaAberto.isSelected());
			
			try {
				carregar();
			} catch (GuiException e1) {
				e1.printStackTrace();
			}
		});
	    
	    tableFluxoGerencial = new TableBase();
	    panelTableFluxoGerencial = new Panel();
	    panelTabFluxoGerencial = new Panel();
	    panelTabFluxoGerencial.add(panelTableFluxoGerencial, grid().pos(0, 0).expandAll().width(10));
	    // Index 2, loaded by carregarFluxoGerencial.
	    tab.addTab("Fluxo Gerencial", panelTabFluxoGerencial);
	    
	    // Adds index 3, the daily tab. It must come after the three tabs above so the index
	    // matches carregarFluxoDiario.
	    initComponentsFluxoDiario();
	    
	    panelCenter.add(panel, grid().margin(0).expandAll());
	    
	    // The south panel is emptied and hidden, so the base frame's bottom area is not shown.
	    panelSouth.removeAll();
	    panelSouth.setVisible(false);
	    
	    pack();
	}

	@Override
	public void setVisible(boolean b) {
		// Loads the selected tab only when the window is shown. Hiding it does not reload.
		super.setVisible(b);
		try{
			if (b)
				carregar();
		} catch (GuiException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls all four loaders in a fixed order inside a Loader, whose item text reads "Carregando
	 * Resultados..." and which has no finishing message. Only the loader matching the selected tab
	 * does any work.
	 */
	public void carregar() throws GuiException {
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				carregarFluxoCaixaPorConta();
				carregarGraficoFluxoCaixa();
				carregarFluxoGerencial();
				carregarFluxoDiario();
			}
			
			public String getStringItem(Object obj, int index) {
				return "Carregando Resultados...";
			}
			
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}
	
	
	public void carregarFluxoCaixaPorConta() {
		// Tab 0 only.
		if (tab.getSelectedIndex() != 0)
			return;
			
		
		ConsolidacaoAno cAno = tfAno.getObject();
		
		// With no consolidated year selected, the previous table stays on screen unchanged.
		if (cAno == null || cAno.getAno() == null)
			return;
		
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		
		// Rows are fetched before the columns are built. Both use the same quarter value, so the
		// row values and the month columns agree.
		ArrayList<FluxoCaixaPlanoConta> dados = findFluxoCaixaPorConta(ano, tfRegime.getValue(), trimestre);
		
		
		// Column order is OP and description first, then the chosen value kinds for each selected
		// month, then the yearly totals.
		ArrayList<CellConfigCaixa> columns = new ArrayList<>();
		columns.add(new CellConfigCaixa("OP", "operacao", 30, null, null));
		columns.add(new CellConfigCaixa("Plano de Conta", "planoContaDescricao", 300, null, null));
		
		// For example, trimestre 2 makes only tri2 true, so columns appear for months 4 to 6.
		// Trimestre 0 makes all four true. With all checkboxes ticked and all quarters, the table
		// has 2 + 12×3 + 3 = 41 columns.
		boolean tri1 = (trimestre == 0 || trimestre == 1);
		boolean tri2 = (trimestre == 0 || trimestre == 2);
		boolean tri3 = (trimestre == 0 || trimestre == 3);
		boolean tri4 = (trimestre == 0 || trimestre == 4);
		
		int sizeColumn = 80;
		
		if (tri1) {
			columns.addAll(addColumnsMes(1, ano));
			columns.addAll(addColumnsMes(2, ano));
			columns.addAll(addColumnsMes(3, ano));
			
		}
		
		if (tri2) {
			columns.addAll(addColumnsMes(4, ano));
			columns.addAll(addColumnsMes(5, ano));
			columns.addAll(addColumnsMes(6, ano));
			
		}
		
		if (tri3) {
			columns.addAll(addColumnsMes(7, ano));
			columns.addAll(addColumnsMes(8, ano));
			columns.addAll(addColumnsMes(9, ano));
			
		}
		
		if (tri4) {
			columns.addAll(addColumnsMes(10, ano));
			columns.addAll(addColumnsMes(11, ano));
			columns.addAll(addColumnsMes(12, ano));

		}
		
		// Total columns are tagged with month 13. The grouping loop below turns that into a
		// "Total" header group.
		if (tfColunaPrevisto.isSelected())
			columns.add(new CellConfigCaixa("Prev.T", "valorTotalPrev", 100, ano, 13));
		
		if (tfColunaRealizado.isSelected())
			columns.add(new CellConfigCaixa("Real.T", "valorTotalReal", 100, ano, 13));
		
		if (tfColunaAberto.isSelected())
			columns.add(new CellConfigCaixa("Aber.T", "valorTotalAber", 100, ano, 13));
		
		// TableBase takes a list of CellConfig, so the subtype list is copied into one.
		ArrayList<CellConfig> cols = new ArrayList<>();
		cols.addAll(columns);
		
		// getValueAt is overridden to indent descriptions and map the OP value. Every other column
		// falls back to the base lookup by attribute.
		tableFluxoCaixaMensal = new TableBase(cols, false) {
			@Override
			public Object getValueAt(int row, int column) {
				
				FluxoCaixaPlanoConta caixa = (FluxoCaixaPlanoConta)tableFluxoCaixaMensal.getRowValue(row);
				if (caixa == null)
					return super.getValueAt(row, column);
				
				String colName = getColumnName(column);
				
				if ("Código".equals(colName)) {
					return caixa.getCodigo();
				}
				if ("Plano de Conta".equals(colName)) {
					// Indent the description by the account level (number of dots in the code)
					int charCount = caixa.getCodigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for (int i = 0; i < charCount; i++) {
						strTab += "     ";
					}
					// Example: code "1.02.03" has two dots, so the description is prefixed with
					// two five-space blocks.
					return strTab + caixa.getPlanoContaDescricao();
				}
				// SOMA and RECEITA operations both show as RECEITA. Anything else, including a
				// null operation, shows as DESPESA.
				if ("OP".equals(colName)) {
					if (PlanoConta.SOMA.equals(caixa.getOperacao()))
						return Transacao.RECEITA;
					else if (Transacao.RECEITA.equals(caixa.getOperacao()))
						return Transacao.RECEITA;
					else
						return Transacao.DESPESA;
					
				}
				return super.getValueAt(row, column);
			}
		};
		
		
		
		// The groupable header must be installed before the loop below, which reads it back from
		// the table and casts it to add the month groups.
		tableFluxoCaixaMensal.setTableHeader( new GroupableTableHeader(tableFluxoCaixaMensal.getColumnModel()) );
		tableFluxoCaixaMensal.setEnabled(true);
		// Auto-resize is off, so the many fixed-width month columns scroll sideways instead of
		// being squeezed to the window width.
		tableFluxoCaixaMensal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Group the month columns under a header per month
		int mes = 0;
		ColumnGroup group = null;
		GroupableTableHeader header = (GroupableTableHeader)tableFluxoCaixaMensal.getTableHeader();
		// Every column gets its own renderer instance. Columns arrive sorted by month, so a new
		// group starts whenever mes changes. For example, Prev.03, Real.03 and Aber.03 share one
		// group titled with DateUtil.getMesSigla(3).
		for (CellConfigCaixa col : columns) {
			TableColumn tc = tableFluxoCaixaMensal.getColumn(col.getNome());
			tc.setCellRenderer(getCellRenderer());
			if (col.mes == null) {
				continue;
			}
			
			if (col.mes != mes) {
				
				String groupName = DateUtil.getMesSigla(col.mes);
				if (col.mes == 13)
					groupName = "Total";
				
				group = new ColumnGroup(groupName);
				mes = col.mes;
				header.addColumnGroup(group);
			}
			
			if (group != null)
				group.add(tc);
		}
		
		// Data is set only after all columns and groups exist.
		tableFluxoCaixaMensal.setDados(dados);
		tableFluxoCaixaMensal.updateUI();
		
		
		
		
		JScrollPane scroll = new JScrollPane(tableFluxoCaixaMensal);
		scroll.setPreferredSize(new Dimension(100, 100));

		// Keeps the first two columns (OP and description) fixed while the month columns scroll.
		// The wrapper is stored so export can use its table.
		fixedTableFluxoCaixaMensal = new FixedColumnTable(2, scroll);
		
		// The panel is cleared so the new scroll pane replaces the one from the previous load
		// instead of stacking beside it.
		panelTableFluxoCaixaMensal.removeAll();
		panelTableFluxoCaixaMensal.setLayout(new GridBagLayout());
		
		
		panelTableFluxoCaixaMensal.add(scroll, grid().pos(0,0).expandAll());
		panelTableFluxoCaixaMensal.updateUI();
		
	}

	/**
	 * Returns up to three columns for one month, one per ticked value kind. The header is the kind
	 * prefix plus the zero-padded month, so month 3 gives "Prev.03". That keeps header names
	 * unique, which matters because columns are later looked up with getColumn(name).
	 */
	protected ArrayList<CellConfigCaixa> addColumnsMes(int mes, int ano) {
		String descMes = DateUtil.getMesSigla(mes);
		int sizeColumn = 80;
		ArrayList<CellConfigCaixa> columns = new ArrayList<>();
		
		if (tfColunaPrevisto.isSelected())
			columns.add(new CellConfigCaixa("Prev."+StringUtil.lpad(mes+"", 2, '0'), "valor" + descMes + "Prev", sizeColumn, ano, mes));
		if (tfColunaRealizado.isSelected())
			columns.add(new CellConfigCaixa("Real."+StringUtil.lpad(mes+"", 2, '0'), "valor" + descMes + "Real", sizeColumn, ano, mes));
		if (tfColunaAberto.isSelected())
			columns.add(new CellConfigCaixa("Aber."+StringUtil.lpad(mes+"", 2, '0'), "valor" + descMes + "Aber", sizeColumn, ano, mes));
		
		return columns;
	}
	
	/**
	 * Gathers the cost centre, org and optional company clause and passes them with the year,
	 * regime, quarter, client and user. On a remote or persistence error it shows the exception
	 * and returns an empty list, so the table is built with no rows.
	 */
	protected ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorConta(Integer ano, String regime, Integer trimestre) {
		try{
			CentroCusto cc = tfCentroCusto.getObject();
			Org org = tfOrg.getObject();
			String where = "";
			
			if (tfEmpresa != null && tfEmpresa.getObject() != null)
				where += " and mov2.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + tfEmpresa.getObject().getIdEmpresa() + "')";
			
			ArrayList<FluxoCaixaPlanoConta> dados = with(FluxoCaixaManager.class).findFluxoCaixaPorConta(
					ano,
					regime,
					trimestre,
					Session.getOrganizacao().getIdCliente(),
					(org != null ? org.getId_org() : null),
					(cc != null ? cc.getIdCentroCusto() : null),
					null,
					true,
					where
					,
					Session.getUsuario());
			
			return dados;
			
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return new ArrayList<FluxoCaixaPlanoConta>();
	}
	
	/**
	 * Builds a new renderer on each call, one per column. Rows are styled by account type: "T"
	 * rows are blue (orange for DESPESA), "GC" rows green and "RES" rows yellow, all bold. Other
	 * rows only highlight the selected cell.
	 */
	public ColumnRenderer getCellRenderer() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 10));
				
				TableBase tableBase = (TableBase) table;
				
				String colName = ((TableBase)table).getColumnName(column);
				
				// Draws a gray left border on any column whose name contains "Prev", which
				// includes "Prev.T". The border therefore appears only while previsto is ticked.
				if (colName.contains("Prev")) {
					setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
				}
				
				FluxoCaixaPlanoConta caixa = (FluxoCaixaPlanoConta) tableBase.getRowValue(row);
				if (caixa == null)
					return comp;
				
				boolean isTotal = caixa != null && "T".equals(caixa.getTipoConta());

				Color backgroundColor = table.getBackground();
				
				comp.setForeground(table.getForeground());
				
				if (isTotal) {
					backgroundColor = new Color(155, 194, 230);
					
					if (Transacao.DESPESA.equals(caixa.getOperacao()))
						backgroundColor = new Color(244, 176, 132);
					
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					// Bold summary rows are set to 40 pixels high as they are painted.
					table.setRowHeight(row, 40);
				} else
				if (caixa != null && "GC".equals(caixa.getTipoConta())) {
					backgroundColor = new Color(192, 224, 192);

					Color foreground = table.getForeground();
					
					if (value != null && value instanceof  Double) {
						Double valor = (Double)value;
						// A zero value counts as non-negative here, so it is drawn blue. Only
						// values below zero are red.
						if (valor < 0) 
							foreground = Color.RED;
						else 
							foreground = Color.BLUE;
					}
					
					comp.setForeground(foreground);
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					table.setRowHeight(row, 40);
				} else
				if (caixa != null && "RES".equals(caixa.getTipoConta())) {
					backgroundColor = new Color(255, 255, 160);
					Color foreground = table.getForeground();

					if (value != null && value instanceof  Double) {
						Double valor = (Double)value;
						if (valor < 0) 
							foreground = Color.RED;
						else 
							foreground = Color.BLUE;
					}
					
					comp.setForeground(foreground);
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					table.setRowHeight(row, 40);
				} else {
					// On plain rows the single focused cell (the selected row and column together)
					// gets a pale yellow background. Other selected cells get the selection
					// colour.
					if (table.getSelectedColumn() ==  column && table.getSelectedRow() == row) {
						comp.setBackground(new Color(255,255,208));
					} else
					if (isSelected) {
						comp.setBackground(table.getSelectionBackground());
					} else {
						comp.setBackground(table.getBackground());
					}
				}

				// Because every column has its own renderer, centring set here stays confined to
				// the OP column.
				if ("OP".equals(table.getColumnName(column)))
					this.setHorizontalAlignment(SwingConstants.CENTER);
				
				return comp;
			}
		};

		return renderer;
	}

	/**
	 * Column config that also records year and month. mes is null for the fixed columns, 1 to 12
	 * for a month and 13 for totals, and it drives the header grouping.
	 */
	public class CellConfigCaixa extends CellConfig {
		public Integer ano = null;
		public Integer mes = null;
		
		public CellConfigCaixa(String nome, String atributo, Integer size, Integer ano, Integer mes) {
			super(nome, atributo, size);
			this.ano = ano;
			this.mes = mes;
		}
		
	}
	
	
	
	protected void carregarGraficoFluxoCaixa() throws GuiException {
		// Tab 1 only.
		if (tab.getSelectedIndex() != 1)
			return;
		
		ConsolidacaoAno cAno = tfAno.getObject();
		
		if (cAno == null || cAno.getAno() == null)
			return;
		
		ArrayList<IChartItem> itens = new ArrayList<>();
		try {
			Integer idOrg = null;

			if (tfOrg.getObject() != null)
				idOrg = tfOrg.getObject().getId_org();
			
			FluxoCaixaManager gm = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
			// The projected series is filtered by year, org, client and the company clause from
			// getWhere. Its items are used directly as chart values.
			ArrayList<FluxoCaixaProjetado> al = gm.findFluxoProjetadoAno(cAno.getAno(), idOrg, Session.getOrganizacao().getIdCliente(), getWhere());
			itens.addAll(al);
			graficoFluxoCaixa.getBase().setValues(itens);
			graficoFluxoCaixa.updateChart();
			
			// The balances are looked up as of 31 December of the chosen year for the client. The
			// org and company filters are not applied to this lookup.
			FluxoCaixaProjetado saldo = gm.findSaldoForFluxoCaixa(DateUtil.getSqlDate(31, 12, cAno.getAno()), Session.getOrganizacao().getIdCliente());
			ArrayList<SaldoConta> saldosConta = new ArrayList<>();
			
			if (saldo != null) {
				// When no balance record is found, the table is given an empty list and so shows
				// no rows.
				saldosConta  = saldo.getSaldoContas();
			}
			
			tableSaldoContas.setDados(saldosConta);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	
	public void carregarFluxoGerencial() {
		// Tab 2 only.
		if (tab.getSelectedIndex() != 2)
			return;
			
		
		ConsolidacaoAno cAno = tfAno.getObject();
		
		if (cAno == null || cAno.getAno() == null)
			return;
		
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		
		ArrayList<DreGerencial> dados = findFluxoGerencial(ano, tfRegime.getValue(), trimestre);
		
		
		ArrayList<CellConfigFluxoGerencial> columns = new ArrayList<>();
		columns.add(new CellConfigFluxoGerencial("Código", "codigo", 90, null, null));
		columns.add(new CellConfigFluxoGerencial("OP", "operacao", 30, null, null));
		columns.add(new CellConfigFluxoGerencial("Plano de Conta", "planoContaDescricao", 300, null, null));
		
		boolean tri1 = (trimestre == 0 || trimestre == 1);
		boolean tri2 = (trimestre == 0 || trimestre == 2);
		boolean tri3 = (trimestre == 0 || trimestre == 3);
		boolean tri4 = (trimestre == 0 || trimestre == 4);
		
		
		if (tri1) {
			// Month headers here are fixed strings, one column per month. This differs from tab 0,
			// where up to three value columns share a month group.
			columns.add(new CellConfigFluxoGerencial("Jan", "valorJan", 90, ano, 1));
			columns.add(new CellConfigFluxoGerencial("Fev", "valorFev", 90, ano, 2));
			columns.add(new CellConfigFluxoGerencial("Mar", "valorMar", 90, ano, 3));
		}
		
		if (tri2) {
			columns.add(new CellConfigFluxoGerencial("Abr", "valorAbr", 90, ano, 4));
			columns.add(new CellConfigFluxoGerencial("Mai", "valorMai", 90, ano, 5));
			columns.add(new CellConfigFluxoGerencial("Jun", "valorJun", 90, ano, 6));
		}
		
		if (tri3) {
			columns.add(new CellConfigFluxoGerencial("Jul", "valorJul", 90, ano, 7));
			columns.add(new CellConfigFluxoGerencial("Ago", "valorAgo", 90, ano, 8));
			columns.add(new CellConfigFluxoGerencial("Set", "valorSet", 90, ano, 9));
		}
		
		if (tri4) {
			columns.add(new CellConfigFluxoGerencial("Out", "valorOut", 90, ano, 10));
			columns.add(new CellConfigFluxoGerencial("Nov", "valorNov", 90, ano, 11));
			columns.add(new CellConfigFluxoGerencial("Dez", "valorDez", 90, ano, 12));
		}
		
		// The Total column is always added and tagged with month 13, so it also gets a total
		// computed through getValorMes(13).
		columns.add(new CellConfigFluxoGerencial("Total", "valorTotal", 110, ano, 13));
		
		
		ArrayList<CellConfig> cols = new ArrayList<>();
		cols.addAll(columns);
		
		// Same getValueAt mapping as the monthly table, plus a Código column.
		// getColumnRendererTotal returns bold 13pt text on yellow, red for negative Doubles and
		// blue for anything else.
		tableFluxoGerencial = new TableBase(cols, false) {
			@Override
			public Object getValueAt(int row, int column) {
				
				DreGerencial dre = (DreGerencial)tableFluxoGerencial.getRowValue(row);
				if (dre == null)
					return super.getValueAt(row, column);
				
				String colName = getColumnName(column);
				
				if ("Código".equals(colName)) {
					return dre.getCodigo();
				}
				if ("Plano de Conta".equals(colName)) {
					// Indent the description by the account level (number of dots in the code)
					int charCount = dre.getCodigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for (int i = 0; i < charCount; i++) {
						strTab += "     ";
					}
					return strTab + dre.getPlanoContaDescricao();
				}
				if ("OP".equals(colName)) {
					if (PlanoConta.SOMA.equals(dre.getOperacao()))
						return Transacao.RECEITA;
					else if (Transacao.RECEITA.equals(dre.getOperacao()))
						return Transacao.RECEITA;
					else
						return Transacao.DESPESA;
					
				}
				return super.getValueAt(row, column);
			}
			
			public ColumnRenderer getColumnRendererTotal() {
					
				ColumnRenderer rendererTotal = new ColumnRenderer() {
					@Override
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

						
						Double valor = null;
						if (value instanceof Double) 
							valor = (Double) value;

						Color foreground = Color.BLUE;
						if (valor != null && valor < 0) {
							foreground = Color.RED;
						}

						comp.setFont(new Font("SansSerif", Font.BOLD, 13));
						comp.setForeground(foreground);
						comp.setBackground(new Color(255, 255, 160));

						return comp;
					}
				};
				return rendererTotal;
			}
		};
		
		
		
		tableFluxoGerencial.setEnabled(true);
		tableFluxoGerencial.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Each column gets its own renderer. Only columns with both year and month set (the months
		// and Total) get a TotalColumnFluxoGerencial; the three fixed columns get no total.
		for (CellConfigFluxoGerencial col : columns) {
			tableFluxoGerencial.getColumn(col.getNome()).setCellRenderer(getCellRendererFluxoGerencial());
			if (col.ano != null && col.mes != null) {
				tableFluxoGerencial.addTotalColumn(col.getNome(), new TotalColumnFluxoGerencial(col.ano, col.mes));
			}
		}
		
		tableFluxoGerencial.setDados(dados);
		tableFluxoGerencial.updateUI();
		
		panelTableFluxoGerencial.removeAll();
		panelTableFluxoGerencial.setLayout(new GridBagLayout());
		// Fill BOTH with weight 1 in both directions makes the scroll pane take the whole panel.
		// No fixed-column wrapper is used for this tab.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		
		JScrollPane scroll = new JScrollPane(tableFluxoGerencial);
		scroll.setPreferredSize(new Dimension(100, 100));
		
		panelTableFluxoGerencial.add(scroll, gbc);
		
		panelTableFluxoGerencial.updateUI();
		
	}
	
	
	/**
	 * Synthetic accounts that have a level get a level-based background and bold black text. The
	 * focused cell always turns pale yellow. Rows with a level colour keep it when selected; other
	 * rows fall back to the selection or table background.
	 */
	public ColumnRenderer getCellRendererFluxoGerencial() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				
				TableBase tableBase = (TableBase) table;
				DreGerencial dre = (DreGerencial)tableBase.getRowValue(row);
				
				if (dre == null)
					return comp;
				
				// A row with a null level is never treated as synthetic, even if its type is
				// SINTETICA.
				boolean isSintetico = dre != null && PlanoConta.SINTETICA.equals(dre.getTipoConta()) && dre.getNivel() != null;
			
				Color backgroundColor = null; 
				
				if (isSintetico)
					backgroundColor = PlanoConta.getColorRenderer(dre.getNivel());
				
				if (backgroundColor != null)
					comp.setBackground(backgroundColor);
				else
					comp.setBackground(Color.WHITE);
				
				if (isSintetico) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
					comp.setForeground(Color.BLACK);
				}
				
				if ("OP".equals(table.getColumnName(column)))
					this.setHorizontalAlignment(SwingConstants.CENTER);
				
				if (table.getSelectedColumn() ==  column && table.getSelectedRow() == row) {
					comp.setBackground(new Color(255,255,208));
				} else
				if (backgroundColor == null) {
					if (isSelected) {
						comp.setBackground(table.getSelectionBackground());
					} else {
						comp.setBackground(table.getBackground());
					}
				}

				return comp;
			}
		};

		return renderer;
	}
	
	/**
	 * Same shape as CellConfigCaixa. Here ano and mes decide which columns receive a total.
	 */
	public class CellConfigFluxoGerencial extends CellConfig {
		public Integer ano = null;
		public Integer mes = null;
		
		public CellConfigFluxoGerencial(String nome, String atributo, Integer size, Integer ano, Integer mes) {
			super(nome, atributo, size);
			this.ano = ano;
			this.mes = mes;
		}
		
	}
	
	/**
	 * Computes the total for one month column, or the Total column when mes is 13. It reads each
	 * row's value for that month through getValorMes.
	 */
	public class TotalColumnFluxoGerencial extends TotalColumnSoma {

    	public Integer ano = null;
    	public Integer mes = null;

		public TotalColumnFluxoGerencial(Integer ano, Integer mes) {
    		this.ano = ano;
    		this.mes = mes;
    	}

    	@Override
    	public Double getTotal(ArrayList<Object> dados) {
    		// total, cacheValue, soma and casasDecimais come from TotalColumnSoma. When caching is
    		// on, the first computed total is reused.
    		if (total != null && cacheValue)
    			return total;

    		// Sums only the top-level rows; subtractions and expenses count as negative
    		total = 0.0;
    		for (Object object : dados) {
    			DreGerencial dre = (DreGerencial)object;

    			// A null level counts as top level. Example: level-0 RECEITA 1000, level-0 DESPESA
    			// 400 and level-1 RECEITA 300 give 1000 − 400 = 600.
    			if (dre.getNivel() != null && dre.getNivel() != 0)
    				continue;

    			Double valor = dre.getValorMes(mes);
    			
    			if (valor == null)
    				continue;
    			
    			if (PlanoConta.SUBTRAI.equals(dre.getOperacao())) {
    				valor = valor * -1;
    			} else
    			if (Transacao.DESPESA.equals(dre.getOperacao())) {
    				valor = valor * -1;
    			}

    			total = soma(total, valor, casasDecimais);
    		}

    		return total;
		}
		
		
    }
	
	
	/**
	 * Same filters as the monthly query, plus the movement type. The DreGerencialCC results are
	 * copied into a DreGerencial list. On error it shows a dialog and returns an empty list.
	 */
	protected ArrayList<DreGerencial> findFluxoGerencial(Integer ano, String regime, Integer trimestre) {
		try {
			FluxoCaixaManager om = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
			
			CentroCusto cc = tfCentroCusto.getObject();
			Org org = tfOrg.getObject();
			String where = "";
			
			if (tfEmpresa != null && tfEmpresa.getObject() != null)
				where += " and mov2.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + tfEmpresa.getObject().getIdEmpresa() + "')";

            ArrayList<DreGerencialCC> dados = om.findFluxoGerencial(ano,
																	regime,
																	trimestre,
																	Session.getOrganizacao().getIdCliente(),
																	(org != null ? org.getId_org() : null),
																	(cc != null ? cc.getIdCentroCusto() : null),
																	tfTipoMovimento.getValue(),
																	true,
																	where,
																	Session.getUsuario());
            
            return new ArrayList<DreGerencial>(dados);
            
        } catch (RemoteException e) {
        	e.printStackTrace();
        	MessagesDialog.showException(this, e);
        } catch (GenericException e) {
        	e.printStackTrace();
        	MessagesDialog.showException(this, e);
        }
		return new ArrayList<DreGerencial>();
    }
	
	
	public void carregarFluxoDiario() {
		// Tab 3 only. This method runs its own Loader so the month combo can reload the tab
		// without going through carregar.
		if (tab.getSelectedIndex() != 3)
			return;
			
		Loader loader = new Loader(this){
			
			public void executaAtividade(Object obj) throws GuiException {
				ConsolidacaoAno cAno = tfAno.getObject();
				
			    if (cAno == null || cAno.getAno() == null)
			    	return;
			    
			    Calendar calendar = Calendar.getInstance();
			    calendar.setTime(DateUtil.getCurrentDate());
			    
			    // Year comes from the shared year filter, month from this tab's own month combo.
			    ArrayList<FluxoCaixaMes> fluxo = findFluxoCaixaMes(cAno.getAno(), tfMes.getMesSelecionado());
			    
			    ArrayList<FluxoCaixaMes> listTable1 = new ArrayList<>();
			    ArrayList<FluxoCaixaMes> listTable2 = new ArrayList<>();
			    
			    Double totalReceitas = 0.0;
			    Double totalDespesas = 0.0;
			    
			    // The first 16 days go to the first table, the rest to the second
			    for (int i = 0; i < fluxo.size(); i++) {
			    	// Split is by list position, not day number. A 31-row month puts positions 0
			    	// to 15 (16 rows) in the left table and 15 rows in the right.
			    	if (i < 16) {
			    		listTable1.add(fluxo.get(i));
			    	} else {
			    		listTable2.add(fluxo.get(i));
			    	}
			    	
			    	totalReceitas += fluxo.get(i).getValorReceitas();
			    	totalDespesas += fluxo.get(i).getValorDespesas();
			    }
			    
			    tfTotalReceitas.setValue(formatTextFieldTotais(totalReceitas, tfTotalReceitas));
			    tfTotalDespesas.setValue(formatTextFieldTotais(totalDespesas, tfTotalDespesas));
			    // The result field is receitas minus despesas. For example, 5000 − 7000 = −2000,
			    // which formatTextFieldTotais shows in red.
			    tfTotalResultadoDia.setValue(formatTextFieldTotais(totalReceitas - totalDespesas, tfTotalResultadoDia));
			    
			    
			    table1FluxoDiario.setDados(listTable1);
			    table2FluxoDiario.setDados(listTable2);
			}
			
			public String getStringItem(Object obj, int index) {
	    		return "Carregando..";
	    	}
			
			// An empty finish overrides whatever the Loader does on completion.
			public void finish() {
			}
		};
		loader.execute();
	    
	}
	
	/**
	 * Builds tab 3. It must be called after tab exists, and as the last addTab so it lands at
	 * index 3.
	 */
	public void initComponentsFluxoDiario() {
		panelTableFluxoDiario = new Panel();
	    panelTabFluxoDiario = new Panel();
	    panelTotal = new Panel();
	    
	    tfMes = new ComboMes();
	    // getMesCalendario is 1-based, so subtracting 1 selects the current month in the combo's
	    // 0-based list.
	    tfMes.setSelectedIndex(DateUtil.getMesCalendario(DateUtil.getCurrentDate())-1);
	    panelTabFluxoDiario.add(new Label("Selecione o mês:"), label().pos(0, 0));
	    panelTabFluxoDiario.add(tfMes, grid().pos(0, 1).margin(10));
	    
	    // Changing the month reloads only the daily tab, not the whole report.
	    tfMes.addActionListener(e -> carregarFluxoDiario());
	    
	    ArrayList<CellConfig> columns = new ArrayList<>();
	    columns.add(new CellConfig("Dia", "dia", 50));
	    columns.add(new CellConfig("Receita", "valorReceitas", 150));
	    columns.add(new CellConfig("Despesa", "valorDespesas", 150));
	    columns.add(new CellConfig("Resultado do dia", "resultadoDia", 150));
	    
	    tfTotalReceitas = new TextField();
	    tfTotalDespesas = new TextField();
	    tfTotalResultadoDia = new TextField();
	    
	    tfTotalReceitas.setWidth(150);
	    tfTotalDespesas.setWidth(150);
	    tfTotalResultadoDia.setWidth(150);
	    
	    // Both tables share one column list. The renderer loop below can look columns up by the
	    // same names in each.
	    table1FluxoDiario = new TableBase(columns, false);
	    table2FluxoDiario = new TableBase(columns, false);
	    
	    // The left table spans two grid rows. The right table sits top right, with the totals
	    // panel beneath it at (1,1).
	    panelTableFluxoDiario.add(new JScrollPane(table1FluxoDiario), grid().pos(0, 0).margin(1, 1, 1, 10).expandAll()
	    																	.height(2));
	    panelTableFluxoDiario.add(new JScrollPane(table2FluxoDiario), grid().pos(0, 1).expandAll());
	    
	    panelTotal.add(new Label("Total Receitas: "), label().pos(1, 3).east().expandHorizontal());
	    panelTotal.add(tfTotalReceitas, grid().pos(1, 4).west());
	    
	    panelTotal.add(new Label("Total Despesas: "), label().pos(2, 3).east());
	    panelTotal.add(tfTotalDespesas, grid().pos(2, 4).west());
	    
	    panelTotal.add(new Label("Total Resultado do dia: "), label().pos(3, 3).east());
	    panelTotal.add(tfTotalResultadoDia, grid().pos(3, 4).west());
	   
	    
	    panelTotal.setBorder(BorderFactory.createEtchedBorder());
	    panelTableFluxoDiario.add(panelTotal, grid().pos(1, 1).both());
	    
	    for (CellConfig col : columns) {
	    	table1FluxoDiario.getColumn(col.getNome()).setCellRenderer(getCellRendererFluxoDiario());
	    	table2FluxoDiario.getColumn(col.getNome()).setCellRenderer(getCellRendererFluxoDiario());
	    }
	    
	    panelTabFluxoDiario.add(panelTableFluxoDiario, grid().pos(1, 0).expandAll().width(10));
	    tab.addTab("Fluxo Diário", panelTabFluxoDiario);
	}
	
	/**
	 * Besides formatting, this makes the field read-only, right-aligned and 100 wide on every
	 * call. It colours the text by sign: red below zero, blue above, black at zero. The "#,##0.00"
	 * pattern uses the default locale's separators, so 1234.5 becomes "1,234.50" under an English
	 * locale.
	 */
	private String formatTextFieldTotais(Double valor, TextField textField) {
		textField.setPreferredSize(100);
	    textField.bloquearEdicao();
	    textField.setHorizontalAlignment(SwingConstants.RIGHT);
	    
	    if (valor < 0) {
	    	textField.setForeground(Color.RED);
	    } else if (valor > 0) {
	    	textField.setForeground(Color.BLUE);
	    } else {
	    	textField.setForeground(Color.BLACK);
	    }
	    
	    return new DecimalFormat("#,##0.00").format(valor);
	}
	
	/**
	 * Centres the day number and right-aligns the money columns. Only Resultado do dia is coloured
	 * by sign; a null or zero value keeps the table's text colour.
	 */
	public ColumnRenderer getCellRendererFluxoDiario() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				
				TableBase tableBase = (TableBase) table;
				FluxoCaixaMes fluxoDiario = (FluxoCaixaMes)tableBase.getRowValue(row);
				if (fluxoDiario == null)
					return comp;
				
				if ("Dia".equals(table.getColumnName(column))) {
					setHorizontalAlignment(SwingConstants.CENTER);
				} else if ("Receita".equals(table.getColumnName(column))) {
					setHorizontalAlignment(SwingConstants.RIGHT);
				} else if ("Despesa".equals(table.getColumnName(column))) {
					setHorizontalAlignment(SwingConstants.RIGHT);
				} else if ("Resultado do dia".equals(table.getColumnName(column))) {
					setHorizontalAlignment(SwingConstants.RIGHT);
					
					Double valor = (Double) value;
					
					if (value != null && valor < 0) {
						comp.setForeground(Color.RED);
					} else if (value != null && valor > 0) {
						comp.setForeground(Color.BLUE);
					} else {
						comp.setForeground(table.getForeground());
					}
				}
				
				return comp;
			}
		};

		return renderer;
	}
	
	/**
	 * Passes year, month, org and the getWhere company clause. Unlike the other queries, no client
	 * id or user is passed.
	 */
	protected ArrayList<FluxoCaixaMes> findFluxoCaixaMes(Integer ano, Integer mes) {
		try {
			FluxoCaixaManager om = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
			Org org = tfOrg.getObject();
			
            ArrayList<FluxoCaixaMes> dados = om.findFluxoCaixaMes(ano,
																  mes,
																  (org != null ? org.getId_org() : null),
																  getWhere());
            
            return new ArrayList<FluxoCaixaMes>(dados);
            
        } catch (RemoteException e) {
        	e.printStackTrace();
        	MessagesDialog.showException(this, e);
        } catch (GenericException e) {
        	e.printStackTrace();
        	MessagesDialog.showException(this, e);
        }
		return new ArrayList<FluxoCaixaMes>();
    }
	
	/**
	 * Builds the company clause with the alias t, used by the chart and daily queries. The monthly
	 * and managerial queries build their own clause with alias mov2. Returns an empty string when
	 * no company is chosen.
	 */
	protected String getWhere() {
		String where = "";
		
		if (tfEmpresa != null && tfEmpresa.getObject() != null)
			where += " and t.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + tfEmpresa.getObject().getIdEmpresa() + "')";
		
		return where;
		
	}

	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		// The menu is built through createMenu, which is empty here and can be overridden to add
		// entries.
		return new AbstractMenuPersonalizado(this, jMenuBar1) {
			public void constructMenu() {
				createMenu(this);
			}
		};
	}
	
	protected void createMenu(AbstractMenuPersonalizado menu) {
	}

	public void resultConsulta(Object obj) {
	}

	public void refreshCampos() {
	}

	/**
	 * No record is bound to this form, so it returns null and the two callbacks above do nothing.
	 */
	public Object populaObjeto(Object obj) {
		return null;
	}
	
	@Override
	protected void sobreEsteRegistro() {
		// Reads only the monthly table, even when another tab is showing. Nothing opens when it
		// returns no selected item.
		Object obj = tableFluxoCaixaMensal.getOnlySelectedItem();
		if (obj == null)
			return;
		
		FrameSobreEsteRegistro frame = new FrameSobreEsteRegistro(this, obj);
		new FrameConfig(this, frame);
    }

	@Override
	protected ArrayList<TableBase> getTablesToExport() {
		// The monthly table is included only once tab 0 has been loaded. The managerial table is
		// always included, even as the empty initial table if tab 2 was never opened.
		ArrayList<TableBase> tables = new ArrayList<>(0);
		
		if (fixedTableFluxoCaixaMensal != null)
			tables.add(fixedTableFluxoCaixaMensal.getTableExport());
		tables.add(tableFluxoGerencial);
		
		return tables;
	}
}
