/*
 * Search dialog over Perfil records of the session's client only: getWhere adds a condition on
 * p.id_cliente built from the current organization's client id, read again on every call. Typed
 * text is matched against code, name, CPF and CNPJ; rows are ordered by name, 300 at most.
 */
package base.gui.consultas.perfil;

import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Consulta de Perfis.
 */
public class FrameConsultaPerfil extends FramePesquisaDialog {

	private static final long serialVersionUID = 1L;

	public FrameConsultaPerfil(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaPerfil(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Perfis";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idPerfil", 60));
		columns.add(new CellConfig("Nome", "nome", 300));
		columns.add(new CellConfig("CPF", "cpf", 110));
		columns.add(new CellConfig("CNPJ", "cnpj", 130));
		columns.add(new CellConfig("Tipo", "tipoPessoa", 80));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new Perfil().toSelect();
	}

	@Override
	protected String getWhere() {
		// Example: a client id of 7 gives " and p.id_cliente = 7 ". This needs a session with an
		// organization; if getOrganizacao() returned null this line would throw a
		// NullPointerException.
		return " and p.id_cliente = " + Session.getOrganizacao().getIdCliente() + " ";
	}

	@Override
	protected Integer getLimit() {
		return 300;
	}

	@Override
	protected Class<Perfil> getClasse() {
		return Perfil.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		// Columns of the p alias, which the select from toSelect() must provide.
		return new String[] { "p.id_perfil", "p.nome", "p.cpf", "p.cnpj" };
	}

	@Override
	protected String getOrderByDefault() {
		return " p.nome ";
	}
}
