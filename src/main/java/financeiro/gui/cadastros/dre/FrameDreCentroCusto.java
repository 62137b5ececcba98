/*
 * Shows the managerial income statement (DRE) filtered by cost center, as a subclass of
 * FrameDreGerencial. It reuses the inherited filter fields (year, regime, quarter, movement type)
 * and adds a cost center picker to the inherited filter panel. The data lookups, the movement
 * import and the three report methods are overridden to call DRECentroCustoManager or the
 * cost-center report templates, passing the selected cost center when there is one. The import
 * runs in a Loader and then calls the inherited carregar to refresh the screen.
 */
package financeiro.gui.cadastros.dre;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.gestao.FrameConsultaConsolidacaoFinanceira;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.manager.DRECentroCustoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGrupoContas;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;
import financeiro.persistencia.tables.gestao.ConsolidacaoAno;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Classe responsável por demonstrar lançamentos gerenciais por Centro de custo
 */
@Deprecated
@Permissao(type = "FORM", value = "dre.gerencial")
public class FrameDreCentroCusto extends FrameDreGerencial {
	
	public FrameDreCentroCusto(Window window, boolean modal) {
		super(window, modal);
	}
	
	@Override
    public void initComponents() {
		// The parent setup runs first so the inherited panel already holds its components before
		// they are removed and laid out again below.
		super.initComponents();
    	initTelaInfo("Demonstrativo Gerencial / Centro de Custo",
    			"",
    			"dre_realizado_40.png");
    	
    	// remove os componentes
		panelFiltros.remove(0);
		// Removal is by position and each call acts on the panel as the previous call left it.
		panelFiltros.remove(1);
		panelFiltros.remove(2);
		panelFiltros.remove(3);
		panelFiltros.remove(4);
		
		// preenche os componentes
		panelFiltros.add(new Label("Ano Consolidado:"),			 label().line(0).col(0));
		panelFiltros.add(tfAno, 								 label().line(0).col(1));
		panelFiltros.add(new Label("Regime:"),					 label().line(0).col(2));
		panelFiltros.add(tfRegime,								 label().line(0).col(3));
		panelFiltros.add(new Label("Trimestre:"),				 label().line(0).col(4));
		panelFiltros.add(tfTrimestre, 							 label().line(0).col(5));
		panelFiltros.add(btCarregar, 							 label().line(0).col(6));
		
		// The cost center picker exists only after initComponents has run, and the lookup and
		// report methods below read it.
		tfCentroCusto = new CentroCustoLov();
		tfCentroCusto.setPreferredSize(250);
		panelFiltros.add(new Label("Centro de custo:"),			 grid().pos(1, 0));
		panelFiltros.add(tfCentroCusto,							 grid().pos(1, 1).width(3).fill());
		panelFiltros.add(new Label("Tipo mov.:"),				 label().line(1).col(4));
		panelFiltros.add(tfTipoMovimento,						 label().line(1).col(5).west().fill());
		panelFiltros.add(btImportarSaldos, 							 label().line(1).col(6).east());
		
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// MÉTODOS UTILIZADOS APENAS POR Centro de Custo
	////////////////////////////////////////////////////////////////////////////////
	
    protected CentroCustoLov tfCentroCusto;
    
    /**
     * Método responsável por fazer a importacão dos lançamentos realizados por 
     * plano de conta e centro de custo
     */
	@Override
	protected void importarMovimentacao() {
    	// With no consolidated year chosen, nothing is imported and no loader starts.
    	final ConsolidacaoAno cAno = tfAno.getObject(); 
		if(cAno == null) {
			return;
		}
		// executaAtividade performs the import; finish runs afterwards to reload the screen.
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				//importa a movimentação realizada dos saldos por centro de custo
				try {
					getLoader().getProgressBar().setString("Importando DRE - centros de custo");
					
							// The import is keyed by the chosen consolidated year, the client id
							// of the session's organization and the current user.
							FrameDreCentroCusto.with(DRECentroCustoManager.class).importarMovimentacaoDre(
									cAno.getAno()
									, Session.getOrganizacao().getIdCliente()
									,Session.getUsuario());
				} catch(RemoteException e) {
					// Import failures are handed to the loader, which shows them to the user.
					e.printStackTrace();
					throw new GuiException(e);
				} catch(GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				// The progress text is the same for every item, whatever obj and index are.
				return "Importando Movimentação...";
			}
			@Override
			public void finish() {
				try {
					// Reloading after the import makes the imported figures visible; a failure
					// here is only printed, not shown to the user.
					FrameDreCentroCusto.this.carregar();
				} catch (GuiException e) {
					e.printStackTrace();
				}
			}
		};
		loader.execute();
	}

