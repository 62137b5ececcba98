package jdaap.gui.cadastro;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenuBar;

import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.ExcelExport;

/**
 * Base of the record screens: a dialog with a menu bar (jMenuBar1), a header (panelNorth) and a
 * bar of buttons (panelSouth) around its content, whose @Component fields are bound to the
 * properties of the record it edits. The constructor creates the @Component fields still null;
 * the screens build on copiaCamposParaObjeto, copiaObjetoParaCampos, validaComponentes and
 * mudaEstadoComponentes.
 */
public abstract class FrameCadastro extends JDialog {
	private static final long serialVersionUID = 1L;

	/** Kinds of the messages a screen shows in its status line. */
	public static final int INFORMATION = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	private final ComponentBinder binder = new ComponentBinder(this);

	protected JMenuBar jMenuBar1;
	protected Panel panelNorth;
	protected Panel panelSouth;

	public FrameCadastro(Window owner, boolean modal) {
		super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		binder.criaComponentes();
		jMenuBar1 = new JMenuBar();
		setJMenuBar(jMenuBar1);
		panelNorth = new Panel();
		panelSouth = new Panel();
		getContentPane().add(panelNorth, BorderLayout.NORTH);
		getContentPane().add(panelSouth, BorderLayout.SOUTH);
	}

	/** A new record: the @Component fields are cleared and can be edited. */
	public boolean actionInsert(ActionEvent evt) {
		copiaObjetoParaCampos(null);
		mudaEstadoComponentes(true);
		return true;
	}

	/** The record shown can be edited. */
	public boolean actionEditar(ActionEvent evt) {
		mudaEstadoComponentes(true);
		return true;
	}

	/** Closes the screen. */
	public boolean actionVoltar(ActionEvent evt) {
		dispose();
		return true;
	}

	/** Writes the table, as shown, to an Excel file the user chooses. */
	public void toExcel(TableBase table) {
		File file = MessagesDialog.openFileChosser(this, getTitle() + ".xls");
		if (file == null) {
			return;
		}
		try {
			ExcelExport.exportXLS(table, file);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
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
