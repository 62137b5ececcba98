package financeiro.gui.cadastros.fluxo.caixa;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.EmpresaLov;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.pesquisa.FrameFilterPesquisaSwing;
import base.gui.pesquisa.PanelFilterPesquisaSwing;
import base.gui.reports.ReportsPrinter;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.financeiro.Empresa;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.gestao.FrameConsultaConsolidacaoFinanceira;
import financeiro.gui.components.combo.ComboBoxConsolidacaoAno;
import financeiro.gui.lov.GrupoContasLov;
import financeiro.manager.DREContabilManager;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FluxoCaixaMes;
import financeiro.persistencia.tables.FluxoCaixaProjetado;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.SaldoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGerencialContabil;
import financeiro.persistencia.tables.dre.DreGrupoContasDemonstrativoFluxoCaixa;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoConta;
import financeiro.persistencia.tables.dre.FluxoCaixaPlanoContaDetalhado;
import financeiro.persistencia.tables.dre.GrupoContas;
import financeiro.persistencia.tables.gestao.ConsolidacaoAno;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.IComponent;
import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.components.chart.SimpleLineChart;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.chooser.ColorComponent;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboCheckBox;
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
 * The window is tagged with the form permission key fluxo.caixa. JAbstractFrameCadastro supplies
 * panelNorth, panelCenter, panelSouth, the grid() and label() layout helpers, with(), the window
 * field and the record hooks that are left empty further down.
 */
@Permissao(type = "FORM", value = "fluxo.caixa")
public class FrameFluxoCaixaOperacionalContabil extends JAbstractFrameCadastro {

	protected Panel panel;
	protected Panel panelFiltros;
	protected Panel panelFluxoCaixaMensal;
	protected Panel panelTableFluxoCaixaMensal;
	protected Panel panelTableFluxoCaixaMensalTable;
	protected TableBase tableFluxoCaixaMensal;
	/**
	 * Tabs are added in a fixed order: Mensal (0), Detalhado (1), Previsto gráfico (2), Gerencial
	 * (3), Diário (4) and Demonstrativo (5). carregarGraficoFluxoCaixa tests index 2 and
	 * getTablesToExport tests index 0, while the other loaders match by title, so reordering or
	 * renaming tabs must keep all of these in step.
	 */
	protected Tabbed tab;
	protected ComboBoxConsolidacaoAno tfAno;
	protected Combo tfRegime;
	protected Combo tfTrimestre;
	protected Combo tfTipoMovimento;
	protected ComboBoxOrg tfOrg;
	protected EmpresaLov tfEmpresa;
	protected FluxoCaixaPlanoConta tfSaldoFinal;
	protected ComboMes tfMes;
	/**
	 * Month multi-select at the top. getMesesSelecionadosFiltro turns its selection into month
	 * numbers. An empty selection leaves the whole year, or the chosen quarter, in effect.
	 */
	protected ComboCheckBox tfMesDetalhe;
	protected Botao btCarregar;

	protected Panel panelTabGraficoFluxoCaixa;
	protected Panel panelGraficoFluxoCaixa;
	protected Panel panelSaldosFluxoCaixa;
	protected SimpleLineChart graficoFluxoCaixa;
	protected TableBase tableSaldoContas;
	protected Panel panelDetalhe;
	protected Panel panelDetalheTable;
	protected TableBase tableDetalhe;

	protected Panel panelTabFluxoGerencial;
	protected Panel panelTableFluxoGerencial;
	protected TableBase tableFluxoGerencial;
	protected Check tfColunaPrevistoGerencial;
	protected Check tfColunaRealizadoGerencial;
	/**
	 * The daily tab spreads one month's rows over two side-by-side tables. The first sixteen rows
	 * go to the first table and the rest go to the second.
	 */
	protected Panel panelTabFluxoDiario, panelTableFluxoDiario;
	protected TableBase table1FluxoDiario, table2FluxoDiario;
	protected Panel panelTotal;
	protected Panel panelTabResultadosPorCaixa;
	protected Panel panelTableResultadosPorCaixa;
	protected TableBase tableResultadosPorCaixa;
	protected Check tfDetalharPlanosConta;
	protected Check tfOcultarLinhasSemMovimentacao2;
	protected TextField tfTotalReceitas;
	protected TextField tfTotalDespesas;
	protected TextField tfTotalResultadoDia;
	protected Check tfDetalharPlanoContasFluxoCaixa;
	protected Check tfColunaPrevisto;
	protected Check tfColunaRealizado;
	protected Check tfColunaAberto;
	protected ComboCheckBox tfCentroCusto;
	/**
	 * Set on each load of the monthly tab and read by getTablesToExport. It stays null until the
	 * monthly tab has loaded once.
	 */
	private FixedColumnTable fixedTableFluxoCaixaMensal;
	protected GrupoContasLov tfGrupoContas;
	protected Check tfSintetico;

	protected Botao btFiltros;
	/**
	 * Created lazily by getFilterWindow and shared by every filter that initFilterPesquisa
	 * registers.
	 */
	protected FrameFilterPesquisaSwing frameFilter;

	public FrameFluxoCaixaOperacionalContabil(Window window, boolean modal) {
		super(window, modal);
	}

