/*
 * Builds an accounting variant of the annual comparative DRE screen that sets a consolidated year
 * against a comparison year. initComponents re-lays out the inherited filter panel and moves the
 * extra filters into a lazily built modal filter window: cost centres, comparison year and months,
 * charges and discounts, write-offs, organisation, company and non-billing exclusion. carregarDre
 * fetches rows through findDreComparativo, which calls DREContabilManager and appends the SQL
 * fragments from getWhere. It then rebuilds the table with grouped year headers. initComponents
 * must run first, because both loaders return early while tfAnoComparativo is still null.
 * processarDadosConsolidacao separately reprocesses every financial consolidation of the chosen
 * year.
 */
package financeiro.gui.cadastros.dre;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.pesquisa.FrameFilterPesquisaSwing;
import base.gui.pesquisa.PanelFilterPesquisaSwing;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.combo.ComboBoxConsolidacaoAno;
import financeiro.manager.DREContabilManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.dre.DreComparativo;
import financeiro.persistencia.tables.gestao.ConsolidacaoAno;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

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
import jdaap.gui.components.table.ColumnGroup;
import jdaap.gui.components.table.GroupableTableHeader;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "dre.gerencial")
public class FrameDreComparativoAnualContabil extends FrameDreComparativoAnual {
	
	/**
	 * Items come from getDRECusto as "id,codigo-descricao;" pairs, and the selected ids reach the
	 * manager as one comma-separated string.
	 */
	protected ComboCheckBox tfCentrosCusto;
	protected Check tfIncluirEncargosDescontos; 
	protected Check tfIncluirBaixas;
	/**
	 * The comparison year and month controls start disabled and are enabled only while
	 * tfEscolherAnoComp is checked; findDreComparativo ignores them otherwise.
	 */
	protected ComboBoxConsolidacaoAno tfAnoComparativo;
	protected ComboCheckBox<?> tfMesComparativo;
	protected Check tfEscolherAnoComp;
	protected Check checkExcluirTransacaoNaoCompoeFaturamento;
	protected Botao btFiltros;
	/**
	 * Created on first use by getFilterWindow and then reused, so the filter components keep their
	 * values between openings.
	 */
	protected FrameFilterPesquisaSwing frameFilter;

