/*
 * Search dialog over Cidade records, built from Cidade's own select with no extra condition, at
 * most 300 rows, ordered by city name. Typed text is matched against the city code, its name and
 * est.sigla, so the select from toSelect() must provide the cid and est aliases.
 */
package base.gui.consultas.basicos;

import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.basicos.Cidade;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Consulta de Cidades.
 */
public class FrameConsultaCidade extends FramePesquisaDialog {

	private static final long serialVersionUID = 1L;

	public FrameConsultaCidade(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaCidade(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Cidades";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idCidade", 60));
		columns.add(new CellConfig("Cidade", "descricao", 300));
		columns.add(new CellConfig("UF", "_uf", 40));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new Cidade().toSelect();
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
	protected Class<Cidade> getClasse() {
		return Cidade.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		// Given as aliased column names, not bean properties.
		return new String[] { "cid.id_cidade", "cid.descricao", "est.sigla" };
	}

	@Override
	protected String getOrderByDefault() {
		return " cid.descricao ";
	}
}
