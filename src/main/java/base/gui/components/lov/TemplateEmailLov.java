/*
 * Lookup field over TemplateEmail records, keyed by idTemplateEmail and shown by descricao, with
 * no search screen set.
 */
package base.gui.components.lov;

import base.persistencia.tables.TemplateEmail;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of an e-mail template by its code or description.
 */
public class TemplateEmailLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public TemplateEmailLov() {
		init();
	}

	public TemplateEmailLov(Window window) {
		super(window);
		init();
	}

	/**
	 * Shared by both constructors, so the window passed in or not makes no difference to the
	 * configuration.
	 */
	private void init() {
		this.setFieldCodigo("idTemplateEmail");
		this.setFieldDescricao("descricao");
		this.setClasse(TemplateEmail.class);
		this.setText("int");
	}

	@Override
	public TemplateEmail getObject() {
		return (TemplateEmail) super.getObject();
	}
}
