package jdaap.gui.components.Link;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A button drawn as an underlined blue text, as a link in a page.
 */
public class Link extends JButton {
	private static final long serialVersionUID = 1L;

	public Link() {
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
		setForeground(Color.BLUE);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public Link(Component owner) {
		this();
	}

	@Override
	public void setText(String text) {
		super.setText(text == null ? null : "<html><u>" + text + "</u></html>");
	}
}
