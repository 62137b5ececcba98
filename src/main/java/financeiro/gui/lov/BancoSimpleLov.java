/*
 * Configures the inherited ObjectLov for Banco records keyed by idBanco, described by nome and
 * searched through FrameConsultaBanco, and returns the inherited selection typed as Banco.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.FrameConsultaBanco;
import financeiro.persistencia.tables.Banco;

import java.awt.Window;

import jdaap.gui.components.lov.ObjectLov;

public class BancoSimpleLov extends ObjectLov {

	public BancoSimpleLov() {
		init();
	}

	public BancoSimpleLov(Window window) {
		super(window);
		init();
	}

	private void init() {
		this.setFieldCodigo("idBanco");
		this.setFieldDescricao("nome");
		this.setTelaConsulta(FrameConsultaBanco.class.getName());
		this.setClasse(Banco.class);
		this.setText("int");
	}

	public Banco getObject() {
		return (Banco)super.getObject();
	}
}
