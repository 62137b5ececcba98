/*
 * A password field sized like the package's other one-line fields, whose value is its typed
 * characters as a String.
 */
package jdaap.gui.components.text;

import java.awt.Dimension;

import javax.swing.JPasswordField;

import jdaap.gui.components.IComponent;

/**
 * Field whose typed text is hidden.
 */
public class PasswordField extends JPasswordField implements IComponent {
	private static final long serialVersionUID = 1L;

	public PasswordField() {
		super();
		setPreferredSize(120);
	}

	public void setPreferredSize(int width) {
		setPreferredSize(new Dimension(width, 23));
		setMinimumSize(new Dimension(width, 23));
	}

	/** The typed text, or null when nothing is typed. */
	public String getValue() {
		String text = new String(getPassword());
		// Spaces are not trimmed, so a password of only spaces is returned as typed.
		return text.isEmpty() ? null : text;
	}

	public void setValue(String value) {
		setText(value);
	}

	public void clear() {
		setText("");
	}

	public void setState(boolean state) {
		setEnabled(state);
	}
}
