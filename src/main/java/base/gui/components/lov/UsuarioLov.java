/*
 * Lookup field over Usuario records, keyed by idUsuario and shown by nome, searched in
 * FrameConsultaUsuario, which limits the list to the session's client.
 */
package base.gui.components.lov;

import base.gui.consultas.permissoes.FrameConsultaUsuario;
import base.persistencia.tables.permissoes.Usuario;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a user, searched in FrameConsultaUsuario.
 */
public class UsuarioLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public UsuarioLov() {
		init();
	}

	public UsuarioLov(Window window) {
		super(window);
		init();
	}

	/**
	 * Shared by both constructors, so either way the same fields, class and search screen are set.
	 */
	private void init() {
		this.setFieldCodigo("idUsuario");
		this.setFieldDescricao("nome");
		this.setClasse(Usuario.class);
		this.setTelaConsulta(FrameConsultaUsuario.class.getName());
		this.setText("int");
	}

	@Override
	public Usuario getObject() {
		return (Usuario) super.getObject();
	}
}