	/**
	 * Método responsável por realizar a busca do dre gerencial por Centro de Custo
	 * @param ano		Ano consolidado para a busca dos planos de conta
	 * @param regime	Regime de competencia ou caixa
	 * @param trimestre	Trimestre que deseja trazer os dados
	 */
	@Override
	protected ArrayList<DreGerencial> findDreGerencial(Integer ano, String regime, Integer trimestre){
		try {
			// A new manager instance is obtained on every lookup.
			DRECentroCustoManager om = FacadeFactoryLocal.newInstance(DRECentroCustoManager.class);
			CentroCusto cc = tfCentroCusto.getObject();
			
			// With no cost center selected, null is passed as its id; the last flags pass the
			// movement type and whether rows without movement are hidden.
			java.util.ArrayList<DreGerencialCC> dados = om.findDreGerencial(
					ano
					, regime
					, trimestre
					, Session.getOrganizacao().getIdCliente()
					, cc != null ? cc.getIdCentroCusto() : null
					, tfTipoMovimento.getValue()
					, tfOcultarLinhasSemMovimentacao1.isSelected()
					, Session.getUsuario());
			
			// The copy into a list of the parent type works because DreGerencialCC is a
			// DreGerencial.
			return new java.util.ArrayList<DreGerencial>(dados);
			
		} catch(RemoteException e) {
			e.printStackTrace();
			MessagesDialog.warningMessage("Não foi possível carregar o demonstrativo.");
		} catch(GenericException e) {
			e.printStackTrace();
			MessagesDialog.warningMessage("Não foi possível carregar o demonstrativo.");
		}
		// On a remote or persistence failure the error is printed and shown to the user, and an
		// empty list comes back.
		return new java.util.ArrayList<DreGerencial>();
	}
	
	@Override
	public void reportDreGerencialAnual() {
		// No report is opened while no consolidated year is chosen.
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			return;
		}
		
		// Uses the cost-center variant of the annual report template.
		String jasper = "relDreGerencialAnualCC.jasper";
		Map<String, Object> par = new HashMap<>();
		
		// An empty movement type leaves P_TIPO_MOVIMENTO out of the map altogether, so the report
		// gets no movement filter.
		if (!tfTipoMovimento.getValue().equals("")) {
			par.put("P_TIPO_MOVIMENTO"		, tfTipoMovimento.getValue().toString());
		}
		par.put("P_REGIME"					, tfRegime.getValue().toString());
		par.put("P_ANO"						, tfAno.getValue().toString());
		par.put("P_TRIMESTRE"				, tfTrimestre.getValue().toString());
		
		// Both the cost center id and its description go to the report only when a cost center is
		// selected.
		if(tfCentroCusto.getValue() != null){
			par.put("P_ID_CENTRO_CUSTO"			, tfCentroCusto.getValue().toString());
			par.put("P_DESCRICAO_CENTRO_CUSTO"	, tfCentroCusto.getObject().getDescricao());
		}
		
