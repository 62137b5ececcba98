/*
 * Shows income-statement (DRE) figures for one consolidated year in two tabs: a managerial table
 * by chart-of-accounts line and a table by account group. Both are filled from
 * DemonstrativoResultadoManager queries driven by the year, regime, quarter, movement-type and
 * checkbox filters. The Carregar button and tab switches run a Loader that calls both load
 * methods. Each load method returns at once unless its own tab is showing; otherwise it fetches
 * rows, builds the month columns for the quarter, and swaps in a new TableBase. Atualizar dados
 * imports four movement sets for the year and then reloads, and the Opções menu reprocesses the
 * year's consolidations before that import. The report menu items turn the same filters into
 * Jasper parameter maps.
 */
package financeiro.gui.cadastros.dre;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.EmpresaLov;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.reports.ReportsPrinter;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.gestao.FrameConsultaConsolidacaoFinanceira;
import financeiro.gui.components.combo.ComboBoxConsolidacaoAno;
import financeiro.manager.DemonstrativoResultadoManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGrupoContas;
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
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.chooser.ColorComponent;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Screen guarded by the dre.gerencial form permission. The filter widgets and the two table fields
 * are shared by every load, report and export method, and both table fields are replaced by new
 * instances on each load.
 */
@Permissao(type="FORM", value="dre.gerencial")
public class FrameDreGerencial extends JAbstractFrameCadastro  {

	protected Panel panel;
	protected Panel panelFiltros;
	protected Panel panelDreGerencial;
	protected Panel panelTableDreGerencial;
	/**
	 * Replaced on every carregarDreGerencial run, so anything holding an older reference sees a
	 * table that is no longer displayed.
	 */
	protected TableBase tableDreGerencial;
	/**
	 * Mirrors tfOcultarLinhasSemMovimentacao2 through action listeners; findDreGerencial sends
	 * this one's state to the manager.
	 */
	protected Check tfOcultarLinhasSemMovimentacao1;
	protected Tabbed tab;
	
	protected ComboBoxConsolidacaoAno tfAno;
	/**
	 * Keys and labels are the three DreGerencial regime constants; the chosen key is passed as the
	 * regime argument to the queries and as P_REGIME to reports.
	 */
	protected Combo tfRegime;
	/**
	 * Keys 0 to 4, where 0 means all quarters; the key is parsed with Integer.valueOf for the
	 * column layout and passed to queries and reports.
	 */
	protected Combo tfTrimestre;
	protected Combo tfTipoMovimento;
	protected ComboBoxOrg tfOrg;
	
	protected Botao btImportarSaldos;
	protected Botao btCarregar;
	
	
	protected Panel panelDreGrupo;
	protected Panel panelDreGrupoTable;
	/**
	 * Replaced on every carregarDreGrupoContas run, the same way tableDreGerencial is.
	 */
	protected TableBase tableDreGrupo;
	protected Check tfDetalharPlanosConta;
	/**
	 * Grupo-tab copy of the hide-empty-rows flag, kept in step with
	 * tfOcultarLinhasSemMovimentacao1; findDreGrupoContas sends this one's state.
	 */
	protected Check tfOcultarLinhasSemMovimentacao2;
	/**
	 * Month filter for the grupo table: a month column is added only when its number is in the
	 * filter's wheres or the wheres are empty.
	 */
	protected ComboCheckBox<?> tfMes;
	
	protected EmpresaLov tfEmpresa;
	/**
	 * Built by initFilterGrupoContas from the account groups marked for reports.
	 */
	protected ComboCheckBox tfIdsGrupoContas;

	public FrameDreGerencial(Window window, boolean modal) {
		super(window, modal);
	}
	
