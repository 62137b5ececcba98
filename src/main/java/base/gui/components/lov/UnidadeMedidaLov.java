package base.gui.components.lov;

import base.persistencia.tables.basicos.UnidadeMedida;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a unit of measure by its code or description (idUnidadeMedida, descricao).
 */
public class UnidadeMedidaLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public UnidadeMedidaLov() {
		this.setFieldCodigo("idUnidadeMedida");
		this.setFieldDescricao("descricao");
		this.setClasse(UnidadeMedida.class);
		this.setText("int");
	}
}