	public FrameDreComparativoAnualContabil(Window window, boolean modal) {
		super(window, modal);
	}

	
	public void initComponents() {
		// The base setup runs first; this method then clears panelFiltros and re-adds the
		// inherited controls in a two-row grid, while the controls built here go to the filter
		// window.
		super.initComponents();
		
	  	btFiltros = new Botao(this, "Filtros");
	  	btFiltros.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				showFilterWindow();
			}
		});
	  	
        tfCentrosCusto = new ComboCheckBox("cc.id_centro_custo");
        // Queries cost centres as soon as the screen is built; if the query fails the combo gets
        // an empty or partial item string.
        tfCentrosCusto.setItens(getDRECusto());
        tfCentrosCusto.setPreferredSize(250);
        
        tfIncluirEncargosDescontos = new Check();
        tfIncluirEncargosDescontos.setText("Incluir Encargos e Descontos");
        
        tfAnoComparativo = new ComboBoxConsolidacaoAno();
        
        tfIncluirBaixas = new Check();
        tfIncluirBaixas.setText("Incluir Baixas");

        tfEscolherAnoComp = new Check("Escolher Ano Comparação");
        tfEscolherAnoComp.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeEscolherAnoComp();
			}
		});
        // The default comparison year is the year before the current date's year, for example 2024
        // gives 2023.
        tfAnoComparativo.setAno(DateUtil.yearOf(DateUtil.getSQLDate()) - 1);
        tfAnoComparativo.setPreferredSize(100);
        
        tfMesComparativo = new ComboCheckBox("v.mes");
        tfMesComparativo.setPreferredSize(130);
        // Items are "value,label;" pairs, so the selected values returned by getWheres are month
        // numbers 1 to 12.
        tfMesComparativo.setItens("1,Jan;2,Fev;3,Mar;4,Abr;5,Mai;6,Jun;7,Jul;8,Ago;9,Set;10,Out;11,Nov;12,Dez");

        tfAno.setPreferredSize(130);
        tfTrimestre.setPreferredSize(130);
        tfMes.setPreferredSize(350);
        
        btCarregar.boldify();
        
        checkExcluirTransacaoNaoCompoeFaturamento= new Check("Excluir transação que não compõe faturamento");
        
        panel = new Panel();
        // Discards the base layout of panelFiltros so that only the controls added below remain in
        // it.
        panelFiltros.removeAll();
        panelFiltros.setLineBorderTitle("Info. Financeira");
        panelFiltros.add(new jdaap.gui.components.label.Label("Ano Consolidado:"), label().line(0).col(0).margin(4));
        panelFiltros.add(tfAno, label().line(0).col(1));
        panelFiltros.add(new jdaap.gui.components.label.Label("Regime:"), label().line(0).col(2).margin(4));
        panelFiltros.add(tfRegime, label().line(0).col(3));
        panelFiltros.add(new jdaap.gui.components.label.Label("Trimestre:"), label().line(0).col(4).margin(4));
        panelFiltros.add(tfTrimestre, label().line(0).col(5));
        panelFiltros.add(new jdaap.gui.components.label.Label("Tipo mov.:"), label().line(0).col(6).margin(4));
        panelFiltros.add(tfTipoMovimento, label().line(0).col(7));
        panelFiltros.add(btCarregar, label().line(0).col(10));
        panelFiltros.add(btFiltros, label().line(1).col(10).fill());
        panelFiltros.add(Label.with("Mês:"), label().pos(1, 0));
        panelFiltros.add(tfMes, grid().pos(1, 1).west().width(7).fill());
        // An empty panel in column 11 takes the spare horizontal space and keeps the controls
        // packed to the left.
        panelFiltros.add(new Panel(), grid().pos(1, 11).west().fill().expandHorizontal());
        lbInfo.setVisible(false);
        
        // The initial disabled state matches tfEscolherAnoComp, which starts unchecked.
        tfAnoComparativo.setState(false);
        tfMesComparativo.setState(false);
        
        // Must come last, because it registers the components created above together with the
        // inherited tfOrg and tfEmpresa.
        initFilterPesquisa();
	}

	protected void initFilterPesquisa() {
		// All nine controls share one tab; findDreComparativo and getWhere read their values
		// directly from the fields rather than through the filter window.
		addFilterPesquisa("Centro de custo:", null, tfCentrosCusto, "Filtros Financeiros");
		addFilterPesquisa(null, null, tfEscolherAnoComp, "Filtros Financeiros");
		addFilterPesquisa("Ano Comparação:", null, tfAnoComparativo, "Filtros Financeiros");
		addFilterPesquisa("Mês Comparação:", null, tfMesComparativo, "Filtros Financeiros");
		addFilterPesquisa(null, null, tfIncluirEncargosDescontos, "Filtros Financeiros");
		addFilterPesquisa(null, null, tfIncluirBaixas, "Filtros Financeiros");
		addFilterPesquisa("Organização:", null, tfOrg, "Filtros Financeiros");
		addFilterPesquisa("Empresa:", null, tfEmpresa, "Filtros Financeiros");
		addFilterPesquisa(null, null, checkExcluirTransacaoNaoCompoeFaturamento, "Filtros Financeiros");
	}
	
	public void addFilterPesquisa(String descricao, String fieldSql, IComponent component, String tabName) {
		// Each component is wrapped in its own PanelFilterPesquisaSwing before it is added.
		getFilterWindow().addComponent( new PanelFilterPesquisaSwing(this, descricao, fieldSql, component, tabName));
	}
	
	protected FrameFilterPesquisaSwing getFilterWindow() {
		if (frameFilter == null) {
			// The title is copied only when the window is created, so a later title change of this
			// frame does not reach it.
			frameFilter = new FrameFilterPesquisaSwing(this, true);
			frameFilter.setTitle(getTitle());
		}
		return frameFilter;
	}
	
	/**
	 * The data reloads only if the filter window reports a search. A load failure is shown to the user.
	 * The button shows "Filtros*" while the window holds a non-empty SQL filter.
	 */
	protected void showFilterWindow() {
		FrameFilterPesquisaSwing fc = getFilterWindow();
		new FrameConfig(this, fc);
		if (fc.isBuscar()) {
			try {
				carregar();
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(window, e);
			}
		}
		// frameFilter is non-null here because getFilterWindow assigned it above.
		if (Validate.isNullOrEmpty(frameFilter.getSQLFilter()))
			btFiltros.setText("Filtros");
		else
			btFiltros.setText("Filtros*");
	}
	
	private String getDRECusto(){
		StringBuilder sb = new StringBuilder();
		
		try {
			// Cost centres are ordered by cc.codigo, so the combo lists them in code order.
			ArrayList<CentroCusto> centroCusto = with().findByOthersFields(new CentroCusto(), Session.getUsuario(), null, "cc.codigo", null);
			for(CentroCusto cc : centroCusto) {
				sb.append(cc.getIdCentroCusto());
	    		sb.append(",");
	    		sb.append(cc.getCodigo()+"-"+cc.getDescricao());
	    		sb.append(";");
			}
		} catch (Exception e) {
			// The exception is only printed; the method still returns what was appended before the
			// failure.
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	public void changeEscolherAnoComp(){
		// Only toggles the enabled state; the values the controls hold are left as they are.
		if(tfEscolherAnoComp.isSelected()){
			tfAnoComparativo.setState(true);
			tfMesComparativo.setState(true);
		}else{
			tfAnoComparativo.setState(false);
			tfMesComparativo.setState(false);
		}
	}

	@Override
	public void carregarDre() {
		// Returns without touching the table when the screen is not yet built or when no
		// consolidated year is selected.
		if(tfAnoComparativo == null)
			return;

		ConsolidacaoAno cAno = tfAno.getObject();
		ConsolidacaoAno cAnoCom = tfAnoComparativo.getObject();
		
		if (cAno == null || cAno.getAno() == null)
			return;
		
		// The quarter text is parsed as an integer, and a non-numeric value throws
		// NumberFormatException.
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		// Used only for the header title: with the box unchecked, a consolidated year 2024 gives
		// 2023; with it checked, the comparison combo's year is used.
		Integer anoComparativo = tfEscolherAnoComp.isSelected() ? cAnoCom.getAno() : ano - 1;
		
		ArrayList<DreComparativo> dados = findDreComparativo(ano, tfRegime.getValue(), trimestre);

		//cols: codigo sigla, OP, Grupo, ano anterior (Valor/AV), ano atual (Valor/AV/AH)
		ArrayList<FrameDreGerencial.CellConfigDRE> columns = new ArrayList<FrameDreGerencial.CellConfigDRE>();
		columns.add(new FrameDreGerencial.CellConfigDRE("Código", "_sigla", 90, null, null));
		columns.add(new FrameDreGerencial.CellConfigDRE("OP", "_operacao", 30, null, null));
		columns.add(new FrameDreGerencial.CellConfigDRE("Grupo", "_grupoContas", 300, null, null));
		
		if(tfAno.getValue().equals(tfAnoComparativo.getValue())){
			columns.add(new FrameDreGerencial.CellConfigDRE("Val.1", "valorAnoAnterior", 110, ano, 1));
			columns.add(new FrameDreGerencial.CellConfigDRE("AV.1", "avAnoAnterior", 80, ano, 1));
			columns.add(new FrameDreGerencial.CellConfigDRE("Val.2", "valorAnoAtual", 110, ano, 1));
			columns.add(new FrameDreGerencial.CellConfigDRE("AV.2", "avAnoAtual", 80, ano, 1));
			columns.add(new FrameDreGerencial.CellConfigDRE("AH", "ahAnoAtual", 80, ano, 1));

		}else{
			columns.add(new FrameDreGerencial.CellConfigDRE("Val.1", "valorAnoAnterior", 110, ano, 1));
			columns.add(new FrameDreGerencial.CellConfigDRE("AV.1", "avAnoAnterior", 80, ano, 1));
			columns.add(new FrameDreGerencial.CellConfigDRE("Val.2", "valorAnoAtual", 110, ano, 1));
			columns.add(new FrameDreGerencial.CellConfigDRE("AV.2", "avAnoAtual", 80, ano, 1));
			columns.add(new FrameDreGerencial.CellConfigDRE("AH", "ahAnoAtual", 80, ano, 1));
		}
		
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);

		// Overrides getValueAt only for the three text columns and matches them by header title,
		// so renaming a title in the column list also requires a change here; every other column
		// uses the base lookup.
		tableDreGrupo = new TableBase(cols, false){
			@Override
			public Object getValueAt(int row, int column) {
				DreComparativo dre = (DreComparativo) tableDreGrupo.getRowValue(row);
				if(dre == null) 
					return super.getValueAt(row, column);
					
				String colName = getColumnName(column);
				if("Código".equals(colName))
					return dre.get_sigla();
				if("Grupo".equals(colName)){
					// Indents by five spaces per level, so a row with nivel 2 gets ten leading
					// spaces before the group name.
					int charCount = dre.get_nivel();
					String strTab = "";
					for(int i=0; i<charCount; i++) {
						strTab += "     ";
					}
					return strTab + dre.get_grupoContas() ;
				}	
				if("OP".equals(colName))
					return dre.get_operacao();
				return super.getValueAt(row, column);
			}
		};
		
		// The grouped header is installed before the groups are built, because it is read back and
		// cast to GroupableTableHeader below.
		tableDreGrupo.setTableHeader(new GroupableTableHeader(tableDreGrupo.getColumnModel()));
		tableDreGrupo.setEnabled(true);
		// Automatic resizing is turned off so the configured widths (90, 30, 300, 110, 80) stay
		// fixed and wide tables scroll horizontally.
		tableDreGrupo.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		for(FrameDreGerencial.CellConfigDRE col : columns){
			tableDreGrupo.getColumn(col.getNome()).setCellRenderer(getCellRendererGrupoContas());
		}
		GroupableTableHeader header = (GroupableTableHeader) tableDreGrupo.getTableHeader();
		
		// The table always has eight columns here, so the groups are always added; the AH column
		// stays outside any group.
		if(tableDreGrupo.getColumnCount() > 6){
			// When both combos hold the same year, the suffixes "Comparativo" and "Consolidado"
			// tell the two groups apart; otherwise each group is titled with its bare year.
			if(tfAno.getValue().equals(tfAnoComparativo.getValue())){
				ColumnGroup groupAnoAnterior = new ColumnGroup(anoComparativo + " Comparativo");
				groupAnoAnterior.add(tableDreGrupo.getColumn("Val.1"));
				groupAnoAnterior.add(tableDreGrupo.getColumn("AV.1"));
				header.addColumnGroup(groupAnoAnterior);
				
				ColumnGroup groupAnoAtual = new ColumnGroup(ano + " Consolidado");
				groupAnoAtual.add(tableDreGrupo.getColumn("Val.2"));
				groupAnoAtual.add(tableDreGrupo.getColumn("AV.2"));
				header.addColumnGroup(groupAnoAtual);
			}else{
				ColumnGroup groupAnoAnterior = new ColumnGroup(anoComparativo + "");
				groupAnoAnterior.add(tableDreGrupo.getColumn("Val.1"));
				groupAnoAnterior.add(tableDreGrupo.getColumn("AV.1"));
				header.addColumnGroup(groupAnoAnterior);
				
				ColumnGroup groupAnoAtual = new ColumnGroup(ano + "");
				groupAnoAtual.add(tableDreGrupo.getColumn("Val.2"));
				groupAnoAtual.add(tableDreGrupo.getColumn("AV.2"));
				header.addColumnGroup(groupAnoAtual);
			}
		}
		tableDreGrupo.setDados(dados);
		tableDreGrupo.updateUI();
		
		// The panel is rebuilt on every load, so the previous table's scroll pane is removed and
		// replaced.
		panelDreGrupoTable.removeAll();
		panelDreGrupoTable.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		JScrollPane scroll = new JScrollPane(tableDreGrupo);
		// The small preferred size lets the GridBag weights set the scroll pane's size instead of
		// the table's full width.
		scroll.setPreferredSize(new Dimension(100, 100));
		panelDreGrupoTable.add(scroll, gbc);
		panelDreGrupoTable.updateUI();
	}

	@Override
	protected void createMenu(AbstractMenuPersonalizado menu) {}

	@Override
	protected ArrayList<DreComparativo> findDreComparativo(Integer ano, String regime, Integer trimestre) {
		// Returns null before initComponents has built the comparison combo; on any other failure
		// it shows the error and returns an empty list.
		try {
			if(tfAnoComparativo == null)
				return null;
			DREContabilManager om = FacadeFactoryLocal.newInstance(DREContabilManager.class);
			ConsolidacaoAno cAnoComp = tfAnoComparativo.getObject();
			Integer anoComp = cAnoComp.getAno();
			Org org = tfOrg.getObject();
			
			String mesesComp = "";
			if (!tfMesComparativo.getWheres().isEmpty()){
				List<String> wheres = tfMesComparativo.getWheres();
				for(String value : wheres)
					mesesComp += "," + value;
				// Joins the selected months into a list: selections 1, 2 and 3 build ",1,2,3", and
				// replaceFirst removes the leading comma to give "1,2,3".
				mesesComp = mesesComp.replaceFirst(",", "");
			}
			
			String meses = "";
			if (!tfMes.getWheres().isEmpty()) {
				List<String> wheres = tfMes.getWheres();
				for(String value : wheres)
					meses += "," + value;
				meses = meses.replaceFirst(",", "");
			}
			
			// With the box unchecked, the comparison uses the main month selection and the year
			// before, whatever the comparison combos hold.
			if(!tfEscolherAnoComp.isSelected()){
				mesesComp = meses;
				anoComp = ano-1;
			}
				
			String idsCentros = tfCentrosCusto.getCommafiedSeletectedValues();
			
			// getWhere adds the company and non-billing restrictions, and the two checkboxes
			// decide whether charges, discounts and write-offs are included.
			ArrayList<DreComparativo> dados = om.findDreComparativoAnualContabilV2(ano, anoComp, regime, trimestre, 
																				meses, mesesComp,
																				Session.getOrganizacao().getIdCliente(), 
																				org != null ? org.getId_org() : null, idsCentros, 
																				tfTipoMovimento.getValue(),
																				tfDetalharPlanosConta.isSelected(),
																				tfOcultarLinhasSemMovimentacao2.isSelected(),
																				getWhere(), tfIncluirEncargosDescontos.isSelected(),
																				tfIncluirBaixas.isSelected(), Session.getUsuario());
			
			return new ArrayList<>(dados);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		return new ArrayList<>();
		
	}
	
	@Override
	protected ArrayList<TableBase> getTablesToExport() {
		// Only the single grouped DRE table is exported.
		ArrayList<TableBase> tables = new ArrayList<>(0);
		tables.add(tableDreGrupo);
		return tables;
	}
	
	@Override
	protected void processarDadosConsolidacao() {
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null)
			return;
		if (!MessagesDialog.confirmMessageSimNao(this, "Processar dados",
			"Deseja re-processar os dados das consolidações do periodo selecionado?")){
			return;
		}
		
		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setAno(ano.getAno());
		ArrayList<ConsolidacaoFinanceira> cons = null;
		try {
			cons = with().findByOthersFields(cf, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		
		if (cons == null) {
			return;
		}
		
		Loader loader = new Loader(this, cons) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					ConsolidacaoFinanceira con = (ConsolidacaoFinanceira) obj;
					MovimentacaoManager mm = with(MovimentacaoManager.class);
					mm.processarDados3(con.getIdConsolidacaoFinanceira(), Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreComparativoAnualContabil.this.window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				// The progress text for each item comes from descContador.
				return descContador(index);
			}
			
			@Override
			public void finish() {}
		};
		loader.execute();
	}
	
	@Override
	protected String getWhere() {
		StringBuilder where = new StringBuilder("");
		if (tfEmpresa != null && tfEmpresa.getObject() != null) {
			where.append(" and mov.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '"
					+ tfEmpresa.getObject().getIdEmpresa() + "')");
		}
		if(checkExcluirTransacaoNaoCompoeFaturamento.isSelected()) {
			where.append(" and coalesce(mov.nao_compoe_faturamento, 0) = 0 ");
		}
		return where.toString();
	}
}