	/**
	 * Builds every widget, wires the listeners and lays out filters above a two-tab results panel.
	 * The tables are filled only later, by carregar, a tab change or the import flow.
	 */
	public void initComponents() {
		initTelaInfo("DRE - Gerencial", "", "dre_realizado_40.png");		
		
		// Runs first so tfIdsGrupoContas exists before anything else is built; a failed lookup is
		// only printed.
		initFilterGrupoContas();
		
		tableDreGerencial = new TableBase(); 
		
		btImportarSaldos = new Botao(this,"Atualizar dados","refresh_financeiro_20.png");
		btCarregar  = new Botao(this,"Carregar");
		
		panelTableDreGerencial = new Panel();
		panelDreGerencial = new Panel();
		
		// Hides the inherited north and south panels, because this screen supplies its own filter
		// bar and no record buttons.
		panelNorth.setVisible(false);
		
		tfAno = new ComboBoxConsolidacaoAno();
		// Starts on the current year taken from the SQL date.
		tfAno.setAno(DateUtil.yearOf(DateUtil.getSQLDate()));
		
		
		// Keys are month numbers 1 to 12 as strings, which carregarDreGrupoContas matches against
		// the wheres.
		tfMes = new ComboCheckBox<Object>("v.mes");
		tfMes.setItens("1,Jan;2,Fev;3,Mar;4,Abr;5,Mai;6,Jun;7,Jul;8,Ago;9,Set;10,Out;11,Nov;12,Dez;");
		
		tfRegime =  new Combo(""+DreGerencial.REGIME_CAIXA+","+DreGerencial.REGIME_CAIXA+";"+
							  DreGerencial.REGIME_COMPETENCIA+","+DreGerencial.REGIME_COMPETENCIA+";"+
							  DreGerencial.REGIME_VENCIMENTO+","+DreGerencial.REGIME_VENCIMENTO+";");
		tfTrimestre = new Combo("0,Todos;1,1 Trimestre;2,2 Trimestre;3,3 Trimestre;4,4 Trimestre;");
		
		tfTipoMovimento = new Combo();
		// Chosen key is passed as the movement-type filter to findDreGerencial and, when not
		// empty, as P_TIPO_MOVIMENTO to the reports.
		tfTipoMovimento.setItens(" ,Todos;+,RECEITAS;-,DESPESAS");		
		
		tfOrg = new ComboBoxOrg();
		
		tfEmpresa = new EmpresaLov();
		
		tfAno.setPreferredSize(100);
		tfTrimestre.setPreferredSize(120);
		
		
		panelTableDreGerencial.setPreferredSize(new Dimension(900,350));		
		
		
		// A GuiException from carregar is only printed; the user sees no message.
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
		
		// Starts the four-step import for the selected year, which ends by reloading the tables.
		btImportarSaldos.addActionListener(new ActionListener() {
			  @Override
			  public void actionPerformed(ActionEvent e) {
				  importarMovimentacao();
			  }  
		});
		
		
	    panel = new Panel();		
	    panelFiltros = new Panel();
	    panelFiltros.setLineBorderTitle("Info. Financeira");
	    
	    panelFiltros.add(new Label("Ano Consolidado:"),label().line(0).col(0).margin(4));
	    panelFiltros.add(tfAno,label().line(0).col(1));
	    panelFiltros.add(new Label("Regime:"),label().line(0).col(2).margin(4));
	    panelFiltros.add(tfRegime,label().line(0).col(3));
	    panelFiltros.add(new Label("Trimestre:"),label().line(0).col(4).margin(4));
	    panelFiltros.add(tfTrimestre,label().line(0).col(5));
	    panelFiltros.add(new Label("Tipo mov.:"),label().line(0).col(6).margin(4));
	    panelFiltros.add(tfTipoMovimento,label().line(0).col(7));
	    
	    // Column 10 and column 20 leave a gap after the filters, and the refresh button is pushed
	    // to the east edge.
	    panelFiltros.add(btCarregar,label().line(0).col(10));
	    panelFiltros.add(btImportarSaldos,label().line(0).col(20).east().expandHorizontal().margin(1,1,1,20));

	    Panel panelResultados = new Panel();
	    panelResultados.setLineBorderTitle("Resultados");
	    
	    tab = new Tabbed();
	    panelResultados.add(tab, grid().expandAll());
	    tab.addTab("Demonstrativo Gerencial", panelDreGerencial);
	    tfOcultarLinhasSemMovimentacao1 = new Check("Ocultar linhas sem movimentação");
	    // Copies this box's state into the grupo-tab box on each user click, so both tabs show the
	    // same hide-empty-rows choice.
	    tfOcultarLinhasSemMovimentacao1.addActionListener((actionListener)->{tfOcultarLinhasSemMovimentacao2.setSelected(tfOcultarLinhasSemMovimentacao1.isSelected());});
	    
	    panelDreGerencial.add(tfOcultarLinhasSemMovimentacao1, grid().pos(0,0).west().margin(10));
	    // Placeholder panel; carregarDreGerencial clears it and adds a new scroll pane on each
	    // load.
	    panelDreGerencial.add(panelTableDreGerencial, grid().pos(1,0).expandAll().width(10));
	    
	    
	    panelDreGrupo = new Panel();	    
	    panelDreGrupoTable = new Panel();
	    tableDreGrupo = new TableBase(); 
	    panelDreGrupoTable.setPreferredSize(new Dimension(900,350));
	    
	    tfDetalharPlanosConta = new Check("Detalhar plano de contas");
	    tfOcultarLinhasSemMovimentacao2 = new Check("Ocultar linhas sem movimentação");	    
	    // Reverse mirror: a click here copies this state back to the gerencial-tab box.
	    tfOcultarLinhasSemMovimentacao2.addActionListener((actionListener)->{tfOcultarLinhasSemMovimentacao1.setSelected(tfOcultarLinhasSemMovimentacao2.isSelected());});

	    panelDreGrupo.add(tfDetalharPlanosConta, grid().pos(0,0).west().margin(10));
	    panelDreGrupo.add(tfOcultarLinhasSemMovimentacao2, grid().pos(0,1).west().margin(10));
	    panelDreGrupo.add(panelDreGrupoTable, grid().pos(1,0).expandAll().width(10));
	    tab.addTab("DRE - Demonstrativo de Resultados", panelDreGrupo);
	    
	    
	    // Added after both tabs exist. Swing fires a change event when the first tab is added to
	    // an empty pane, so registering the listener earlier would start a load while the frame is
	    // still half built.
	    tab.addChangeListener(new ChangeListener() {
	    	  public void stateChanged(ChangeEvent e) {
	    		  // Runs the load in a Loader with no cancel option. The tab is picked by
	    		  // comparing titles, so the strings here must match the addTab titles exactly.
	    		  Loader loader = new Loader(FrameDreGerencial.this) {
	    			  public void executaAtividade(Object obj) throws GuiException {
	    				  if("Demonstrativo Gerencial".equals(tab.getTitleAt(tab.getSelectedIndex()))){
	    					  carregarDreGerencial();
	    				  }else if("DRE - Demonstrativo de Resultados".equals(tab.getTitleAt(tab.getSelectedIndex()))){
	    					  carregarDreGrupoContas();
	    				  }
	    			  }
	    			  public String getStringItem(Object obj,int index) {
	    				return "Carregando Resultados...";
	    			  }
	    			  public String getMessagesTermino() {
	    				  return null;
	    			  }			
	    		  };
	    		  loader.permiteCancelar(false);
	    		  loader.execute(); 
	    	  }
    	});
	    
		// Default: hide empty rows in the gerencial view.
		tfOcultarLinhasSemMovimentacao1.setSelected(true);		
	    
	    panelCenter.setLayout(new GridBagLayout());
	    panel.add(panelFiltros,grid().line(0).col(0).fill().expandHorizontal());
	    panel.add(panelResultados,grid().line(1).col(0).fill().expandAll());
	    
	    panelCenter.add(panel, grid().pos(0,0).fill().expandAll());	    
	    
	    panelSouth.removeAll();
	    panelSouth.setVisible(false);
	   
	}
	
	/**
	 * Calls carregar, which rebuilds only the tab that is showing, because each load method checks
	 * the selected tab first.
	 */
	protected void onTabChangeListener(){
	   try{ carregar();}catch(GuiException e1){e1.printStackTrace();}
	}	
	
