/*
 * Lookup field for Empresa on ObjectLov. init, shared by both constructors, sets idEmpresa as the
 * code property and descricao as the description. Unlike the city, employee and organization
 * lookups, it names no search screen, and getObject narrows the result to Empresa.
 */
package base.gui.components.lov;

import base.persistencia.tables.financeiro.Empresa;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a company (empresa) by its code or description.
 */
public class EmpresaLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public EmpresaLov() {
		init();
	}

	/**
	 * The owner window goes to ObjectLov before init sets the lookup up.
	 */
	public EmpresaLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idEmpresa");
		this.setFieldDescricao("descricao");
		this.setClasse(Empresa.class);
		this.setText("int");
	}

	@Override
	public Empresa getObject() {
		return (Empresa) super.getObject();
	}
}