	/**
	 * Builds the whole window. The monthly, detailed, chart and managerial tabs are created
	 * inline, then the daily and statement tabs are appended. initFilterPesquisa runs last and
	 * places the cost-centre, org and company fields in the filter window instead of in the main
	 * layout.
	 */
	public void initComponents() {
		this.initTelaInfo("Fluxo de Caixa - Operacional", "", null);

		btFiltros = new Botao(this, "Filtros");
		btFiltros.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFilterWindow();
			}
		});
		tableFluxoCaixaMensal = new TableBase();
		btCarregar = new Botao(this, "Carregar");
		panelTableFluxoCaixaMensal = new Panel();

		panelFluxoCaixaMensal = new Panel();

		// The base frame's top area is hidden and its bottom area emptied and hidden. The visible
		// filters live in panelFiltros and in the shared filter window.
		panelNorth.setVisible(false);

		tfDetalharPlanoContasFluxoCaixa = new Check("Detalhar plano de contas");
		tfColunaPrevisto = new Check("Mostrar previsto");
		tfColunaRealizado = new Check("Mostrar realizado");
		tfColunaAberto = new Check("Mostrar aberto");
		tfColunaPrevisto.setSelected(true);
		tfColunaRealizado.setSelected(true);
		tfColunaAberto.setSelected(true);
		tfAno = new ComboBoxConsolidacaoAno();
		tfGrupoContas = new GrupoContasLov();
		tfGrupoContas.setPreferredSize(350);
		tfSintetico = new Check("Sintético");
		tfColunaPrevistoGerencial = new Check("Mostrar previsto");
		tfColunaRealizadoGerencial = new Check("Mostrar realizado");
		tfColunaPrevistoGerencial.setSelected(true);
		tfColunaRealizadoGerencial.setSelected(true);
		tfAno.setAno(DateUtil.yearOf(DateUtil.getSQLDate()));
		// Each regime is used as both key and label, so tfRegime.getValue() hands the regime
		// constant itself to the managers and reports.
		tfRegime = new Combo(DreGerencial.REGIME_CAIXA + "," + DreGerencial.REGIME_CAIXA + ";"
				+ DreGerencial.REGIME_COMPETENCIA + "," + DreGerencial.REGIME_COMPETENCIA + ";"
				+ DreGerencial.REGIME_VENCIMENTO + "," + DreGerencial.REGIME_VENCIMENTO + ";");
		tfTrimestre = new Combo("0,Todos;1,1 Trimestre;2,2 Trimestre;3,3 Trimestre;4,4 Trimestre;");
		tfTipoMovimento = new Combo();
		tfTipoMovimento.setItens(" ,Todos;+,RECEITAS;-,DESPESAS");
		
		tfOrg = new ComboBoxOrg();
		tfEmpresa = new EmpresaLov();
		// Multi-select of cost centres. The loaders and reports read the selection back as a
		// comma-separated id list through getCommafiedSeletectedValues.
		tfCentroCusto = new ComboCheckBox("cc.id_centro_custo");
		// The items come from getDRECusto as id,label pairs separated by semicolons, which is the
		// same format as the other combos' item strings.
		tfCentroCusto.setItens(getDRECusto());
		tfOrg.setPreferredSize(250);
		tfCentroCusto.setPreferredSize(250);
		tfEmpresa.setPreferredSize(250);

		// Changing the regime reloads the visible tab straight away. A GuiException from the
		// loader is only printed.
		tfRegime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		// Changing the movement type also reloads the visible tab. The key reaches only the
		// queries that take a movement type.
		tfTipoMovimento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});

		tfDetalharPlanoContasFluxoCaixa.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (tfDetalharPlanoContasFluxoCaixa.isSelected()) {

					}
				}
			}
		});

		tfAno.setPreferredSize(120);
		tfTrimestre.setPreferredSize(120);
		panelTableFluxoCaixaMensalTable = new Panel();
		panelTableFluxoCaixaMensal.setPreferredSize(new Dimension(1000, 500));
		panelTableFluxoCaixaMensal.setLayout(new GridBagLayout());
		Panel pFiltrosFluxoCaixaMensal = new Panel();

		pFiltrosFluxoCaixaMensal.add(tfDetalharPlanoContasFluxoCaixa, grid().pos(0, 1).west());
		pFiltrosFluxoCaixaMensal.add(tfColunaRealizado, grid().pos(0, 2).west());
		pFiltrosFluxoCaixaMensal.add(tfColunaPrevisto, grid().pos(0, 3).west());
		pFiltrosFluxoCaixaMensal.add(tfColunaAberto, grid().pos(0, 4).west());
		pFiltrosFluxoCaixaMensal.add(new Panel(), grid().pos(0, 5).west().fill().expandHorizontal());
		panelTableFluxoCaixaMensal.add(pFiltrosFluxoCaixaMensal, grid().pos(0, 0).fill().expandHorizontal());
		panelTableFluxoCaixaMensal.add(panelTableFluxoCaixaMensalTable, grid().pos(1, 0).fill().expandAll());

		// Carregar reloads whichever tab is selected. The Filtros window can trigger the same
		// reload when it closes with a search.
		btCarregar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});

		btCarregar.boldify();
		
		tfMesDetalhe = new ComboCheckBox("v.mes");
		tfMesDetalhe.setItens("1,Jan;2,Fev;3,Mar;4,Abr;5,Mai;6,Jun;7,Jul;8,Ago;9,Set;10,Out;11,Nov;12,Dez");
		tfMesDetalhe.setPreferredSize(350);

		panelCenter.setLayout(new GridBagLayout());

		panel = new Panel();
		panelFiltros = new Panel();
		panelFiltros.setLineBorderTitle("Info. Financeira");

		// The year, quarter and month controls sit in the top box. The company, org and
		// cost-centre filters are reached through the Filtros button instead.
		panelFiltros.add(Label.with("Ano Consolidado:"), label().line(0).col(0));
		panelFiltros.add(tfAno, grid().line(0).col(1).west());
		panelFiltros.add(Label.with("Trimestre:"), label().line(0).col(2));
		panelFiltros.add(tfTrimestre, grid().line(0).col(3).fill());
		panelFiltros.add(Label.with("Mês:"), label().pos(1, 0));
		panelFiltros.add(tfMesDetalhe, grid().pos(1, 1).west().width(3).fill());
		Label lbInfo = new Label("*Dados obtidos pelo regime de CAIXA");
		lbInfo.setForeground(Color.BLUE);
		panelFiltros.add(lbInfo, grid().pos(6, 1).width(5).fill());
		panelFiltros.add(btCarregar, grid().pos(0, 6).west());
		panelFiltros.add(btFiltros, grid().pos(1, 6).west().fill());
		panelFiltros.add(new Panel(), grid().pos(0, 8).west().fill().expandHorizontal());

		panel.add(panelFiltros, grid().line(0).col(0).fill().expandHorizontal());

		Panel panelResultados = new Panel();
		panelResultados.setLineBorderTitle("Fluxo de caixa");
		tab = new Tabbed();
		panelResultados.add(tab, grid().expandAll());


		// Tab 0. carregarFluxoCaixaPorConta matches this exact title, and getTablesToExport relies
		// on its index.
		tab.addTab("Fluxo de Caixa - Mensal", panelFluxoCaixaMensal);

		panel.add(panelResultados, grid().line(1).col(0).margin(0).expandAll().width(2));

		tableDetalhe = new TableBase();
		panelDetalheTable = new Panel();

		panelDetalhe = new Panel();
		panelDetalhe.add(panelDetalheTable, grid().pos(1, 0).expandAll().width(10));
		// Tab 1, matched by title in carregarFluxoDetalhado. Its table panel is filled on the
		// first load.
		tab.addTab("Fluxo Detalhado", panelDetalhe);

		panelFluxoCaixaMensal.add(panelTableFluxoCaixaMensal, grid().pos(1, 0).expandAll().width(10));

		panelGraficoFluxoCaixa = new Panel("Gráfixo do fluxo de caixa");
		panelSaldosFluxoCaixa = new Panel("Saldos em caixa/conta");
		panelTabGraficoFluxoCaixa = new Panel();
		// Anonymous subclass that only returns a 9-point plain font for the category labels.
		// setLabelUp90 then turns those labels upright.
		graficoFluxoCaixa = new SimpleLineChart() {
			private static final long serialVersionUID = 1L;

			protected Font getCategoryFont() {
				return new Font("SansSerif", Font.PLAIN, 9);
			}
		};
		graficoFluxoCaixa.setLabelUp90(true);
		graficoFluxoCaixa.setPreferredSize(new Dimension(200, 200));
		panelGraficoFluxoCaixa.add(graficoFluxoCaixa, grid().pos(0, 0).expandAll());
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Caixa/Conta", "conta", 100));
		columns.add(new CellConfig("Saldo", "saldo", 50));
		columns.add(new CellConfig("Data", "dataFechamento", 50));
		// The balance table lists account, balance and closing date. A total row sums the saldo
		// attribute.
		tableSaldoContas = new TableBase(columns, false);
		Scroll scroll = new Scroll(tableSaldoContas);
		scroll.setPreferredSize(350, 100);
		tableSaldoContas.addTotalColumn("Saldo", new TotalColumnSoma("saldo"));
		// Positive balances render blue, while zero and negative ones render red. Values that are
		// not Double keep whatever the superclass renderer gives them.
		tableSaldoContas.getColumn("Saldo").setCellRenderer(new ColumnRenderer() {
			@Override public Component getTableCellRendererComponent(JTable table, Object value, 
					boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value instanceof Double){
					Double v = (Double)value;
					if (v > 0.0) comp.setForeground(Color.BLUE); 
					else comp.setForeground(Color.RED);
				}
				return comp;
			}
		});
		panelSaldosFluxoCaixa.add(scroll, grid().margin(0).line(1).col(5).both().expandAll());
		panelTabGraficoFluxoCaixa.add(panelGraficoFluxoCaixa, grid().pos(0, 0).expandAll());
		panelTabGraficoFluxoCaixa.add(panelSaldosFluxoCaixa, grid().pos(0, 1).both());
		// Tab 2. carregarGraficoFluxoCaixa checks this tab's index, not its title.
		tab.addTab("Fluxo Previsto (Graf.)", panelTabGraficoFluxoCaixa);
		// Every tab switch runs carregar, which fills only the tab now selected. mostrarFiltro has
		// an empty body in this class.
		tab.addChangeListener(new ChangeListener() {
			@Override public void stateChanged(ChangeEvent e) {
				try {
					carregar();
					mostrarFiltro();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}

		});
		
		tableFluxoGerencial = new TableBase();
		panelTableFluxoGerencial = new Panel();
		panelTabFluxoGerencial = new Panel();
		panelTabFluxoGerencial.add(new Label("Grupo de contas:"), label().pos(0, 0).margin(0,0,10,0));
		panelTabFluxoGerencial.add(tfGrupoContas,grid().pos(0, 1).margin(0,0,10,0));
		panelTabFluxoGerencial.add(tfSintetico, grid().pos(0, 2).width(1).margin(0, 5, 10, 0));
		panelTabFluxoGerencial.add(tfColunaPrevistoGerencial, grid().pos(0, 3).width(1).margin(0, 5, 10, 0));
		panelTabFluxoGerencial.add(tfColunaRealizadoGerencial, grid().pos(0, 4).width(1).margin(0, 5, 10, 0));
		panelTabFluxoGerencial.add(panelTableFluxoGerencial, grid().pos(1, 0).expandAll().width(10));
		// Tab 3, matched by title in carregarFluxoGerencial. The group-of-accounts, Sintético and
		// column checks of this tab shape its query and columns.
		tab.addTab("Fluxo Gerencial", panelTabFluxoGerencial);
		
		// These calls append tab 4, Fluxo Diário, and tab 5, Demonstrativo Fluxo de Caixa, after
		// the change listener is attached.
		initComponentsFluxoDiario();
		initComponentsResultadosPorCaixa();
		
		
		panelCenter.add(panel, grid().margin(0).expandAll());

		panelSouth.removeAll();
		panelSouth.setVisible(false);

		pack();
		
		// Runs after the layout is packed. The three filter fields are added to the filter window
		// and nowhere else.
		initFilterPesquisa();
	}

	/**
	 * Registers the three financial filters on one Filtros Financeiros tab of the shared filter
	 * window. The SQL field is null for each. The loaders read these components directly through
	 * getObject and getCommafiedSeletectedValues.
	 */
	protected void initFilterPesquisa() {
		addFilterPesquisa("Centro de custo:", null, tfCentroCusto, "Filtros Financeiros");
		addFilterPesquisa("Organização:", null, tfOrg, "Filtros Financeiros");
		addFilterPesquisa("Empresa:", null, tfEmpresa, "Filtros Financeiros");
	}
	
	/**
	 * Wraps a component in a PanelFilterPesquisaSwing and adds it to the shared filter window,
	 * which getFilterWindow creates on first use.
	 */
	public void addFilterPesquisa(String descricao, String fieldSql, IComponent component, String tabName){
		FrameFilterPesquisaSwing frame = getFilterWindow();
		frame.addComponent(new PanelFilterPesquisaSwing(this, descricao, fieldSql, component, tabName));
	}

	/**
	 * Lazily creates the one modal filter window, titled like this frame. Later calls return the
	 * same instance, so filters added at different times land in the same window.
	 */
	protected FrameFilterPesquisaSwing getFilterWindow() {
		if (frameFilter == null) {
			frameFilter = new FrameFilterPesquisaSwing(this, true);
			frameFilter.setTitle(this.getTitle());
		}
		return frameFilter;
	}


	/**
	 * Builds the cost-centre combo items as one string of id,label; entries. Each label is the
	 * code, a hyphen and the description.
	 */
	private String getDRECusto() {
		StringBuilder sb = new StringBuilder();
		try {
			// Fetches the cost centres of the session's client, ordered by code, for the session
			// user.
			ArrayList<CentroCusto> centroCusto = with().findByOthersFields(new CentroCusto(), 
					Session.getUsuario(), "cc.id_cliente = "+Session.getOrganizacao().getIdCliente()+ " ", 
							"cc.codigo", null);
			for (CentroCusto cc : centroCusto) {
				sb.append(cc.getIdCentroCusto().toString());
				sb.append(",");
				// Commas in the description become spaces, because a comma separates key from
				// label in the item string. For id 7, code 01 and description "Adm, RH", the entry
				// is 7,01-Adm  RH; with two spaces.
				sb.append(cc.getCodigo() + "-" + cc.getDescricao().replace(",", " "));
				sb.append(";");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}


	/**
	 * Opens the filter window through FrameConfig. The window is modal, so the following lines run
	 * only after it closes. A reload happens only when the window reports isBuscar. The button
	 * then shows a trailing asterisk while the window's SQL filter is not empty.
	 */
	protected void showFilterWindow() {
		FrameFilterPesquisaSwing fc = getFilterWindow();
		@SuppressWarnings("unused")
		FrameConfig frameConfig = new FrameConfig(this, fc);	
		if (fc.isBuscar()) {
			try {
				carregar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (Validate.isNullOrEmpty(frameFilter.getSQLFilter()))
			this.btFiltros.setText("Filtros");
		else
			this.btFiltros.setText("Filtros*");
	}
	
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public void mostrarFiltro() {
	}

	/**
	 * Runs the six tab loaders in a fixed order inside a non-cancellable Loader that shows
	 * Carregando Resultados.... Each loader checks the selected tab first, so one pass fills at
	 * most the visible tab. A GuiException thrown by carregarGraficoFluxoCaixa stops the loaders
	 * that come after it.
	 */
	public void carregar() throws GuiException {
		Loader loader = new Loader(this) {
			@Override public void executaAtividade(Object arg0) throws GuiException {
				carregarFluxoCaixaPorConta();
				carregarGraficoFluxoCaixa();
				carregarFluxoGerencial();
				carregarFluxoDiario();
				carregarFluxoDetalhado();
				carregarResultadosPorCaixa();
			}
			@Override public String getStringItem(Object arg0, int arg1) {
				return "Carregando Resultados...";
			}
			public String getMessagesTermino() {
				return null;
			}
		};

		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Monthly tab: fetches one row per account group or plan account and shows OP, the indented
	 * group name, up to three value columns per month and up to three year totals. Which months
	 * appear depends on the quarter and the month selection.
	 */
	public void carregarFluxoCaixaPorConta() {
		if(!"Fluxo de Caixa - Mensal".equals(tab.getTitleAt(tab.getSelectedIndex())))
			return;
		
		System.out.println("FrameFluxoCaixaOperacionalContabil.carregarFluxoCaixaPorConta()");
		
		ConsolidacaoAno cAno = tfAno.getObject();
		if (cAno == null || cAno.getAno() == null) {
			return;
		}
		// The quarter key becomes an Integer, with 0 meaning the whole year. The value goes both
		// to the query and to the column choice below.
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		
		// Raw selected keys of the month combo. The loop below matches them against month
		// abbreviations.
		ArrayList<String> meses = (ArrayList) tfMesDetalhe.getSelectedKeys();
		
		// The data is fetched before the columns are built. The column list only decides which of
		// each row's month attributes are displayed.
		ArrayList<FluxoCaixaPlanoConta> dados = findFluxoCaixaPorConta(ano, tfRegime.getValue(), trimestre);
		ArrayList<CellConfigCaixa> columns = new ArrayList<CellConfigCaixa>();
		columns.add(new CellConfigCaixa("OP", "operacao", 30, null, null));
		columns.add(new CellConfigCaixa("Grupo de Contas", "planoContaDescricao", 300, null, null));
		boolean tri1 = trimestre == 1;
		boolean tri2 = trimestre == 2;
		boolean tri3 = trimestre == 3;
		boolean tri4 = trimestre == 4;
		// With no quarter and no month selected, all twelve months are shown, each as up to three
		// columns depending on the Prev, Real and Aber checks. With all three checked, that gives
		// 36 month columns plus OP, Grupo de Contas and three totals, 41 in all.
		if (!tri1 && !tri2 && !tri3 && !tri4 && Validate.isEmpty(meses)) {
			columns.addAll(addColumnsMes(1, ano));
			columns.addAll(addColumnsMes(2, ano));
			columns.addAll(addColumnsMes(3, ano));
			columns.addAll(addColumnsMes(4, ano));
			columns.addAll(addColumnsMes(5, ano));
			columns.addAll(addColumnsMes(6, ano));
			columns.addAll(addColumnsMes(7, ano));
			columns.addAll(addColumnsMes(8, ano));
			columns.addAll(addColumnsMes(9, ano));
			columns.addAll(addColumnsMes(10, ano));
			columns.addAll(addColumnsMes(11, ano));
			columns.addAll(addColumnsMes(12, ano));
		}
		
		// With no quarter, the selected months add their columns in the order the combo returns
		// the keys. A key that matches none of the twelve abbreviations adds nothing. An empty
		// selection makes this loop do nothing, which leaves the twelve months added above.
		if (!tri1 && !tri2 && !tri3 && !tri4) {
			for (String mes : meses) {
				
				if ("Jan".equals(mes)) {
					columns.addAll(addColumnsMes(1, ano));
				}
				if ("Fev".equals(mes)) {
					columns.addAll(addColumnsMes(2, ano));
				}
				if ("Mar".equals(mes)) {
					columns.addAll(addColumnsMes(3, ano));
				}
				if ("Abr".equals(mes)) {
					columns.addAll(addColumnsMes(4, ano));
				}
				if ("Mai".equals(mes)) {
					columns.addAll(addColumnsMes(5, ano));
				}
				if ("Jun".equals(mes)) {
					columns.addAll(addColumnsMes(6, ano));
				}
				if ("Jul".equals(mes)) {
					columns.addAll(addColumnsMes(7, ano));
				}
				if ("Ago".equals(mes)) {
					columns.addAll(addColumnsMes(8, ano));
				}
				if ("Set".equals(mes)) {
					columns.addAll(addColumnsMes(9, ano));
				}
				if ("Out".equals(mes)) {
					columns.addAll(addColumnsMes(10, ano));
				}
				if ("Nov".equals(mes)) {
					columns.addAll(addColumnsMes(11, ano));
				}
				if ("Dez".equals(mes)) {
					columns.addAll(addColumnsMes(12, ano));
				}
			}
		}
		
		// A chosen quarter always shows its own three months and ignores the month selection. For
		// example, quarter 3 adds months 7, 8 and 9.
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
		
		// The total columns carry month 13, which the header loop labels Total. Each one appears
		// only when its check is on.
		if (tfColunaPrevisto.isSelected())
			columns.add(new CellConfigCaixa("Prev.T", "valorTotalPrev", 100, ano, 13));
		if (tfColunaRealizado.isSelected())
			columns.add(new CellConfigCaixa("Real.T", "valorTotalReal", 100, ano, 13));
		if (tfColunaAberto.isSelected())
			columns.add(new CellConfigCaixa("Aber.T", "valorTotalAber", 100, ano, 13));
		
		
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);
		// The table is replaced on every load. The override computes OP and the indented group
		// name; every other column falls back to TableBase's attribute lookup.
		tableFluxoCaixaMensal = new TableBase(cols, false) {
			@Override
			public Object getValueAt(int row, int column) {
				FluxoCaixaPlanoConta caixa = (FluxoCaixaPlanoConta) tableFluxoCaixaMensal.getRowValue(row);
				if (caixa == null)
					return super.getValueAt(row, column);
				String colName = getColumnName(column);
				if ("Código".equals(colName)) {
					return caixa.getCodigo();
				} else if ("Grupo de Contas".equals(colName)) {
					// recuo proporcional ao número de pontos do código
					int charCount = caixa.getCodigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for(int i = 0; i < charCount; i++){
						strTab += "     ";
					}
					return strTab + caixa.getPlanoContaDescricao();
				} else if ("OP".equals(colName)) {
					// SOMA and RECEITA both show as RECEITA. Every other operation, null included,
					// shows as DESPESA.
					if (PlanoConta.SOMA.equals(caixa.getOperacao()))
						return Transacao.RECEITA;
					if (Transacao.RECEITA.equals(caixa.getOperacao()))
						return Transacao.RECEITA;
					return Transacao.DESPESA;
				}
				return super.getValueAt(row, column);
			}
		};
				
		// The groupable header must be installed before the loop below casts getTableHeader to
		// GroupableTableHeader.
		tableFluxoCaixaMensal.setTableHeader(new GroupableTableHeader(tableFluxoCaixaMensal.getColumnModel()));
		tableFluxoCaixaMensal.setEnabled(true);
		tableFluxoCaixaMensal.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Walks the columns in order and opens a new header group whenever the month changes, so
		// consecutive columns of one month share a group. With months 1 and 2 and all checks on,
		// one group covers Prev.01, Real. 01 and Aber.01, a second covers Prev.02, Real. 02 and
		// Aber.02, and a Total group covers the three totals. Columns with a null month stay
		// ungrouped.
		int mes = 0;
		ColumnGroup group = null;
		GroupableTableHeader header = (GroupableTableHeader) tableFluxoCaixaMensal.getTableHeader();
		for (CellConfigCaixa col : columns) {
			// Columns are looked up by header name, so every header in the list must be distinct.
			// The two-digit month in each name keeps the month columns apart.
			TableColumn tc = tableFluxoCaixaMensal.getColumn(col.getNome());
			tc.setCellRenderer(getCellRenderer());
			if (col.mes != null) {
				// col.mes is an Integer and mes an int, so Java unboxes the Integer and compares
				// the two by value.
				if (col.mes != mes) {
					String groupName = DateUtil.getMesSigla(col.mes);
					if (col.mes == 13)
						groupName = "Total";
					group = new ColumnGroup(groupName);
					mes = col.mes;
					header.addColumnGroup(group);
				}
				if (group != null) {
					group.add(tc);
				}
			}
		}
		tableFluxoCaixaMensal.setDados(dados);
		tableFluxoCaixaMensal.updateUI();
		Scroll scroll = new Scroll(tableFluxoCaixaMensal);
		scroll.setPreferredSize(100, 100);
		// Built over the scroll pane with 2, matching the two leading columns OP and Grupo de
		// Contas. The instance is kept in the field for export.
		fixedTableFluxoCaixaMensal = new FixedColumnTable(2, scroll);
		// The previous scroll pane is removed before the new one is added, so repeated loads do
		// not stack tables.
		panelTableFluxoCaixaMensalTable.removeAll();
		panelTableFluxoCaixaMensalTable.add(scroll, grid().pos(1, 0).fill().expandAll());
		panelTableFluxoCaixaMensalTable.updateUI();
		panelTableFluxoCaixaMensal.updateUI();

	}
	
	/**
	 * Detailed tab: fetches rows for a list of month numbers and shows OP, the group name and one
	 * block of nine value columns, under a header group named after the months.
	 */
	public void carregarFluxoDetalhado() {
		if(!"Fluxo Detalhado".equals(tab.getTitleAt(tab.getSelectedIndex())))
			return;
		ConsolidacaoAno cAno = tfAno.getObject();
		if (cAno == null || cAno.getAno() == null) {
			return;
		}
		
		Integer ano = cAno.getAno();
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());

		
		List<String> meses = new ArrayList<>();
		
		
		// The detailed query takes months as plain numbers ("1"). A quarter expands to its three
		// months, and no quarter and no month means all twelve.
		if (trimestre > 0) {
			if (trimestre == 1) {
				meses.add("1");
				meses.add("2");
				meses.add("3");
				
			}
			if (trimestre == 2) {
				meses.add("4");
				meses.add("5");
				meses.add("6");
			}
			if (trimestre == 3) {
				meses.add("7");
				meses.add("8");
				meses.add("9");
			}
			if (trimestre == 4) {
				meses.add("10");
				meses.add("11");
				meses.add("12");
			}
				
		} else if (trimestre == 0
				&& Validate.isEmpty(tfMesDetalhe.getWheres())){
			meses.add("1");
			meses.add("2");
			meses.add("3");
			meses.add("4");
			meses.add("5");
			meses.add("6");
			meses.add("7");
			meses.add("8");
			meses.add("9");
			meses.add("10");
			meses.add("11");
			meses.add("12");
		} else {
			// With no quarter but months selected, the combo's keys, the months' numbers, are passed
			// unchanged.
			meses = tfMesDetalhe.getWheres();
		}
		
		// The month list goes to the query as it is. The company condition comes from
		// getWhereSemMesesSelecionados, so months are filtered only through this list.
		ArrayList<FluxoCaixaPlanoContaDetalhado> dados = findFluxoDetalhado(ano, tfRegime.getValue(), meses);
		ArrayList<CellConfigCaixa> columns = new ArrayList<CellConfigCaixa>();
		columns.add(new CellConfigCaixa("OP", "operacao", 30, null, null));
		columns.add(new CellConfigCaixa("Grupo de Contas", "planoContaDescricao", 300, null, null));
		// One block of nine columns, all tagged with month 1, so the whole block forms a single
		// header group.
		columns.addAll(addColumnsMes2(1, ano));
		
		
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);
		
		tableDetalhe = new TableBase(cols, false) {
			@Override
			public Object getValueAt(int row, int column) {
				FluxoCaixaPlanoContaDetalhado caixa = (FluxoCaixaPlanoContaDetalhado) tableDetalhe.getRowValue(row);
				if (caixa == null)
					return super.getValueAt(row, column);
				String colName = getColumnName(column);
				if ("Código".equals(colName)) {
					return caixa.getCodigo();
				} else if ("Plano de Conta".equals(colName)) {
					
					int charCount = caixa.getCodigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for(int i = 0; i < charCount; i++){
						strTab += "     ";
					}
					return strTab + caixa.getPlanoContaDescricao();
				} else if ("OP".equals(colName)) {
					if (PlanoConta.SOMA.equals(caixa.getOperacao()))
						return Transacao.RECEITA;
					if (Transacao.RECEITA.equals(caixa.getOperacao()))
						return Transacao.RECEITA;
					return Transacao.DESPESA;
				}
				return super.getValueAt(row, column);
			}
		};
				
		tableDetalhe.setTableHeader(new GroupableTableHeader(tableDetalhe.getColumnModel()));
		tableDetalhe.setEnabled(true);
		tableDetalhe.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		int mes = 0;
		ColumnGroup group = null;
		GroupableTableHeader header = (GroupableTableHeader) tableDetalhe.getTableHeader();
		for (CellConfigCaixa col : columns) {
			TableColumn tc = tableDetalhe.getColumn(col.getNome());
			tc.setCellRenderer(getCellRendererMes());
			if (col.mes != null) {
				if (col.mes != mes) {
					// Example: ["1", "2", "3"] prints as "[1, 2, 3]" and becomes "1, 2, 3" once the
					// brackets are removed.
					String groupName = meses.toString().replace("[", "").replace("]", "");
					if (col.mes == 13)
						groupName = "Total";
					group = new ColumnGroup(groupName);
					mes = col.mes;
					header.addColumnGroup(group);
				}
				if (group != null) {
					group.add(tc);
				}
			}
		}
		tableDetalhe.setDados(dados);
		tableDetalhe.updateUI();
		Scroll scroll = new Scroll(tableDetalhe);
		scroll.setPreferredSize(100, 100);
		// The blue notice goes above the table in row 0 of the panel, and the table goes below it
		// across two grid columns.
		String aviso = "* Atenção! Essa aba trás os valores do Caixa com base na data de vencimento, podendo haver diferenças em caso de comparação com as demais abas.";
		Label lbAviso = new Label(aviso);
		lbAviso.setForeground(Color.BLUE);
		
		panelDetalheTable.removeAll();
		panelDetalheTable.setLayout(new GridBagLayout());
		panelDetalheTable.add(lbAviso, grid().pos(0, 0).west().margin(5,0,10,0));
		panelDetalheTable.add(scroll, grid().pos(1, 0).width(2).expandAll());
		panelDetalheTable.updateUI();

	}
	
	/**
	 * Returns the nine value columns of the detailed tab, each 80 pixels wide. The mes and ano
	 * arguments only tag the columns for header grouping, since none of the attribute names
	 * carries a month.
	 */
	protected ArrayList<CellConfigCaixa> addColumnsMes2(int mes, int ano){
		int sizeColumn = 80;
		ArrayList<CellConfigCaixa> columns = new ArrayList<CellConfigCaixa>();
		
			columns.add(new CellConfigCaixa("Prev.Bruto", "valorPrevBrutoTotal", sizeColumn, ano, mes));
			columns.add(new CellConfigCaixa("Convenios", "valorConvTotal", sizeColumn, ano, mes));
			columns.add(new CellConfigCaixa("Prev.Liqui.", "valorPrevTotal", sizeColumn, ano, mes));
			columns.add(new CellConfigCaixa("Dedutores", "valorDedTotal", sizeColumn, ano, mes));
			columns.add(new CellConfigCaixa("Pago", "valorPagoTotal", sizeColumn, ano, mes));
			columns.add(new CellConfigCaixa("Encargos", "valorEncargoTotal", sizeColumn, ano, mes));
			columns.add(new CellConfigCaixa("Descontos", "valorDescontoTotal", sizeColumn, ano, mes));
			columns.add(new CellConfigCaixa("Baixas", "valorBaixaTotal", sizeColumn, ano, mes));
			columns.add(new CellConfigCaixa("Aberto", "valorAberTotal", sizeColumn, ano, mes));
		
		return columns;
	}
	
	/**
	 * Passes the session client, the selected org id or null, the comma-separated cost-centre ids,
	 * the movement-type key, the literal true, the company condition and the session user.
	 * RemoteException and GenericException are printed and give an empty list, while other
	 * exceptions reach the caller.
	 */
	protected ArrayList<FluxoCaixaPlanoContaDetalhado> findFluxoDetalhado(Integer ano, String regime, List<String> mes) {
		try {

			Org org = tfOrg.getObject();
			String idsCentros = tfCentroCusto.getCommafiedSeletectedValues();
			ArrayList<FluxoCaixaPlanoContaDetalhado> dados = with(FluxoCaixaManager.class)
					.findFluxoCaixaPorContaContabilDoMes(ano, regime, mes, Session.getOrganizacao().getIdCliente(),
							org != null ? org.getId_org() : null, idsCentros, tfTipoMovimento.getValue(), true, getWhereSemMesesSelecionados(), Session.getUsuario());
			return dados;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return new ArrayList<FluxoCaixaPlanoContaDetalhado>();
	}
	
	/**
	 * Renderer for the detailed tab. Every cell is plain 10-point, and row kind and column name
	 * then add colours, rules and bold.
	 */
	public ColumnRenderer getCellRendererMes() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 10));
				TableBase tableBase = ((TableBase) table);
				String colName = ((TableBase) table).getColumnName(column);
				// The Prev.Bruto column gets a left rule and Aberto a right rule, which frames
				// each nine-column block.
				if (colName.contains("Prev.B")) {
					this.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
				}
				if (colName.contains("Aberto")) {
					this.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));
				}
				
				FluxoCaixaPlanoContaDetalhado caixa = (FluxoCaixaPlanoContaDetalhado) tableBase.getRowValue(row);
				// Rows with no data object keep the default look from the superclass.
				if (caixa == null) return comp;
				// Row kinds: T totals are blue, or orange when the operation is DESPESA. GC rows
				// are green and RES rows yellow, with negative numbers in red and zero or positive
				// ones in blue. Each of these three kinds gets a 40-pixel row. All other rows only
				// get selection colouring.
				boolean isTotal = caixa != null && "T".equals(caixa.getTipoConta());
				Color backgroundColor = table.getBackground();
				comp.setForeground(table.getForeground());
				if (isTotal) {
					backgroundColor = new Color(155, 194, 230); // azul
					if (Transacao.DESPESA.equals(caixa.getOperacao()))
						backgroundColor = new Color(244, 176, 132); // laranja
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					// setRowHeight is called during rendering, so it runs for every cell of such a
					// row, each time with the same height.
					table.setRowHeight(row, 40);
				}else if (caixa != null && "GC".equals(caixa.getTipoConta())) {
					backgroundColor = new Color(192, 224, 192);
					Color foreground = table.getForeground();
					if(value != null && value instanceof Double) {
						Double valor = (Double) value;
						if (valor < 0.0)
							foreground = Color.RED;
						else
							foreground = Color.BLUE;
					}		
					
					comp.setForeground(foreground);	
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					table.setRowHeight(row, 40);
				}else if (caixa != null && "RES".equals(caixa.getTipoConta())) {
					backgroundColor = new Color(255, 255, 160); // amarelo
					Color foreground = table.getForeground();
					if(value != null && value instanceof Double) {
						Double valor = (Double) value;
						if (valor < 0.0)
							foreground = Color.RED;
						else
							foreground = Color.BLUE;
					}		
					
					comp.setForeground(foreground);	
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					table.setRowHeight(row, 40);
				} else {
					// FFFFD0 marks the one cell that lies in both the selected row and the
					// selected column. The rest of a selected row uses the table's selection
					// colour.
					if (table.getSelectedColumn() == column && table.getSelectedRow() == row)
						comp.setBackground(new Color(255, 255, 208)); // amarelo //FFFFD0
					else if (isSelected)
						comp.setBackground(table.getSelectionBackground());
					else
						comp.setBackground(table.getBackground());
				}
				if ("OP".equals(table.getColumnName(column))) {
					this.setHorizontalAlignment(SwingConstants.CENTER);
				}
				return comp;
			}
		};
		return renderer;
	}


	/**
	 * Returns up to three 80-pixel columns for one month, one for each of the Prev, Real and Aber
	 * checks that is on. For month 3, the headers are Prev.03, Real. 03 and Aber.03. The
	 * attributes are valor plus DateUtil's month abbreviation plus Prev, Real or Aber.
	 */
	protected ArrayList<CellConfigCaixa> addColumnsMes(int mes, int ano) {
		String descMes = DateUtil.getMesSigla(mes);
		int sizeColumn = 80;
		ArrayList<CellConfigCaixa> columns = new ArrayList<CellConfigCaixa>();
		if (tfColunaPrevisto.isSelected())
			columns.add(new CellConfigCaixa("Prev."+StringUtil.lpad(mes+"", 2, '0'), "valor"+descMes+"Prev", sizeColumn, ano, mes));
		if (tfColunaRealizado.isSelected())
			columns.add(new CellConfigCaixa("Real. "+StringUtil.lpad(mes+"", 2, '0'), "valor"+descMes+"Real", sizeColumn, ano, mes));
		if (tfColunaAberto.isSelected())
			columns.add(new CellConfigCaixa("Aber."+StringUtil.lpad(mes+"", 2, '0'), "valor"+descMes+"Aber", sizeColumn, ano, mes));
		
		return columns;
	}

	/**
	 * Used by the monthly tab and by the selected-months report. Passing null as the report month
	 * makes the months come from the top selection.
	 */
	protected ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorConta(Integer ano, String regime, Integer trimestre) {
		return findFluxoCaixaPorConta(ano, regime, trimestre, null);
	}

	protected ArrayList<FluxoCaixaPlanoConta> findFluxoCaixaPorConta(Integer ano, String regime, Integer trimestre, Integer mesSelecionadoReport) {
		try {
			
			Org org = tfOrg.getObject();
			String idsCentros = tfCentroCusto.getCommafiedSeletectedValues();
			ArrayList<Integer> mesesSelecionadosFiltro = new ArrayList<>();
			// A report month, when given, replaces the month selection entirely, so reportMensal
			// fetches exactly one month.
			if (mesSelecionadoReport == null) {
				mesesSelecionadosFiltro = getMesesSelecionadosFiltro();
			} else {
				mesesSelecionadosFiltro.add(mesSelecionadoReport);
			}
			ArrayList<FluxoCaixaPlanoConta> dados = with(FluxoCaixaManager.class)
					.findFluxoCaixaPorContaContabil(ano, regime, trimestre, Session.getOrganizacao().getIdCliente(),
							org != null ? org.getId_org() : null, idsCentros, null, true, tfDetalharPlanoContasFluxoCaixa.isSelected(), getWhereSemMesesSelecionados(),  mesesSelecionadosFiltro,
							Session.getUsuario());
			return dados;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<FluxoCaixaPlanoConta>();
	}

		/**
		 * Renderer for the monthly tab. Each column gets its own instance because the header loop
		 * calls this method once per column.
		 */
		public ColumnRenderer getCellRenderer() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 10));
				TableBase tableBase = ((TableBase) table);
				String colName = ((TableBase) table).getColumnName(column);
				// Every header containing Prev gets a left rule, Prev.T included. When the
				// previsto check is on, each month block and the totals therefore start with a
				// line.
				if (colName.contains("Prev")) {
					this.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
				}
				FluxoCaixaPlanoConta caixa = (FluxoCaixaPlanoConta) tableBase.getRowValue(row);
				if (caixa == null) return comp;
				boolean isTotal = caixa != null && "T".equals(caixa.getTipoConta());
				Color backgroundColor = table.getBackground();
				comp.setForeground(table.getForeground());
				// The group column's bold 12 is set before the row-kind branches, which reset the
				// font to bold 10 on T, GC and RES rows.
				if("Grupo de Contas".equals(table.getColumnName(column)))
					comp.setFont(new Font( "SansSerif", Font.BOLD,  12));
				if (isTotal) {
					backgroundColor = new Color(155, 194, 230); // azul
					if (Transacao.DESPESA.equals(caixa.getOperacao()))
						backgroundColor = new Color(244, 176, 132); // laranja
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					table.setRowHeight(row, 40);
				}else if (caixa != null && "GC".equals(caixa.getTipoConta())) {
					backgroundColor = new Color(192, 224, 192);
					Color foreground = table.getForeground();
					if(value != null && value instanceof Double) {
						Double valor = (Double) value;
						if (valor < 0.0)
							foreground = Color.RED;
						else
							foreground = Color.BLUE;
					}		
					
					comp.setForeground(foreground);	
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					table.setRowHeight(row, 40);
				}else if (caixa != null && "RES".equals(caixa.getTipoConta())) {
					backgroundColor = new Color(255, 255, 160); // amarelo
					Color foreground = table.getForeground();
					if(value != null && value instanceof Double) {
						Double valor = (Double) value;
						if (valor < 0.0)
							foreground = Color.RED;
						else
							foreground = Color.BLUE;
					}		
					
					comp.setForeground(foreground);		
					comp.setBackground(backgroundColor);
					comp.setFont(new Font("SansSerif", Font.BOLD, 10));
					table.setRowHeight(row, 40);
				} else if (caixa.getIsCalculaFluxoCaixa() == 0) {
					comp.setFont(new Font("SansSerif", Font.PLAIN, 10));
				} else {
					if (table.getSelectedColumn() == column && table.getSelectedRow() == row)
						comp.setBackground(new Color(255, 255, 208)); // amarelo //FFFFD0
					else if (isSelected)
						comp.setBackground(table.getSelectionBackground());
					else
						comp.setBackground(table.getBackground());
				}
				if ("OP".equals(table.getColumnName(column))) {
					this.setHorizontalAlignment(SwingConstants.CENTER);
				}
				return comp;
			}
		};
		return renderer;
	}

	/**
	 * A CellConfig tagged with year and month. Month 1 to 12 marks a month column, 13 a total
	 * column and null a fixed column. The header loops group columns by this value.
	 */
	@SuppressWarnings("unused")
	public class CellConfigCaixa extends CellConfig {
		public Integer ano = null;
		public Integer mes = null;

		public CellConfigCaixa(String nome, String atributo, Integer size, Integer ano, Integer mes) {
			super(nome, atributo, size);
			this.ano = ano;
			this.mes = mes;
		}
	}

	/**
	 * Chart tab: fills the line chart with the projected flow of the year and the balance table
	 * with each account's closing balance at year end.
	 */
	protected void carregarGraficoFluxoCaixa() throws GuiException {
		if(tab.getSelectedIndex() != 2)
			return;
		
		System.out.println("FrameFluxoCaixaOperacionalContabil.carregarGraficoFluxoCaixa()");
		ConsolidacaoAno cAno = tfAno.getObject();
		if (cAno == null || cAno.getAno() == null) {
			return;
		}
		ArrayList<IChartItem> itens = new ArrayList<IChartItem>();
		try {
			Integer idOrg = null;
			if (tfOrg.getObject() != null)
				idOrg = tfOrg.getObject().getId_org();
			FluxoCaixaManager gm = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
			// getWhere adds both the company condition and the month condition. The table tabs'
			// queries use getWhereSemMesesSelecionados instead.
			ArrayList<FluxoCaixaProjetado> al = gm.findFluxoProjetadoAno(cAno.getAno(), idOrg, Session.getOrganizacao().getIdCliente(), getWhere());
			itens.addAll(al);
			graficoFluxoCaixa.getBase().setValues(itens);
			graficoFluxoCaixa.updateChart();
			
			
			// Balances are read at 31 December of the chosen year. A null result leaves the
			// balance table empty.
			FluxoCaixaProjetado saldo = gm.findSaldoForFluxoCaixa(DateUtil.getSqlDate(31, 12, cAno.getAno()), Session.getOrganizacao().getIdCliente());
			ArrayList<SaldoConta> saldosConta = new ArrayList<SaldoConta>();
			if (saldo != null) {
				saldosConta = saldo.getSaldoContas();
			}
			tableSaldoContas.setDados(saldosConta);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Managerial tab: fetches the accounting managerial flow and shows Código, OP, the indented
	 * plan-account name, the month columns of the chosen period and up to two year totals, with a
	 * total row under each value column.
	 */
	public void carregarFluxoGerencial() {
		if (!"Fluxo Gerencial".equals(tab.getTitleAt(tab.getSelectedIndex())))
			return;
		
		System.out.println("FrameFluxoCaixaOperacionalContabil.carregarFluxoGerencial()");
		ConsolidacaoAno cAno = tfAno.getObject();
		if (cAno == null || cAno.getAno() == null) {
			return;
		}

		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		ArrayList<DreGerencialContabil> dados = findFluxoGerencial(ano, tfRegime.getValue(), trimestre);

		ArrayList<CellConfigFluxoGerencial> columns = new ArrayList<CellConfigFluxoGerencial>();
		columns.add(new CellConfigFluxoGerencial("Código", "codigo", 90, null, null));
		columns.add(new CellConfigFluxoGerencial("OP", "operacao", 30, null, null));
		columns.add(new CellConfigFluxoGerencial("Plano de Conta", "planoContaDescricao", 300, null, null));
		
		// Quarter 0 turns all four flags on, so the whole year shows. Otherwise only the chosen
		// quarter's three months appear.
		boolean tri1 = trimestre == 0 || trimestre == 1;
		boolean tri2 = trimestre == 0 || trimestre == 2;
		boolean tri3 = trimestre == 0 || trimestre == 3;
		boolean tri4 = trimestre == 0 || trimestre == 4;
		
		if (tri1) {
			// With both checks on, forecast and realized columns interleave per month: Jan.Prev.,
			// Jan.Real., Fev.Prev. and so on. With one check on, only that kind appears. With
			// neither, no month columns appear.
			if (tfColunaPrevistoGerencial.isSelected() && tfColunaRealizadoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Jan.Prev.", "valorPrevJan", 90, ano, 1));
				columns.add(new CellConfigFluxoGerencial("Jan.Real.", "valorRealJan", 90, ano, 1));
				columns.add(new CellConfigFluxoGerencial("Fev.Prev.", "valorPrevFev", 90, ano, 2));
				columns.add(new CellConfigFluxoGerencial("Fev.Real.", "valorRealFev", 90, ano, 2));
				columns.add(new CellConfigFluxoGerencial("Mar.Prev.", "valorPrevMar", 90, ano, 3));
				columns.add(new CellConfigFluxoGerencial("Mar.Real.", "valorRealMar", 90, ano, 3));
			}else if (tfColunaRealizadoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Jan.Real.", "valorRealJan", 90, ano, 1));
				columns.add(new CellConfigFluxoGerencial("Fev.Real.", "valorRealFev", 90, ano, 2));
				columns.add(new CellConfigFluxoGerencial("Mar.Real.", "valorRealMar", 90, ano, 3));
			}else if (tfColunaPrevistoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Jan.Prev.", "valorPrevJan", 90, ano, 1));
				columns.add(new CellConfigFluxoGerencial("Fev.Prev.", "valorPrevFev", 90, ano, 2));
				columns.add(new CellConfigFluxoGerencial("Mar.Prev.", "valorPrevMar", 90, ano, 3));
			}	
		}
		if (tri2) {
			if (tfColunaPrevistoGerencial.isSelected() && tfColunaRealizadoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Abr.Prev.", "valorPrevAbr", 90, ano, 4));
				columns.add(new CellConfigFluxoGerencial("Abr.Real.", "valorRealAbr", 90, ano, 4));
				columns.add(new CellConfigFluxoGerencial("Mai.Prev.", "valorPrevMai", 90, ano, 5));
				columns.add(new CellConfigFluxoGerencial("Mai.Real.", "valorRealMai", 90, ano, 5));
				columns.add(new CellConfigFluxoGerencial("Jun.Prev.", "valorPrevJun", 90, ano, 6));
				columns.add(new CellConfigFluxoGerencial("Jun.Real.", "valorRealJun", 90, ano, 6));
			}else if (tfColunaPrevistoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Abr.Prev.", "valorPrevAbr", 90, ano, 4));
				columns.add(new CellConfigFluxoGerencial("Mai.Prev.", "valorPrevMai", 90, ano, 5));
				columns.add(new CellConfigFluxoGerencial("Jun.Prev.", "valorPrevJun", 90, ano, 6));
			}else if (tfColunaRealizadoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Abr.Real.", "valorRealAbr", 90, ano, 4));
				columns.add(new CellConfigFluxoGerencial("Mai.Real.", "valorRealMai", 90, ano, 5));
				columns.add(new CellConfigFluxoGerencial("Jun.Real.", "valorRealJun", 90, ano, 6));
			}
		}
		if (tri3){
			if (tfColunaPrevistoGerencial.isSelected() && tfColunaRealizadoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Jul.Prev.", "valorPrevJul", 90, ano, 7));
				columns.add(new CellConfigFluxoGerencial("Jul.Real.", "valorRealJul", 90, ano, 7));
				columns.add(new CellConfigFluxoGerencial("Ago.Prev.", "valorPrevAgo", 90, ano, 8));
				columns.add(new CellConfigFluxoGerencial("Ago.Real.", "valorRealAgo", 90, ano, 8));
				columns.add(new CellConfigFluxoGerencial("Set.Prev.", "valorPrevSet", 90, ano, 9));
				columns.add(new CellConfigFluxoGerencial("Set.Real.", "valorRealSet", 90, ano, 9));		
			}else if (tfColunaPrevistoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Jul.Prev.", "valorPrevJul", 90, ano, 7));
				columns.add(new CellConfigFluxoGerencial("Ago.Prev.", "valorPrevAgo", 90, ano, 8));
				columns.add(new CellConfigFluxoGerencial("Set.Prev.", "valorPrevSet", 90, ano, 9));
			}else if (tfColunaRealizadoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Jul.Real.", "valorRealJul", 90, ano, 7));
				columns.add(new CellConfigFluxoGerencial("Ago.Real.", "valorRealAgo", 90, ano, 8));
				columns.add(new CellConfigFluxoGerencial("Set.Real.", "valorRealSet", 90, ano, 9));
			}
		}
		if (tri4) {
			if (tfColunaPrevistoGerencial.isSelected() && tfColunaRealizadoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Out.Prev.", "valorPrevOut", 90, ano, 10));
				columns.add(new CellConfigFluxoGerencial("Out.Real.", "valorRealOut", 90, ano, 10));
				columns.add(new CellConfigFluxoGerencial("Nov.Prev.", "valorPrevNov", 90, ano, 11));
				columns.add(new CellConfigFluxoGerencial("Nov.Real.", "valorRealNov", 90, ano, 11));
				columns.add(new CellConfigFluxoGerencial("Dez.Prev.", "valorPrevDez", 90, ano, 12));
				columns.add(new CellConfigFluxoGerencial("Dez.Real.", "valorRealDez", 90, ano, 12));
			}else if (tfColunaPrevistoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Out.Prev.", "valorPrevOut", 90, ano, 10));
				columns.add(new CellConfigFluxoGerencial("Nov.Prev.", "valorPrevNov", 90, ano, 11));
				columns.add(new CellConfigFluxoGerencial("Dez.Prev.", "valorPrevDez", 90, ano, 12));
			}else if (tfColunaRealizadoGerencial.isSelected()) {
				columns.add(new CellConfigFluxoGerencial("Out.Real.", "valorRealOut", 90, ano, 10));
				columns.add(new CellConfigFluxoGerencial("Nov.Real.", "valorRealNov", 90, ano, 11));
				columns.add(new CellConfigFluxoGerencial("Dez.Real.", "valorRealDez", 90, ano, 12));
			}
		}
		
		// The year totals use month 13. With neither check on, the table holds only Código, OP and
		// Plano de Conta.
		if (tfColunaPrevistoGerencial.isSelected())
			columns.add(new CellConfigFluxoGerencial("Total Prev.", "valorPrevTotal", 110, ano, 13));
		if (tfColunaRealizadoGerencial.isSelected())
			columns.add(new CellConfigFluxoGerencial("Total Real.", "valorRealTotal", 110, ano, 13));
		
		
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);
		tableFluxoGerencial = new TableBase(cols, false) {
			@Override
			public Object getValueAt(int row, int column) {
				// Código returns the code. Plano de Conta indents the description by one
				// five-space run per dot in the code. OP maps SOMA and RECEITA to RECEITA and
				// anything else to DESPESA.
				DreGerencialContabil dre = (DreGerencialContabil) tableFluxoGerencial.getRowValue(row);
				if (dre == null)
					return super.getValueAt(row, column);
				String colName = getColumnName(column);
				if ("Código".equals(colName)) {
					return dre.getCodigo();
				} else if ("Plano de Conta".equals(colName)) {
					
					int charCount = dre.getCodigo().replaceAll("[^.]", "").length();
					String strTab = "";
					for(int i = 0; i < charCount; i++){
						strTab += "     ";
					}
					return strTab + dre.getPlanoContaDescricao();
				} else if ("OP".equals(colName)) {
					if (PlanoConta.SOMA.equals(dre.getOperacao()))
						return Transacao.RECEITA;
					if (Transacao.RECEITA.equals(dre.getOperacao()))
						return Transacao.RECEITA;
					return Transacao.DESPESA;
				}
				return super.getValueAt(row, column);
			}

			// Renderer for totals: bold 13 on yellow, red when the value is a negative Double, and
			// blue otherwise, null and non-numeric values included.
			public ColumnRenderer getColumnRendererTotal() {
				ColumnRenderer rendererTotal = new ColumnRenderer() {
					@Override
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {
						Component comp = super.getTableCellRendererComponent(table, value, isSelected,
								hasFocus, row, column);
						Double valor = null;
						if(value instanceof Double)
							valor = (Double) value;
						Color foreground = Color.BLUE;
						if (valor != null && valor < 0.0)
							foreground = Color.RED;
						
						comp.setFont(new Font("SansSerif", Font.BOLD, 13));
						comp.setForeground(foreground);
						comp.setBackground(new Color(255, 255, 160)); // amarelo
						return comp;
					}
				};
				return rendererTotal;
			}
		};

		
		tableFluxoGerencial.setEnabled(true);
		tableFluxoGerencial.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Every column gets the managerial renderer. Each month or total column, where year and
		// month are both set, gets a TotalColumnFluxoGerencial keyed by its header.
		for (CellConfigFluxoGerencial col : columns) {
			tableFluxoGerencial.getColumn(col.getNome()).setCellRenderer(getCellRendererFluxoGerencial());
			if (col.ano != null && col.mes != null)
				tableFluxoGerencial.addTotalColumn(col.getNome(), new TotalColumnFluxoGerencial(col.ano, col.mes, col.getNome()));
		}
		tableFluxoGerencial.setDados(dados);
		tableFluxoGerencial.updateUI();
		panelTableFluxoGerencial.removeAll();
		panelTableFluxoGerencial.setLayout(new GridBagLayout());
		// Plain GridBagConstraints that fill both ways with full weight, so the scroll pane takes
		// the whole panel.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
        Scroll scroll = new Scroll(tableFluxoGerencial);
        scroll.setPreferredSize(100, 100);
        panelTableFluxoGerencial.add(scroll, gbc);
		panelTableFluxoGerencial.updateUI();

	}
	
	/**
	 * Renderer for the managerial tab. The background comes from the account level, and selection
	 * is shown only where no level colour applies.
	 */
	public ColumnRenderer getCellRendererFluxoGerencial() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				TableBase tableBase = ((TableBase) table);
				DreGerencialContabil dre =  (DreGerencialContabil) tableBase.getRowValue(row);
				if (dre == null) return comp;
				// A row counts as synthetic only when its type is SINTETICA and it has a level.
				// Its background then comes from PlanoConta.getColorRenderer for that level, with
				// black bold text.
				boolean isSintetico = dre != null && PlanoConta.SINTETICA.equals(dre.getTipoConta()) && dre.getNivel() != null;
				Color backgroundColor = null;
				if (isSintetico) {
					backgroundColor = PlanoConta.getColorRenderer(dre.getNivel());
				}
				
				if (backgroundColor != null)
					comp.setBackground(backgroundColor);
				else
					comp.setBackground(Color.WHITE);
				if (isSintetico) {
					comp.setFont(new Font("SansSerif", Font.BOLD, 12));
					comp.setForeground(Color.BLACK);
				} 
				if ("OP".equals(table.getColumnName(column))) {
					this.setHorizontalAlignment(SwingConstants.CENTER);
				}
				// The focused cell is always FFFFD0. Selection colours apply only to rows without
				// a level colour, so a coloured synthetic row keeps its colour when selected.
				if (table.getSelectedColumn() == column && table.getSelectedRow() == row)
					comp.setBackground(new Color(255, 255, 208)); // amarelo //FFFFD0
				else if (backgroundColor == null) {
					if (isSelected)
						comp.setBackground(table.getSelectionBackground());
					else
						comp.setBackground(table.getBackground());
				}
				
				return comp;
			}
		};
		return renderer;
	}
	
	@SuppressWarnings("unused")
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
	 * Total row for one managerial column. It sums the top-level rows' forecast or realized value
	 * for its month, with outflows negative.
	 */
	public class TotalColumnFluxoGerencial extends TotalColumnSoma {

		public Integer ano = null;
		public Integer mes = null;
		public String colName = null;

		public TotalColumnFluxoGerencial(Integer ano, Integer mes, String colName) {
			this.ano = ano;
			this.mes = mes;
			this.colName = colName;
		}

		@Override
		public Double getTotal(ArrayList<Object> dados) {
			// cacheValue, total and casasDecimais come from TotalColumnSoma. With caching on, the
			// first computed total is returned on later calls.
			if (this.total != null && this.cacheValue)
				return this.total;
			this.total = 0.0;
			for (Object object : dados) {
				DreGerencialContabil dre = (DreGerencialContabil) object;
				// Only rows with level null or 0 count, and deeper rows are skipped.
				if (dre.getNivel() != null && dre.getNivel() != 0)
					continue;
				// The header decides the side: a header containing Real reads the realized value,
				// and any other header reads the forecast.
				Double valor = colName.contains("Real") ?  dre.getValorRealMes(mes) : dre.getValorPrevMes(mes);
				if (valor == null)
					continue;
				// Positive SUBTRAI or DESPESA values become negative, while values already
				// negative stay as they are. RECEITA 1000 and DESPESA 400 total 600, and a DESPESA
				// stored as -400 also gives 600.
				if (PlanoConta.SUBTRAI.equals(dre.getOperacao()) && valor > 0.0)
					valor = valor * -1.0;
				else if (Transacao.DESPESA.equals(dre.getOperacao()) && valor > 0.0)
					valor = valor * -1.0;
				this.total = soma(this.total, valor, casasDecimais);
			}
			return this.total;
		}
	}
	
	/**
	 * Calls the managerial query with the group of accounts, the Sintético check, the month list
	 * from getMesesSelecionadosFiltro and the usual org, cost-centre and movement filters. Any
	 * exception gives an empty list.
	 */
	protected ArrayList<DreGerencialContabil> findFluxoGerencial(Integer ano, String regime, Integer trimestre) {
		try {
			GrupoContas gc = tfGrupoContas.getObject();
			Org org = tfOrg.getObject();
			String idsCentros = tfCentroCusto.getCommafiedSeletectedValues();
			// The company condition is written against alias t, and the replace moves it to alias
			// mov for this query.
			String defaultWhere = getWhereSemMesesSelecionados().replace(" and t.id_org in ", " and mov.id_org in ");
			ArrayList<DreGerencialContabil> dados = with(DREContabilManager.class)
					.findFluxoGerencialContabil(ano, regime, trimestre, Session.getOrganizacao().getIdCliente(),
							org != null ? org.getId_org() : null,
									idsCentros, gc != null ? gc.getIdGrupoContas() : null, tfTipoMovimento.getValue(), true, defaultWhere, tfSintetico.isSelected(), getMesesSelecionadosFiltro(), Session.getUsuario());
			return new ArrayList<DreGerencialContabil>(dados);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<DreGerencialContabil>();
	}


	/**
	 * Daily tab: fetches one row per day of the month chosen in tfMes, splits the rows over the
	 * two tables and fills the three total fields.
	 */
	public void carregarFluxoDiario() {
		if(!"Fluxo Diário".equals(tab.getTitleAt(tab.getSelectedIndex())))
			return;
		
		System.out.println("FrameFluxoCaixaOperacionalContabil.carregarFluxoDiario() - Resultados Por Conta");
		ConsolidacaoAno cAno = tfAno.getObject();
		if (cAno == null || cAno.getAno() == null) {
			return;
		}
			
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DateUtil.getCurrentDate());
        @SuppressWarnings("unused")
		int ano = calendar.get(Calendar.YEAR);


		// The daily tab uses its own month combo, tfMes, not the month selection at the top.
		ArrayList<FluxoCaixaMes> fluxo = findFluxoCaixaMes(cAno.getAno(), tfMes.getMesSelecionado());
		ArrayList<FluxoCaixaMes> listTable1 = new ArrayList<FluxoCaixaMes>();
		ArrayList<FluxoCaixaMes> listTable2 = new ArrayList<FluxoCaixaMes>();
		Double totalReceitas = 0.0;
		Double totalDespesas = 0.0;
		for (int i = 0; i < fluxo.size(); i++) {
			// Rows 0 to 15 go to the first table and the rest to the second. 31 rows split into 16
			// and 15, and 10 rows leave the second table empty.
			if (i < 16) {		
				listTable1.add(fluxo.get(i));
			} else {
				listTable2.add(fluxo.get(i));
				
			}
			// The totals cover all rows of both tables. Receitas of 500 and 300 and despesas of
			// 200 give 800, 200 and a result of 600.
			totalReceitas += fluxo.get(i).getValorReceitas();
			totalDespesas += fluxo.get(i).getValorDespesas();
		}
		
		tfTotalReceitas.setValue(formatTextFieldTotais(totalReceitas, tfTotalReceitas));
		tfTotalDespesas.setValue(formatTextFieldTotais(totalDespesas, tfTotalDespesas));
		tfTotalResultadoDia.setValue(formatTextFieldTotais(totalReceitas - totalDespesas, tfTotalResultadoDia));
		
		table1FluxoDiario.setDados(listTable1);
		table2FluxoDiario.setDados(listTable2);
		
	}
	
	/**
	 * Builds tab 5 with its two checks and an empty table panel. carregarResultadosPorCaixa
	 * replaces the table on each load.
	 */
	public void initComponentsResultadosPorCaixa() {
		panelTabResultadosPorCaixa = new Panel();
		panelTableResultadosPorCaixa = new Panel();
		tableResultadosPorCaixa = new TableBase();

		panelTableResultadosPorCaixa.setPreferredSize(new Dimension(900, 350));
		
		tfDetalharPlanosConta = new Check("Detalhar plano de contas");
		tfOcultarLinhasSemMovimentacao2 = new Check("Ocultar linhas sem movimentação");
		tfOcultarLinhasSemMovimentacao2.addActionListener(e -> {
		});
		
		panelTabResultadosPorCaixa.add(tfDetalharPlanosConta, grid().pos(0, 0).west().margin(10));
		panelTabResultadosPorCaixa.add(tfOcultarLinhasSemMovimentacao2, grid().pos(0, 1).west().margin(10));
		panelTabResultadosPorCaixa.add(panelTableResultadosPorCaixa, grid().pos(1,0).expandAll().width(10));
		
		tab.addTab("Demonstrativo Fluxo de Caixa",panelTabResultadosPorCaixa);
	}
	
	/**
	 * Statement tab: fetches the cash-flow statement by account group and shows Código, OP, the
	 * indented group, forecast and realized columns per month, and two year totals.
	 */
	public void carregarResultadosPorCaixa() {
		if(!"Demonstrativo Fluxo de Caixa".equals(tab.getTitleAt(tab.getSelectedIndex())))
			return;
		
		System.out.println("FrameFluxoCaixaOperacionalContabil.carregarResultadosPorCaixa()");
		ConsolidacaoAno cAno = tfAno.getObject();
		if (cAno == null || cAno.getAno() == null) {
			return;
		}
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		
		ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> dados = findDreResultadosPorCaixa(ano, tfRegime.getValue(), trimestre);
		ArrayList<CellConfigCaixa> columns = new ArrayList<CellConfigCaixa>();
		columns.add(new CellConfigCaixa("Código", "_sigla", 90, null, null));
		columns.add(new CellConfigCaixa("OP", "_operacao", 30, null, null));
		columns.add(new CellConfigCaixa("Grupo", "_grupoContas", 300, null, null));
		ArrayList<Integer> selectedMeses = getMesesSelecionadosFiltro();

		// The month columns come from getMesesSelecionadosFiltro when it has entries, and
		// otherwise cover all twelve months. The quarter is passed to the query but does not
		// choose columns here.
		if (!selectedMeses.isEmpty()) {
			for (Integer mes : getMesesSelecionadosFiltro()) {
				columns.addAll(addColumnsMesDemonstrativoFluxoCaixa(mes, ano));
			}
		} else {
			for (int i=1; i <= 12; i++) {
				columns.addAll(addColumnsMesDemonstrativoFluxoCaixa(i, ano));
			}
		}
		
		// Both totals carry month 13 and so share one Total header group.
		columns.add(new CellConfigCaixa("Total", "valorTotal", 110, ano, 13));
		columns.add(new CellConfigCaixa("Total Prev", "valorTotalPrev", 110, ano, 13));
		 
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);
		tableResultadosPorCaixa = new TableBase(cols, false) {
			@Override
			public Object getValueAt(int row, int column) {
				DreGrupoContasDemonstrativoFluxoCaixa dre = (DreGrupoContasDemonstrativoFluxoCaixa) tableResultadosPorCaixa.getRowValue(row);
				if (dre == null)
					return super.getValueAt(row, column);
				String colName = getColumnName(column);
				if ("Código".equals(colName)) {
					return dre.get_sigla();
				} else if ("Grupo".equals(colName)) {
					// The indentation follows the row's level directly, so level 2 gives ten
					// spaces.
					int charCount = dre.get_nivel();
					String strTab = "";
					for(int i = 0; i < charCount; i++){
						strTab += "     ";
					}
					return strTab + dre.get_grupoContas();
				} else if ("OP".equals(colName)) {	
					return dre.get_operacao();
				}
				return super.getValueAt(row, column);
			}
		};
		
		tableResultadosPorCaixa.setTableHeader(new GroupableTableHeader(tableResultadosPorCaixa.getColumnModel()));
		tableResultadosPorCaixa.setEnabled(true);
		tableResultadosPorCaixa.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (CellConfigCaixa col : columns) {
			tableResultadosPorCaixa.getColumn(col.getNome()).setCellRenderer(getCellRendererGrupoContasResultadosPorCaixa());
		}
		
		int mes = 0;
		ColumnGroup group = null;
		GroupableTableHeader header = (GroupableTableHeader) tableResultadosPorCaixa.getTableHeader();
		for (CellConfigCaixa col : columns) {
			TableColumn tc = tableResultadosPorCaixa.getColumn(col.getNome());
			tc.setCellRenderer(getCellRendererGrupoContasResultadosPorCaixa());
			if (col.mes != null) {
				if (col.mes != mes) {
					String groupName = DateUtil.getMesSigla(col.mes);
					if (col.mes == 13)
						groupName = "Total";
					group = new ColumnGroup(groupName);
					mes = col.mes;
					header.addColumnGroup(group);
				}
				if (group != null) {
					group.add(tc);
				}
			}
		}
		
		tableResultadosPorCaixa.setDados(dados);
		tableResultadosPorCaixa.updateUI();
		
		panelTableResultadosPorCaixa.removeAll();
		panelTableResultadosPorCaixa.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
        Scroll scroll = new Scroll(tableResultadosPorCaixa);
        scroll.setPreferredSize(100, 100);
        panelTableResultadosPorCaixa.add(scroll, gbc);
		panelTableResultadosPorCaixa.updateUI();
	}
	
	/**
	 * Renderer for DreGrupoContasDemonstrativoFluxoCaixa rows: bold 10, bold 12 on a Grupo de
	 * Contas column, a left rule on Prev columns and a centred OP column. It sets no backgrounds.
	 */
	public ColumnRenderer getCellRendererDemonstrativoFluxoCaixa() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 10));
				TableBase tableBase = ((TableBase) table);
				String colName = ((TableBase) table).getColumnName(column);
				if (colName.contains("Prev")) {
					this.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
				}
				DreGrupoContasDemonstrativoFluxoCaixa caixa = (DreGrupoContasDemonstrativoFluxoCaixa) tableBase.getRowValue(row);
				if (caixa == null) return comp;
				Color backgroundColor = table.getBackground();
				comp.setForeground(table.getForeground());
				if("Grupo de Contas".equals(table.getColumnName(column)))
					comp.setFont(new Font( "SansSerif", Font.BOLD,  12));
				if ("OP".equals(table.getColumnName(column))) {
					this.setHorizontalAlignment(SwingConstants.CENTER);
				}
				return comp;
			}
		};
		return renderer;
	}


	/**
	 * Two 100-pixel columns per month. Each header is the month abbreviation plus Prev. or Real.
	 * The realized attribute has no suffix, while the forecast one ends in Prev.
	 */
	protected ArrayList<CellConfigCaixa> addColumnsMesDemonstrativoFluxoCaixa(int mes, int ano) {
		String descMes = DateUtil.getMesSigla(mes);
		int sizeColumn = 100;
		ArrayList<CellConfigCaixa> columns = new ArrayList<CellConfigCaixa>();
		columns.add(new CellConfigCaixa(descMes + " Prev.", "valor" + descMes+"Prev", sizeColumn, ano, mes));
		columns.add(new CellConfigCaixa(descMes + " Real.", "valor" + descMes, sizeColumn, ano, mes));
		return columns;
	}

	/**
	 * Builds its own company condition on alias mov instead of using the t-based helpers. It sends
	 * the months as strings, an empty group-id string, the Detalhar and Ocultar checks and two
	 * literal true flags. Any exception gives an empty list.
	 */
	protected ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> findDreResultadosPorCaixa(Integer ano, String regime, Integer trimestre) {
		try {
			Org org = tfOrg.getObject();
			String idsGc = "";
				
			String idsCentros = tfCentroCusto.getCommafiedSeletectedValues();
			String where = "";
			if(tfEmpresa != null && tfEmpresa.getObject() != null){
				where = where + " and mov.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + tfEmpresa.getObject().getIdEmpresa() + "')";
			} 
			ArrayList<DreGrupoContasDemonstrativoFluxoCaixa> dados = with(DREContabilManager.class)
					.findDreResultadosPorCaixaContabilV2(ano, regime, trimestre, Session.getOrganizacao().getIdCliente(),
							org != null ? org.getId_org() : null, idsCentros, tfTipoMovimento.getValue(), tfDetalharPlanosConta.isSelected(),
								tfOcultarLinhasSemMovimentacao2.isSelected(), true, true, getMesesSelecionadosFiltro().stream().map(String::valueOf).collect(Collectors.toList()),
											where, idsGc, Session.getUsuario());
			return new ArrayList<>(dados);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Same shape as CellConfigCaixa: a CellConfig tagged with year and month.
	 */
	public class CellConfigDRE extends CellConfig {
		public Integer ano = null;
		public Integer mes = null;

		public CellConfigDRE(String nome, String atributo, Integer size, Integer ano, Integer mes) {
			super(nome, atributo, size);
			this.ano = ano;
			this.mes = mes;
		}
	}

	/**
	 * Sums the top-level DreGerencial rows for one month. Unlike TotalColumnFluxoGerencial, it
	 * flips the sign of every SUBTRAI and DESPESA value, so a DESPESA of 400 adds -400 and one of
	 * -400 adds +400.
	 */
	public class TotalColumnDRE extends TotalColumnSoma {

		public Integer ano = null;
		public Integer mes = null;

		public TotalColumnDRE(Integer ano, Integer mes) {
			this.ano = ano;
			this.mes = mes;
		}

		@Override
		public Double getTotal(ArrayList<Object> dados) {
			if (this.total != null && this.cacheValue)
				return this.total;
			this.total = 0.0;
			for (Object object : dados) {
				DreGerencial dre = (DreGerencial) object;
				if (dre.getNivel() != null && dre.getNivel() != 0)
					continue;
				Double valor = dre.getValorMes(mes);
				if (valor == null)
					continue;
				if (PlanoConta.SUBTRAI.equals(dre.getOperacao()))
					valor = valor * -1.0;
				else if (Transacao.DESPESA.equals(dre.getOperacao()))
					valor = valor * -1.0;
				this.total = soma(this.total, valor, casasDecimais);
			}
			return this.total;
		}
	}

	/**
	 * Reads the row from the tableResultadosPorCaixa field, not from the table argument, so it
	 * follows the statement tab's current table.
	 */
	public ColumnRenderer getCellRendererGrupoContasResultadosPorCaixa() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				DreGrupoContasDemonstrativoFluxoCaixa grupo = (DreGrupoContasDemonstrativoFluxoCaixa) tableResultadosPorCaixa.getRowValue(row);
				if(grupo == null) return comp;
				// Only groups with a colour are bold.
				int fontBold = Font.PLAIN;
				// Rows with a colour code use that colour for their text. Rows without one are
				// black.
				if(grupo.get_cor() != null) {
					comp.setForeground(ColorComponent.getColorByCor(grupo.get_cor()));
					fontBold = Font.BOLD;
				} else {
					comp.setForeground(Color.BLACK);
				}
				comp.setFont(new Font("SansSerif", fontBold, 12));

				if ("OP".equals(table.getColumnName(column))) {
					this.setHorizontalAlignment(SwingConstants.CENTER);
				}
				if(table.getSelectedColumn() == column && table.getSelectedRow() == row)
					comp.setBackground(new Color(255, 255, 208)); // amarelo //FFFFD0
				else if (isSelected)
					comp.setBackground(table.getSelectionBackground());
				else
					comp.setBackground(table.getBackground());
				return comp;
			}
		};
		return renderer;
	}
	
	/**
	 * Builds tab 4: the month combo, two tables over the same four columns, and a box with the
	 * three read-only totals.
	 */
	public void initComponentsFluxoDiario() {
		panelTableFluxoDiario = new Panel();
		panelTabFluxoDiario = new Panel();
		panelTotal = new Panel();
		
		tfMes = new ComboMes();
		panelTabFluxoDiario.add(new Label("Selecione o mês:"), label().pos(0, 0));
		panelTabFluxoDiario.add(tfMes, grid().pos(0, 1).margin(10));
		// Changing the month reloads the daily tab directly on the event thread, without the
		// Loader that carregar uses. carregarFluxoDiario still returns at once if another tab is
		// selected.
		tfMes.addActionListener(e-> {
			carregarFluxoDiario();
		});
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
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

		
		// Both tables share the same column list object.
		table1FluxoDiario = new TableBase(columns, false);
		table2FluxoDiario = new TableBase(columns, false);
		
		panelTableFluxoDiario.add(new Scroll(table1FluxoDiario), grid().pos(0, 0).margin(1,1,1,10).expandAll().height(2));
		panelTableFluxoDiario.add(new Scroll(table2FluxoDiario), grid().pos(0, 1).expandAll());
		
		
		panelTotal.add(new Label("Total Receitas: "), label().pos(1,3).east().expandHorizontal());
		panelTotal.add(tfTotalReceitas, grid().pos(1,4).west());
		
		panelTotal.add(new Label("Total Despesas: "), label().pos(2,3).east());
		panelTotal.add(tfTotalDespesas, grid().pos(2,4).west());
		
		panelTotal.add(new Label("Total Resultado do dia: "), label().pos(3,3).east());
		panelTotal.add(tfTotalResultadoDia, grid().pos(3,4).west());
		
		panelTotal.setBorder(BorderFactory.createEtchedBorder());
		panelTableFluxoDiario.add(panelTotal, grid().pos(1, 1).both());
		
		
		// Each column of each table gets its own renderer instance.
		for (CellConfig col : columns) {
			table1FluxoDiario.getColumn(col.getNome()).setCellRenderer(getCellRendererFluxoDiario());
			table2FluxoDiario.getColumn(col.getNome()).setCellRenderer(getCellRendererFluxoDiario());
		}
		
		panelTabFluxoDiario.add(panelTableFluxoDiario, grid().pos(1,0).expandAll().width(10));
		tab.addTab("Fluxo Diário",panelTabFluxoDiario);
	}
	
	/**
	 * Also sets the field's width, locks it, right-aligns it and colours it red for negative or
	 * blue for positive values. At exactly zero, the previous colour is kept. The text uses the
	 * pattern #,##0.00 with the default locale's symbols, so 1234.5 shows two decimals and a
	 * thousands separator.
	 */
	private String formatTextFieldTotais(Double valor, TextField textField) {
		textField.setPreferredSize(100);
		textField.bloquearEdicao();
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		if (valor < 0.0) {
			textField.setForeground(Color.RED);
		} else if (valor > 0.0) {
			textField.setForeground(Color.BLUE);
		}
		return new DecimalFormat("#,##0.00").format(valor);
	}
	
	/**
	 * Centres Dia and right-aligns the money columns. Resultado do dia is red when negative, blue
	 * when positive and in the table's colour when zero or null.
	 */
	public ColumnRenderer getCellRendererFluxoDiario() {
		ColumnRenderer renderer = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.PLAIN, 12));
				TableBase tableBase = ((TableBase) table);
				FluxoCaixaMes fluxoDiario = (FluxoCaixaMes) tableBase.getRowValue(row);
				if (fluxoDiario == null) return comp;
				if ("Dia".equals(table.getColumnName(column))) {
					this.setHorizontalAlignment(SwingConstants.CENTER);
				} 
				else if ("Receita".equals(table.getColumnName(column))){
					this.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				else if ("Despesa".equals(table.getColumnName(column))){
					this.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				else if ("Resultado do dia".equals(table.getColumnName(column))){
					this.setHorizontalAlignment(SwingConstants.RIGHT);
					Double valor = (Double) value;
					if (value != null && valor  < 0.0) {
						comp.setForeground(Color.RED);
					} else if (value != null && valor > 0.0 ) {
						comp.setForeground(Color.BLUE);
					}  else {
						comp.setForeground(table.getForeground());
					}
				}
				return comp;
			}
		};
		return renderer;
	}
	
	/**
	 * Queries one month of one year for the selected org and company. The month is a parameter
	 * here, so the condition carries only the company filter. Remote and generic errors give an
	 * empty list.
	 */
	protected ArrayList<FluxoCaixaMes> findFluxoCaixaMes(Integer ano, Integer mes) {
		try {
			FluxoCaixaManager om = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
			Org org = tfOrg.getObject();
			String where = "";
			if(tfEmpresa != null && tfEmpresa.getObject() != null){
				where = where + " and t.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + tfEmpresa.getObject().getIdEmpresa() + "')";
			} 
			ArrayList<FluxoCaixaMes> dados = om.findFluxoCaixaMes(ano, mes, org != null ? org.getId_org() : null, where);
			return new ArrayList<FluxoCaixaMes>(dados);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return new ArrayList<FluxoCaixaMes>();
	}
	
	/**
	 * Maps each selected key equal to a month abbreviation, Jan to Dez, to its number 1 to 12,
	 * keeping the selection order. Keys that match none add nothing, and a null combo or an empty
	 * selection gives an empty list. Every month filter in the queries and reports goes through
	 * here.
	 */
	protected ArrayList<Integer> getMesesSelecionadosFiltro() {
		ArrayList<Integer> mesesInt = new ArrayList<>();
		if (tfMesDetalhe != null && !tfMesDetalhe.getSelectedKeys().isEmpty()) {
			ArrayList<String> meses = (ArrayList) tfMesDetalhe.getSelectedKeys();
			for (String mes : meses) {
				if ("Jan".equals(mes)) {
					mesesInt.add(1);
				}
				if ("Fev".equals(mes)) {
					mesesInt.add(2);
				}
				if ("Mar".equals(mes)) {
					mesesInt.add(3);
				}
				if ("Abr".equals(mes)) {
					mesesInt.add(4);
				}
				if ("Mai".equals(mes)) {
					mesesInt.add(5);
				}
				if ("Jun".equals(mes)) {
					mesesInt.add(6);
				}
				if ("Jul".equals(mes)) {
					mesesInt.add(7);
				}
				if ("Ago".equals(mes)) {
					mesesInt.add(8);
				}
				if ("Set".equals(mes)) {
					mesesInt.add(9);
				}
				if ("Out".equals(mes)) {
					mesesInt.add(10);
				}
				if ("Nov".equals(mes)) {
					mesesInt.add(11);
				}
				if ("Dez".equals(mes)) {
					mesesInt.add(12);
				}
			}
		}
		return mesesInt;
	}
	
	/**
	 * SQL fragment for the chart query. The company part restricts t.id_org to that company's
	 * organisations. When months are selected, t.mes_vencimento must be in the list built by
	 * StringUtil.commafyIntegers from getMesesSelecionadosFiltro. Each part starts with and, so
	 * the caller appends the fragment to an existing where.
	 */
	protected String getWhere() {
		String where = "";
		if(tfEmpresa != null && tfEmpresa.getObject() != null){
			where = where + " and t.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + tfEmpresa.getObject().getIdEmpresa() + "')";
		} 
		if (tfMesDetalhe != null && !tfMesDetalhe.getSelectedKeys().isEmpty()) {
			ArrayList<Integer> mesesInt = getMesesSelecionadosFiltro();
			where += " and t.mes_vencimento in (" + StringUtil.commafyIntegers(mesesInt) + ")";
		}
		return where;
	}
	
	/**
	 * Only the company part of getWhere. It is used where months reach the query through a
	 * separate parameter.
	 */
	protected String getWhereSemMesesSelecionados() {
		String where = "";
		if(tfEmpresa != null && tfEmpresa.getObject() != null){
			where = where + " and t.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + tfEmpresa.getObject().getIdEmpresa() + "')";
		}
		return where;
	}

	// Relatórios
	public void reportAnual() {
		// Fills the organisation header parameters shared by most reports and then fetches inside
		// a Loader with quarter and report month null. The month selection still applies through
		// findFluxoCaixaPorConta.
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null) {
			MessagesDialog.informMessage(this, "Selecione um ano");
			return;
		}
		
		Map<String, Object> par = new HashMap<String, Object>();
		Org org = Session.getOrganizacao();
		par.put("P_ORG_NOME_FANTASIA", org.getNomeFantasia());
		par.put("P_ORG_NOME_COMERCIAL", org.getNomeComercial());
		par.put("P_ORG_ENDERECO_COMPLETO", org.getEndereco() + " - " + org.getCidade() + " - " + org.getCep());
		par.put("P_ORG_TELEFONE", org.getEnderecoFone());
		par.put("P_ORG_IMAGEM", org.getImagem());
		par.put("P_ANO", tfAno.getValue().toString());
		
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<FluxoCaixaPlanoConta> dados = findFluxoCaixaPorConta(ano.getAno(), tfRegime.getValue(), null, null);
					ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, "relFluxoCaixaAnualContabil.jasper", par, dados);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this, e);
				}
			}
			public String getStringItem(Object obj, int pos) {
				return "Processando o relatório...";
			}
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	public void reportMensal() {
		// Asks for a consolidation in a modal FrameConsultaConsolidacaoFinanceira set to the
		// chosen year. Its month is used both as P_MES and as the only month fetched.
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null) {
			MessagesDialog.informMessage(this, "Selecione um ano");
			return;
		}
		Map<String, Object> par = new HashMap<String, Object>();
		Org org = Session.getOrganizacao();
		par.put("P_ORG_NOME_FANTASIA", org.getNomeFantasia());
		par.put("P_ORG_NOME_COMERCIAL", org.getNomeComercial());
		par.put("P_ORG_ENDERECO_COMPLETO", org.getEndereco() + " - " + org.getCidade() + " - " + org.getCep());
		par.put("P_ORG_TELEFONE", org.getEnderecoFone());
		par.put("P_ORG_IMAGEM", org.getImagem());
		
		FrameConsultaConsolidacaoFinanceira fc = new FrameConsultaConsolidacaoFinanceira(this, true);
		fc.setAno(new Integer(tfAno.getValue().toString()));
		@SuppressWarnings("unused")
		FrameConfig frameConfig = new FrameConfig(this, fc);
		
		ConsolidacaoFinanceira cf = fc.getSelectedObject();
		par.put("P_MES", cf.getMes().toString());
		par.put("P_ANO", tfAno.getValue().toString());
		par.put("P_TRIMESTRE", tfTrimestre.getValue().toString());
		// Each column flag is set to 1 only when its check is on. An unchecked flag is absent from
		// the map.
		if (tfColunaPrevisto.isSelected())
			par.put("P_PREVISTO_SELECIONADO", "1");
		if (tfColunaRealizado.isSelected())
			par.put("P_REALIZADO_SELECIONADO", "1");
		if (tfColunaAberto.isSelected())
			par.put("P_ABERTO_SELECIONADO", "1");
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<FluxoCaixaPlanoConta> dados = findFluxoCaixaPorConta(ano.getAno(), tfRegime.getValue(), trimestre, cf.getMes());
					ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, "relFluxoCaixaMensalContabil.jasper", par, dados);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this, e);
				}
			}
			public String getStringItem(Object obj, int pos) {
				return "Processando o relatório...";
			}
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	public void reportTrimestral() {
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null) {
			MessagesDialog.informMessage(this, "Selecione um ano");
			return;
		}
		Map<String, Object> par = new HashMap<String, Object>();
		Org org = Session.getOrganizacao();
		par.put("P_ORG_NOME_FANTASIA", org.getNomeFantasia());
		par.put("P_ORG_NOME_COMERCIAL", org.getNomeComercial());
		par.put("P_ORG_ENDERECO_COMPLETO", org.getEndereco() + " - " + org.getCidade() + " - " + org.getCep());
		par.put("P_ORG_TELEFONE", org.getEnderecoFone());
		par.put("P_ORG_IMAGEM", org.getImagem());
		// Trimestre selecionado:
		if (tfTrimestre.getValue().equals("0")){
			MessagesDialog.warningMessage("Selecione o trimestre.");
			return;
		}
		par.put("P_TRIMESTRE", tfTrimestre.getValue().toString());
		par.put("P_ANO", tfAno.getValue().toString());
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<FluxoCaixaPlanoConta> dados = findFluxoCaixaPorConta(ano.getAno(), tfRegime.getValue(), trimestre, null);
					ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, "relFluxoCaixaTrimestralContabil.jasper", par, dados);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this, e);
				}
			}
			public String getStringItem(Object obj, int pos) {
				return "Processando o relatório...";
			}
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	public void reportFluxoDiario() {
		// Uses the daily tab's month combo, not the month selection at the top.
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null) return;
		
		// 0 from the month combo means no month chosen.
		if (tfMes.getMesSelecionado().equals(0)){
			MessagesDialog.warningMessage("Selecione o Mês.");
			return;
		}
		
		Map<String, Object> par = new HashMap<String, Object>();
		Org org = Session.getOrganizacao();
		Org o = tfOrg.getObject();
		Empresa e = tfEmpresa.getObject();
		// Company and organisation ids are added only when chosen. The report receives parameters
		// only, and no rows are fetched here.
		if (e != null && e.getIdEmpresa() != null) {
			par.put("P_ID_EMPRESA", e.getIdEmpresa().toString());
		}
		if (o != null && o.getId_org() != null) {
			par.put("P_ID_ORGANIZACAO", o.getId_org().toString());
		}
		par.put("P_ANO", tfAno.getValue().toString());
		par.put("P_MES", tfMes.getMesSelecionado().toString());
		par.put("P_ORG_NOME_FANTASIA", org.getNomeFantasia());
		par.put("P_ORG_NOME_COMERCIAL", org.getNomeComercial());
		par.put("P_ORG_ENDERECO_COMPLETO", org.getEndereco() + " - " + org.getCidade() + " - " + org.getCep());
		par.put("P_ORG_TELEFONE", org.getEnderecoFone());
		par.put("P_ORG_IMAGEM", org.getImagem());
		
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					AbstractFrameCadastro.visualizaRelatorio(FrameFluxoCaixaOperacionalContabil.this, par, "relFluxoDiarioContabil.jasper");
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this, e);
				}
			}
			public String getStringItem(Object obj, int pos) {
				return "Gerando relatório...";
			}
			// Overrides finish with an empty body.
			@Override
			public void finish() {
			}
			
		};
		
		loader.permiteCancelar(false);
		loader.execute();		
	}
	
	public void reportMesesSelecionados() {
		// Report of the months selected at the top. It needs a year and at least one month that
		// maps to a number.
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null) {
			MessagesDialog.informMessage(this, "Selecione um ano");
			return;
		}
		
		if (getMesesSelecionadosFiltro().isEmpty()) {
			MessagesDialog.warningMessage("Selecione ao menos 1 mês.");
			return;
		}
		
		Map<String, Object> par = new HashMap<String, Object>();
		Org org = Session.getOrganizacao();
		par.put("P_ORG_NOME_FANTASIA", org.getNomeFantasia());
		par.put("P_ORG_NOME_COMERCIAL", org.getNomeComercial());
		par.put("P_ORG_ENDERECO_COMPLETO", org.getEndereco() + " - " + org.getCidade() + " - " + org.getCep());
		par.put("P_ORG_TELEFONE", org.getEnderecoFone());
		par.put("P_ORG_IMAGEM", org.getImagem());
		Integer cont = 1;
		// The selected keys become P_MES_1, P_MES_2 and so on, in selection order.
		for (Object mes : tfMesDetalhe.getSelectedKeys()) {
			par.put("P_MES_" + cont, mes.toString());
			cont++;
		}
		
		par.put("P_ANO", tfAno.getValue().toString());
		String jasper = "";
		
		// The checked column kinds pick the layout and cap the month count. All three allow four
		// months, any two allow six, and a single kind has no cap. Previsto and aberto with five
		// months passes and uses the PreAber layout.
		if (tfColunaRealizado.isSelected() && tfColunaPrevisto.isSelected() && tfColunaAberto.isSelected()) {
			if (getMesesSelecionadosFiltro().size() > 4) {
				MessagesDialog.warningMessage("Selecione até no máximo 4 meses. \nNão há espaço para mais de 4 meses no relatório.");	
				return;
			}
			jasper = "relFluxoCaixaMesesSelecionadosContabilReaPreAber.jasper";
		} else if (tfColunaRealizado.isSelected() && tfColunaPrevisto.isSelected()) {
			if (getMesesSelecionadosFiltro().size() > 6) {
				MessagesDialog.warningMessage("Selecione até no máximo 6 meses. \nNão há espaço para mais de 6 meses no relatório.");	
				return;
			}
			jasper = "relFluxoCaixaMesesSelecionadosContabil.jasper";
			
		} else if (tfColunaPrevisto.isSelected() && tfColunaAberto.isSelected()) {
			if (getMesesSelecionadosFiltro().size() > 6) {
				MessagesDialog.warningMessage("Selecione até no máximo 6 meses. \nNão há espaço para mais de 6 meses no relatório.");	
				return;
			}
			jasper = "relFluxoCaixaMesesSelecionadosContabilPreAber.jasper";
		} else if (tfColunaRealizado.isSelected() && tfColunaAberto.isSelected()) {
			if (getMesesSelecionadosFiltro().size() > 6) {
				MessagesDialog.warningMessage("Selecione até no máximo 6 meses. \nNão há espaço para mais de 6 meses no relatório.");	
				return;
			}
			jasper = "relFluxoCaixaMesesSelecionadosContabilReaAber.jasper";
		} else if (tfColunaRealizado.isSelected()) {
			jasper = "relFluxoCaixaMesesSelecionadosContabilRealizado.jasper";
		} else if (tfColunaPrevisto.isSelected()) {
			jasper = "relFluxoCaixaMesesSelecionadosContabilPrevisto.jasper";
		} else if (tfColunaAberto.isSelected()) {
			jasper = "relFluxoCaixaMesesSelecionadosContabilAberto.jasper";
		}
		
		final String jasperUtilizado = jasper;
		
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// Uses the three-argument overload, so the months from the top selection are
					// fetched.
					ArrayList<FluxoCaixaPlanoConta> dados = findFluxoCaixaPorConta(ano.getAno(), tfRegime.getValue(), null);
					ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, jasperUtilizado, par, dados);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this, e);
				}
			}
			public String getStringItem(Object obj, int pos) {
				return "Processando o relatório...";
			}
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	/**
	 * Built on the window field rather than on this. The report receives P_ANO and the session
	 * organisation as its data. The statement tab's Detalhar plano de contas check picks the
	 * layout with plan-account detail.
	 */
	public void reportDemonstrativoFluxoCaixaAnual(){
		ConsolidacaoAno ano = this.tfAno.getObject();
		if(ano == null) 
			return;
		
		final Loader loader = new Loader(window) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				
				String jasper = "";
				
				if (tfDetalharPlanosConta.isSelected()) {
					jasper = "relDemonstrativoFluxoCaixaAnualContabilDetalhadoPC.jasper";
				}else {
					jasper = "relDemonstrativoFluxoCaixaAnualContabil.jasper";
				}
				
				// The year is read again inside the Loader, and a missing one gives a warning
				// there.
				ConsolidacaoAno ano = tfAno.getObject();
				if (ano == null){
					MessagesDialog.warningMessage("Selecione um ano.");
					return;
				}
				Map<String, Object> par = new HashMap<String, Object>();
				Session.getOrganizacao();
					
				par.put("P_ANO", tfAno.getValue().toString());

				if (jasper == null || jasper.equals("")) {
					MessagesDialog.warningMessage("Nenhum Histórico configurado.");
				}else {
					try {
						ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, jasper, par, Session.getOrganizacao());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this,e);						
					}
				}
			}
			@Override
			public String getStringItem(Object obj, int pos) {
				return "Gerando relatório...";
			}
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}
	
	/**
	 * Needs a year and at least one month. P_MESES is the commafied month list. P_PARAMETROS
	 * collects a readable summary of the filters, each part followed by two spaces, a bar and two
	 * spaces, and it names the organisation by its description.
	 */
	public void reportDemonstrativoFluxoCaixaMensal(){
		ConsolidacaoAno ano = this.tfAno.getObject();
		if(ano == null) {
			MessagesDialog.warningMessage("Selecione um ano.");
			return;
		}
		
		if (getMesesSelecionadosFiltro().isEmpty()) {
			MessagesDialog.warningMessage("Selecione ao menos 1 mês.");
			return;
		}
		
		Map<String, Object> par = new HashMap<>();
		Session.getOrganizacao();
		
		par.put("P_ANO", tfAno.getValue().toString());
		Integer cont = 1;
		for (Object mes : getMesesSelecionadosFiltro()) {
			par.put("P_MES_" + cont, mes.toString());
			cont++;
		}
		
		String parametros = "P_ANO: "+ tfAno.getValue().toString() + "  |  ";
		
		
		// The two settings from FinanceiroPerfil.getConfigGratuidades go in as their toString
		// text.
		par.put("P_INCLUIR_ENCARGOS_DESCONTOS", FinanceiroPerfil.getConfigGratuidades().getIncluirEncargosDescontos().toString());
		par.put("P_INCLUIR_BAIXAS", FinanceiroPerfil.getConfigGratuidades().getIncluirBaixas().toString());
		par.put("P_MESES", StringUtil.commafyIntegers(getMesesSelecionadosFiltro()));
		parametros = parametros + "P_MESES: " + StringUtil.commafyIntegers(getMesesSelecionadosFiltro()).replaceAll("-999999999," , "") +"  |  ";
		if (!tfCentroCusto.getCommafiedSeletectedValues().isEmpty()) {
			par.put("P_IDS_CENTRO_CUSTO", tfCentroCusto.getCommafiedSeletectedValues());
			parametros = parametros + "P_IDS_CENTRO_CUSTO: " + tfCentroCusto.getCommafiedSeletectedValues()+"  |  ";
		}
		Empresa e = tfEmpresa.getObject();
		if (e != null && e.getIdEmpresa() != null) {
			par.put("P_ID_EMPRESA", tfEmpresa.getObject().getIdEmpresa().toString());
			parametros = parametros + "P_ID_EMPRESA: " + tfEmpresa.getObject().getIdEmpresa().toString()+"  |  ";
		}
		Org orgFiltro = tfOrg.getObject();
		if (orgFiltro != null && orgFiltro.getId_org() != null) {
			par.put("P_ID_ORGANIZACAO", tfOrg.getObject().getId_org().toString());
			parametros = parametros + "P_ID_ORGANIZACAO: " + tfOrg.getObject().getDescricao().toString();
		}
		par.put("P_PARAMETROS", parametros);
		
		final Loader loader = new Loader(window) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "";
				
				if (tfDetalharPlanosConta.isSelected()) {
					jasper = "relDemonstrativoFluxoCaixaMesesContabilDetalhadoPC.jasper";
				}else {
					jasper = "relDemonstrativoFluxoCaixaMesesContabil.jasper";
				}
				
				if (jasper == null || jasper.equals("")) {
					MessagesDialog.warningMessage("Nenhum Histórico configurado.");
				} else {
					try {
						ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this,jasper, par, Session.getOrganizacao());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this,e);						
					}
				}
			}
			@Override
			public String getStringItem(Object obj, int pos) {
				return "Gerando relatório...";
			}
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}
	
	/**
	 * Needs a year and a quarter other than 0. It passes them as P_TRIMESTRE and P_ANO, and the
	 * Detalhar check picks the layout.
	 */
	public void reportDemonstrativoFluxoCaixaTrimestral(){
		ConsolidacaoAno ano = this.tfAno.getObject();
		if(ano == null){
			MessagesDialog.warningMessage("Selecione um ano.");
			return;
		} 
		Map<String, Object> par = new HashMap<String, Object>();
		Session.getOrganizacao();
		// Trimestre selecionado:
		if (tfTrimestre.getValue().equals("0")){
			MessagesDialog.warningMessage("Selecione o trimestre.");
			return;
		}
			
		par.put("P_TRIMESTRE", tfTrimestre.getValue().toString());
		par.put("P_ANO", tfAno.getValue().toString());
		
		final Loader loader = new Loader(window) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				
				String jasper = "";
				
				if (tfDetalharPlanosConta.isSelected()) {
					jasper = "relDemonstrativoFluxoCaixaTrimestralContabilDetalhadoPC.jasper";
				}else {
					jasper = "relDemonstrativoFluxoCaixaTrimestralContabil.jasper";
				}

				if (jasper == null || jasper.equals("")) {
					MessagesDialog.warningMessage("Nenhum Histórico configurado.");
				}else {
					try {
						ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, jasper, par, Session.getOrganizacao());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this,e);						
					}
				}
			}
			@Override
			public String getStringItem(Object obj, int pos) {
				return "Gerando relatório...";
			}
			public String getMessagesTermino() {
				return null;
			}
		
		};
		loader.execute();
	}
	
	/**
	 * P_ID_ORGANIZACAO here is a ready SQL fragment on alias mov2, not the bare id used by the
	 * other reports. P_IDS_CENTRO_CUSTO is always set, possibly to an empty string. The Sintético
	 * check picks the summary layout, otherwise the detailed one.
	 */
	public void reportFluxoGerencialPrevisto() {
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			MessagesDialog.warningMessage("Selecione um ano.");
			return;
		}
		Map<String, Object> par = new HashMap<String, Object>();
		Org o = tfOrg.getObject();
		
		par.put("P_ANO", tfAno.getValue().toString());
		if (o != null && o.getId_org() != null) {
			par.put("P_ID_ORGANIZACAO", " and mov2.id_org =  " + tfOrg.getObject().getId_org().toString() + " ");
		}

		par.put("P_IDS_CENTRO_CUSTO", tfCentroCusto.getCommafiedSeletectedValues());

		Empresa e = tfEmpresa.getObject();
		if (e != null && e.getIdEmpresa() != null) {
			par.put("P_ID_EMPRESA", e.getIdEmpresa().toString());
		}
		final Loader loader = new Loader(window) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "";
				if(tfSintetico.isSelected()) {
					jasper = "relFluxoGerencialAnualPrevisto.jasper";
				}else {
					jasper = "relFluxoGerencialAnualPrevistoDetalhado.jasper";
				}
				
				if (jasper == null || jasper.equals("")) {
					MessagesDialog.warningMessage("Nenhum Histórico configurado.");
				} else {
					try {
						ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, jasper, par, Session.getOrganizacao());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this,
								e);
					}
				}
			}

			@Override
			public String getStringItem(Object obj, int pos) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}

	/**
	 * Same parameters as reportFluxoGerencialPrevisto. Only the two layout names differ.
	 */
	public void reportFluxoGerencialRealizado() {
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			MessagesDialog.warningMessage("Selecione um ano.");
			return;
		}
		Map<String, Object> par = new HashMap<String, Object>();
		Org o = tfOrg.getObject();
		
		par.put("P_ANO", tfAno.getValue().toString());
		if (o != null && o.getId_org() != null) {
			par.put("P_ID_ORGANIZACAO", " and mov2.id_org =  " + tfOrg.getObject().getId_org().toString() + " ");
		}	

		par.put("P_IDS_CENTRO_CUSTO", tfCentroCusto.getCommafiedSeletectedValues());

		Empresa e = tfEmpresa.getObject();
		if (e != null && e.getIdEmpresa() != null) {
			par.put("P_ID_EMPRESA", e.getIdEmpresa().toString());
		}
		final Loader loader = new Loader(window) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "";
				if(tfSintetico.isSelected()) {
					jasper = "relFluxoGerencialAnualRealizado.jasper";
				}else {
					jasper = "relFluxoGerencialAnualRealizadoDetalhado.jasper";
				}
				
				if (jasper == null || jasper.equals("")) {
					MessagesDialog.warningMessage("Nenhum Histórico configurado.");
				} else {
					try {
						ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, jasper, par, Session.getOrganizacao());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this,
								e);
					}
				}
			}

			@Override
			public String getStringItem(Object obj, int pos) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}
	
	public void reportFluxoDetalhado() {
		// Report of the detailed view for the months selected at the top. It uses the same query
		// as the detailed tab.
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null) {
			MessagesDialog.informMessage(this, "Selecione um ano");
			return;
		}
		
		if (getMesesSelecionadosFiltro().isEmpty()) {
			MessagesDialog.warningMessage("Selecione ao menos 1 mês.");
			return;
		}
		
		Map<String, Object> par = new HashMap<String, Object>();
		Org org = Session.getOrganizacao();
		par.put("P_ORG_NOME_FANTASIA", org.getNomeFantasia());
		par.put("P_ORG_NOME_COMERCIAL", org.getNomeComercial());
		par.put("P_ORG_ENDERECO_COMPLETO", org.getEndereco() + " - " + org.getCidade() + " - " + org.getCep());
		par.put("P_ORG_TELEFONE", org.getEnderecoFone());
		par.put("P_ORG_IMAGEM", org.getImagem());
		
		par.put("P_ANO", tfAno.getValue().toString());
		
		// Months go to the query as plain numbers ("1"), as the detailed tab sends them.
		List<String> meses = new ArrayList<>();
		
		// Each month is followed by a comma and a space, so months 1 and 2 give "1, 2, " with a
		// trailing separator.
		String p_meses = "";
		for (Integer mes : getMesesSelecionadosFiltro()) {
			meses.add(mes.toString());
			p_meses += mes + ", ";
		}
		
		par.put("P_MESES", p_meses);
		
		Loader loader = new Loader(this) {
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ArrayList<FluxoCaixaPlanoContaDetalhado> dados = findFluxoDetalhado(ano.getAno(), tfRegime.getValue(), meses);
					ReportsPrinter.getInstance().showReport(FrameFluxoCaixaOperacionalContabil.this, "relFluxoDetalhadoContabil.jasper", par, dados);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameFluxoCaixaOperacionalContabil.this, e);
				}
			}
			public String getStringItem(Object obj, int pos) {
				return "Processando o relatório...";
			}
			public String getMessagesTermino() {
				return null;
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * The base frame asks for the menu builder. constructMenu delegates to createMenu, which is
	 * protected, so a subclass can change the Relatórios menu.
	 */
	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		return new AbstractMenuPersonalizado(this, jMenuBar1) {
			public void constructMenu() {
				createMenu(this);
			}
		};
	}

	/**
	 * Adds one Relatórios menu with items grouped by separators: the four Fluxo de Caixa reports,
	 * Fluxo Detalhado, the two managerial reports, Fluxo Diário and the three statement reports.
	 * Each item only calls its report method.
	 */
	protected void createMenu(AbstractMenuPersonalizado menu) {
		menu.addMenu("Relatórios",'R');
		menu.addMenuItem("Fluxo de Caixa Anual", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportAnual();
			}
		});
		menu.addMenuItem("Fluxo de Caixa Mensal", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportMensal();
			}
		});
		menu.addMenuItem("Fluxo de Caixa Trimestral", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportTrimestral();
			}
		});
		menu.addMenuItem("Fluxo de Caixa Meses Selecionados", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportMesesSelecionados();
			}
		});
		menu.addSeparator();
		menu.addMenuItem("Fluxo Detalhado", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportFluxoDetalhado();
			}
		});
		menu.addSeparator();
		menu.addMenuItem("Fluxo Gerencial Previsto", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportFluxoGerencialPrevisto();
			}
		});
		menu.addMenuItem("Fluxo Gerencial Realizado", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportFluxoGerencialRealizado();
			}
		});
		menu.addSeparator();
		menu.addMenuItem("Fluxo Diário", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportFluxoDiario();
			}
		});
		menu.addSeparator();
		menu.addMenuItem("Demonstrativo Fluxo de Caixa - Anual", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportDemonstrativoFluxoCaixaAnual();
			}
		});
		menu.addMenuItem("Demonstrativo Fluxo de Caixa - Meses", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportDemonstrativoFluxoCaixaMensal();
			}
		});
		menu.addMenuItem("Demonstrativo Fluxo de Caixa - Trimestral", "", new IAction(this, false) {
			public void execute(Window w, Object obj) {
				reportDemonstrativoFluxoCaixaTrimestral();
			}
		});
	}
	
	/**
	 * Record-form hooks of the base frame. These two have empty bodies, and populaObjeto returns
	 * null.
	 */
	public void resultConsulta(Object arg0) {
		
	}

	public void refreshCampos() {
		
	}

	public Object populaObjeto(Object arg0) {
		return null;
	}
	
	/**
	 * Opens the record-info window for the item that getOnlySelectedItem returns from the monthly
	 * table, whichever tab is visible. When it returns null, nothing opens.
	 */
	@Override
	protected void sobreEsteRegistro(){
		
		Object obj = tableFluxoCaixaMensal.getOnlySelectedItem();
		if (obj == null) return;
		
		FrameSobreEsteRegistro frame = new FrameSobreEsteRegistro(this, obj);
		@SuppressWarnings("unused")
		FrameConfig frameConfig = new FrameConfig(this, frame);
	}
	
	@Override
	protected ArrayList<TableBase> getTablesToExport() {
		// Once loaded, the monthly tab exports through fixedTableFluxoCaixaMensal. That field is set
		// only after the monthly tab has been loaded at least once.
		if(tab.getSelectedIndex() == 0 && fixedTableFluxoCaixaMensal != null){
			ArrayList<TableBase> tables = new ArrayList<>(0);
			tables.add(fixedTableFluxoCaixaMensal.getTableExport());
			return tables;
		} else {
			return super.getTablesToExport();
		}
	}
	
}
