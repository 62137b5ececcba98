/*
 * Lookup field for products: searches open FrameConsultaProduto, rows are keyed by idProduto and
 * described by nome, and getObject returns the selection typed as Produto.
 */
package financeiro.gui.lov;

import financeiro.gui.comprasestoque.FrameConsultaProduto;
import financeiro.persistencia.tables.comprasestoque.Produto;

import jdaap.gui.components.lov.ObjectLov;

public class ProdutoLov extends ObjectLov {

	
	public ProdutoLov() {
		super();
		this.setFieldCodigo("idProduto");
		this.setFieldDescricao("nome");
		this.setTelaConsulta(FrameConsultaProduto.class.getName());
		this.setClasse(Produto.class);
		this.setText("int");
	}

	public Produto getObject() {
		return (Produto)super.getObject();
	}
}
