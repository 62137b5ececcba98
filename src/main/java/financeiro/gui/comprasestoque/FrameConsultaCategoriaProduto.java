/*
 * Search dialog for product categories. It gives FramePesquisaDialog the CategoriaProduto select,
 * two table columns, the columns that typed text is matched against, no extra filter, a fixed cap
 * of 150 rows and the result class.
 */
package financeiro.gui.comprasestoque;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.comprasestoque.CategoriaProduto;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type="FORM", value="modulo.compras.estoque.consulta.categoria.produto")
public class FrameConsultaCategoriaProduto extends FramePesquisaDialog{
	
	public FrameConsultaCategoriaProduto(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaCategoriaProduto(Window owner, boolean modal, IResultConsulta<CategoriaProduto> resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		// Each CellConfig takes a header, the property shown in that column and a width.
		columns.add(new CellConfig("Código","idCategoriaProduto",100));
		columns.add(new CellConfig("Descrição","descricao",250));
		return columns;
	}

	protected String getQuery() {
		return new CategoriaProduto().toSelect();
	}

	protected String getWhere() {
		// An empty string adds no condition to the query.
		return "";
	}

	protected Integer getLimit() {
		return new Integer(150);
	}

	protected Class<CategoriaProduto> getClasse() {
		return CategoriaProduto.class;
	}

	protected String[] getFieldsSearch() {
		// The cp alias must match the alias used in the select that CategoriaProduto.toSelect
		// builds.
		return new String[]{"cp.id_categoria_produto", "cp.descricao"};
	}

	protected String getTitulo() {
		return "Consulta de Categorias de Produtos";
	}

}
