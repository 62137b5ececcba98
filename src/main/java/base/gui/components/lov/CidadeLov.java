/*
 * Lookup field for Cidade on ObjectLov. init, shared by both constructors, sets idCidade as the
 * code property, descricao as the description, the bean class, and FrameConsultaCidade as the
 * search screen. getObject narrows the result to Cidade.
 */
package base.gui.components.lov;

import base.gui.consultas.basicos.FrameConsultaCidade;
import base.persistencia.tables.basicos.Cidade;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a city, searched in FrameConsultaCidade.
 */
public class CidadeLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public CidadeLov() {
		init();
	}

	/**
	 * The owner window goes to ObjectLov before init sets the lookup up.
	 */
	public CidadeLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idCidade");
		this.setFieldDescricao("descricao");
		this.setClasse(Cidade.class);
		this.setTelaConsulta(FrameConsultaCidade.class.getName());
		this.setText("int");
	}

	@Override
	public Cidade getObject() {
		return (Cidade) super.getObject();
	}
}
