/*
 * Swing screen that compares a management income statement (DRE) by account group between a chosen
 * consolidated year and the year before it. It reuses the inherited filter fields and table panel
 * but rebuilds the filter layout and keeps a single tab. carregar runs carregarDre in a Loader;
 * carregarDre gets rows from findDreComparativo, which turns the cost-centre, org, month and
 * company filters (the company through getWhere) into arguments for DRECentroCustoManager. It then
 * builds a table whose columns for each year sit under a grouped header. The three report methods
 * build their parameter maps with getParametersForReports, and processarDadosConsolidacao
 * reprocesses every consolidation of the year before reloading.
 */
package financeiro.gui.cadastros.dre;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.reports.ReportsPrinter;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import financeiro.gui.cadastros.gestao.FrameConsultaConsolidacaoFinanceira;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.manager.DRECentroCustoManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.dre.DreComparativo;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.gestao.ConsolidacaoAno;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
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

@Permissao(type="FORM", value="dre.gerencial")
public class FrameDreComparativoAnual extends FrameDreGerencial {

	private static final long serialVersionUID = 1L;
	/**
	 * Cost-centre lookup; when filled, its id goes to the comparison query and its description
	 * goes into the report parameters and the P_PARAMETROS summary.
	 */
	protected CentroCustoLov tfCentroCusto;
	/**
	 * Multi-selection of months; findDreComparativo joins the selected values into one
	 * comma-separated string, and an empty selection sends an empty string.
	 */
	protected ComboCheckBox<?> tfMes;
	/**
	 * Blue note shown under the filters; getParametersForReports always sends the competência
	 * regime to reports.
	 */
	public Label lbInfo;
	
	public FrameDreComparativoAnual(Window window, boolean modal) {
		super(window, modal);
	}
	
	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Comparativo de Desempenho Anual", "","dre_comparativo_40.png");
		panelFiltros.removeAll();
		
		tfCentroCusto = new CentroCustoLov();
		tfCentroCusto.setPreferredSize(250);
		tfMes = new ComboCheckBox("v.mes");
		tfMes.setPreferredSize(130);
		
		// Items use "value,label;" pairs, so both regime options show their own constant as the
		// label.
		tfRegime.setItens(""+DreGerencial.REGIME_CAIXA+","+DreGerencial.REGIME_CAIXA+";"+DreGerencial.REGIME_COMPETENCIA+","+DreGerencial.REGIME_COMPETENCIA+";");
		tfMes.setItens("1,Jan;2,Fev;3,Mar;4,Abr;5,Mai;6,Jun;7,Jul;8,Ago;9,Set;10,Out;11,Nov;12,Dez");
		
		lbInfo = new Label("*Dados obtidos pelo regime de Competência");
		lbInfo.setForeground(Color.BLUE);
		
		// Row 0 holds year, month and movement type; rows 1 to 3 hold cost centre, org with
		// regime, and company; row 4 holds the info label.
		panelFiltros.add(new Label("Ano Consolidado:"),label().line(0).col(0));
		panelFiltros.add(tfAno,label().line(0).col(1));
		panelFiltros.add(new Label("Mês:"),label().line(0).col(2));
		panelFiltros.add(tfMes,label().line(0).col(3).west());
		panelFiltros.add(new Label("Tipo mov.:"),label().line(0).col(4));
		panelFiltros.add(tfTipoMovimento,label().line(0).col(5).west().fill());

		panelFiltros.add(new Label("Centro de custo:"),label().pos(1,0));
		panelFiltros.add(tfCentroCusto,grid().pos(1,1).width(5).fill());

		panelFiltros.add(new Label("Org:"),label().pos(2,0));
		panelFiltros.add(tfOrg,grid().pos(2,1).width(3).fill());	
		panelFiltros.add(new Label("Regime:"),label().pos(2,4));
		panelFiltros.add(tfRegime,grid().pos(2,5).fill());
		
