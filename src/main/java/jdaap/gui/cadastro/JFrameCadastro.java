package jdaap.gui.cadastro;

import java.awt.Window;

import javax.swing.JDialog;

import jdaap.gui.components.panel.Panel;

/**
 * Base of the large control screens: a dialog, modal or not, whose @Component fields are bound
 * to the properties of the record it edits. The constructor creates the @Component fields still null; the screens
 * build on copiaCamposParaObjeto, copiaObjetoParaCampos, validaComponentes and
 * mudaEstadoComponentes.
 */
public abstract class JFrameCadastro extends JDialog {
	private static final long serialVersionUID = 1L;

	private final ComponentBinder binder = new ComponentBinder(this);

	public JFrameCadastro(Window owner, boolean modal) {
		super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		binder.criaComponentes();
	}

	/** Constraints for a component in line 0, column 0. */
	public static Panel.Grid grid() {
		return Panel.grid();
	}

	public static Panel.Grid grid(int line, int col, int width, int height, int fill, int expand, int anchor) {
		return Panel.grid(line, col, width, height, fill, expand, anchor);
	}

	/** Constraints for a field's caption, aligned to the right. */
	public static Panel.Grid label() {
		return Panel.label();
	}

	/** Sets each bound property of the record from its @Component field; returns the record. */
	protected Object copiaCamposParaObjeto(Object objeto) {
		return binder.populaObjeto(objeto);
	}

	/** Shows each bound property of the record in its @Component field (clears them for null). */
	protected void copiaObjetoParaCampos(Object objeto) {
		binder.refreshCampos(objeto);
	}

	/**
	 * False when a @Component field with a messageValidate is empty: that message is shown and the
	 * field takes the focus.
	 */
	protected boolean validaComponentes() {
		return binder.validaCampos(this);
	}

	/** Enables the @Component fields (state true) or disables them, except the always... ones. */
	protected void mudaEstadoComponentes(boolean state) {
		binder.changeState(state);
	}
}
