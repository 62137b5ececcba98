/*
 * Search dialog over Parceiro records with no extra condition: typed text is matched against the
 * partner code and name, and rows are ordered by name, at most 300. The p alias in the search and
 * order columns must exist in the select from toSelect().
 */
package base.gui.consultas.basicos;

import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.basicos.Parceiro;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Consulta de Parceiros.
 */
public class FrameConsultaParceiro extends FramePesquisaDialog {

	private static final long serialVersionUID = 1L;

	public FrameConsultaParceiro(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaParceiro(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Parceiros";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idParceiro", 60));
		columns.add(new CellConfig("Nome", "nome", 350));
		columns.add(new CellConfig("Status", "status", 80));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new Parceiro().toSelect();
	}

	@Override
	protected String getWhere() {
		// No condition beyond what the select itself contains.
		return "";
	}

	@Override
	protected Integer getLimit() {
		// A search returns 300 rows at most.
		return 300;
	}

	@Override
	protected Class<Parceiro> getClasse() {
		return Parceiro.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "p.id_parceiro", "p.nome" };
	}

	@Override
	protected String getOrderByDefault() {
		return " p.nome ";
	}
}
