package jdaap.gui.components.label;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Caption of a screen.
 */
public class Label extends JLabel {
	private static final long serialVersionUID = 1L;

	public Label() {
		super();
	}

	public Label(String text) {
		super(text);
	}

	public static Label with(String text) {
		return new Label(text);
	}

	/** A caption, in bold when bold is true. */
	public static Label with(String text, boolean bold) {
		return bold ? bold(text) : with(text);
	}

	public static Label bold(String text) {
		Label label = new Label(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	public static Label italic(String text) {
		Label label = new Label(text);
		label.setFont(label.getFont().deriveFont(Font.ITALIC));
		return label;
	}

	/** A caption of several lines: the text may hold HTML tags such as br. */
	public static Label html(String text) {
		return new Label("<html>" + text + "</html>");
	}

	/** A caption of a field that is going out of use: grey and struck through. */
	public static Label deprecated(String text) {
		Label label = new Label("<html><strike>" + text + "</strike></html>");
		label.setForeground(Color.GRAY);
		return label;
	}

	/** A warning with its icon, in bold when bold is true. */
	public static Label exclamation(String text, boolean bold) {
		Label label = with("<html>" + text + "</html>", bold);
		label.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
		return label;
	}

	public void setValue(String text) {
		setText(text);
	}

	public String getValue() {
		return getText();
	}
}
