/*
 * Limits a one-line field to a whole number by filtering each insertion through its own document,
 * then reads the text back with Integer.valueOf.
 */
package jdaap.gui.components.text;

import java.awt.Component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Field holding an Integer: only digits (and a leading minus) can be typed.
 */
public class IntTextField extends AbstractTextField {
	private static final long serialVersionUID = 1L;

	public IntTextField() {
		super();
		setHorizontalAlignment(RIGHT);
		setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null) {
					return;
				}
				StringBuilder digits = new StringBuilder();
				for (int i = 0; i < str.length(); i++) {
					char c = str.charAt(i);
					// A minus is kept only as the first character inserted at the start of the
					// text, so pasting "12-3" gives "123"; any other character is dropped
					// silently.
					if (Character.isDigit(c) || (c == '-' && offs == 0 && i == 0)) {
						digits.append(c);
					}
				}
				super.insertString(offs, digits.toString(), a);
			}
		});
	}

	public IntTextField(Component owner) {
		this();
	}

	/** The number typed, or null when the field is blank. */
	public Integer getValue() {
		String text = getTextOrNull();
		// A lone minus, or a number outside the int range, counts as no number.
		if (text == null || text.equals("-")) {
			return null;
		}
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setValue(Integer value) {
		setText(value == null ? "" : value.toString());
	}
}
