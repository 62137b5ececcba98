/*
 * Stock-location lookup configured only through ObjectLov setters: id, description, search screen
 * and entity class.
 */
package financeiro.gui.lov;

import financeiro.gui.comprasestoque.FrameConsultaLocalEstoque;
import financeiro.persistencia.tables.comprasestoque.LocalEstoque;

import jdaap.gui.components.lov.ObjectLov;

public class LocalEstoqueLov extends ObjectLov {
	
	public LocalEstoqueLov(){
		setFieldCodigo("idLocalEstoque");
		setFieldDescricao("descricao");
		setTelaConsulta(FrameConsultaLocalEstoque.class.getName());
		setClasse(LocalEstoque.class);
		setText("int");
	}

	public LocalEstoque getObject(){
		return (LocalEstoque)super.getObject();
	}
}
