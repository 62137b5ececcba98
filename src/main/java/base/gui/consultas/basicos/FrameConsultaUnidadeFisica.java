/*
 * Search dialog over UnidadeFisica records with a Status combo that starts on ATIVO. getWhere
 * turns the chosen status into a condition on uf.status; the empty choice lists every status.
 * Typed text is matched against the unit code and name, rows are ordered by name, 300 at most.
 */
package base.gui.consultas.basicos;

import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.basicos.UnidadeFisica;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Consulta de Câmpus/Polos.
 */
public class FrameConsultaUnidadeFisica extends FramePesquisaDialog {

	private static final long serialVersionUID = 1L;

	private Combo tfStatus;

	public FrameConsultaUnidadeFisica(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaUnidadeFisica(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Câmpus/Polos";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idUnidadeFisica", 60));
		columns.add(new CellConfig("Nome", "nome", 350));
		columns.add(new CellConfig("Status", "status", 80));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new UnidadeFisica().toSelect();
	}

	/**
	 * Puts the label and combo in columns 3 and 4 of the search panel; tfStatus stays null until
	 * this runs, which getWhere allows for.
	 */
	@Override
	public void initLayout() {
		tfStatus = new Combo(",-- Todos --;ATIVO,Ativo;INATIVO,Inativo");
		// Starting on ATIVO means a search run before the user touches the combo lists only active
		// units.
		tfStatus.setValue("ATIVO");
		framePesquisa.getPanelSearch().add(new Label("Status:"), label().col(3));
		framePesquisa.getPanelSearch().add(tfStatus, grid().col(4));
	}

	public Combo getTfStatus() {
		return tfStatus;
	}

	@Override
	protected String getWhere() {
		String status = tfStatus == null ? null : tfStatus.getValue();
		return status == null || status.trim().isEmpty() ? "" : " and uf.status = '" + status + "' ";
	}

	@Override
	protected Integer getLimit() {
		return 300;
	}

	@Override
	protected Class<UnidadeFisica> getClasse() {
		return UnidadeFisica.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "uf.id_unidade_fisica", "uf.nome" };
	}

	@Override
	protected String getOrderByDefault() {
		return " uf.nome ";
	}
}
