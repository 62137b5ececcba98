package base.gui.components.lov;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a unit of measure by its code or description (idUnidadeMedida, descricao).
 */
public class UnidadeMedidaLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public UnidadeMedidaLov() {
		this.setFieldCodigo("idUnidadeMedida");
		this.setFieldDescricao("descricao");
		this.setText("int");
	}
}
