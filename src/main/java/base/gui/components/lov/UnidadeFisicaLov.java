/*
 * Lookup field over UnidadeFisica records, keyed by idUnidadeFisica and shown by nome, searched in
 * FrameConsultaUnidadeFisica, which starts filtered on active units.
 */
package base.gui.components.lov;

import base.gui.consultas.basicos.FrameConsultaUnidadeFisica;
import base.persistencia.tables.basicos.UnidadeFisica;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a physical unit (câmpus/polo), searched in FrameConsultaUnidadeFisica.
 */
public class UnidadeFisicaLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public UnidadeFisicaLov() {
		init();
	}

	public UnidadeFisicaLov(Window window) {
		super(window);
		init();
	}

	/**
	 * Shared by both constructors; the search screen is given by class name rather than as a class
	 * object.
	 */
	private void init() {
		this.setFieldCodigo("idUnidadeFisica");
		this.setFieldDescricao("nome");
		this.setClasse(UnidadeFisica.class);
		this.setTelaConsulta(FrameConsultaUnidadeFisica.class.getName());
		this.setText("int");
	}

	@Override
	public UnidadeFisica getObject() {
		return (UnidadeFisica) super.getObject();
	}
}
