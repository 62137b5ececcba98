/*
 * Search dialog for stock locations. It supplies the LocalEstoque select, code and description
 * columns, the searched columns, a no-op filter and no row cap.
 */
package financeiro.gui.comprasestoque;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.comprasestoque.LocalEstoque;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type="FORM", value="modulo.compra.estoque.consulta.local.estoque")
public class FrameConsultaLocalEstoque extends FramePesquisaDialog{
	

	public FrameConsultaLocalEstoque(Window owner, boolean modal) {
		super(owner, modal);
	}


	public FrameConsultaLocalEstoque(Window owner, boolean modal, IResultConsulta<LocalEstoque> resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Código","idLocalEstoque",100));
		columns.add(new CellConfig("Descrição","descricao",400));
		return columns;
	}

	protected String getQuery() {
		return new LocalEstoque().toSelect();
	}

	protected String getWhere() {
		// The condition is always true, so it leaves the query unchanged.
		return " and 1=1 ";
	}

	protected Integer getLimit() {
		return null;
	}

	protected Class<LocalEstoque> getClasse() {
		return LocalEstoque.class;
	}

	protected String[] getFieldsSearch() {
		// The le alias must match the alias in the select produced by LocalEstoque.toSelect.
		return new String[]{"le.id_local_estoque", "le.descricao"};
	}

	protected String getTitulo() {
		return "Consulta de Local de Estoque";
	}

}
