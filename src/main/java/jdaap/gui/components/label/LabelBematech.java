package jdaap.gui.components.label;

/**
 * Text for a Bematech printer: getText() wraps it in the printer's escape codes for bold
 * (ESC E / ESC F) or italic (ESC 4 / ESC 5).
 */
public class LabelBematech {
	private static final String ESC = "\u001b";

	private final String text;

	private LabelBematech(String text) {
		this.text = text;
	}

	public static LabelBematech bold(String text) {
		return new LabelBematech(ESC + "E" + text + ESC + "F");
	}

	public static LabelBematech italic(String text) {
		return new LabelBematech(ESC + "4" + text + ESC + "5");
	}

	public String getText() {
		return text;
	}
}
