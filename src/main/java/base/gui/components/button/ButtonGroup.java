/*
 * Split button built on ButtonPopUp. A mouse listener records whether a press fell within the
 * rightmost LARGURA_SETA pixels, and fireActionPerformed reads that flag to either open the popup
 * menu or run the button's own listeners. A down-pointing triangle appended to the text marks the
 * arrow zone.
 */
package base.gui.components.button;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Button with its own action and, on its arrow at the right edge, a menu of further items.
 */
public class ButtonGroup extends ButtonPopUp {

	private static final long serialVersionUID = 1L;

	private static final int LARGURA_SETA = 18;

	private boolean cliqueNaSeta;

	public ButtonGroup(Window owner, String texto) {
		super(owner, texto + "  \u25BE");
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// On a button 100 pixels wide, a press at x 82 or more (100 - 18) counts as the
				// arrow.
				cliqueNaSeta = e.getX() >= getWidth() - LARGURA_SETA;
			}
		});
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		if (!isPermitido())
			return;
		if (cliqueNaSeta) {
			// The flag is cleared before the menu opens, so a later activation with no mouse press
			// runs the action.
			cliqueNaSeta = false;
			mostraPopup();
		} else {
			fireActionPerformedBotao(event);
		}
	}

	/**
	 * Calls each listener directly, because the inherited ButtonPopUp.fireActionPerformed would
	 * only open the menu.
	 */
	private void fireActionPerformedBotao(ActionEvent event) {
		for (java.awt.event.ActionListener l : getActionListeners())
			l.actionPerformed(event);
	}
}
