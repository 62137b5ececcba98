/*
 * Search dialog over DiaPreferencialVencimento records, always restricted to the session
 * organization and optionally to one status. initLayout builds the search panel with a status
 * combo. getWhere reads that combo without a null check, so it must not run before initLayout.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.persistencia.tables.DiaPreferencialVencimento;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "financeiro.consulta.dia.preferencial.vencimento")
public class FrameConsultaDiaPreferencialVencimento extends FramePesquisaDialog {

	private Combo tfStatus;

	public FrameConsultaDiaPreferencialVencimento(Window owner, boolean modal, IResultConsulta<DiaPreferencialVencimento> resultConsulta) {
		super(owner, modal, resultConsulta);
	}
	
	public FrameConsultaDiaPreferencialVencimento(Window owner,boolean modal) {
		super(owner, modal);
	}
	
	public void initLayout() {
		super.initLayout();
		
		tfStatus = new Combo();
		
		tfStatus.setItens(" ,TODOS;ATIVO,ATIVO;INATIVO,INATIVO");
		
		Panel panel = framePesquisa.getPanelSearch();
		panel.removeAll();
		panel.add(new Label("Busca:"),	grid().col(0));
		panel.add(framePesquisa.getTfSearch(),grid().col(1));
		
		panel.add(Label.with("Status:"),grid().col(2));
		panel.add(tfStatus,grid().col(3));
		panel.add(framePesquisa.getBtBuscar(),grid().col(4));
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Código", "idDiaPreferencialVencimento", 80));
		columns.add(new CellConfig("Dia","dia",50));
		columns.add(new CellConfig("Status","status",100));
		return columns;
	}

	@Override
	public void updateRenderers() {
		// A null from getTableColumn means the Status column is absent, and then no renderer is
		// set.
		if (getTableColumn("Status") != null) {
			getTableColumn("Status").setCellRenderer(new StatusCellRenderer());
		}
	}
	
	@Override
	protected String getQuery() {
		return new DiaPreferencialVencimento().toSelect();
	}

	@Override
	protected String getWhere() {
		// Alias dia_pref must match the alias in the select from getQuery, and getFieldsSearch
		// uses it too.
		String where = " and  dia_pref.id_org = '"+Session.getOrganizacao().getIdOrg()+"' ";
		
		if (!tfStatus.getValue().trim().equals("")) {
			where += " and dia_pref.status = '"+ tfStatus.getValue()+"' ";
		}
		
		return where;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<DiaPreferencialVencimento> getClasse() {
		return DiaPreferencialVencimento.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		// Only id and day are search fields, and status is left to the combo.
		return new String[] { "dia_pref.id_dia_preferencial_vencimento", "dia_pref.dia" };
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Dia preferencial de vencimento";
	}
	
	public Combo getTfStatus() {
		return tfStatus;
	}

}
