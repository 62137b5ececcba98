package jdaap.gui.components.popup;

import javax.swing.JComponent;

/**
 * Gives the text a right click on a component pops up (see PopupFactory).
 */
public interface PopupListener {

	/** The text to show; null shows nothing. */
	String getPopupText();

	JComponent getPopupComponent();
}