	/**
	 * Imports the selected year's data in a fixed order: caixa, competência, vencimento, then
	 * grupo de contas, for the session client and user. The progress bar text names each step.
	 * Remote and generic errors are printed and rethrown as GuiException to the Loader. finish
	 * then calls carregar so the visible tab shows the imported data. Without a selected year
	 * nothing runs.
	 */
	protected void importarMovimentacao(){
		
		ConsolidacaoAno cAno = tfAno.getObject();
		if(cAno == null){return;}
		
		Loader loader = new Loader(this) {
			  public void executaAtividade(Object obj) throws GuiException {
				try {
					  	getLoader().getProgressBar().setString("Importando DRE - regime de caixa");
						with(DemonstrativoResultadoManager.class).importarMovimentacaoDreRealizado(cAno.getAno(), Session.getOrganizacao().getIdCliente(), Session.getUsuario());
					
						getLoader().getProgressBar().setString("Importando DRE - regime de competência");
						with(DemonstrativoResultadoManager.class).importarMovimentacaoDreCompetencia(cAno.getAno(), Session.getOrganizacao().getIdCliente(), Session.getUsuario());
						
						getLoader().getProgressBar().setString("Importando DRE - regime de vencimento");
						with(DemonstrativoResultadoManager.class).importarMovimentacaoDreVencimento(cAno.getAno(), Session.getOrganizacao().getIdCliente(), Session.getUsuario());
						 
						getLoader().getProgressBar().setString("Importando DRE - grupo de contas");
						with(DemonstrativoResultadoManager.class).importarMovimentacaoDreGrupoContas(cAno.getAno(), Session.getOrganizacao().getIdCliente(), Session.getUsuario());
				         
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
			  }
			  public String getStringItem(Object obj,int deltaProgressBar) {
				  return "Importando Movimentação...";
			  }
			  public void finish(){
				 try {
					carregar();
				} catch (GuiException e) {
					e.printStackTrace();
				} 
				  
			  }
		};	  
		loader.execute();		
	}
	
	
	
	/**
	 * Calls both load methods inside a Loader; only the method whose tab is selected does any
	 * work, so each call rebuilds exactly one table.
	 */
	public void carregar() throws GuiException {
		Loader loader = new Loader(this) {
			  public void executaAtividade(Object obj) throws GuiException {
				  carregarDreGerencial();
				  carregarDreGrupoContas();
			  }
			  public String getStringItem(Object obj,int deltaProgressBar) {
				  return "Carregando Resultados...";
			  }
			  public String getMessagesTermino() {
				  return null;
			  }			
		};		
		loader.execute();
	}	

	
	/**
	 * Rebuilds the managerial table from scratch. It returns when tab 0 is not selected or when no
	 * year is chosen. Otherwise it queries the rows, lays out the Código, OP and Plano de Conta
	 * columns, the months of the chosen quarter and Total, then puts a new table in a new scroll
	 * pane. For example, quarter 2 gives columns Código, OP, Plano de Conta, Abr, Mai, Jun, Total;
	 * quarter 0 gives all twelve months.
	 */
	public void carregarDreGerencial(){
		
		if(tab.getSelectedIndex() != 0) return;
		
		ConsolidacaoAno cAno = tfAno.getObject();
		if(cAno == null || cAno.getAno() == null){return;}
		
		// Integer.valueOf needs a numeric key; the quarter combo's keys 0 to 4 provide one.
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		ArrayList<DreGerencial> dados = findDreGerencial(ano, tfRegime.getValue(), trimestre );
		
		ArrayList<CellConfigDRE> columns = new ArrayList<CellConfigDRE>();
	    
		// Descriptive columns pass null for year and month, so no total column is attached to them
		// below.
		columns.add(new CellConfigDRE("Código","codigo",Integer.valueOf(90),null, null));
		columns.add(new CellConfigDRE("OP","operacao",Integer.valueOf(30),null,null));
		columns.add(new CellConfigDRE("Plano de Conta","planoContaDescricao",Integer.valueOf(300),null, null));
		
		// Quarter 0 turns on all four flags; any other value from 1 to 4 turns on only its own
		// three months.
		boolean tri1 = trimestre == 0 || trimestre == 1;
		boolean tri2 = trimestre == 0 || trimestre == 2;
		boolean tri3 = trimestre == 0 || trimestre == 3;
		boolean tri4 = trimestre == 0 || trimestre == 4;
		
		if(tri1){
			columns.add(new CellConfigDRE("Jan","valorJan",Integer.valueOf(90),ano,1));
			columns.add(new CellConfigDRE("Fev","valorFev",Integer.valueOf(90),ano,2));
			columns.add(new CellConfigDRE("Mar","valorMar",Integer.valueOf(90),ano,3));
		}
		if(tri2){
			columns.add(new CellConfigDRE("Abr","valorAbr",Integer.valueOf(90),ano,4));
			columns.add(new CellConfigDRE("Mai","valorMai",Integer.valueOf(90),ano,5));
			columns.add(new CellConfigDRE("Jun","valorJun",Integer.valueOf(90),ano,6));
		}
		if(tri3){
			columns.add(new CellConfigDRE("Jul","valorJul",Integer.valueOf(90),ano,7));
			columns.add(new CellConfigDRE("Ago","valorAgo",Integer.valueOf(90),ano,8));
			columns.add(new CellConfigDRE("Set","valorSet",Integer.valueOf(90),ano,9));
		}
		if(tri4){
			columns.add(new CellConfigDRE("Out","valorOut",Integer.valueOf(90),ano,10));
			columns.add(new CellConfigDRE("Nov","valorNov",Integer.valueOf(90),ano,11));
			columns.add(new CellConfigDRE("Dez","valorDez",Integer.valueOf(90),ano,12));
		}
		
		// Month value 13 marks the Total column; TotalColumnDRE passes it to getValorMes like any
		// other month.
		columns.add(new CellConfigDRE("Total","valorTotal",Integer.valueOf(110),ano,13));	
		
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);
		
		// Anonymous subclass overrides display values by column name, so renaming a header breaks
		// the matching branch here and in the renderers.
		tableDreGerencial = new TableBase(cols, false){
			
			public Object getValueAt(int row, int column) {
				DreGerencial dre = (DreGerencial) tableDreGerencial.getRowValue(row);
				// Rows that have no DreGerencial object fall back to the default lookup by
				// attribute.
				if(dre == null) return super.getValueAt(row, column); 
				String colName = getColumnName(column);
				if("Código".equals(colName)){
					return dre.getCodigo();
				}else if("Plano de Conta".equals(colName)){
					// Indenta a descrição conforme a quantidade de pontos do código
					int charCount = dre.getCodigo().replaceAll("[^\\.]", "").length() ;
					String strTab = "";
					for(int i = 0; i < charCount; i++){
						strTab = strTab + "     " ;
					}
					return strTab + dre.getPlanoContaDescricao();
				}else if("OP".equals(colName)){
					// SOMA and RECEITA operations both display as RECEITA; every other operation,
					// including SUBTRAI, displays as DESPESA.
					if(PlanoConta.SOMA.equals(dre.getOperacao())){
						return Transacao.RECEITA;
					}else if(Transacao.RECEITA.equals(dre.getOperacao())){
						return Transacao.RECEITA;
					}else
						return Transacao.DESPESA; 					
				}
				return super.getValueAt(row, column);
			}
			// Renderer for the total cells: bold 13-point on a pale yellow background, blue text,
			// or red when the value is a Double below zero. Values that are not Double stay blue.
			public ColumnRenderer getColumnRendererTotal() {
				 ColumnRenderer rendererTotal = new ColumnRenderer(){
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column){
						Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);							
						Double valor = null;
						if(value instanceof Double)
							valor = (Double) value;
						Color foreground = Color.BLUE;;
						if(valor != null && valor < 0){
							foreground = Color.RED;;
						}
						comp.setFont(new Font("SansSerif",Font.BOLD, 13));
						comp.setForeground(foreground);
						comp.setBackground(new Color(255,255,160));
						return comp;
					}
				 };
				 return rendererTotal;
			}			
		};
		tableDreGerencial.setEnabled(true);
		// With auto-resize off, the configured widths are kept and the scroll pane scrolls
		// sideways once the months do not fit.
		tableDreGerencial.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Every column gets the level-colouring renderer. Only month and Total columns, which
		// carry both year and month, get a TotalColumnDRE.
		for(CellConfigDRE col : columns){
			tableDreGerencial.getColumn(col.getNome()).setCellRenderer(getCellRenderer());
			if(col.ano != null && col.mes != null)
				tableDreGerencial.addTotalColumn(col.getNome(),new TotalColumnDRE(col.ano,col.mes));
		}
		
		// Rows go in after the columns and totals are configured, so the totals are computed over
		// these rows.
		tableDreGerencial.setDados(dados);
		
		tableDreGerencial.updateUI();
		// The old scroll pane is removed first, so the panel never holds two tables.
		panelTableDreGerencial.removeAll();
		panelTableDreGerencial.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// A small preferred size with fill BOTH and weight 1 lets the pane take whatever space the
		// panel has instead of stretching the panel to the table's full width.
		JScrollPane scroll = new JScrollPane(tableDreGerencial);
		scroll.setPreferredSize(new Dimension(100,100));
		panelTableDreGerencial.add(scroll, gbc);
		panelTableDreGerencial.updateUI();
	}	
	
	/**
	 * Queries managerial rows for the session client, passing the movement-type filter and the
	 * hide-empty-rows flag. On a remote or generic error it shows the exception and returns an
	 * empty list, so the table is rebuilt with no rows.
	 */
	protected ArrayList<DreGerencial> findDreGerencial(Integer ano, String regime, Integer trimestre){
		try {
			DemonstrativoResultadoManager om = FacadeFactoryLocal.newInstance(DemonstrativoResultadoManager.class);
			return om.findDreGerencial(ano, regime, trimestre, Session.getOrganizacao().getIdCliente(),tfTipoMovimento.getValue(), tfOcultarLinhasSemMovimentacao1.isSelected(), Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(window,e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window,e);
		}
		return new ArrayList<DreGerencial>();
	}
	
	
	/**
	 * Same flow as carregarDreGerencial, but it uses account-group rows and also filters each
	 * month through tfMes.
	 */
	public void carregarDreGrupoContas(){
		
		// Same rule as the gerencial tab: the work happens only when the grupo de contas tab is
		// selected (the second here, the only one in FrameDreDemonstrativoResultados).
		if(tab.getSelectedComponent() != panelDreGrupo) return;
		
		ConsolidacaoAno cAno = tfAno.getObject();
		if(cAno == null || cAno.getAno() == null){return;}
		
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano = cAno.getAno();
		ArrayList<DreGrupoContas> dados = findDreGrupoContas(ano, tfRegime.getValue(), trimestre );
		
		ArrayList<CellConfigDRE> columns = new ArrayList<CellConfigDRE>();
	    
		columns.add(new CellConfigDRE("Código","_sigla",Integer.valueOf(90),null, null));
		columns.add(new CellConfigDRE("OP","_operacao",Integer.valueOf(30),null,null));
		columns.add(new CellConfigDRE("Grupo","_grupoContas",Integer.valueOf(300),null, null));
		
		boolean tri1 = trimestre == 0 || trimestre == 1;
		boolean tri2 = trimestre == 0 || trimestre == 2;
		boolean tri3 = trimestre == 0 || trimestre == 3;
		boolean tri4 = trimestre == 0 || trimestre == 4;
		
		if(tri1){
			// A month column is added when its quarter is active and the month filter holds its
			// number or is empty. For example, quarter 1 with wheres holding 2 gives only Fev plus
			// Total.
			if((tfMes.getWheres().contains("1") || tfMes.getWheres().isEmpty())) columns.add(new CellConfigDRE("Jan","valorJan",Integer.valueOf(90),ano,1));
			if((tfMes.getWheres().contains("2") || tfMes.getWheres().isEmpty())) columns.add(new CellConfigDRE("Fev","valorFev",Integer.valueOf(90),ano,2));
			if((tfMes.getWheres().contains("3") || tfMes.getWheres().isEmpty())) columns.add(new CellConfigDRE("Mar","valorMar",Integer.valueOf(90),ano,3));
		}
		if(tri2){
			if((tfMes.getWheres().contains("4") || tfMes.getWheres().isEmpty())) columns.add(new CellConfigDRE("Abr","valorAbr",Integer.valueOf(90),ano,4));
			if((tfMes.getWheres().contains("5") || tfMes.getWheres().isEmpty())) columns.add(new CellConfigDRE("Mai","valorMai",Integer.valueOf(90),ano,5));
			if((tfMes.getWheres().contains("6") || tfMes.getWheres().isEmpty()))columns.add(new CellConfigDRE("Jun","valorJun",Integer.valueOf(90),ano,6));
		}
		if(tri3){
			if((tfMes.getWheres().contains("7") || tfMes.getWheres().isEmpty())) columns.add(new CellConfigDRE("Jul","valorJul",Integer.valueOf(90),ano,7));
			if((tfMes.getWheres().contains("8") || tfMes.getWheres().isEmpty())) columns.add(new CellConfigDRE("Ago","valorAgo",Integer.valueOf(90),ano,8));
			if((tfMes.getWheres().contains("9") || tfMes.getWheres().isEmpty())) columns.add(new CellConfigDRE("Set","valorSet",Integer.valueOf(90),ano,9));
		}
		if(tri4){
			if((tfMes.getWheres().contains("10") || tfMes.getWheres().isEmpty()))columns.add(new CellConfigDRE("Out","valorOut",Integer.valueOf(90),ano,10));
			if((tfMes.getWheres().contains("11") || tfMes.getWheres().isEmpty()))columns.add(new CellConfigDRE("Nov","valorNov",Integer.valueOf(90),ano,11));
			if((tfMes.getWheres().contains("12") || tfMes.getWheres().isEmpty()))columns.add(new CellConfigDRE("Dez","valorDez",Integer.valueOf(90),ano,12));
		}
		
		columns.add(new CellConfigDRE("Total","valorTotal",Integer.valueOf(110),ano,13));	
		
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);
		
		// Display overrides keyed by column name: Código shows the group acronym, OP shows the
		// stored operation as is, and Grupo is indented by the level.
		tableDreGrupo = new TableBase(cols, false){
			
			public Object getValueAt(int row, int column) {
				DreGrupoContas dre = (DreGrupoContas) tableDreGrupo.getRowValue(row);
				if(dre == null) return super.getValueAt(row, column); 
				String colName = getColumnName(column);
				if("Código".equals(colName)){
					return dre.get_sigla();
				}else if("Grupo".equals(colName)){
					// Indent comes from the group's level, not from its code: level 2 gives ten
					// spaces.
					int charCount = dre.get_nivel() ;
					String strTab = "";
					for(int i = 0; i < charCount; i++){
						strTab = strTab + "     " ;
					}
					return strTab + dre.get_grupoContas();
				}else if("OP".equals(colName)){
					return dre.get_operacao();					
				}
				return super.getValueAt(row, column);
			}
		};
		tableDreGrupo.setEnabled(true);
		tableDreGrupo.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// Every column, month or not, gets the group-colour renderer.
		for(CellConfigDRE col : columns){
			tableDreGrupo.getColumn(col.getNome()).setCellRenderer(getCellRendererGrupoContas());
			if(col.ano != null && col.mes != null){
			}
		}
		
		tableDreGrupo.setDados(dados);
		
		tableDreGrupo.updateUI();
		panelDreGrupoTable.removeAll();
		panelDreGrupoTable.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		JScrollPane scroll = new JScrollPane(tableDreGrupo);
		scroll.setPreferredSize(new Dimension(100,100));
		panelDreGrupoTable.add(scroll, gbc);
		panelDreGrupoTable.updateUI();
	}			
	
	/**
	 * Queries group rows for the session client, passing the detail-chart-of-accounts and
	 * hide-empty-rows flags from the grupo tab. On error it shows the exception and returns an
	 * empty list.
	 */
	protected ArrayList<DreGrupoContas> findDreGrupoContas(Integer ano, String regime, Integer trimestre){
		try {
			DemonstrativoResultadoManager om = FacadeFactoryLocal.newInstance(DemonstrativoResultadoManager.class);
			return om.findDreGrupoContas(ano, regime, trimestre, Session.getOrganizacao().getIdCliente(),tfDetalharPlanosConta.isSelected(), tfOcultarLinhasSemMovimentacao2.isSelected(), Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(window,e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window,e);
		}
		return new ArrayList<DreGrupoContas>();
	}	
	
	/**
	 * Renderer for the managerial table. Synthetic accounts with a level get the colour that
	 * PlanoConta gives for that level, plus bold black text. The focused cell turns light yellow.
	 * Cells with no level colour follow the selection or table background, so level colours stay
	 * visible even on selected rows.
	 */
	public ColumnRenderer getCellRenderer(){
		ColumnRenderer renderer = new ColumnRenderer(){
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column){
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif",Font.PLAIN, 12));
				TableBase tableBase = (TableBase) table;
				// Casts the row object to DreGerencial, so this renderer is only valid on a table
				// whose rows are DreGerencial.
				DreGerencial dre = (DreGerencial) tableBase.getRowValue(row);
				if(dre == null) return comp; 
				boolean isSintetico = (dre != null 
									   && PlanoConta.SINTETICA.equals(dre.getTipoConta()) 
									   && dre.getNivel() != null);						
				
				Color backgroundColor = null;
				
				if(isSintetico){
					backgroundColor = PlanoConta.getColorRenderer(dre.getNivel());
				}		
				if(backgroundColor != null)
					comp.setBackground(backgroundColor);
				else
					comp.setBackground(Color.WHITE);
				
				if(isSintetico){
					comp.setFont(new Font("SansSerif",Font.BOLD, 12));
					comp.setForeground(Color.BLACK);
				}
				
				// Centres OP cells; the alignment is set on the shared renderer object each time
				// an OP cell is painted.
				if("OP".equals(table.getColumnName(column)))
					setHorizontalAlignment(JLabel.CENTER);
			
				if(table.getSelectedColumn() == column && table.getSelectedRow() == row){
					comp.setBackground(new Color(255,255,208));
				}else if(backgroundColor==null){
					if(isSelected){
						comp.setBackground(table.getSelectionBackground());
					}else{
						comp.setBackground(table.getBackground());
					}
				}
				return comp;
			}
		};
		return renderer;
	}
	
	/**
	 * Renderer for the group table. A group with a colour set gets that colour as bold text, and
	 * any other group gets plain black text. Backgrounds follow the focused cell, then selection,
	 * then the table default.
	 */
	public ColumnRenderer getCellRendererGrupoContas(){
		ColumnRenderer renderer = new ColumnRenderer(){
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column){
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						
				// Reads the row from the tableDreGrupo field, not from the table argument, so it
				// relies on that field pointing at the table being painted.
				DreGrupoContas grupo = (DreGrupoContas) tableDreGrupo.getRowValue(row);
				if(grupo == null) return comp;
				
				int fontBold = Font.PLAIN;
				
				if(grupo.get_cor() != null){
					comp.setForeground(ColorComponent.getColorByCor(grupo.get_cor()));
					fontBold = Font.BOLD;
				}else{
					comp.setForeground(Color.BLACK);							
				}		
												
				comp.setFont(new Font("SansSerif",fontBold, 12));
				if("OP".equals(table.getColumnName(column))){
					setHorizontalAlignment(JLabel.CENTER);
				}			
				
				if(table.getSelectedColumn() == column && table.getSelectedRow() == row){
					comp.setBackground(new Color(255,255,208));
				}else if(isSelected){
					comp.setBackground(table.getSelectionBackground());
				}else{
					comp.setBackground(table.getBackground());
				}
				return comp;
			}
		};
		return renderer;
	}	
	
	
	/**
	 * Column settings that also carry a year and month. Both are non-null only for month and Total
	 * columns, which is what decides whether a total column is attached.
	 */
	public class CellConfigDRE extends CellConfig{
		
		public Integer ano = null;
		public Integer mes = null;
		
		public CellConfigDRE(String nome,String atributo,Integer size,Integer ano,Integer mes){
			super(nome, atributo, size);
			this.ano = ano;
			this.mes = mes;
		}
	}
	 
	/**
	 * Total for one month column, summing only top-level rows.
	 */
	public class TotalColumnDRE extends TotalColumnSoma{
		
		public Integer ano = null;
		public Integer mes = null;
		public TotalColumnDRE(Integer ano, Integer mes){
			this.ano = ano;
			this.mes = mes;
		}
		
		/**
		 * Returns the cached total when caching is on. Otherwise it starts from zero and skips
		 * rows whose level is set and not 0, and rows with no value for the month. SUBTRAI and
		 * DESPESA rows are subtracted and all others added, rounded with the inherited decimal
		 * places. For example, top-level rows RECEITA 1000 and DESPESA 300 give 700.
		 */
		public Double getTotal(ArrayList<Object> dados){
			if(total != null && cacheValue) return total;
			total = Double.valueOf(0);
			for (Object object : dados) {
				// Casts every row to DreGerencial, so this total only works on the managerial
				// table.
				DreGerencial dre = (DreGerencial) object;
				if(dre.getNivel() != null && dre.getNivel().intValue()!=0){
					continue;
				}
				Double valor = dre.getValorMes(mes);
				if(valor == null) continue;
				// Subtrações e despesas entram negativas no total
				if(PlanoConta.SUBTRAI.equals(dre.getOperacao())){
					valor = valor * -1;
				}else if(Transacao.DESPESA.equals(dre.getOperacao())){
					valor = valor * -1;
				}
				total = soma(total,valor,casasDecimais);
			}
			return total;
		}
	}
	
	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		return new AbstractMenuPersonalizado(this,  jMenuBar1){
			public void constructMenu() {
				createMenu(this);
			}
		};
	}	
	
	/**
	 * Builds the Relatórios menu, with managerial and results reports split by a separator, and
	 * the Opções menu, whose one item reprocesses consolidations.
	 */
	protected void createMenu(AbstractMenuPersonalizado menu) {
		menu.addMenu("Relatórios", 'R');		
		menu.addMenuItem("DRE Gerencial Mensal", "",new IAction(this,false){public void execute(Window window, Object objeto){	
			reportDreGerencialMensal();
		}});
		
		menu.addMenuItem("DRE Gerencial Trimestral", "",new IAction(this,false){public void execute(Window window, Object objeto){	
			reportDreGerencialTrimestral();
		}});		
		
		menu.addMenuItem("DRE Gerencial Anual", "",new IAction(this,false){public void execute(Window window, Object objeto){
			reportDreGerencialAnual();
		}});		
		
		menu.addMenuItem("DRE Gerencial Meses Selecionados", "",new IAction(this,false){public void execute(Window window, Object objeto){	
			reportDreGerencialMesesSelecionados();
		}});
		
		menu.addSeparator();
		
		menu.addMenuItem("DRE Resultados Mensal", "",new IAction(this,false){public void execute(Window window, Object objeto){	
			reportDreResultadosMensal();
		}});
		
		menu.addMenuItem("DRE Resultados Trimestral", "",new IAction(this,false){public void execute(Window window, Object objeto){	
			reportDreResultadosTrimestral();
		}});		
		
		menu.addMenuItem("DRE Resultados Anual", "",new IAction(this,false){public void execute(Window window, Object objeto){
			reportDreResultadosAnual();
		}});		
		
		menu.addMenuItem("DRE Resultados Meses Selecionados", "",new IAction(this,false){public void execute(Window window, Object objeto){	
			reportDreResultadosMesesSelecionados();			
		}});
		
		menu.addMenu("Opções", 'O');
		menu.addMenuItem("Processar dados consolidação", "",new IAction(this,false){public void execute(Window window, Object objeto){
			processarDadosConsolidacao();
		}});
	}	
	
	
	
	protected void reportRateiosCentroCusto() {
		
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			return;
		}
		FrameConsultaConsolidacaoFinanceira fc = new FrameConsultaConsolidacaoFinanceira(this,true);
		fc.setAno(ano.getAno());
		new FrameConfig(this,fc);
		ConsolidacaoFinanceira cf = fc.getSelectedObject();		
		
		if(cf == null){return;}
		
		Loader loader = new Loader(window) {
			  public void executaAtividade(Object obj) throws GuiException {
					String jasper = "relRateioTransacoes.jasper";
					Map<String, String> par = new HashMap<String, String>();				
					par.put("P_REGIME", tfRegime.getValue());				
					par.put("P_ANO", cf.getAno().toString());				
					par.put("P_MES",cf.getMes().toString());
					par.put("P_PARAMETROS","Regime: "+tfRegime.getValue()+
										   " | Mês referência: "+StringUtil.lpad(cf.getMes()+"",2,'0')+"/"+cf.getAno()+" ");
					if(jasper == null || jasper.equals("")){
						 MessagesDialog.warningMessage("Nenhum Histórico configurado.");
					}else{
						try {
							ReportsPrinter.getInstance().showReport(jasper, par,Session.getOrganizacao());
						} catch (GenericException e) {
							e.printStackTrace();							
							MessagesDialog.showException(FrameDreGerencial.this.window,e);
						}
					}					  		
			  }
			  public String getStringItem(Object obj,int deltaProgressBar) {
				  return "Gerando relatório...";
			  }
			  public String getMessagesTermino() {
				  return null;
			  }			
		};
		
		loader.execute();  
	}	
	
	
	/**
	 * Does nothing without a selected year or without a yes from the user. It loads all
	 * ConsolidacaoFinanceira rows for that year, runs processarDados3 on each one through the
	 * Loader, and then, in finish, starts importarMovimentacao, which itself reloads the tables
	 * when done.
	 */
	protected void processarDadosConsolidacao(){
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			return;
		}		
		if(!MessagesDialog.confirmMessageSimNao(this, "Processar dados", "Deseja re-processar os dados das consolidações do periodo selecionado?"))
			return;
		
		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setAno(ano.getAno());
		ArrayList<ConsolidacaoFinanceira> cons = null;
		try {
			// On a lookup error cons stays null, the error is shown and the method returns
			// without processing anything.
			cons = with().findByOthersFields(cf, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this,e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this,e);
		}
		if(cons == null){
			return;
		}
		
		// The Loader receives the list and hands each consolidation to executaAtividade as obj.
		Loader loader = new Loader(this,cons) {
		  public void executaAtividade(Object obj) throws GuiException {
			  try{
				  ConsolidacaoFinanceira con = (ConsolidacaoFinanceira)obj;
				  with(MovimentacaoManager.class).processarDados3(con.getIdConsolidacaoFinanceira(),Session.getUsuario());
			  }catch(Exception e){e.printStackTrace();MessagesDialog.showException(FrameDreGerencial.this.window,e);}
		  }
		  public String getStringItem(Object obj,int deltaProgressBar) {
			  return descContador(deltaProgressBar);
		  }		  
		  public void finish(){
			  importarMovimentacao();
		  }
		};		
		loader.execute();
	}	
	
	
	/**
	 * Opens the annual managerial report with regime, year and quarter. The quarter is sent even
	 * when it is 0, meaning all quarters.
	 */
	public void reportDreGerencialAnual(){
		
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			return;
		}
		
		Loader loader = new Loader(window) {
			  public void executaAtividade(Object obj) throws GuiException {
					String jasper = "relDreGerencialAnual.jasper";
					Map<String, String> par = new HashMap<String, String>();
					if(!tfTipoMovimento.getValue().equals("")){
					par.put("P_TIPO_MOVIMENTO", tfTipoMovimento.getValue().toString());
					}
					par.put("P_REGIME", tfRegime.getValue().toString());
					par.put("P_ANO", tfAno.getValue().toString());
					par.put("P_TRIMESTRE", tfTrimestre.getValue().toString());
					
					par.put("P_PARAMETROS","Regime: "+tfRegime.getValue()+
										   " | Ano: "+tfAno.getValue().toString()+
										   " | Trimestre: "+tfTrimestre.getValue().toString());
					if(jasper == null || jasper.equals("")){
						MessagesDialog.warningMessage("Nenhum Histórico configurado.");
					}else{
						try {
							ReportsPrinter.getInstance().showReport(jasper, par,Session.getOrganizacao());
						} catch (GenericException e) {
							e.printStackTrace();							
							MessagesDialog.showException(FrameDreGerencial.this.window,e);
						}
					 }		
			  }
			  public String getStringItem(Object obj,int deltaProgressBar) {
				  return "Gerando relatório...";
			  }
			  public String getMessagesTermino() {
				  return null;
			  }			
		};
		loader.execute();
	}
	
	
	/**
	 * Like the annual report, but it warns and stops when quarter 0 is selected, because the
	 * quarterly report needs one specific quarter.
	 */
	public void reportDreGerencialTrimestral(){
		
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			return;
		}
		if(tfTrimestre.getValue().equals("0")){
			MessagesDialog.warningMessage("Selecione o trimestre.");
		return;
		}
		
		Loader loader = new Loader(window) {
			  public void executaAtividade(Object obj) throws GuiException {
					String jasper = "relDreGerencialTrimestral.jasper";
					Map<String, String> par = new HashMap<String, String>();
					if(!tfTipoMovimento.getValue().equals("")){
						par.put("P_TIPO_MOVIMENTO", tfTipoMovimento.getValue().toString());
					}
					par.put("P_REGIME", tfRegime.getValue().toString());
					par.put("P_ANO", tfAno.getValue().toString());
					par.put("P_TRIMESTRE", tfTrimestre.getValue().toString());
					
					
					par.put("P_PARAMETROS","Regime: "+tfRegime.getValue()+
										   " | Ano: "+tfAno.getValue().toString()+
										   " | Trimestre: "+tfTrimestre.getValue().toString());
					if(jasper == null || jasper.equals("")){
						MessagesDialog.warningMessage("Nenhum Histórico configurado.");
					}else{
						try {
							ReportsPrinter.getInstance().showReport(jasper, par,Session.getOrganizacao());
						} catch (GenericException e) {
							e.printStackTrace();							
							MessagesDialog.showException(FrameDreGerencial.this.window,e);
						}
					 }		
			  }
			  public String getStringItem(Object obj,int deltaProgressBar) {
				  return "Gerando relatório...";
			  }
			  public String getMessagesTermino() {
				  return null;
			  }			
		};
		loader.execute();
	}
	
	
	
	
	/**
	 * Asks the user to pick a consolidation of the selected year in a modal query frame, then runs
	 * the monthly report for that consolidation's year and month. It stops when nothing is picked.
	 */
	public void reportDreGerencialMensal(){
		
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			return;
		}
		
		FrameConsultaConsolidacaoFinanceira fc = new FrameConsultaConsolidacaoFinanceira(this,true);
		fc.setAno(ano.getAno());
		new FrameConfig(this,fc);
		ConsolidacaoFinanceira cf = fc.getSelectedObject();
		
		if(cf == null){return;}	
		
		Loader loader = new Loader(window) {
			  public void executaAtividade(Object obj) throws GuiException {
					String jasper = "relDreGerencialMensal.jasper";
					Map<String, String> par = new HashMap<String, String>();
					if(!tfTipoMovimento.getValue().equals("")){
						par.put("P_TIPO_MOVIMENTO", tfTipoMovimento.getValue().toString());
					}
					par.put("P_REGIME", tfRegime.getValue());				
					par.put("P_ANO", cf.getAno().toString());				
					par.put("P_MES",cf.getMes().toString());
					
					// The month is padded to two digits for the header text. For example, month 3
					// of 2023 shows as 03/2023.
					par.put("P_PARAMETROS", "Regime: "+tfRegime.getValue()+" | Mês referência: "+StringUtil.lpad(cf.getMes()+"",2,'0')+"/"+cf.getAno()+" "); 
					if(jasper == null || jasper.equals("")){
						MessagesDialog.warningMessage("Nenhum Histórico configurado.");
					}else{
						try {
							ReportsPrinter.getInstance().showReport(jasper, par,Session.getOrganizacao());
						} catch (Exception e) {
							e.printStackTrace();	
							MessagesDialog.showException(FrameDreGerencial.this,e);
						}
					}		
			  }
			  public String getStringItem(Object obj,int deltaProgressBar) {
				  return "Gerando relatório...";
			  }
			  public String getMessagesTermino() {
				  return null;
			  }			
		};
		loader.execute();
	}
	
	public void reportDreResultadosAnual(){
		
	}
	
	public void reportDreResultadosTrimestral(){

	}	
	
	
	public void reportDreResultadosMensal(){
		
	}
	
	public void reportDreResultadosMesesSelecionados(){
		
	}
	
	
	public void reportDreGerencialMesesSelecionados(){
		
	}
	
	
	/**
	 * Returns an empty list when tfMes is missing or has nothing selected. Otherwise it adds the
	 * month number for each selected key that equals a three-letter month name.
	 */
	protected ArrayList<Integer> getMesesSelecionadosFiltro(){
		ArrayList<Integer> mesesInt = new ArrayList<Integer>();
		if(tfMes == null || tfMes.getSelectedKeys().isEmpty()){
			return mesesInt;
		}else{
			
			ArrayList<String> meses = (ArrayList<String>)tfMes.getSelectedKeys();
			for (String mes : meses) {
				if("Jan".equals(mes)){
					mesesInt.add(1);
				}
				if("Fev".equals(mes)){
					mesesInt.add(2);
				}
				if("Mar".equals(mes)){
					mesesInt.add(3);
				}
				if("Abr".equals(mes)){
					mesesInt.add(4);
				}
				if("Mai".equals(mes)){
					mesesInt.add(5);
				}
				if("Jun".equals(mes)){
					mesesInt.add(6);
				}
				if("Jul".equals(mes)){
					mesesInt.add(7);
				}
				if("Ago".equals(mes)){
					mesesInt.add(8);
				}
				if("Set".equals(mes)){
					mesesInt.add(9);
				}
				if("Out".equals(mes)){
					mesesInt.add(10);
				}
				if("Nov".equals(mes)){
					mesesInt.add(11);
				}
				if("Dez".equals(mes)){
					mesesInt.add(12);
				}	
			}
		}		
		return mesesInt;
	}	
	
	
	public void resultConsulta(Object obj) {

	}

	public void refreshCampos() {

	}

	public Object populaObjeto(Object obj) {

		return null;
	}	
	
	/**
	 * Opens the record-info frame for the row selected in the managerial table only; it does
	 * nothing when no single row is selected.
	 */
	@Override
	protected void sobreEsteRegistro() {
		Object obj = tableDreGerencial.getOnlySelectedItem();
	    if (obj == null) return;
	    FrameSobreEsteRegistro frame = new FrameSobreEsteRegistro(this, obj);
	    new FrameConfig(this, frame);		
	}	
	
	/**
	 * Both tables are read from the fields at call time, so export gets whichever instances the
	 * last loads created.
	 */
	protected ArrayList<TableBase> getTablesToExport(){
		ArrayList<TableBase> tables = new ArrayList<TableBase>(0);
		tables.add(tableDreGerencial);
		tables.add(tableDreGrupo);
		return tables;
	}	
	
	/**
	 * Fills tfIdsGrupoContas with the account groups marked for reports, ordered by gc.ordem. Any
	 * error is printed, which leaves the combo without items.
	 */
	protected void initFilterGrupoContas(){
		try{
			tfIdsGrupoContas = new ComboCheckBox<Integer>();		
			GrupoContas gc = new GrupoContas();
			gc.setApresentarNosRelatorios(1);
			ArrayList<GrupoContas> gcs = with().findByOthersFields(gc,Session.getUsuario(),"", "gc.ordem ",null);
			// Item list starts with an empty entry. Semicolons and commas are taken out of each
			// description because they separate items and fields. For example, id 5 with
			// description "Receitas, brutas" becomes "5,Receitas. brutas,0;".
			String itens = ",;";
			for (GrupoContas g : gcs) {
				itens = itens+g.getIdGrupoContas()+","+g.getDescricao().replace(";","").replace(",","."+"")+",0;";			
			}
			tfIdsGrupoContas.setItens(itens);
			tfIdsGrupoContas.setPreferredSize(200);
		}catch(Exception e){e.printStackTrace();}
	}
	
}
