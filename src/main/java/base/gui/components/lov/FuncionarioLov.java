/*
 * Lookup field for Funcionario on ObjectLov. init, shared by both constructors, sets idFuncionario
 * as the code property, _nome as the description, the bean class, and FrameConsultaFuncionario as
 * the search screen. getObject narrows the result to Funcionario.
 */
package base.gui.components.lov;

import base.gui.consultas.basicos.FrameConsultaFuncionario;
import base.persistencia.tables.basicos.Funcionario;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of an employee, searched in FrameConsultaFuncionario.
 */
public class FuncionarioLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public FuncionarioLov() {
		init();
	}

	public FuncionarioLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idFuncionario");
		// The description is read from _nome, not from a descricao property as in the other
		// lookups.
		this.setFieldDescricao("_nome");
		this.setClasse(Funcionario.class);
		this.setTelaConsulta(FrameConsultaFuncionario.class.getName());
		this.setText("int");
	}

	@Override
	public Funcionario getObject() {
		return (Funcionario) super.getObject();
	}
}