		panelFiltros.add(new Label("Empresa:"),label().pos(3,0));
		panelFiltros.add(tfEmpresa,grid().pos(3,1).width(5).fill());		
		
		panelFiltros.add(lbInfo,grid().pos(4,1).width(5).fill());
		
		// The empty panel in column 7 takes all extra horizontal space, which keeps the filters
		// and the load button packed to the left.
		panelFiltros.add(btCarregar,label().line(0).col(6));
		panelFiltros.add(new Panel(),label().line(0).col(7).fill().expandHorizontal());
		
		// These inherited controls have no use on this screen, so they are hidden rather than
		// removed.
		btImportarSaldos.setVisible(false);
		tfOcultarLinhasSemMovimentacao1.setVisible(false);
		
		// Listeners are removed before the tabs are cleared and re-added, so the inherited
		// tab-change handling does not run against tabs this screen no longer has.
		for (ChangeListener ch: tab.getChangeListeners())
			tab.removeChangeListener(ch);
		
		tab.removeAll();
		tab.addTab("Comparativo de Desempenho Anual",panelDreGrupo);
	}
	
	/**
	 * Deliberately empty, so any inherited call on tab change does nothing here.
	 */
	protected void onTabChangeListener(){
	}
	
	/**
	 * Runs carregarDre inside a Loader with a fixed progress text; returning null from
	 * getMessagesTermino gives no closing message.
	 */
	public void carregar() throws GuiException {
		Loader loader = new Loader(this){
			public void executaAtividade(Object src) throws GuiException {
				carregarDre();				
			}
			public String getStringItem(Object obj, int cont){
				return "Carregando Resultados...";
			}
			public String getMessagesTermino(){
				return null;
			}
		};
		loader.execute();
	}
	
	public void carregarDre(){
		ConsolidacaoAno cAno = tfAno.getObject();
		// With no year selected, the load ends silently and the current table stays as it is.
		if(cAno == null || cAno.getAno() == null)
			return;
		
		// The quarter comes from the inherited combo; other methods treat "0" as no quarter
		// chosen.
		Integer trimestre = Integer.valueOf(tfTrimestre.getValue());
		Integer ano =  cAno.getAno();
		// The previous year is used only as the label of the first column group; the query itself
		// receives only the current year.
		Integer anoAnterior =  cAno.getAno()-1;
		ArrayList<DreComparativo> dados = findDreComparativo(ano,tfRegime.getValue(),trimestre);
		ArrayList<CellConfigDRE> columns = new ArrayList<CellConfigDRE>();
		columns.add(new CellConfigDRE("Código","_sigla",90,null,null));
		columns.add(new CellConfigDRE("OP","_operacao",30,null,null));
		columns.add(new CellConfigDRE("Grupo","_grupoContas",300,null,null));
		columns.add(new CellConfigDRE("Val.1","valorAnoAnterior",110,ano,1));
		columns.add(new CellConfigDRE("AV.1","avAnoAnterior",80,ano,1));
		columns.add(new CellConfigDRE("Val.2","valorAnoAtual",110,ano,1));
		columns.add(new CellConfigDRE("AV.2","avAnoAtual",80,ano,1));  
		columns.add(new CellConfigDRE("AH","ahAnoAtual",80,ano,1));  
		ArrayList<CellConfig> cols = new ArrayList<CellConfig>();
		cols.addAll(columns);
		tableDreGrupo = new TableBase(cols,false){
			// Code, Grupo and OP are read straight from the DreComparativo row; every other column
			// falls back to the base table's value lookup.
			public Object getValueAt(int row,int column){
				DreComparativo dre = (DreComparativo) tableDreGrupo.getRowValue(row);
				if(dre == null)
					return super.getValueAt(row,column);
				
				String colName = getColumnName(column);
				
				if(colName.equals("Código"))
					return dre.get_sigla();
				if(colName.equals("Grupo")){
					// indent the group name according to its level
					int charCount = dre.get_nivel();
					String strTab = "";
					for(int i=0;i<charCount;i++)
						strTab+="     ";
					return strTab+dre.get_grupoContas();
				}				
				if(colName.equals("OP"))
					return dre.get_operacao();
				return super.getValueAt(row,column);
			}   
		};
		tableDreGrupo.setTableHeader(new GroupableTableHeader( tableDreGrupo.getColumnModel()));
		tableDreGrupo.setEnabled(true);
		tableDreGrupo.setAutoResizeMode(TableBase.AUTO_RESIZE_OFF);	
		// Every column, including the numeric ones, gets the same group-of-accounts renderer.
		for(CellConfigDRE col:columns)
			tableDreGrupo.getColumn( col.getNome() ).setCellRenderer((getCellRendererGrupoContas()));
		
		GroupableTableHeader header = (GroupableTableHeader)tableDreGrupo.getTableHeader();	
		// With the eight columns built above this check passes, so Val.1/AV.1 go under the
		// previous year's label and Val.2/AV.2 under the current year's.
		if(tableDreGrupo.getColumnCount()>6){
			ColumnGroup groupAnoAnterior = new ColumnGroup(""+anoAnterior);	
			groupAnoAnterior.add(tableDreGrupo.getColumn("Val.1"));
			groupAnoAnterior.add(tableDreGrupo.getColumn("AV.1"));
			header.addColumnGroup(groupAnoAnterior); 
			ColumnGroup groupAnoAtual = new ColumnGroup(""+ano);	
			groupAnoAtual.add(tableDreGrupo.getColumn("Val.2"));
			groupAnoAtual.add(tableDreGrupo.getColumn("AV.2"));
			header.addColumnGroup(groupAnoAtual); 
		}			
		tableDreGrupo.setDados(dados);
		tableDreGrupo.updateUI();	
		
		// The table panel is rebuilt on every load, which drops the table from the previous load.
		panelDreGrupoTable.removeAll();
		panelDreGrupoTable.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		JScrollPane scroll = new JScrollPane(tableDreGrupo);
		// A small preferred size lets the GridBag weights, not the table's own size, decide how
		// far the scroll pane stretches.
		scroll.setPreferredSize(new Dimension(100,100));  
		panelDreGrupoTable.add(scroll,gbc);
		panelDreGrupoTable.updateUI();	
	}
	
	/**
	 * Kept as a no-op, so this screen never imports movements.
	 */
	@Override
	@Deprecated
	protected void importarMovimentacao() {
	}
	
	@Override
	protected ArrayList<DreGerencial> findDreGerencial(Integer ano, String regime, Integer trimestre){
		return new ArrayList<DreGerencial>();	
	}

	/**
	 * Builds the report parameters from the current filters; isTrimestre adds the quarter and a
	 * non-null mes adds the month. Each filter that is present also adds a text part to
	 * P_PARAMETROS.
	 */
	public Map<String,String> getParametersForReports(boolean isTrimestre,Integer mes){
		Map<String,String> par = new HashMap<String, String>();
		String parTipoMovimento = null;
		// An empty movement type adds nothing; "+" is labelled RECEITAS and any other value
		// DESPESAS.
		if(!tfTipoMovimento.getValue().equals("") ) {
			par.put("P_TIPO_MOVIMENTO", tfTipoMovimento.getValue().toString());
			parTipoMovimento = "Tipo Movimento: "+(tfTipoMovimento.getValue().equals("+")?"RECEITAS":"DESPESAS");		
		}
		par.put("P_ANO", tfAno.getValue().toString());
		par.put("P_ID_CLIENTE" , Session.getOrganizacao().getIdCliente().toString());
		// The regime is fixed to competência whatever tfRegime holds, matching lbInfo.
		par.put("P_REGIME", DreGerencial.REGIME_COMPETENCIA);
		String parRegime = "Regime: COMPETENCIA";
		String parTrimestre = null;
		// The quarter is added only when the caller asks for it and a quarter other than "0" is
		// selected.
		if(!tfTrimestre.getValue().equals("0") && isTrimestre ){
			par.put("P_TRIMESTRE", tfTrimestre.getValue().toString());
			parTrimestre = "Trimestre: "+tfTrimestre.getValue()+"T";
		}
		String parCentroCusto = null;
		if(tfCentroCusto.getValue() != null ) {
			par.put("P_ID_CENTRO_CUSTO", tfCentroCusto.getValue().toString());
			par.put("P_DESCRICAO_CENTRO_CUSTO", tfCentroCusto.getObject().getDescricao());	
			parCentroCusto = "Centro de Custo: "+tfCentroCusto.getObject().getDescricao();			
		}
		String parOrganizacao =null;
		if(tfOrg.getObject() != null && tfOrg.getObject().getIdOrg() != null) {
			par.put("P_ID_ORGANIZACAO", tfOrg.getObject().getId_org().toString());	
			par.put("P_DESCRICAO_ORGANIZACAO", tfOrg.getObject().getDescricao());
			parOrganizacao = "Org: "+tfOrg.getObject().getDescricao();			
		}
		
		String parMes = null;		
		if(mes != null){
			par.put("P_MES",mes.toString());
			par.put("DESC_MES", DateUtil.getMesSigla(mes));
			parMes = "Mês: "+DateUtil.getMesSigla(mes);
		}
		
		// Every present part ends with " | ", so the summary always ends with that separator. For
		// example, a year, the regime and an org give "Ano: <year> | Regime: COMPETENCIA | Org:
		// <description> | ".
		par.put("P_PARAMETROS", 
				"Ano: "+tfAno.getValue().toString()+" | "+
				(parMes!=null?parMes+" | ":"")+
				(parRegime!=null?parRegime+" | ":"")+
				(parTrimestre!=null?parTrimestre+" | ":"")+
				(parCentroCusto!=null?parCentroCusto+" | ":"")+
				(parOrganizacao!=null?parOrganizacao+" | ":"")+
				(parTipoMovimento!=null?parTipoMovimento+" | ":"")
				);
		return par;
	}

		@Override
		public void reportDreGerencialAnual(){
			ConsolidacaoAno ano =  tfAno.getObject();
			if(ano == null)
				return;
			
			Loader loader = new Loader(window){
				public void executaAtividade(Object arg0) throws GuiException {
					String jasper = "relDreGerencialAnualCC.jasper";
					Map<String,String> par = getParametersForReports(false,null);
					if(jasper == null || jasper.equals("")){
						MessagesDialog.warningMessage("Nenhum Histórico configurado.");
						return;
					}
					try{
						ReportsPrinter.getInstance().showReport(FrameDreComparativoAnual.this,jasper,par,Session.getOrganizacao()); 
					}catch (Exception e) { 
						e.printStackTrace();
						MessagesDialog.showException(FrameDreComparativoAnual.this,e);
					}
				}
				@Override
				public String getStringItem(Object arg0, int arg1) {
					return "Gerando relatório...";
				}
				public String getMessagesTermino(){
					return null;
				}
			};
			loader.execute();
		}
	
		@Override
		public void reportDreGerencialTrimestral() {
			ConsolidacaoAno ano =  tfAno.getObject();
			if(ano == null)
				return;
			
			if(tfTrimestre.getValue().equals("0")){
				MessagesDialog.warningMessage("Selecione o trimestre.");
				return;
			}
			Loader loader = new Loader(window){
				public void executaAtividade(Object arg0) throws GuiException {	
					String jasper = "relDreGerencialTrimestralCC.jasper";
					Map<String,String> par = getParametersForReports(true,null);
					if(jasper == null || jasper.equals("")){
						MessagesDialog.warningMessage("Nenhum Histórico configurado.");
						return;
					}
					try{
						ReportsPrinter.getInstance().showReport(jasper,par,Session.getOrganizacao());
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameDreComparativoAnual.this.window,e);
					}
				}
				@Override
				public String getStringItem(Object arg0, int arg1) {
					return "Gerando relatório...";
				}
				public String getMessagesTermino(){
					return null;
				}
			};
			loader.execute();
		}
		
		@Override
		public void reportDreGerencialMensal(){
			
			ConsolidacaoAno ano =  tfAno.getObject();
			if(ano == null)
				return;
			
			FrameConsultaConsolidacaoFinanceira fc = new FrameConsultaConsolidacaoFinanceira(this,true);
			fc.setAno(ano.getAno());
			new FrameConfig(this ,fc);
			ConsolidacaoFinanceira cf = fc.getSelectedObject();
			if(cf == null)
				return;
			
			Map par = getParametersForReports(false,cf.getMes());	
			AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(),par,"relDreGerencialMensalCC.jasper");		
		}
		
		/**
		 * Returns the comparison rows for the given filters. On a remote or persistence error it
		 * shows the exception and returns an empty list, so carregarDre then builds an empty
		 * table.
		 */
		protected ArrayList<DreComparativo> findDreComparativo(Integer ano, String regime,Integer trimestre) {
			try{
				DRECentroCustoManager om = FacadeFactoryLocal.newInstance( DRECentroCustoManager.class );
				CentroCusto cc = tfCentroCusto.getObject();
				Org org = tfOrg.getObject();
				// selected months as a comma-separated list
				String meses="";
				if(!tfMes.getWheres().isEmpty()){
					List<String> wheres = tfMes.getWheres();
					for(String value:wheres){
						meses += ","+value;
					}
					// Only the leading comma is removed; for example, selected values 1 and 3
					// build ",1,3" and end as "1,3".
					meses = meses.replaceFirst(",","");
					
				}
				// An org or cost centre that is not selected is sent as null; the company filter
				// travels as the SQL fragment from getWhere.
				ArrayList<DreComparativo> dados = om.findDreComparativoAnual(ano,regime,trimestre,meses,Session.getOrganizacao().getIdCliente(),org!=null?org.getId_org():null,cc!=null?cc.getIdCentroCusto():null,tfTipoMovimento.getValue(),tfDetalharPlanosConta.isSelected(),tfOcultarLinhasSemMovimentacao2.isSelected(),getWhere(),Session.getUsuario());
				return new ArrayList<DreComparativo>(dados);
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this,e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this,e);
			}
			return new ArrayList<DreComparativo>();
		}

		
		/**
		 * Returns an extra condition that limits mov2.id_org to the orgs of the selected company,
		 * or an empty string when no company is chosen.
		 */
		protected String getWhere(){
			String where = "";
			if(this.tfEmpresa != null && this.tfEmpresa.getObject() != null){
				where += " and mov2.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '"+this.tfEmpresa.getObject().getIdEmpresa()+"')";	
			}
			return where;	
		}
	
	@Override
	protected void processarDadosConsolidacao(){
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null)
			return;
		
		if(!MessagesDialog.confirmMessageSimNao(this,"Processar dados","Deseja re-processar os dados das consolidações do periodo selecionado?"))
			return;
		
		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setAno(ano.getAno());
		ArrayList<ConsolidacaoFinanceira> cons = null;
		try {
			cons = (ArrayList<ConsolidacaoFinanceira>) with().findByOthersFields(cf, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this,e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this,e);
		}
		
		// cons stays null when the lookup failed, and the error has already been shown.
		if(cons == null)
			return;
		
		Loader loader = new Loader(this,cons){
			public void executaAtividade(Object obj) throws GuiException {
				try{
					// An exception for one consolidation is caught and shown inside
					// executaAtividade, so it does not leave this method.
					ConsolidacaoFinanceira con = (ConsolidacaoFinanceira ) obj;
					FrameDreComparativoAnual.with(MovimentacaoManager.class).processarDados3(con.getIdConsolidacaoFinanceira(), Session.getUsuario());					
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(FrameDreComparativoAnual.this.window,e);
			}
			}
			public String getStringItem(Object obj, int cont){
				return descContador(cont);
			}	
			@Override
			public void finish(){
				carregarDreGerencial();
			}
		};
		loader.execute();
		
	}
	
}
