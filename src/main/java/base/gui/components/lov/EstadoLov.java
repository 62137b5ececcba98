/*
 * Lookup field for Estado on ObjectLov. init, shared by both constructors, sets idEstado as the
 * code property and descricao as the description, with no search screen named. getObject narrows
 * the result to Estado.
 */
package base.gui.components.lov;

import base.persistencia.tables.basicos.Estado;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a state (UF) by its code or name.
 */
public class EstadoLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public EstadoLov() {
		init();
	}

	/**
	 * The owner window goes to ObjectLov before init sets the lookup up.
	 */
	public EstadoLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idEstado");
		this.setFieldDescricao("descricao");
		this.setClasse(Estado.class);
		this.setText("int");
	}

	@Override
	public Estado getObject() {
		return (Estado) super.getObject();
	}
}
