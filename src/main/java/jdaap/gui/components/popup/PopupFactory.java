package jdaap.gui.components.popup;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * Pops up a text next to the pointer on a right click.
 */
public class PopupFactory {

	/**
	 * A right click on the listener's component shows getPopupText (when not null) in a popup.
	 */
	public static void setPopupRightButton(final PopupListener listener) {
		listener.getPopupComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				mostra(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				mostra(e);
			}

			private void mostra(MouseEvent e) {
				if (!e.isPopupTrigger()) {
					return;
				}
				String text = listener.getPopupText();
				if (text == null) {
					return;
				}
				JTextArea area = new JTextArea(text);
				area.setEditable(false);
				area.setLineWrap(true);
				area.setWrapStyleWord(true);
				area.setColumns(40);
				area.setMargin(new Insets(4, 4, 4, 4));
				JPopupMenu popup = new JPopupMenu();
				popup.add(area);
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}
}
