/*
 * Lookup field over Perfil records, keyed by idPerfil and shown by nome, searched in
 * FrameConsultaPerfil; unlike PerfilJuridicaLov it does not override populaObjeto, so tipoPessoa
 * is left as the superclass sets it.
 */
package base.gui.components.lov;

import base.gui.consultas.perfil.FrameConsultaPerfil;
import base.persistencia.tables.perfil.Perfil;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a perfil (person or company), searched in FrameConsultaPerfil.
 */
public class PerfilLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public PerfilLov() {
		init();
	}

	public PerfilLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idPerfil");
		this.setFieldDescricao("nome");
		this.setClasse(Perfil.class);
		this.setTelaConsulta(FrameConsultaPerfil.class.getName());
		this.setText("int");
	}

	@Override
	public Perfil getObject() {
		return (Perfil) super.getObject();
	}
}
