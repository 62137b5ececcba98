/*
 * Search dialog over Convenio records. It supplies the pieces a FramePesquisaDialog needs: the
 * base select from Convenio.toSelect, a where fragment, ordering by descricao, the column layout
 * and the cell renderers. initLayout rebuilds the search panel around a status combo. getWhere
 * reads that combo and the isFrameCadastro flag to decide whether rows are narrowed to the session
 * organization.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.gui.tables.renderers.TipoFinanciamentoCellRenderer;
import base.security.Session;

import financeiro.persistencia.tables.Convenio;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM" ,value = "consulta.convenio")
public class FrameConsultaConvenio extends FramePesquisaDialog {

	/**
	 * Status filter. It is null until initLayout runs, which is why getWhere checks it for null.
	 */
	private Combo tfStatus;
	/**
	 * Set only by the three-argument Window/boolean/Boolean constructor, so the other constructors
	 * leave it null. getWhere treats null like false and applies the organization filter.
	 */
	private Boolean isFrameCadastro;

	public FrameConsultaConvenio(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	public FrameConsultaConvenio(Window owner, boolean modal, Boolean isFrameCadas) {
		super(owner, modal);
		this.isFrameCadastro = isFrameCadas;
	}
	
	public FrameConsultaConvenio(Window owner, boolean modal, IResultConsulta resultConsulta) { 
		super(owner, modal, resultConsulta);
	}

	public void initLayout() {
		super.initLayout();
		
		tfStatus = new Combo();
		tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO;TODOS,TODOS");
		
		// The inherited search panel is cleared and rebuilt so the status combo sits between the
		// search field and the button. Grid columns 4 and 5 stay empty.
		Panel panel = framePesquisa.getPanelSearch();
		panel.removeAll();
		panel.add(new Label("Busca:"),	grid().col(0));
		panel.add(framePesquisa.getTfSearch(),grid().col(1));
		panel.add(Label.with("Status:"),grid().col(2));
		panel.add(tfStatus,grid().col(3));
		panel.add(framePesquisa.getBtBuscar(),grid().col(6));	
	}
	
	@Override
	public void updateRenderers() {
		super.updateRenderers();
		
		// Returns early when the search frame does not exist yet, after the superclass renderers
		// have been set.
		if (framePesquisa==null) {
			return;	
		}
		
		// Renderers are attached by header text, and only to headers present in the table model.
		// The names here must match getColumnsConfig exactly, e.g. Perde Após Vencimento.
		ArrayList<String> cols = new ArrayList<String>(0);
		cols.addAll( Arrays.asList(framePesquisa.getTable().getModelBase().getColumns()) );
		
		if (cols.contains("Status")) {
			framePesquisa.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
		}
		
		if (cols.contains("Tipo Financiamento")) {
			framePesquisa.getTable().getColumn("Tipo Financiamento").setCellRenderer(new TipoFinanciamentoCellRenderer());
		}
		
		if (cols.contains("Perde Após Vencimento")) {
			framePesquisa.getTable().getColumn("Perde Após Vencimento").setCellRenderer(new BooleanCellRenderer());
		}
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Convênios";
	}
	
	@Override
	public boolean isConsultarDefault() {
		return false;
	}

	public ArrayList<CellConfig> getColumnsConfig() {
		// Each CellConfig pairs a header with a Convenio property and a width. Status, Tipo
		// Financiamento and Perde Após Vencimento are the headers updateRenderers looks up.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("ID", "idConvenio", 60));
		columns.add(new CellConfig("Convênio", "descricao", 250));
		columns.add(new CellConfig("Valor", "valor", 100));
		columns.add(new CellConfig("tipo", "tipo", 100));
		columns.add(new CellConfig("Tipo Financiamento", "tipoFinanciamento", 150));
		columns.add(new CellConfig("Status", "status", 100));
		columns.add(new CellConfig("Tipo Vencimento", "tipoVencimento", 100));
		columns.add(new CellConfig("Plano de Conta", "_planoConta", 120));
		columns.add(new CellConfig("Perde Após Vencimento", "perdeAposVencimento", 120));
		return columns;
	}
	
	protected String getQuery() {
		return new Convenio().toSelect();
	}


	protected String getWhere() {
		String where = " ";
		
		if (tfStatus != null && !"TODOS".equals(tfStatus.getValue())) {
			where += " and c.status = '" + tfStatus.getValue() + "' ";
		}
		
		// only convenios linked to the current organization, or not linked to any organization
		if(isFrameCadastro == null || !isFrameCadastro) 
		{
			where += " and (c.id_convenio in (            "
							+ "select "
							+ "               co.id_convenio "
							+ "            from "
							+ "                tb_convenio_org co "
							+ "                    WHERE"
							+ "             \tco.id_organizacao = " +"'"+ Session.getOrganizacao().getId_org()+ "'"
							+ ")  "
							+ "OR       "
							+ "\t  c.id_convenio not in (select co.id_convenio from tb_convenio_org co) "
					+ "\t        ) ";
		}
		
		return where;
	}

	protected Integer getLimit() {
		return null;
	}

	protected Class<Convenio> getClasse() {
		return Convenio.class;
	}

	protected String getOrderByDefault() {
        return " order by descricao ";
	}
	
	/**
	 * Uses alias c, as getWhere does. Both must match the alias in the select returned by
	 * getQuery.
	 */
	protected String[] getFieldsSearch() {
		return new String[] { "c.id_convenio", "c.descricao", "c.tipo", "c.status" };
	}

	public Combo getTfStatus() {
		return tfStatus;
	}

}
