/*
 * Lookup field over Setor records, keyed by idSetor and shown by descricao; it sets no search
 * screen, unlike the Perfil, Usuario and UnidadeFisica lookups.
 */
package base.gui.components.lov;

import base.persistencia.tables.basicos.Setor;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of a sector by its code or description.
 */
public class SetorLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public SetorLov() {
		init();
	}

	public SetorLov(Window window) {
		super(window);
		init();
	}

	/**
	 * Shared by both constructors, after the superclass is built.
	 */
	private void init() {
		this.setFieldCodigo("idSetor");
		this.setFieldDescricao("descricao");
		this.setClasse(Setor.class);
		this.setText("int");
	}

	@Override
	public Setor getObject() {
		return (Setor) super.getObject();
	}
}
