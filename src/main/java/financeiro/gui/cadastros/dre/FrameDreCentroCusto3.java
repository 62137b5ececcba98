/*
 * Extends the inherited managerial DRE screen with a multi-select cost-center filter and a "detail
 * by cost center" option. It rebuilds the inherited filter and group panels, then turns the shared
 * filter widgets into arguments for DRECentroCustoManager queries. The same widgets feed the
 * report parameter map used by the annual, quarterly and monthly Jasper reports. It can also
 * reprocess every consolidation of the chosen year through a Loader and then reload the statement.
 * initComponents must run before any query or report method, because it creates tfCentroCusto and
 * tfDetalharPorCentroDeCusto, which those methods read.
 */
package financeiro.gui.cadastros.dre;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.gestao.FrameConsultaConsolidacaoFinanceira;
import financeiro.manager.DRECentroCustoManager;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGrupoContas;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;
import financeiro.persistencia.tables.gestao.ConsolidacaoAno;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.StringUtil;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Deprecated
@Permissao(type = "FORM", value = "dre.gerencial")
public class FrameDreCentroCusto3 extends FrameDreGerencial {
	private static final long serialVersionUID = 1L;
	/**
	 * Created in initComponents and read only by findDreGrupoContas, which passes its state to the
	 * manager as the per-cost-center detail flag.
	 */
	protected Check tfDetalharPorCentroDeCusto;
	/**
	 * Created in initComponents; its selected ids (getWheres) become the cost-center filter for
	 * both queries and for P_ID_CENTRO_CUSTO in reports.
	 */
	protected ComboCheckBox tfCentroCusto;
	
