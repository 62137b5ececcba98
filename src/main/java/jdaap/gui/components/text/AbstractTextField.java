package jdaap.gui.components.text;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import jdaap.gui.components.IComponent;

/**
 * What the one-line fields of this package share: sizing by width, enabling by state,
 * clearing, a bold font and an optional input mask.
 */
abstract class AbstractTextField extends JTextField implements IComponent {
	private static final long serialVersionUID = 1L;

	private String mascara;

	AbstractTextField() {
		setPreferredSize(120);
	}

	/** Preferred width in pixels, with the usual height of a field. */
	public void setPreferredSize(int width) {
		setPreferredSize(width, 23);
	}

	public void setPreferredSize(int width, int height) {
		Dimension size = new Dimension(width, height);
		setPreferredSize(size);
		setMinimumSize(size);
	}

	public void setWidth(int width) {
		setPreferredSize(width);
	}

	/** Enables (true) or disables (false) the field. */
	public void setState(boolean state) {
		setEnabled(state);
	}

	public void clear() {
		setText("");
	}

	/** Shows the value but no longer lets it be typed. */
	public void bloquearEdicao() {
		setEditable(false);
	}

	public void requestFocusComponent() {
		requestFocusInWindow();
	}

	public Component getComponentEditor() {
		return this;
	}

	public void setFontBold(int size) {
		setFont(getFont().deriveFont(Font.BOLD, size));
	}

	public AbstractTextField boldify() {
		setFont(getFont().deriveFont(Font.BOLD));
		return this;
	}

	public void setFontStyle(boolean bold, int size) {
		setFont(getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN, size));
	}

	/** Sets the mask, where # stands for a digit, and writes the current digits through it. */
	public void setItens(String mascara) {
		String digitos = getTextSemFormatacao();
		this.mascara = mascara;
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
				replace(fb, offset, 0, string, attr);
			}

			@Override
			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				replace(fb, offset, length, "", null);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				String atual = fb.getDocument().getText(0, fb.getDocument().getLength());
				String novo = atual.substring(0, offset) + (text == null ? "" : text) + atual.substring(offset + length);
				String formatado = aplicaMascara(novo);
				fb.replace(0, fb.getDocument().getLength(), formatado, attrs);
			}
		});
		setText(digitos);
	}

	/** Places the digits of the text into the mask's # places, up to the last digit given. */
	private String aplicaMascara(String text) {
		String digitos = text.replaceAll("[^0-9]", "");
		StringBuilder sb = new StringBuilder();
		int d = 0;
		for (int i = 0; i < mascara.length() && d < digitos.length(); i++) {
			char m = mascara.charAt(i);
			sb.append(m == '#' ? digitos.charAt(d++) : m);
		}
		return sb.toString();
	}

	/** The text without the mask's characters, or null when it is blank. */
	public String getTextSemFormatacao() {
		String text = mascara == null ? getText() : getText().replaceAll("[^0-9]", "");
		return text == null || text.trim().isEmpty() ? null : text;
	}

	/** The trimmed text, or null when nothing is typed. */
	protected String getTextOrNull() {
		String text = getText();
		return text == null || text.trim().isEmpty() ? null : text.trim();
	}
}
