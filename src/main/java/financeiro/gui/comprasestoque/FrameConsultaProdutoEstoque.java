/*
 * Search dialog for products in stock. It lists quantity next to the minimum quantity, category
 * and unit. It gives FramePesquisaDialog the ProdutoEstoque select, a no-op filter and a fixed
 * 150-row cap.
 */
package financeiro.gui.comprasestoque;

import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.comprasestoque.CategoriaProduto;
import financeiro.persistencia.tables.comprasestoque.ProdutoEstoque;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

public class FrameConsultaProdutoEstoque extends FramePesquisaDialog{
	
	public FrameConsultaProdutoEstoque(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaProdutoEstoque(Window owner, boolean modal, IResultConsulta<CategoriaProduto> resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Código"					  ,"idProdutoEstoque"  ,100));
		columns.add(new CellConfig("Nome do Produto"		  ,"_produto"		  ,250));
		// quantidade is read from the stock record itself. The underscored columns around it are
		// separate properties of ProdutoEstoque.
		columns.add(new CellConfig("Quantidade" 			  ,"quantidade"		  ,100));
		columns.add(new CellConfig("Qtde. Mínima"			  ,"_quantidadeMinima" ,100));
		columns.add(new CellConfig("Categoria"				  ,"_categoriaProduto" ,150)); 
		columns.add(new CellConfig("Unidade de Medida"	   	  ,"_unidadeMedida"    ,150));
		return columns;
	}

	protected String getQuery() {
		return new ProdutoEstoque().toSelect();
	}

	protected String getWhere() {
		// The condition is always true, so no filter is added.
		return " and 1=1 ";
	}

	protected Integer getLimit() {
		// The 150-row cap applies whether or not search text is typed, unlike
		// FrameConsultaProduto.
		return new Integer(150);
	}

	protected Class<ProdutoEstoque> getClasse() {
		return ProdutoEstoque.class;
	}

	protected String[] getFieldsSearch() {
		// The aliases p, um and le must all match joins in the select produced by
		// ProdutoEstoque.toSelect.
		return new String[]{"p.id_categoria_produto", "p.nome", "um.descricao", "le.descricao", "p.id_produto"};
	}

	protected String getTitulo() {
		return "Consulta de Produtos em Estoque";
	}

}