	public FrameDreCentroCusto3(Window window, boolean modal) {
		super(window, modal);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public void initComponents() {
		// The parent must build its widgets first, because the code below only removes and re-adds
		// them in a new grid.
		super.initComponents();
		initTelaInfo("Demonstrativo Gerencial", "", "dre_realizado_40.png");
		// Clears the parent's layout so the inherited widgets can be placed again without
		// duplicates.
		panelFiltros.removeAll();
		panelFiltros.add(new Label("Ano Consolidado:"), label().line(0).col(0));
		panelFiltros.add(tfAno, label().line(0).col(1));
		panelFiltros.add(new Label("Trimestre:"), label().line(0).col(2));
		panelFiltros.add(tfTrimestre, label().line(0).col(3));
		panelFiltros.add(new Label("Tipo mov.:"), label().line(0).col(4));
		panelFiltros.add(tfTipoMovimento, label().line(0).col(5).west().fill());
		tfCentroCusto = new ComboCheckBox("cc.id_centro_custo");
		// Items come from getDRECusto as "id,label;" entries; if that lookup fails, the combo is
		// filled from whatever string was built before the failure.
		tfCentroCusto.setItens(getDRECusto());
		tfIdsGrupoContas.setSize(250, 23);
		Label lbInfo = new Label("*Dados obtidos pelo regime de Competência");
		lbInfo.setForeground(Color.BLUE);
	    panelFiltros.add(new Label("Centro de custo:"), label().pos(1, 0));
		panelFiltros.add(tfCentroCusto, grid().pos(1, 1).width(5).fill());
		panelFiltros.add(new Label("Empresa:"), label().pos(2, 0));
		panelFiltros.add(tfEmpresa, grid().pos(2, 1).width(5).fill());
		panelFiltros.add(new Label("Org:"), label().pos(3, 0));
		panelFiltros.add(tfOrg, grid().pos(3, 1).width(5).fill());
		panelFiltros.add(new Label("Grupo de Contas:"), label().pos(4, 0));
		panelFiltros.add(tfIdsGrupoContas, grid().pos(4, 1).width(5).fill());
		panelFiltros.add(lbInfo, grid().pos(5, 1).width(5).fill());
		// The load button sits on row 0 after the movement-type field, and the empty expanding
		// Panel in column 7 takes the spare width so the row stays packed to the left.
		panelFiltros.add(btCarregar, label().line(0).col(6).west());
		panelFiltros.add(new Panel(), label().line(0).col(7).fill().expandHorizontal());
		
		// The first "hide rows without movement" box is hidden, but findDreGerencial still passes
		// its isSelected() state, so its initial state decides that query flag.
		btImportarSaldos.setVisible(false);
		tfOcultarLinhasSemMovimentacao1.setVisible(false);
		
		tfDetalharPorCentroDeCusto = new Check("Detalhar por Centro de Custo");
		// The group panel is rebuilt so the new cost-center detail check sits on row 0, column 2,
		// next to the two inherited checks.
		panelDreGrupo.removeAll();
		panelDreGrupo.add(tfDetalharPlanosConta, grid().pos(0, 0).west().margin(10));
		panelDreGrupo.add(tfOcultarLinhasSemMovimentacao2, grid().pos(0, 1).west().margin(10));
		panelDreGrupo.add(panelDreGrupoTable, grid().pos(1, 0).expandAll().width(10));
		panelDreGrupo.add(tfDetalharPorCentroDeCusto, grid().pos(0, 2).west().margin(10));
	}

	/**
	 * Overridden with an empty body, so the parent's import action does nothing on this screen.
	 */
	@Override
	@Deprecated
	protected void importarMovimentacao() {
	}

	/**
	 * Empty id strings mean no group or cost-center filter. A remote or persistence failure is
	 * printed and shown to the user, and an empty list is returned.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected ArrayList<DreGerencial> findDreGerencial(Integer ano, String regime, Integer trimestre) {
		try {
			DRECentroCustoManager om = FacadeFactoryLocal.newInstance(DRECentroCustoManager.class);
			tfCentroCusto.getWheres();
			Org org = tfOrg.getObject();
			String idsGc = "";
			// An id string is built only when ids are selected; otherwise "" is sent, which means
			// no group filter.
			if(tfIdsGrupoContas.getWheres().size() > 0) {
				idsGc = StringUtil.commafyStringsAsIntegers(tfIdsGrupoContas.getWheres());
			}
			
			String idsCentroCusto = "";
			if(tfCentroCusto.getWheres().size() > 0) {
				idsCentroCusto = StringUtil.commafyStringsAsIntegers(tfCentroCusto.getWheres());
			}
			
			// The client id comes from the session, the org id is null when no org is chosen, and
			// getWhere adds the company restriction as an SQL fragment.
			ArrayList<DreGerencialCC> dados = om.findDreGerencial3(ano, regime, trimestre, Session.getOrganizacao()
					.getIdCliente(), org != null ? org.getId_org() : null, idsCentroCusto, tfTipoMovimento.getValue(), tfOcultarLinhasSemMovimentacao1.isSelected(), getWhere(), idsGc, Session.getUsuario());
			// The manager returns DreGerencialCC rows; copying them into a new
			// ArrayList<DreGerencial> compiles because that type is a subtype of DreGerencial.
			return new ArrayList<DreGerencial>(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		return new ArrayList<DreGerencial>();
	}
	
	/**
	 * Returns "" when no company is chosen, or an " and ..." clause that limits mov2.id_org to the
	 * orgs of the selected company, with the company id quoted into the SQL text.
	 */
	protected String getWhere(){
		String where = "";
		if (tfEmpresa != null) {
			if (tfEmpresa.getObject() != null) {
				where += " and mov2.id_org in (select oo.id_org from tb_org oo where oo.id_empresa = '"+ tfEmpresa.getObject().getIdEmpresa()+"')";
			}
		}
		return where;
	}

	/**
	 * isTrimestre decides whether the quarter is sent, and a non-null mes adds P_MES and DESC_MES.
	 * P_REGIME is always COMPETENCIA, and P_PARAMETROS holds a readable summary of the active
	 * filters.
	 */
	public Map<String, String> getParametersForReports(boolean isTrimestre, Integer mes) {
	Map<String, String> par = new HashMap<>();
		String parTipoMovimento = null;
		// An empty movement type means no filter; "+" is labelled RECEITAS and any other non-empty
		// value DESPESAS.
		if (!tfTipoMovimento.getValue().equals("")) {
			par.put("P_TIPO_MOVIMENTO", tfTipoMovimento.getValue().toString());
			parTipoMovimento = "Tipo Movimento: " + (tfTipoMovimento.getValue().equals("+") ? "RECEITAS" : "DESPESAS");
		}

		par.put("P_ANO", tfAno.getValue().toString());
		par.put("P_ID_CLIENTE", Session.getOrganizacao().getIdCliente().toString());
		par.put("P_REGIME", "COMPETENCIA");
		String parRegime = "Regime: COMPETENCIA";

		String parTrimestre = null;
		// Quarter "0" means none selected, and the quarterly report is the only caller that passes
		// isTrimestre true.
		if (!tfTrimestre.getValue().equals("0") && isTrimestre) {
			par.put("P_TRIMESTRE", tfTrimestre.getValue().toString());
			parTrimestre = "Trimestre: " + tfTrimestre.getValue() + "T";
		}

		@SuppressWarnings("unchecked")
		List<String> parCentroCusto = tfCentroCusto.getWheres();
		// The cost-center filter is only sent when at least one center is ticked, so an empty
		// selection means all centers.
		if(!Validate.isEmpty(parCentroCusto)){
			par.put("P_ID_CENTRO_CUSTO", StringUtil.commafyStringsAsIntegers(parCentroCusto));
		}
		
		String parEmpresa = null;
		if (tfEmpresa.getValue() != null) {
			par.put("P_ID_EMPRESA", tfEmpresa.getValue().toString());
			par.put("P_DESCRICAO_EMPRESA", tfEmpresa.getObject().getNome());

			parEmpresa = "Empresa: " + tfEmpresa.getObject().getNome();
		}

		String parOrganizacao = null;
		if (tfOrg.getObject() != null && tfOrg.getObject().getIdOrg() != null) {
			par.put("P_ID_ORGANIZACAO", tfOrg.getObject().getId_org().toString());
			par.put("P_DESCRICAO_ORGANIZACAO", tfOrg.getObject().getDescricao());

			parOrganizacao = "Org: " + tfOrg.getObject().getDescricao();
		}

		String parMes = null;
		if (mes != null) {
			par.put("P_MES", mes.toString());
			par.put("DESC_MES", DateUtil.getMesSigla(mes));

			parMes = "Mês: " + DateUtil.getMesSigla(mes);
		}

		// Each part present is followed by " | ", so the summary always ends with a separator. For
		// example, month 3 with no other filters gives "Ano: <ano> | Mês: <sigla of 3> | Regime:
		// COMPETENCIA | ". The regime part is never null, so it always appears.
		par.put("P_PARAMETROS", "Ano: " + tfAno.getValue().toString() + " | " + (parMes != null ? parMes + " | " : "")
				+ (parRegime != null ? parRegime + " | " : "") + (parTrimestre != null ? parTrimestre + " | " : "")
				+ (!Validate.isEmpty(parCentroCusto) ? "Centro de Custo: " + String.join(",", tfCentroCusto.getSelectedItensLabels()) + " | " : "")
				+ (parEmpresa != null ? parEmpresa + " | " : "")
				+ (parOrganizacao != null ? parOrganizacao + " | " : "")
				+ (parTipoMovimento != null ? parTipoMovimento + " | " : ""));
		
		return par;
	}
	
	@SuppressWarnings("unchecked")
	private String getDRECusto(){
		StringBuilder sb = new StringBuilder();
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ArrayList<CentroCusto> centroCusto = om.findByOthersFields(new CentroCusto(), Session.getUsuario(), null, "cc.codigo", null);
			for (CentroCusto cc : centroCusto) {
				sb.append(cc.getIdCentroCusto());
				sb.append(",");
				sb.append(cc.getCodigo() + "-" + cc.getDescricao());
				sb.append(";");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	@SuppressWarnings({ "rawtypes" })
	@Override
	public void reportDreGerencialAnual() {
		ConsolidacaoAno ano = tfAno.getObject();
		// Every report needs a consolidated year; without one, the method returns silently.
		if (ano == null)
			return;

		Map par = getParametersForReports(false, null);

		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, "relDreGerencialAnualCC.jasper");
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void reportDreGerencialTrimestral() {
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null)
			return;

		// The quarterly report asks for a quarter and stops when "0" (none) is selected.
		if (tfTrimestre.getValue().equals("0")) {
			MessagesDialog.warningMessage("Selecione o trimestre.");
			return;
		}

		Map par = getParametersForReports(true, null);

		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, "relDreGerencialTrimestralCC.jasper");
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void reportDreGerencialMensal() {
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null)
			return;

		// Opens a modal picker of consolidations limited to the chosen year; the selection is read
		// after FrameConfig returns, and a null selection (nothing picked) ends the method.
		FrameConsultaConsolidacaoFinanceira fc = new FrameConsultaConsolidacaoFinanceira(this, true);
		fc.setAno(ano.getAno());
		new FrameConfig(this, fc);
		ConsolidacaoFinanceira cf = fc.getSelectedObject();

		if (cf == null)
			return;

		// The month of the picked consolidation becomes P_MES, and false keeps the quarter out of
		// the parameters.
		Map par = getParametersForReports(false, cf.getMes());

		AbstractFrameCadastro.visualizaRelatorio(getWindowOwner(), par, "relDreGerencialMensalCC.jasper");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<DreGrupoContas> findDreGrupoContas(Integer ano, String regime, Integer trimestre) {
		try {
			DRECentroCustoManager om = FacadeFactoryLocal.newInstance(DRECentroCustoManager.class);
			Org org = tfOrg.getObject();
			String idsGc = "";
			if(tfIdsGrupoContas.getWheres().size() > 0) {
				idsGc = StringUtil.commafyStringsAsIntegers(tfIdsGrupoContas.getWheres());
			}
			String idsCentroCusto = "";
			if(tfCentroCusto.getWheres().size() > 0) {
				idsCentroCusto = StringUtil.commafyStringsAsIntegers(tfCentroCusto.getWheres());
			}
			
			ArrayList<DreGrupoContasCC> dados = om.findDreGrupoContas3(ano, 
					regime, 
					trimestre,
					Session.getOrganizacao().getIdCliente(), 
					org != null ? org.getId_org() : null, 
					idsCentroCusto,
					tfTipoMovimento.getValue(), 
					tfDetalharPlanosConta.isSelected(),
					tfDetalharPorCentroDeCusto.isSelected(), 
					tfOcultarLinhasSemMovimentacao2.isSelected(),
					getWhere(),
					idsGc,
					Session.getUsuario());
			return new ArrayList<DreGrupoContas>(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		return new ArrayList<DreGrupoContas>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processarDadosConsolidacao() {
		ConsolidacaoAno ano = tfAno.getObject();
		if (ano == null)
			return;
		// Asks for confirmation before reprocessing, because every consolidation of the year is
		// processed again.
		if (!MessagesDialog.confirmMessageSimNao(this, "Processar dados", "Deseja re-processar os dados das consolidações do periodo selecionado?")) {
			return;
		}
		ConsolidacaoFinanceira cf = new ConsolidacaoFinanceira();
		cf.setAno(ano.getAno());
		ArrayList<ConsolidacaoFinanceira> cons = null;
		try {
			// Fetches all consolidations whose year matches the example object; cons stays null
			// only when this lookup threw.
			cons = with().findByOthersFields(cf, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		if (cons == null)
			return;
		// The Loader runs executaAtividade once per consolidation, calling processarDados3 with
		// its id. Errors are caught inside the callback, so they are printed and shown without
		// leaving executaAtividade.
		Loader loader = new Loader(FrameDreCentroCusto3.this, cons) {
			@SuppressWarnings("unchecked")
			@Override
			public void executaAtividade(Object obj)throws GuiException {
				try {
					ConsolidacaoFinanceira con = (ConsolidacaoFinanceira) obj;
					FrameDreCentroCusto3.with(MovimentacaoManager.class).processarDados3(con.getIdConsolidacaoFinanceira(), Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameDreCentroCusto3.this.window, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return descContador(index);
			}
			@Override
			public void finish() {
				// After the loader finishes, the statement is reloaded so the screen shows the
				// reprocessed figures.
				FrameDreCentroCusto3.this.carregarDreGerencial();
			}
		};
		loader.execute();
	}
}
