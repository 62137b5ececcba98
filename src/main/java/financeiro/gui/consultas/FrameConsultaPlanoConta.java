/*
 * Lists chart-of-account plans in a search dialog built on FramePesquisaDialog. getQuery supplies
 * the base select, getWhere appends filters, and getOrderByDefault sorts by plan index. getWhere
 * reads the operation, nature and level flags and the status combo every time it runs, so callers
 * set them through the setters before searching. On selection, selecionar blocks synthetic plans
 * unless permiteSelecionarPlanosNivelSuperior is true, and only then passes the choice to the base
 * class.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroPlanoContaControle;
import financeiro.persistencia.tables.PlanoConta;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "consulta.plano.conta")
public class FrameConsultaPlanoConta extends FramePesquisaDialog {

	// configuração da consulta
	private boolean permiteSelecionarPlanosNivelSuperior = false; // quando false, ao selecionar um plano de conta sintético (nível superior)
	// mostra uma msg de informação e impede a seleção.
	private String operacao = null;
	/**
	 * Filter on pc.natureza; null or blank adds no clause, the same rule getWhere applies to
	 * operacao.
	 */
	private String natureza;
	/**
	 * When true, getWhere keeps only plans with no descendants by index, and isConsultarDefault
	 * returns false so no search runs on opening.
	 */
	private boolean filtrarSomenteUltimoNivel = false;
	private boolean filtrarSomentePlanosAtivos = false;
	/**
	 * When true, getWhere keeps only rows whose tipo_conta is 'A'.
	 */
	private boolean filtrarSomentePlanosAnaliticos = false;
	
	public FrameConsultaPlanoConta(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaPlanoConta(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta Plano de Conta";
	}

	/**
	 * Created in initLayout; until then it is null, and getWhere falls back to active plans only.
	 */
	Combo cbStatus;
	
	@Override
	public void initLayout() {
		super.initLayout();
		
		// Items are pairs separated by ';'. ATIVO is preselected so the first search shows active
		// plans.
		cbStatus = new Combo("ATIVO,ATIVO;INATIVO,INATIVO;TODOS,TODOS");
		cbStatus.setValue("ATIVO");
		
		cbStatus.setPreferredSize(new Dimension(100, 25));
		cbStatus.setFont(new Font("SansSerif", Font.BOLD, 13));
		super.framePesquisa.getPanelSearch().add(cbStatus);
		// Adding the search button again moves it to the end of the panel, so it sits to the right
		// of the status combo.
		super.framePesquisa.getPanelSearch().add(super.framePesquisa.getBtBuscar());
	}
	
	@Override
	public boolean isConsultarDefault() {
		if(filtrarSomenteUltimoNivel)
			return false;
		return true;
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "codigo", 60));
		columns.add(new CellConfig("Plano de Conta", "descricao", 250));
		columns.add(new CellConfig("Operação", "operacao", 70));
		columns.add(new CellConfig("ID", "idPlanoConta", 50));
		columns.add(new CellConfig("Status", "status", 70));
		columns.add(new CellConfig("Tipo Conta", "tipoConta", 80));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new PlanoConta().toSelect();
	}

	@Override
	protected String getWhere() {
		// Each clause starts with " and ", so the string is appended after the base query's own
		// conditions; with no filters set it still holds the client clause.
		String where = "";
		if(getOperacao() != null && !getOperacao().trim().isEmpty()) { // filtrar somente as receitas ou despesas.
			where += " and pc.operacao = '"+ getOperacao() +"' ";
		}
		
		if(getNatureza() != null && !getNatureza().trim().isEmpty()) {
			where += " and pc.natureza = '"+ getNatureza() +"' ";
		}
		
		where += " and pc.id_cliente = "+Session.getOrganizacao().getIdCliente();

		// Covers searches made before initLayout has created the combo.
		if(cbStatus==null)
			where += " and pc.status='ATIVO' ";
		
		if(cbStatus!=null && cbStatus.getSelectedItem() != null && !"TODOS".equals(cbStatus.getSelectedItem()))
			where += " AND pc.status = '"+cbStatus.getSelectedItem()+"' ";
		
		// The subquery counts this client's plans whose indice starts with this plan's indice,
		// minus the plan itself. A leaf '1.2.3' counts 1-1=0 and passes; '1.2' with child '1.2.1'
		// counts 2-1=1 and is dropped.
		if(filtrarSomenteUltimoNivel) {
			where += " and (select count(id_plano_conta)-1 from tb_plano_conta where indice like concat(pc.indice, '%') and id_cliente = pc.id_cliente) < 1 ";
		}
		
		if(filtrarSomentePlanosAnaliticos) {
			where += " and pc.tipo_conta = 'A' ";
		}
		return where;
	}
	
	@Override
	protected void selecionar() {
		// verificar se a seleção de planos de nível superior está bloqueada.
		if(!isSelecionarSomenteUltimoNivel()) {
			// verificar se o plano de conta selecionado é sintético (nível superior).
			PlanoConta pc = (PlanoConta) this.framePesquisa.getTable().getOnlySelectedItem();
			// With no single selected row, the check is skipped and the base selection runs.
			if(pc != null) {
				// Only SINTETICA plans are blocked. The return skips super.selecionar, so nothing
				// is handed to the caller and the dialog stays open for another choice.
				if(PlanoConta.SINTETICA.equals(pc.getTipoConta())) {
					MessagesDialog.informMessage(this, "Não é possível selecionar um plano de conta de nível superior");
					return;
				}
			}
		}
		super.selecionar();
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	/**
	 * Returns the same flag as isPermiteSelecionarPlanosNivelSuperior; when it is true, selecionar
	 * skips the synthetic-plan check.
	 */
	public boolean isSelecionarSomenteUltimoNivel() {
		return permiteSelecionarPlanosNivelSuperior;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}
	
	@Override
	protected Class<PlanoConta> getClasse() {
		return PlanoConta.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		// Sorting by indice lists each parent just before its children, since a prefix string
		// sorts ahead of longer strings that start with it.
		return " order by pc.indice ";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		// Columns matched by the free-text search, using the same pc alias as getWhere.
		return new String[] {"pc.id_plano_conta", "pc.descricao", "pc.operacao", "pc.codigo"};
	}

	public boolean isPermiteSelecionarPlanosNivelSuperior() {
		return permiteSelecionarPlanosNivelSuperior;
	}

	public void setPermiteSelecionarPlanosNivelSuperior(
			boolean permiteSelecionarPlanosNivelSuperior) {
		this.permiteSelecionarPlanosNivelSuperior = permiteSelecionarPlanosNivelSuperior;
	}

	public boolean isFiltrarSomenteUltimoNivel() {
		return filtrarSomenteUltimoNivel;
	}

	public void setFiltrarSomenteUltimoNivel(boolean filtrarSomenteUltimoNivel) {
		this.filtrarSomenteUltimoNivel = filtrarSomenteUltimoNivel;
	}
	
	@Override
	public void updateRenderers() {
		// One renderer is shared by five columns; Tipo Conta keeps the table's default rendering.
		ColumnRenderer renderer = FrameCadastroPlanoContaControle.getColumnRendererPlanoConta();
		addRendererColumn("Código", renderer);
		addRendererColumn("Plano de Conta", renderer);
		addRendererColumn("Operação", renderer);
		addRendererColumn("ID", renderer);
		addRendererColumn("Status", renderer);
	}

	public boolean isFiltrarSomentePlanosAtivos() {
		return filtrarSomentePlanosAtivos;
	}

	public void setFiltrarSomentePlanosAtivos(boolean filtrarSomentePlanosAtivos) {
		this.filtrarSomentePlanosAtivos = filtrarSomentePlanosAtivos;
	}

	public boolean isFiltrarSomentePlanosAnaliticos() {
		return filtrarSomentePlanosAnaliticos;
	}

	public void setFiltrarSomentePlanosAnaliticos(boolean filtrarSomentePlanosAnaliticos) {
		this.filtrarSomentePlanosAnaliticos = filtrarSomentePlanosAnaliticos;
	}

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
	}


}
