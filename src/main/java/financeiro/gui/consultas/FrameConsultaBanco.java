/*
 * A search dialog for banks, restricted to the client of the session's organization. The query
 * runs as soon as the dialog opens, and the parent FramePesquisaDialog builds the query from the
 * pieces supplied here.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.Banco;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.banco")
public class FrameConsultaBanco extends FramePesquisaDialog {

	public FrameConsultaBanco(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaBanco(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Instituição Bancária";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idBanco", 60));
		columns.add(new CellConfig("Número", "numero", 70));
		columns.add(new CellConfig("Banco", "nome", 200));
		return columns;
	}

	@Override
	public boolean isConsultarDefault() {
		// Returning true makes the search run on open, without waiting for the user.
		return true;
	}

	@Override
	protected String getQuery() {
		return new Banco().toSelect();
	}

	@Override
	protected String getWhere() {
		// The fragment starts with " and " so it can be appended to the base query's conditions.
		// It is read from the session each time, so it follows the current organization.
		return " and id_cliente = " + Session.getOrganizacao().getIdCliente();
	}

	@Override
	protected Integer getLimit() {
		// Returns null where the agency search returns 150.
		return null;
	}

	@Override
	protected Class getClasse() {
		return Banco.class;
	}

	@Override
	protected String getOrderByDefault() {
		return " order by nome ";
	}

	@Override
	protected String[] getFieldsSearch() {
		// These search fields are column names, such as id_banco, not property names.
		return new String[] { "id_banco", "numero", "nome" };
	}

}
