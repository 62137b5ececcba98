/*
 * Lists the financial projections of the logged-in organization by code and description, sorted by
 * description. A search runs as soon as the dialog opens.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;

import financeiro.persistencia.tables.Projecao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type="FORM", value="consulta.projecao")
public class FrameConsultaProjecao extends FramePesquisaDialog {

	public FrameConsultaProjecao(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaProjecao(Window owner, boolean modal,
			IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Projeção Financeira";
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idProjecao", 60));
		columns.add(new CellConfig("Projeção", "descricao", 200));
		return columns;
	}

	@Override
	public boolean isConsultarDefault() {
		return true;
	}
	
	@Override
	protected String getQuery() {
		return new Projecao().toSelect();
	}

	@Override
	protected String getWhere() {
		// Restricts rows to the session organization; the column names here carry no table alias.
		return " and id_org = "+ Session.getOrganizacao().getIdOrg();
	}
	@Override
	protected Integer getLimit() {
		return null;
	}
	
	@Override
	protected Class getClasse() {
		return Projecao.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		return " order by descricao ";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		return new String[] {"idProjecao", "descricao"};
	}
}
