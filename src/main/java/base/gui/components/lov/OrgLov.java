/*
 * Lookup field for Org on ObjectLov. init, shared by both constructors, sets idOrg as the code
 * property, descricao as the description, the bean class, and FrameConsultaOrganizacao as the
 * search screen. getObject narrows the result to Org.
 */
package base.gui.components.lov;

import base.gui.consultas.permissoes.FrameConsultaOrganizacao;
import base.persistencia.tables.permissoes.Org;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

/**
 * Lookup of an organization of the client, searched in FrameConsultaOrganizacao.
 */
public class OrgLov extends ObjectLov {

	private static final long serialVersionUID = 1L;

	public OrgLov() {
		init();
	}

	public OrgLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		// The code property is idOrg here, while ComboBoxOrg uses id_org as its value field.
		this.setFieldCodigo("idOrg");
		this.setFieldDescricao("descricao");
		this.setClasse(Org.class);
		this.setTelaConsulta(FrameConsultaOrganizacao.class.getName());
		this.setText("int");
	}

	@Override
	public Org getObject() {
		return (Org) super.getObject();
	}
}
