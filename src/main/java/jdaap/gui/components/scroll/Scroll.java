package jdaap.gui.components.scroll;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Scroll pane around a table or any other component.
 */
public class Scroll extends JScrollPane {

	public Scroll() {
	}

	public Scroll(Component view) {
		super(view);
	}

	public void setPreferredSize(int width, int height) {
		setPreferredSize(new Dimension(width, height));
	}

	/**
	 * The size the screen asks for is also the least the scroll is given, as the text fields keep
	 * theirs, so that a panel laid out at its minimum sizes still shows the rows.
	 */
	@Override
	public void setPreferredSize(Dimension size) {
		super.setPreferredSize(size);
		setMinimumSize(size);
	}
}
