/*
 * Builds the accounting variant of the managerial result statement screen on top of
 * FrameDreGerencial: it rebuilds the inherited filter panel and moves cost center, account group,
 * org, company and inclusion options into a separate filter dialog. carregar checks the chosen
 * year for accounting inconsistencies before handing over to the parent. carregarDreGerencial asks
 * DREContabilManager for rows and builds a monthly grid with one column per month allowed by the
 * quarter and month selections, each with a signed total. findDreGrupoContas feeds the
 * account-group tab from the same filter fields. The report methods turn those filters into a
 * string parameter map and run a Jasper template inside a Loader.
 */
package financeiro.gui.cadastros.dre;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.pesquisa.FrameFilterPesquisaSwing;
import base.gui.pesquisa.PanelFilterPesquisaSwing;
import base.gui.reports.ReportsPrinter;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.gui.cadastros.gestao.FrameConsultaConsolidacaoFinanceira;
import financeiro.gui.cadastros.inconsistencias.FrameConferenciaMovimentoContabil;
import financeiro.manager.DREContabilManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.manager.contabil.MovimentoConferenciaManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGrupoContas;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;
import financeiro.persistencia.tables.dre.MovimentoConferenciaResumo;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.IComponent;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.StringUtil;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "dre.gerencial")
public class FrameDreContabil extends FrameDreGerencial {

	/**
	 * Filled once by the constructor from the cache and left null if that lookup throws; afterInit
	 * reads its own copy instead of this field.
	 */
	public ConfiguracaoGratuidades configuracaoGratuidades;

	/**
	 * Multi-select of the client's cost centers; its comma-joined selected ids go to both manager
	 * queries and to the P_IDS_CENTRO_CUSTO report parameter.
	 */
	protected ComboCheckBox tfCentroCusto;

	/**
	 * Checked by default in initComponents, then overwritten by the cached configuration in
	 * afterInit; passed to both queries and sent to reports as "1" or "0".
	 */
	protected Check tfIncluirEncargosDescontos;

	/**
	 * Same lifecycle as tfIncluirEncargosDescontos: default checked, then set from the cached
	 * configuration, sent to queries and reports.
	 */
	protected Check tfIncluirBaixas;

	/**
	 * Placed on the monthly-grid tab and sent only to the monthly-grid query, not to the
	 * account-group query or the reports.
	 */
	protected Check tfSintetico;

	/**
	 * Placed on the account-group tab and sent only to findDreGrupoContasContabilV2.
	 */
	protected Check tfDetalharCentroDeCusto;

	/**
	 * Opens the filter dialog; its text gains an asterisk while the dialog holds a non-empty SQL
	 * filter.
	 */
	protected Botao btFiltros;

	/**
	 * Created lazily by getFilterWindow and then reused, so the dialog and its registered
	 * components live as long as this frame.
	 */
	protected FrameFilterPesquisaSwing frameFilter;

	/**
	 * Checked means exclude; the queries and reports receive the negated value, meaning include.
	 */
	protected Check tfExcluirTransacoesNaoCompoeFaturamento;

	/**
	 * Hidden by default; verificarInconsistencias shows it when any summary row of the selected
	 * year flags a problem.
	 */
	protected Label labelInconsistencias;

	/**
	 * The cached configuration is fetched only after the superclass constructor has returned.
	 */
	public FrameDreContabil(Window window, boolean modal) {
		super(window, modal);
		findConfiguracaoGratuidade();
	}
	/**
	 * Returns a menu builder that first lets createMenu add its entries, then appends two items.
	 * Each item creates a child window with this frame as owner and hands it to FrameConfig for
	 * display.
	 */
	public IMenuPersonalizado getConstrutorMenu() {

		return new AbstractMenuPersonalizado(this, jMenuBar1) {

			public void constructMenu() {
				FrameDreContabil.this.createMenu(this);
				addMenuItem("Cadastro grupo de contas", "", new IAction(FrameDreContabil.this, false) {
					public void execute(Window window, Object objeto) {
						FrameCadastroGrupoContas frame = new FrameCadastroGrupoContas(FrameDreContabil.this, true);
						new FrameConfig(FrameDreContabil.this, frame);
					}
				});

				addMenuItem("Conferência movimento contábil", "", new IAction(FrameDreContabil.this, false) {
					public void execute(Window window, Object objeto) {
						FrameConferenciaMovimentoContabil frame = new FrameConferenciaMovimentoContabil(FrameDreContabil.this, true);
						new FrameConfig(FrameDreContabil.this, frame);
					}
				});
			}
		};
	}

	/**
	 * The parent's setup runs first so the inherited fields used below (tfAno, tfTrimestre,
	 * tfTipoMovimento, the panels and tab) already exist. afterInit must come after the checkboxes
	 * are created because it sets their state, and initFilterPesquisa after every component it
	 * registers has been built.
	 */
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Demonstrativo Gerencial", "", "dre_realizado_40.png");