		// The header text is built from the raw field values, giving a line such as "Regime: X |
		// Ano: Y | Trimestre: 2".
		par.put("P_PARAMETROS"				, "Regime: " + tfRegime.getValue() + " | Ano: " + tfAno.getValue().toString() + " | Trimestre: " + tfTrimestre.getValue().toString());
		
		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, jasper);
	}

	@Override
	public void reportDreGerencialTrimestral() {
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			return;
		}
		
		// A quarter value of "0" is rejected for the quarterly report with a warning, and no
		// report is opened.
		if(tfTrimestre.getValue().equals("0")){
			MessagesDialog.warningMessage("Selecione o trimestre.");
			return;
		}
		
		// Uses the cost-center variant of the quarterly report template.
		String jasper = "relDreGerencialTrimestralCC.jasper";
		Map<String, Object> par = new HashMap<>();
		
		if (!tfTipoMovimento.getValue().equals("")) {
			par.put("P_TIPO_MOVIMENTO"		, tfTipoMovimento.getValue().toString());
		}
		par.put("P_REGIME"					, tfRegime.getValue().toString());
		par.put("P_ANO"						, tfAno.getValue().toString());
		par.put("P_TRIMESTRE"				, tfTrimestre.getValue().toString());
		
		if(tfCentroCusto.getValue() != null){
			par.put("P_ID_CENTRO_CUSTO"			, tfCentroCusto.getValue().toString());
			par.put("P_DESCRICAO_CENTRO_CUSTO"	, tfCentroCusto.getObject().getDescricao());
		}
		
		par.put("P_PARAMETROS"				, "Regime: " + tfRegime.getValue() + " | Ano: " + tfAno.getValue().toString() + " | Trimestre: " + tfTrimestre.getValue().toString());
		
		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, jasper);
	}
	
	@Override
	public void reportDreGerencialMensal() {
		ConsolidacaoAno ano = tfAno.getObject();
		if(ano == null){
			return;
		}
		
		// The consultation frame is opened modally and limited to the chosen year so the user
		// picks one monthly consolidation.
		FrameConsultaConsolidacaoFinanceira fc = new FrameConsultaConsolidacaoFinanceira(this, true);
		fc.setAno(ano.getAno());
		new FrameConfig(this, fc);
		
		// The selection is read once the dialog has returned; null means nothing was chosen and no
		// report is shown.
		ConsolidacaoFinanceira cf = fc.getSelectedObject();
		if(cf == null){
			return;
		}
		
		String jasper = "relDreGerencialMensalCC.jasper";
		Map<String, Object> par = new HashMap<>();
		
		if (!tfTipoMovimento.getValue().equals("")) {
			par.put("P_TIPO_MOVIMENTO"	, tfTipoMovimento.getValue().toString());
		}
		
		par.put("P_REGIME"				, tfRegime.getValue());
		// Year and month come from the chosen consolidation, not from the year field; the regime
		// goes in unconverted here.
		par.put("P_ANO"					, cf.getAno().toString() );
		par.put("P_MES"					, cf.getMes().toString());
		
		if(tfCentroCusto.getValue() != null){
			par.put("P_ID_CENTRO_CUSTO"			, tfCentroCusto.getValue().toString());
			par.put("P_DESCRICAO_CENTRO_CUSTO"	, tfCentroCusto.getObject().getDescricao());
		}
		
		// The month is left-padded to two digits, so month 3 shows as "03" before the slash and
		// the year.
		par.put("P_PARAMETROS"			, "Regime: " + tfRegime.getValue() + " | Mês referência: " + StringUtil.lpad(cf.getMes()+"", 2, '0') + "/" + cf.getAno() + " ");
		
		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, jasper);
	}
	
	/**
	 * Método responsável por realizar a busca do dre gerencial por Centro de Custo
	 * @param ano		Ano consolidado para a busca dos planos de conta
	 * @param regime	Regime de competencia ou caixa
	 * @param trimestre	Trimestre que deseja trazer os dados
	 */
	@Override
	protected ArrayList<DreGrupoContas> findDreGrupoContas(Integer ano, String regime, Integer trimestre){
		try {
			// Mirrors findDreGerencial but fetches account group rows.
			DRECentroCustoManager om = FacadeFactoryLocal.newInstance(DRECentroCustoManager.class);
			CentroCusto cc = tfCentroCusto.getObject();
			
			// Passes the flag for detailing chart-of-accounts lines where findDreGerencial passes
			// the movement type.
			java.util.ArrayList<DreGrupoContasCC> dados = om.findDreGrupoContas(
					ano
					, regime
					, trimestre
					, Session.getOrganizacao().getIdCliente()
					, cc != null ? cc.getIdCentroCusto() : null
					, tfDetalharPlanosConta.isSelected()
					, tfOcultarLinhasSemMovimentacao1.isSelected()
					, Session.getUsuario());
			
			// The copy into a list of the parent type works because DreGrupoContasCC is a
			// DreGrupoContas.
			return new java.util.ArrayList<DreGrupoContas>(dados);
			
		} catch(RemoteException e) {
			e.printStackTrace();
			MessagesDialog.warningMessage("Não foi possível carregar o demonstrativo.");
		} catch(GenericException e) {
			e.printStackTrace();
			MessagesDialog.warningMessage("Não foi possível carregar o demonstrativo.");
		}
		// As in findDreGerencial, a failure yields an empty list after the warning.
		return new java.util.ArrayList<DreGrupoContas>();
	}
}
