/*
 * Search dialog that lists boleto gateways. It gives the inherited search frame a select built by
 * BoletoGateway, a where fragment taken from the status combo, a default ordering by description
 * and the two columns that free-text search looks in. getWhere reads tfStatus, which only
 * initLayout creates, so the layout must be built before any search runs.
 */
package financeiro.gui.consultas.swa.pay;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;

import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "boleto.gateway.consulta.boleto.gateway")
public class FrameConsultaBoletoGateway extends FramePesquisaDialog {

	/**
	 * Status filter combo, filled in initLayout and read by getWhere.
	 */
	private Combo tfStatus;

	public FrameConsultaBoletoGateway(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de gateways";
	}

	@Override
	public void updateRenderers() {
		// Skips registration when the search frame has not been built yet.
		if (framePesquisa == null)
			return;
		// Matched by column title, so it must equal the "Status" title given in getColumnsConfig.
		framePesquisa.getTable().addCellRenderer("Status", new StatusCellRenderer());
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<>();

		// "$nr" is a property name unlike the other columns, which map to BoletoGateway fields.
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Cód.", "idBoletoGateway", 60));
		columns.add(new CellConfig("Descrição", "descricao", 250));
		columns.add(new CellConfig("Gateway", "gateway", 120));
		columns.add(new CellConfig("Status", "status", 120));

		return columns;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		Panel panel = framePesquisa.getPanelSearch();

		tfStatus = new Combo();
		tfStatus.setItens(" ,TODOS;ATIVO,ATIVO;INATIVO,INATIVO");

		panel.add(new Label("Busca:"), grid().pos(0, 0));
		panel.add(framePesquisa.getTfSearch(), grid().pos(0, 1).west().fill());
		panel.add(new Label("Status:"), grid().pos(0, 2).east());
		panel.add(tfStatus, grid().pos(0, 3).west().fill());
		panel.add(framePesquisa.getBtBuscar(), grid().pos(0, 4).west());

	}

	@Override
	protected String getQuery() {
		return new BoletoGateway().toSelect();
	}

	@Override
	protected String getWhere() {		
		// Each condition starts with "and", so the fragment is written to follow other conditions
		// rather than to stand alone.
		String where = " ";
		// Only a non-empty combo value adds a status condition; choosing ATIVO yields " and
		// bg.status = 'ATIVO' ".
		if (!"".equals(tfStatus.getValue())) {
			where += " and bg.status = '" + tfStatus.getValue() + "' ";
		}
		
		return where;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<BoletoGateway> getClasse() {
		return BoletoGateway.class;
	}

	@Override
	protected String getOrderByDefault() {
		return " order by bg.descricao asc ";
	}

	@Override
	protected String[] getFieldsSearch() {
		// The gateway id and description are the columns that text search applies to, both under
		// the bg alias used by the select.
		return new String[] { "bg.id_boleto_gateway", "bg.descricao" };
	}
}