		btFiltros = new Botao(this, "Filtros");
		btFiltros.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				FrameDreContabil.this.showFilterWindow();
			}
		});

		btCarregar.boldify();

		tfIncluirEncargosDescontos = new Check("Incluir Encargos e Descontos");
		tfIncluirEncargosDescontos.setSelected(true);

		tfExcluirTransacoesNaoCompoeFaturamento = new Check("Excluir movimentação que não compõe faturamento.");

		tfIncluirBaixas = new Check("Incluir Baixas");
		tfIncluirBaixas.setSelected(true);

		tfSintetico = new Check("Sintético");

		// Replaces the inherited month selector. Items are separated by semicolons and each starts
		// with an id from 1 to 12, the same strings carregarDreGerencial looks for in getWheres
		// when choosing month columns.
		tfMes = new ComboCheckBox("v.mes");
		tfMes.setItens("1,Jan,0;2,Fev,0;3,Mar,0;4,Abr,0;5,Mai,0;6,Jun,0;7,Jul,0;8,Ago,0;9,Set,0;10,Out,0;11,Nov,0;12,Dez,0;");

		tfAno.setPreferredSize(100);

		// Clears the parent's filter layout so the grid below starts empty; anything the parent
		// placed here and that is not added again is no longer shown.
		panelFiltros.removeAll();

		panelFiltros.add(Label.with("Ano Consolidado:"), label().line(0).col(0));
		panelFiltros.add(tfAno, grid().line(0).col(1).west());

		panelFiltros.add(Label.with("Trimestre:"), label().line(0).col(2));
		panelFiltros.add(tfTrimestre, grid().line(0).col(3));

		panelFiltros.add(Label.with("Tipo movimento:"), label().line(0).col(4));
		panelFiltros.add(tfTipoMovimento, grid().line(0).col(5).west().fill());

		// Built here but never added to panelFiltros; the user reaches it only through the filter
		// dialog registered in initFilterPesquisa.
		tfCentroCusto = new ComboCheckBox("cc.id_centro_custo");
		tfCentroCusto.setItens(getDRECusto());
		tfCentroCusto.setPreferredSize(250);

		panelFiltros.add(Label.with("Mês:"), label().pos(1, 0));
		panelFiltros.add(tfMes, grid().pos(1, 1).west().width(5).fill());

		Label lbInfo = new Label("*Dados obtidos pelo regime de Competência");
		lbInfo.setForeground(Color.BLUE);

		panelFiltros.add(lbInfo, grid().pos(6, 1).width(5).fill());

		labelInconsistencias = new Label("*Existem inconsistências no período informado");
		labelInconsistencias.setVisible(false);
		labelInconsistencias.setForeground(Color.RED);

		panelFiltros.add(labelInconsistencias, grid().pos(7, 1).width(5).fill());

		panelFiltros.add(btCarregar, grid().pos(0, 6).west());

		panelFiltros.add(btFiltros, grid().pos(1, 6).west().fill());

		// An empty panel in column 8 absorbs the spare horizontal space, which keeps the filters
		// packed to the left.
		panelFiltros.add(new Panel(), grid().pos(0, 8).west().fill().expandHorizontal());

		panelDreGerencial.add(tfSintetico, grid().pos(0, 0).west().margin(10));
		// Both controls are hidden; the hidden checkbox's current selection is still read by
		// findDreGerencial.
		btImportarSaldos.setVisible(false);
		tfOcultarLinhasSemMovimentacao1.setVisible(false);

		tfDetalharCentroDeCusto = new Check("Detalhar por Centro de Custo");

		panelDreGrupo.add(tfDetalharCentroDeCusto, grid().pos(0, 3).west().margin(10));

		tfDetalharCentroDeCusto.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED && tfDetalharPlanosConta.isSelected()) {
				}
			}
		});

		tfDetalharPlanosConta.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED && tfDetalharCentroDeCusto.isSelected()) {
				}
			}
		});

		// Every tab switch runs the inconsistency check again, which queries the server for the
		// selected year.
		tab.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				FrameDreContabil.this.verificarInconsistencias();
			}
		});

		this.afterInit();
		this.initFilterPesquisa();
	}

	/**
	 * Registers every component under the same "Filtros Financeiros" tab of the dialog without an
	 * SQL field. Checkboxes get a null description because they carry their own text. The find
	 * methods read these components directly when building their queries.
	 */
	protected void initFilterPesquisa() {
		this.addFilterPesquisa("Centro de custo:", null, tfCentroCusto, "Filtros Financeiros");
		this.addFilterPesquisa("Grupo de Contas:", null, tfIdsGrupoContas, "Filtros Financeiros");
		this.addFilterPesquisa(null, null, tfIncluirEncargosDescontos, "Filtros Financeiros");
		this.addFilterPesquisa(null, null, tfIncluirBaixas, "Filtros Financeiros");
		this.addFilterPesquisa("Organização:", null, tfOrg, "Filtros Financeiros");
		this.addFilterPesquisa("Empresa:", null, tfEmpresa, "Filtros Financeiros");
		this.addFilterPesquisa(null, null, tfExcluirTransacoesNaoCompoeFaturamento, "Filtros Financeiros");
	}

	/**
	 * Each call wraps one component in a filter panel; the dialog itself is created on the first
	 * call through getFilterWindow.
	 */
	public void addFilterPesquisa(String descricao, String fieldSql, IComponent component, String tabName) {
		this.getFilterWindow().addComponent(new PanelFilterPesquisaSwing(this, descricao, fieldSql, component, tabName));
	}

	/**
	 * The dialog takes the frame's title as it stands at creation; later title changes are not
	 * copied to it.
	 */
	protected FrameFilterPesquisaSwing getFilterWindow() {
		if (this.frameFilter == null) {
			this.frameFilter = new FrameFilterPesquisaSwing(this, true);
			this.frameFilter.setTitle(this.getTitle());
		}
		return this.frameFilter;
	}

	/**
	 * Once FrameConfig returns, a reload runs only if isBuscar reports that the user asked for a
	 * search; load errors are printed and shown, not rethrown. The button text is updated whether
	 * or not a reload ran.
	 */
	protected void showFilterWindow() {
		FrameFilterPesquisaSwing fc = this.getFilterWindow();
		new FrameConfig(this, fc);
		if (fc.isBuscar()) {
			try {
				this.carregar();
			}
			catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
		if (Validate.isNullOrEmpty(this.frameFilter.getSQLFilter())) {
			this.btFiltros.setText("Filtros");
		} 
		else {
			this.btFiltros.setText("Filtros*");
		}
	}

	/**
	 * Builds the item string the combo expects from the client's cost centers ordered by code. A
	 * center with id 7, code 01 and description Sede becomes "7,01-Sede;". If the lookup throws,
	 * the error is printed and whatever was built so far is returned, possibly an empty string,
	 * leaving the combo without items.
	 */
	private String getDRECusto() {
		StringBuilder sb = new StringBuilder();
		try {
			ArrayList<CentroCusto> centroCusto = with().findByOthersFields(new CentroCusto(), Session.getUsuario(),
					"cc.id_cliente = " + Session.getOrganizacao().getIdCliente() + " ", "cc.codigo", null);
			for (CentroCusto cc : centroCusto) {
				sb.append(cc.getIdCentroCusto());
				sb.append(",");
				sb.append(cc.getCodigo() + "-" + cc.getDescricao());
				sb.append(";");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Mirrors the cached configuration onto the two inclusion checkboxes; each is selected only
	 * when its stored value equals 1. The null check covers a call made before initComponents has
	 * created the checkboxes. Any error is printed and the defaults set in initComponents remain.
	 */
	public void afterInit() {

		try {
			ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
			cg = with().findByCache(cg, Session.getUsuario());

			if (cg != null) {
				if (tfIncluirEncargosDescontos != null) {
					this.tfIncluirEncargosDescontos.setSelected(Validate.eq(cg.getIncluirEncargosDescontos(), 1));
					this.tfIncluirBaixas.setSelected(Validate.eq(cg.getIncluirBaixas(), 1));
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an extra SQL fragment starting with " and" that limits movements to the orgs of the
	 * chosen company, or an empty string when no company is chosen. Both manager queries receive
	 * it unchanged.
	 */
	protected String getWhere() {
		String where = "";
		if (this.tfEmpresa != null && this.tfEmpresa.getObject() != null) {
			where += " and mov.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '" + this.tfEmpresa.getObject().getIdEmpresa() + "')";
		}
		return where;
	}

	/**
	 * Gathers the current filters into one DREContabilManager call. Account groups are sent as a
	 * comma-separated id list built from getWheres, and the months are sent as the raw getWheres
	 * selection.
	 */
	protected ArrayList<DreGerencial> findDreGerencial(Integer ano, String regime, Integer trimestre) {
		try {
			Org org = this.tfOrg.getObject();
			String idsGc = "";
			if (this.tfIdsGrupoContas.getWheres().size() > 0) {
				idsGc = StringUtil.commafyStringsAsIntegers(this.tfIdsGrupoContas.getWheres());
			}
			String idsCentros = this.tfCentroCusto.getCommafiedSeletectedValues();
			// The manager receives the negation of the exclude checkbox, so true there means
			// non-faturamento movement is kept. An empty idsGc means no group filter, and no
			// selected org is passed as null. On any failure the error is printed and shown, and an
			// empty list is returned.
			ArrayList<DreGerencialCC> dados = with(DREContabilManager.class).findDreGerencialContabilV2(ano, regime, trimestre, Session.getOrganizacao()
					.getIdCliente(), org != null ? org.getId_org() : null, idsCentros, this.tfTipoMovimento.getValue(), this.tfOcultarLinhasSemMovimentacao1.isSelected(),
					this.tfIncluirEncargosDescontos.isSelected(), this.tfIncluirBaixas.isSelected(), this.tfMes.getWheres(), getWhere(), idsGc, this.tfSintetico.isSelected(),
					!this.tfExcluirTransacoesNaoCompoeFaturamento.isSelected(), Session.getUsuario());
			// Copying into a new list widens the element type from DreGerencialCC to DreGerencial.
			return new ArrayList<DreGerencial>(dados);
		}
		catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this.window, e);
		}
		return new ArrayList<>();
	}

	/**
	 * Computes the total for one month column over the rows handed to it. Only top-level rows
	 * count (nivel null or 0), and rows whose operation is PlanoConta.SUBTRAI or Transacao.DESPESA
	 * are negated. Example: a top-level row of 1000 with another operation and one of 400 with
	 * DESPESA give 600, while a nivel 1 row of 50 is skipped.
	 */
	public class TotalColumnDREContabil extends TotalColumnSoma {

		public Integer ano = null;

		public Integer mes = null;

		public TotalColumnDREContabil(Integer ano, Integer mes) {
			this.ano = ano;
			this.mes = mes;
		}

		@Override
		public Double getTotal(ArrayList<Object> dados) {
			// With caching on, the first computed total is returned on every later call, even if
			// different data is passed.
			if (this.total != null && this.cacheValue) {
				return this.total;
			}

			this.total = 0.0;
			for (Object o : dados) {
				DreGerencial dre = (DreGerencial) o;

				if (dre.getNivel() != null && dre.getNivel() != 0) {
					continue;
				}

				// mes comes from the column's configuration: 1 to 12 for the month columns and 13
				// for the Total column. Rows with no value for that month add nothing.
				Double valor = dre.getValorMes(this.mes);

				if (valor == null) {
					continue;
				}

				if (PlanoConta.SUBTRAI.equals(dre.getOperacao())) {
					valor = valor * -1;
				}
				else if (Transacao.DESPESA.equals(dre.getOperacao())) {
					valor = valor * -1;
				}
				this.total = soma(this.total, valor, this.casasDecimais);

			}
			return this.total;
		}
	}

	/**
	 * The inconsistency label is refreshed before the parent loads, so it reflects the chosen year
	 * even if loading then fails.
	 */
	public void carregar() throws GuiException {
		this.verificarInconsistencias();
		super.carregar();
	}

	public void carregarDreGrupoContas() {
		super.carregarDreGrupoContas();
	}

	/**
	 * Rebuilds the monthly grid from scratch. It does nothing unless the first tab is selected and
	 * a year with a non-null ano is chosen. Otherwise it queries the rows, builds the column list,
	 * creates a new TableBase and swaps it into panelTableDreGerencial.
	 */
	public void carregarDreGerencial() {
		if (this.tab.getSelectedIndex() != 0) {
			return;
		}
		ConsolidacaoAno cAno = this.tfAno.getObject();
		if (cAno == null || cAno.getAno() == null) {
			return;
		}
		// The quarter value must parse as an integer: 0 selects all quarters and 1 to 4 a single
		// one; any other text makes Integer.valueOf throw NumberFormatException.
		Integer trimestre = Integer.valueOf(this.tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		ArrayList<DreGerencial> dados = findDreGerencial(ano, this.tfRegime.getValue(), trimestre);
		ArrayList<CellConfigDRE> columns = new ArrayList<>();
		columns.add(new CellConfigDRE("Código", "codigo", Integer.valueOf(90), null, null));
		columns.add(new CellConfigDRE("OP", "operacao", Integer.valueOf(30), null, null));
		columns.add(new CellConfigDRE("Plano de Conta", "planoContaDescricao", Integer.valueOf(300), null, null));
		// A quarter flag is true when all quarters are chosen or when that quarter matches;
		// trimestre 2 leaves only Abr, Mai and Jun as candidate columns.
		boolean tri1 = (trimestre.intValue() == 0 || trimestre.intValue() == 1);
		boolean tri2 = (trimestre.intValue() == 0 || trimestre.intValue() == 2);
		boolean tri3 = (trimestre.intValue() == 0 || trimestre.intValue() == 3);
		boolean tri4 = (trimestre.intValue() == 0 || trimestre.intValue() == 4);

		// Inside an allowed quarter, a month column is added when no month is selected or its id
		// is among the selected ones. Example: trimestre 0 with months 2 and 11 selected yields
		// only Fev and Nov, followed by Total.
		if (tri1) {
			if (this.tfMes.getWheres().contains("1") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Jan", "valorJan", Integer.valueOf(90), ano, Integer.valueOf(1)));
			}
			if (this.tfMes.getWheres().contains("2") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Fev", "valorFev", Integer.valueOf(90), ano, Integer.valueOf(2)));
			}
			if (this.tfMes.getWheres().contains("3") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Mar", "valorMar", Integer.valueOf(90), ano, Integer.valueOf(3)));
			}

		}
		if (tri2) {
			if (this.tfMes.getWheres().contains("4") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Abr", "valorAbr", Integer.valueOf(90), ano, Integer.valueOf(4)));
			}
			if (this.tfMes.getWheres().contains("5") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Mai", "valorMai", Integer.valueOf(90), ano, Integer.valueOf(5)));
			}
			if (this.tfMes.getWheres().contains("6") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Jun", "valorJun", Integer.valueOf(90), ano, Integer.valueOf(6)));
			}

		}
		if (tri3) {
			if (this.tfMes.getWheres().contains("7") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Jul", "valorJul", Integer.valueOf(90), ano, Integer.valueOf(7)));
			}
			if (this.tfMes.getWheres().contains("8") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Ago", "valorAgo", Integer.valueOf(90), ano, Integer.valueOf(8)));
			}
			if (this.tfMes.getWheres().contains("9") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Set", "valorSet", Integer.valueOf(90), ano, Integer.valueOf(9)));
			}

		}
		if (tri4) {
			if (this.tfMes.getWheres().contains("10") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Out", "valorOut", Integer.valueOf(90), ano, Integer.valueOf(10)));
			}
			if (this.tfMes.getWheres().contains("11") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Nov", "valorNov", Integer.valueOf(90), ano, Integer.valueOf(11)));
			}
			if (this.tfMes.getWheres().contains("12") || this.tfMes.getWheres().isEmpty()) {
				columns.add(new CellConfigDRE("Dez", "valorDez", Integer.valueOf(90), ano, Integer.valueOf(12)));
			}

		}

		// Total is always present; month 13 makes its column total read getValorMes(13).
		columns.add(new CellConfigDRE("Total", "valorTotal", Integer.valueOf(110), ano, Integer.valueOf(13)));

		// TableBase takes a list of CellConfig, so the DRE-specific configs are copied into a list
		// of the base type.
		ArrayList<CellConfig> cols = new ArrayList<>();
		cols.addAll(columns);
		// The display is overridden for three columns matched by their header text, so renaming
		// one of those headers silently brings back the default value.
		this.tableDreGerencial = new TableBase(cols, false) {

			@Override
			public Object getValueAt(int row, int column) {
				// The row object is read through the frame's field; a row without an object falls
				// back to the default cell value.
				DreGerencial dre = (DreGerencial) FrameDreContabil.this.tableDreGerencial.getRowValue(row);
				if (dre == null) {
					return super.getValueAt(row, column);
				}
				String colName = this.getColumnName(column);
				if ("Código".equals(colName)) {
					return dre.getCodigo();
				}
				else if ("Plano de Conta".equals(colName)) {
					// indent the description once per level (dot) of the code
					int charCount = dre.getCodigo().replaceAll("[^.]", "").length();
					String strTab = "";
					// For example, the code 3.1.02 has two dots, so its description is preceded by
					// ten spaces.
					for (int i = 0; i < charCount; i++) {
						strTab += "     ";
					}
					return strTab + dre.getPlanoContaDescricao();
				}
				else if ("OP".equals(colName)) {
					// OP shows RECEITA for SOMA or RECEITA operations and DESPESA for anything
					// else, including a null operation.
					if (PlanoConta.SOMA.equals(dre.getOperacao())) {
						return Transacao.RECEITA;
					}
					else if (Transacao.RECEITA.equals(dre.getOperacao())) {
						return Transacao.RECEITA;
					}
					return Transacao.DESPESA;
				}
				return super.getValueAt(row, column);
			}

			// Styles the total cells in bold on a light yellow background: red text for a negative
			// Double, blue for everything else, non-numeric values included.
			public ColumnRenderer getColumnRendererTotal() {
				ColumnRenderer rendererTotal = new ColumnRenderer() {

					@Override
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						Double valor = null;
						if (value instanceof Double) {
							valor = (Double) value;
						}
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

		// With auto-resize off, each column keeps its configured width and the scroll pane scrolls
		// sideways once the columns outgrow the view.
		this.tableDreGerencial.setEnabled(true);
		this.tableDreGerencial.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Every column gets the inherited cell renderer; only columns built with both ano and mes
		// (the twelve months and Total) get a TotalColumnDREContabil.
		for (CellConfigDRE col : columns) {
			this.tableDreGerencial.getColumn(col.getNome()).setCellRenderer(this.getCellRenderer());
			if (col.ano != null && col.mes != null) {
				this.tableDreGerencial.addTotalColumn(col.getNome(), new TotalColumnDREContabil(col.ano, col.mes));
			}
		}
		this.tableDreGerencial.setDados(dados);
		this.tableDreGerencial.updateUI();

		// The old table goes away when the panel is cleared. A small preferred size combined with
		// full GridBag weights lets the panel, not the table, decide the visible area.
		this.panelTableDreGerencial.removeAll();
		this.panelTableDreGerencial.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		JScrollPane scroll = new JScrollPane(this.tableDreGerencial);
		scroll.setPreferredSize(new Dimension(100, 100));
		this.panelTableDreGerencial.add(scroll, gbc);
		this.panelTableDreGerencial.updateUI();
	}

	/**
	 * Builds the Jasper parameters from the current filters plus a readable P_PARAMETROS summary.
	 * P_TRIMESTRE is added only when isTrimestre is true and the quarter is not 0. A non-null mes
	 * adds P_MES and DESC_MES. P_REGIME is always COMPETENCIA, whatever tfRegime holds.
	 */
	public Map<String, String> getParametersForReports(boolean isTrimestre, Integer mes) {

		Map<String, String> par = new HashMap<String, String>();
		String parTipoMovimento = null;
		if (!this.tfTipoMovimento.getValue().equals("")) {
			par.put("P_TIPO_MOVIMENTO", this.tfTipoMovimento.getValue().toString());
			// A "+" movement type is labelled RECEITAS; any other non-empty value is labelled
			// DESPESAS.
			parTipoMovimento = "Tipo Movimento: " + (this.tfTipoMovimento.getValue().equals("+") ? "RECEITAS" : "DESPESAS");
		}

		par.put("P_ANO", this.tfAno.getValue().toString());
		par.put("P_ID_CLIENTE", Session.getOrganizacao().getIdCliente().toString());

		par.put("P_REGIME", "COMPETENCIA");
		String parRegime = "Regime: COMPETENCIA";

		String parTrimestre = null;
		if (!this.tfTrimestre.getValue().equals("0") && isTrimestre) {
			par.put("P_TRIMESTRE", this.tfTrimestre.getValue().toString());
			parTrimestre = "Trimestre: " + this.tfTrimestre.getValue() + "T";
		}
		String parCentroCusto = null;
		if (this.tfCentroCusto.getValue() != null) {
		}
		List<String> selectedCentrosLabels = this.tfCentroCusto.getSelectedItensLabels();
		// Each selected label is followed by a comma, so two centers A and B give "Centro de
		// Custo: A,B," with a trailing comma.
		if (!selectedCentrosLabels.isEmpty()) {
			parCentroCusto = "Centro de Custo: ";
			for (String s : selectedCentrosLabels) {
				parCentroCusto += s + ",";
			}
			par.put("P_IDS_CENTRO_CUSTO", this.tfCentroCusto.getCommafiedSeletectedValues());
		}

		String parGrupoContas = null;
		List<String> selectedGruposLabels = this.tfIdsGrupoContas.getSelectedItensLabels();
		if (!selectedGruposLabels.isEmpty()) {
			parGrupoContas = "Grupo de Contas: ";
			for (String s : selectedGruposLabels) {
				parGrupoContas += s + ",";
			}
			par.put("P_IDS_GRUPO_CONTA", this.tfIdsGrupoContas.getCommafiedSeletectedValues());
		}

		String parEmpresa = null;
		if (this.tfEmpresa.getValue() != null) {
			par.put("P_ID_EMPRESA", this.tfEmpresa.getValue().toString());
			par.put("P_DESCRICAO_EMPRESA", this.tfEmpresa.getObject().getNome());
			parEmpresa = "Empresa: " + this.tfEmpresa.getObject().getNome();
		}

		String parOrganizacao = null;
		if (this.tfOrg.getObject() != null && this.tfOrg.getObject().getIdOrg() != null) {
			par.put("P_ID_ORGANIZACAO", this.tfOrg.getObject().getId_org().toString());
			par.put("P_DESCRICAO_ORGANIZACAO", this.tfOrg.getObject().getDescricao());
			parOrganizacao = "Org: " + this.tfOrg.getObject().getDescricao();
		}

		String parMes = null;
		if (mes != null) {
			par.put("P_MES", mes.toString());
			par.put("DESC_MES", DateUtil.getMesSigla(mes));
			parMes = "Mês: " + DateUtil.getMesSigla(mes.intValue());
		}

		boolean isIncluirBaixas = this.tfIncluirBaixas.isSelected();
		boolean isIncluirEncargosDescontos = this.tfIncluirEncargosDescontos.isSelected();
		// The map holds only strings, so the flags are encoded as "1" or "0".
		par.put("P_INCLUIR_BAIXAS", isIncluirBaixas ? "1" : "0");
		par.put("P_INCLUIR_ENCARGOS_DESCONTOS", isIncluirEncargosDescontos ? "1" : "0");

		boolean incluirNaoCompoeFaturamento = !this.tfExcluirTransacoesNaoCompoeFaturamento.isSelected();
		par.put("P_INCLUIR_NAO_COMPOE_FATURAMENTO", incluirNaoCompoeFaturamento ? "1" : "0");

		// Ano and Regime are always present; each other piece appears only when it is non-null,
		// and every piece is followed by " | ". The non-faturamento text is added when such
		// movement is included.
		par.put("P_PARAMETROS",
				"Ano: " + this.tfAno.getValue().toString() + " | " + (parMes != null ? parMes + " | " : "") + (parRegime != null ? parRegime + " | " : "")
						+ (parTrimestre != null ? parTrimestre + " | " : "") + (parCentroCusto != null ? parCentroCusto + " | " : "")
						+ (parGrupoContas != null ? parGrupoContas + " | " : "") + (parEmpresa != null ? parEmpresa + " | " : "")
						+ (parOrganizacao != null ? parOrganizacao + " | " : "") + (parTipoMovimento != null ? parTipoMovimento + " | " : "")
						+ (incluirNaoCompoeFaturamento ? " Incluir movimentos que não compõe faturamento | " : ""));
		return par;
	}

	/**
	 * Requires a selected year and builds parameters with no quarter or month. The report runs
	 * inside a Loader that shows "Gerando relatório..." as its item text. This frame is passed to
	 * showReport, and any exception is printed and shown.
	 */
	public void reportDreGerencialAnual() {

		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}

		Loader loader = new Loader(this.window) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "relDreGerencialAnualCCContabil.jasper";
				Map<String, String> par = FrameDreContabil.this.getParametersForReports(false, null);
				try {
					ReportsPrinter.getInstance().showReport(FrameDreContabil.this, jasper, par, Session.getOrganizacao());
				}
				catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreContabil.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}

		};
		loader.execute();
	}

	/**
	 * Requires a year and a specific quarter; quarter 0 produces a warning and nothing runs. The
	 * parameters include P_TRIMESTRE, and only GenericException is caught around showReport.
	 */
	public void reportDreGerencialTrimestral() {
		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}
		if (this.tfTrimestre.getValue().equals("0")) {
			// ocorrência de erro. trimestre não selecionado.
			MessagesDialog.warningMessage("Selecione o trimestre.");
			return;
		}
		Loader loader = new Loader(this.window) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "relDreGerencialTrimestralCCContabil.jasper";
				Map<String, String> par = FrameDreContabil.this.getParametersForReports(true, null);
				try {
					ReportsPrinter.getInstance().showReport(jasper, par, Session.getOrganizacao());
				}
				catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreContabil.this.window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}

		};
		loader.execute();
	}

	/**
	 * First opens the consolidation chooser restricted to the chosen year; closing it without a
	 * selection leaves cf null and ends the method. cf is effectively final, which lets the
	 * anonymous Loader read the chosen month for P_MES.
	 */
	public void reportDreGerencialMensal() {
		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}
		FrameConsultaConsolidacaoFinanceira fc = new FrameConsultaConsolidacaoFinanceira(this, true);
		fc.setAno(ano.getAno());
		new FrameConfig(this, fc);
		ConsolidacaoFinanceira cf = fc.getSelectedObject();
		if (cf == null) {
			return; // reports operacao canceleda
		}

		Loader loader = new Loader(this.window) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "relDreGerencialMensalCCContabil.jasper";
				Map<String, String> par = FrameDreContabil.this.getParametersForReports(false, cf.getMes());
				try {
					ReportsPrinter.getInstance().showReport(jasper, par, Session.getOrganizacao());
				}
				catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreContabil.this.window, e);
				}

			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}

		};
		loader.execute();
	}

	public void reportDreGerencialMesesSelecionados() {
		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}
		if (this.tfMes.getSelectedItensLabels().isEmpty()) {
			MessagesDialog.warningMessage("Selecione ao menos 1 mês.");
			return;
		}

		Loader loader = new Loader(this.window) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "relDREGerencialMesesSelecionadosContabil.jasper";
				Map<String, String> par = FrameDreContabil.this.getParametersForReports(false, null);
				if (FrameDreContabil.this.tfMes.getSelectedItensLabels() == null || FrameDreContabil.this.tfMes.getSelectedItensLabels().isEmpty()) {
				}
				else {
					List<String> selectedMesesLabels = FrameDreContabil.this.tfMes.getSelectedItensLabels();
					Integer contMeses = 1;
					for (String m : selectedMesesLabels) {
						if (m.contains("-Todos-")) {
							continue;
						}
						par.put("P_MES_" + contMeses, m);
						contMeses++;
					}
					par.put("P_MESES", StringUtil.commafyIntegers(FrameDreContabil.this.getMesesSelecionadosFiltro()));
				}
				try {
					ReportsPrinter.getInstance().showReport(FrameDreContabil.this, jasper, par, Session.getOrganizacao());
				}
				catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreContabil.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}

		};
		loader.execute();
	}

	/**
	 * Follows the same flow as the annual managerial report, using the annual results template and
	 * the same parameters.
	 */
	public void reportDreResultadosAnual() {
		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}
		Loader loader = new Loader(this.window) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "relDREResultadosAnualContabil.jasper";
				Map<String, String> par = FrameDreContabil.this.getParametersForReports(false, null);
				if (jasper != null && !jasper.equals("")) {
					try {
						ReportsPrinter.getInstance().showReport(FrameDreContabil.this, jasper, par, Session.getOrganizacao());
					}
					catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameDreContabil.this, e);
					}
				}
				else {
					MessagesDialog.warningMessage("Nenhum Histórico configurado.");
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}

	/**
	 * Quarter 0 shows an error dialog owned by this frame, where the managerial quarterly report
	 * shows a warning; the parameters include P_TRIMESTRE.
	 */
	public void reportDreResultadosTrimestral() {
		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}
		if (this.tfTrimestre.getValue().equals("0")) {
			MessagesDialog.errorMessage(this, "Selecione o trimestre.");
			return;
		}

		Loader loader = new Loader(this.window) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "relDREResultadosTrimestralContabil.jasper";
				Map<String, String> par = FrameDreContabil.this.getParametersForReports(true, null);
				if (jasper != null && !jasper.equals("")) {
					try {
						ReportsPrinter.getInstance().showReport(jasper, par, Session.getOrganizacao());
					}
					catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameDreContabil.this.window, e);
					}
				}
				else {
					MessagesDialog.warningMessage("Nenhum Histórico configurado.");
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}

		};
		loader.execute();
	}

	/**
	 * Same chooser flow as reportDreGerencialMensal: the chosen consolidation's month becomes
	 * P_MES for the monthly results template.
	 */
	public void reportDreResultadosMensal() {
		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}

		FrameConsultaConsolidacaoFinanceira fc = new FrameConsultaConsolidacaoFinanceira(this, true);
		fc.setAno(ano.getAno());
		new FrameConfig(this, fc);
		ConsolidacaoFinanceira cf = fc.getSelectedObject();
		if (cf == null) {
			return; // reports operacao canceleda
		}

		Loader loader = new Loader(this.window) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "relDREResultadosMensalContabil.jasper";
				Map<String, String> par = FrameDreContabil.this.getParametersForReports(false, cf.getMes());
				try {
					ReportsPrinter.getInstance().showReport(jasper, par, Session.getOrganizacao());
				}
				catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreContabil.this.window, e);
				}

			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}

		};
		loader.execute();
	}

	/**
	 * Numbers the selected months the same way as reportDreGerencialMesesSelecionados, but uses
	 * the results template.
	 */
	public void reportDreResultadosMesesSelecionados() {
		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}
		if (this.tfMes.getSelectedItensLabels().isEmpty()) {
			MessagesDialog.warningMessage("Selecione ao menos 1 mês.");
			return;
		}

		Loader loader = new Loader(this.window) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				String jasper = "relDREResultadosMesesSelecionadosContabil.jasper";
				Map<String, String> par = FrameDreContabil.this.getParametersForReports(false, null);
				if (FrameDreContabil.this.tfMes.getSelectedItensLabels() == null || FrameDreContabil.this.tfMes.getSelectedItensLabels().isEmpty()) {
				}
				else {
					List<String> selectedMesesLabels = FrameDreContabil.this.tfMes.getSelectedItensLabels();
					Integer contMeses = 1;
					for (String m : selectedMesesLabels) {
						if (m.contains("-Todos-")) {
							continue;
						}
						par.put("P_MES_" + contMeses, m);
						contMeses++;
					}
					par.put("P_MESES", StringUtil.commafyIntegers(FrameDreContabil.this.getMesesSelecionadosFiltro()));
				}
				try {
					ReportsPrinter.getInstance().showReport(FrameDreContabil.this, jasper, par, Session.getOrganizacao());
				}
				catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreContabil.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando relatório...";
			}

			public String getMessagesTermino() {
				return null;
			}

		};
		loader.execute();
	}

	/**
	 * Mirrors findDreGerencial for the account-group tab. It sends the same client, org, cost
	 * centers, movement type, inclusion flags, months, company fragment and group ids. It adds the
	 * plan-of-account and cost-center detail checkboxes and this tab's own hide-empty-rows box,
	 * and leaves out tfSintetico. Failures are printed and shown, and an empty list is returned.
	 */
	protected ArrayList<DreGrupoContas> findDreGrupoContas(Integer ano, String regime, Integer trimestre) {
		try {
			Org org = this.tfOrg.getObject();
			String idsGc = "";
			if (this.tfIdsGrupoContas.getWheres().size() > 0) {
				idsGc = StringUtil.commafyStringsAsIntegers(this.tfIdsGrupoContas.getWheres());
			}
			String idsCentros = this.tfCentroCusto.getCommafiedSeletectedValues();
			ArrayList<DreGrupoContasCC> dados = with(DREContabilManager.class).findDreGrupoContasContabilV2(ano, regime, trimestre, Session.getOrganizacao()
					.getIdCliente(), org != null ? org.getId_org() : null, idsCentros, this.tfTipoMovimento.getValue(), this.tfDetalharPlanosConta.isSelected(),
					this.tfDetalharCentroDeCusto.isSelected(), this.tfOcultarLinhasSemMovimentacao2.isSelected(), this.tfIncluirEncargosDescontos.isSelected(), this.tfIncluirBaixas
							.isSelected(), this.tfMes.getWheres(), getWhere(), idsGc, !this.tfExcluirTransacoesNaoCompoeFaturamento.isSelected(), Session.getUsuario());
			return new ArrayList<DreGrupoContas>(dados);
		}
		catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this.window, e);
		}
		return new ArrayList<>();
	}

	/**
	 * After confirmation, every consolidation of the selected year is reprocessed. If the lookup
	 * fails, the error is shown, cons stays null and nothing runs.
	 */
	protected void processarDadosConsolidacao() {
		ConsolidacaoAno ano = this.tfAno.getObject();
		if (ano == null) {
			return;
		}
		if (!MessagesDialog.confirmMessageSimNao(this, "Processar dados", "Deseja re-processar os dados das consolidações do periodo selecionado?")) {
			return;
		}

		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setAno(ano.getAno());
		ArrayList<ConsolidacaoFinanceira> cons = null;
		try {
			cons = with().findByOthersFields(cf, Session.getUsuario());
		}
		catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		if (cons == null) {
			return;
		}

		// The Loader receives the whole list, and executaAtividade casts each obj it is given to
		// one consolidation and reprocesses it. Its own catch shows a failure without letting the
		// exception escape.
		Loader loader = new Loader(this, cons) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ConsolidacaoFinanceira con = (ConsolidacaoFinanceira) obj;
					FrameDreContabil.with(MovimentacaoManager.class).processarDados3(con.getIdConsolidacaoFinanceira(), Session.getUsuario());
				}
				catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreContabil.this.window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return descContador(index);
			}

			@Override
			public void finish() {
				// carregarDreGerencial returns early unless the first tab is selected, so the grid
				// refreshes only while that tab is open.
				FrameDreContabil.this.carregarDreGerencial();
			}
		};
		loader.execute();
	}

	/**
	 * Hides the label before querying, so a failed check never leaves an earlier warning on
	 * screen. The label is shown when any summary row of the selected year has its faturamento or
	 * pagamento flag equal to 1. Any exception is only printed.
	 */
	private void verificarInconsistencias() {
		try {

			this.labelInconsistencias.setVisible(false);

			ArrayList<MovimentoConferenciaResumo> resumo = FrameDreContabil.with(MovimentoConferenciaManager.class).findResumo((Integer) this.tfAno.getValue(),
					Session.getUsuario());

			for (MovimentoConferenciaResumo resumoData : resumo) {

				if (resumoData.getFaturamentoInconsistente().equals(1) || resumoData.getPagamentoInconsistente().equals(1)) {
					this.labelInconsistencias.setVisible(true);
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the cached configuration in the public field and prints it; if the lookup throws, the
	 * field keeps its previous value, null on first use.
	 */
	private void findConfiguracaoGratuidade() {
		try {
			this.configuracaoGratuidades = FacadeFactoryLocal.with().findByCache(new ConfiguracaoGratuidades(), Session.getUsuario());

			System.out.println("configuracaoGratuidades ==" + this.configuracaoGratuidades);

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
