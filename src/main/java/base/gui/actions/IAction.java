package base.gui.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An operation offered by a menu or button of a screen; execute receives the screen.
 */
public abstract class IAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	protected Window window;

	protected boolean modal;

	public IAction(Window window, boolean modal) {
		this.window = window;
		this.modal = modal;
	}

	public abstract void execute(Window window, Object objeto);

	@Override
	public void actionPerformed(ActionEvent e) {
		execute(window, null);
	}
}
