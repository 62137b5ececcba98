/*
 * Search dialog over Org records of the session's client only, through a condition on
 * tb_org.id_cliente built on every call. Typed text is matched against the organization code,
 * description and CNPJ; rows are ordered by description, 300 at most.
 */
package base.gui.consultas.permissoes;

import base.gui.pesquisa.FramePesquisaDialog;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

/**
 * Consulta de Organizações.
 */
public class FrameConsultaOrganizacao extends FramePesquisaDialog {

	private static final long serialVersionUID = 1L;

	public FrameConsultaOrganizacao(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaOrganizacao(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Organizações";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idOrg", 60));
		columns.add(new CellConfig("Organização", "descricao", 300));
		columns.add(new CellConfig("CNPJ", "cnpj", 130));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new Org().toSelect();
	}

	@Override
	protected String getWhere() {
		// Example: a client id of 7 gives " and tb_org.id_cliente = 7". The organization comes
		// from the session, so this needs one to be set.
		return " and tb_org.id_cliente = " + Session.getOrganizacao().getIdCliente();
	}

	@Override
	protected Integer getLimit() {
		return 300;
	}

	@Override
	protected Class<Org> getClasse() {
		return Org.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		// Given with the table's own name as qualifier, which the select must use.
		return new String[] { "tb_org.id_org", "tb_org.descricao", "tb_org.cnpj" };
	}

	@Override
	protected String getOrderByDefault() {
		return " tb_org.descricao ";
	}
}
