/*
 * A search dialog for agencies. It supplies only the title, columns, base query from
 * Agencia.toSelect, ordering and searchable fields, and the FramePesquisaDialog parent uses these
 * to run and show the search.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.Agencia;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.agencia")
public class FrameConsultaAgencia extends FramePesquisaDialog {

	public FrameConsultaAgencia(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaAgencia(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Agências - Usuário";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idAgencia", 60));
		columns.add(new CellConfig("Descricao", "nome", 200));
		columns.add(new CellConfig("Número", "numero", 50));
		return columns;

	}

	@Override
	protected String getQuery() {
		return new Agencia().toSelect();
	}

	@Override
	protected String getWhere() {
		// A single space adds no extra filter, so all agencies are searched and none is limited by
		// client.
		return " ";
	}

	@Override
	protected Integer getLimit() {
		// At most 150 rows are requested per search.
		return 150;
	}

	@Override
	protected Class<Agencia> getClasse() {
		return Agencia.class;
	}

	@Override
	protected String getOrderByDefault() {
		return " order by nome ";
	}

	@Override
	protected String[] getFieldsSearch() {
		// These search fields are given as property names.
		return new String[] { "idAgencia", "nome", "numero" };
	}
}
