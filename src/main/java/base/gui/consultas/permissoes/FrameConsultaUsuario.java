/*
 * Search dialog over Usuario records of the session's client only: getWhere adds a condition on
 * o.id_cliente, so the Usuario select must join a table aliased o. Typed text is matched against
 * the user's code, login and name; rows are ordered by name, 300 at most.
 */
package base.gui.consultas.permissoes;

import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Consulta de Usuários.
 */
public class FrameConsultaUsuario extends FramePesquisaDialog {

	private static final long serialVersionUID = 1L;

	public FrameConsultaUsuario(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaUsuario(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Usuários";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idUsuario", 60));
		columns.add(new CellConfig("Login", "login", 120));
		columns.add(new CellConfig("Nome", "nome", 300));
		columns.add(new CellConfig("Status", "status", 80));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new Usuario().toSelect();
	}

	@Override
	protected String getWhere() {
		// Example: a client id of 7 gives " and o.id_cliente = 7". The value is read from the
		// session on each call.
		return " and o.id_cliente = " + Session.getOrganizacao().getIdCliente();
	}

	@Override
	protected Integer getLimit() {
		return 300;
	}

	@Override
	protected Class<Usuario> getClasse() {
		return Usuario.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "u.id_usuario", "u.login", "u.nome" };
	}

	@Override
	protected String getOrderByDefault() {
		return " u.nome ";
	}
}
