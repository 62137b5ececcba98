package base.gui.cadastros;

import java.awt.Window;
import java.awt.event.ActionEvent;

import jdaap.gui.components.panel.Panel;
import jdaap.gui.constructor.TelaController;

/**
 * Record screen that opens ready to edit, with only Salvar and Voltar: Salvar validates the
 * fields and calls insertOrUpdate, and the screen goes on editing its record. A false return
 * (nothing saved: a failure the screen has shown, or a screen that saves nothing) leaves it as it
 * is.
 */
public abstract class FrameCadastroModelo2 extends AbstractFrameCadastro {

	private static final long serialVersionUID = 1L;

	public FrameCadastroModelo2(Window window, boolean modal) {
		super(window, modal);
		panelSouth.remove(btInsert);
		panelSouth.remove(btEditar);
		panelSouth.remove(btCancel);
		panelSouth.remove(btApagar);
		estado = EDIT;
		// its normal state, in which these screens edit their record (see changeState)
		changeState(true);
	}

	/**
	 * The fields stay editable whatever state is asked for: the screen is always editing its record.
	 */
	@Override
	public void changeState(boolean state) {
		super.changeState(false);
	}

	@Override
	public boolean salvarCadastro(ActionEvent ae) {
		return actionSalvar(ae);
	}

	@Override
	public boolean actionSalvar(ActionEvent ae) {
		if (!validaCampos())
			return false;
		return insertOrUpdate();
	}

	/**
	 * The screen's content as a panel, for the wizards that show the screen as one of their steps.
	 */
	protected Panel getPanelContainer() {
		Panel panel = new Panel();
		panel.add(panelCenter, grid().expandAll().fill());
		return panel;
	}

	/**
	 * Saves the record with the values of the fields; the screens override it with their own
	 * saving.
	 */
	public boolean insertOrUpdate() {
		try {
			Object obj = populaObjeto(getObjeto());
			if (obj != null)
				setObjeto(TelaController.getInstance().getManager().insertOrUpdate(obj));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			jdaap.gui.messages.MessagesDialog.showException(this, e);
			return false;
		}
	}
}
