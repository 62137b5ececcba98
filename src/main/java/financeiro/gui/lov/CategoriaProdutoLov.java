/*
 * Configures the inherited ObjectLov for CategoriaProduto records keyed by idCategoriaProduto,
 * described by descricao and searched in FrameConsultaCategoriaProduto, and returns the selection
 * typed as CategoriaProduto.
 */
package financeiro.gui.lov;

import financeiro.gui.comprasestoque.FrameConsultaCategoriaProduto;
import financeiro.persistencia.tables.comprasestoque.CategoriaProduto;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

public class CategoriaProdutoLov extends ObjectLov {

	public CategoriaProdutoLov() {
		init();
	}

	public CategoriaProdutoLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idCategoriaProduto");
		this.setFieldDescricao("descricao");
		this.setTelaConsulta(FrameConsultaCategoriaProduto.class.getName());
		this.setClasse(CategoriaProduto.class);
		this.setText("int");
	}

	public CategoriaProduto getObject() {
		return (CategoriaProduto)super.getObject();
	}
}
