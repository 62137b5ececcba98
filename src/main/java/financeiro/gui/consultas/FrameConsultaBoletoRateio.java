/*
 * A search dialog for boleto apportionments, with a status combo beside the text search.
 * initLayout rebuilds the search panel, getWhere turns the combo choice into a br.status
 * condition, and updateRenderers draws the Status column with StatusCellRenderer. The query runs
 * as soon as the dialog opens.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.StatusCellRenderer;

import financeiro.persistencia.tables.BoletoRateio;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.boleto.rateio")
public class FrameConsultaBoletoRateio extends FramePesquisaDialog {

	private String status;

	private Combo tfStatus;

	public FrameConsultaBoletoRateio(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaBoletoRateio(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	public void initLayout() {
		super.initLayout();

		tfStatus = new Combo();

		tfStatus.setItens("TODOS,TODOS;" + "ATIVO,ATIVO;" + "INATIVO,INATIVO");

		Panel panel = framePesquisa.getPanelSearch();
		// The panel is rebuilt with the search field, the status combo and the search button at
		// column 6.
		panel.removeAll();

		panel.add(new Label("Busca:"), grid().col(0));
		panel.add(framePesquisa.getTfSearch(), grid().col(1));
		panel.add(Label.with("Status:"), grid().col(2));
		panel.add(tfStatus, grid().col(3));
		panel.add(framePesquisa.getBtBuscar(), grid().col(6));
	}

	@Override
	public void updateRenderers() {
		super.updateRenderers();

		// framePesquisa can be null when this method runs, so renderer setup is skipped.
		if (framePesquisa == null) {
			return;
		}

		ArrayList<String> cols = new ArrayList<String>(0);
		// The header names are copied into a list so the renderer is set only when a "Status"
		// column exists.
		cols.addAll(Arrays.asList(framePesquisa.getTable().getModelBase().getColumns()));

		if (cols.contains("Status")) {
			framePesquisa.getTable().getColumn("Status").setCellRenderer(new StatusCellRenderer());
		}
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Rateio de Crédito Boleto";
	}

	@Override
	public boolean isConsultarDefault() {
		return true;
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);

		columns.add(new CellConfig("ID", "idBoletoRateio", 60));
		columns.add(new CellConfig("Rateio", "descricao", 250));
		columns.add(new CellConfig("Status", "status", 100));
		columns.add(new CellConfig("Metodo Rec.", "_metodoRecebimento", 100));
		columns.add(new CellConfig("Unid. Fisica", "_unidadeFisica", 100));

		return columns;
	}

	@Override
	protected String getQuery() {
		return new BoletoRateio().toSelect();
	}

	@Override
	protected String getWhere() {

		String where = "";

		if (status != null) {
			where += " and br.status = '" + status + "' ";
		}

		// tfStatus is null until initLayout creates it, and then no combo filter is added.
		// Choosing INATIVO adds " and br.status = 'INATIVO' ".
		if (tfStatus != null && !"TODOS".equals(tfStatus.getValue())) {
			where += " and br.status = '" + tfStatus.getValue() + "' ";
		}

		return where;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<BoletoRateio> getClasse() {
		return BoletoRateio.class;
	}

	@Override
	protected String getOrderByDefault() {
		return " order by br.descricao ";
	}

	@Override
	protected String[] getFieldsSearch() {
		// The aliases br, mr and uf must match those in the query from BoletoRateio.toSelect.
		return new String[] { "br.id_boleto_rateio", "br.descricao", "mr.nome", "uf.nome" };
	}

	/**
	 * Exposes the combo so callers can preset the status before a search.
	 */
	public Combo getTfStatus() {
		return tfStatus;
	}

}
