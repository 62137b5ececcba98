/*
 * Keeps a list of terms and redraws their highlights in the inner text area whenever a term is
 * added or text is inserted or removed, so the marks follow the current text.
 */
package jdaap.gui.components.text;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Text area that highlights each occurrence of the terms added to it.
 */
public class HighlightTextArea extends TextArea {
	private static final long serialVersionUID = 1L;

	private final ArrayList<String> termos = new ArrayList<String>();
	private final Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 230, 120));

	public HighlightTextArea() {
		super();
		getTextArea().getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				destacar();
			}

			public void removeUpdate(DocumentEvent e) {
				destacar();
			}

			// Attribute changes leave the text as it is, so the marks need no redo.
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	public void addTermos(String termo) {
		termos.add(termo);
		destacar();
	}

	private void destacar() {
		Highlighter highlighter = getTextArea().getHighlighter();
		// Each pass drops every mark and rebuilds them all from the whole text.
		highlighter.removeAllHighlights();
		String text = getTextArea().getText();
		for (String termo : termos) {
			if (termo == null || termo.isEmpty()) {
				continue;
			}
			// Matching is case-sensitive and resumes after the end of each match, so "aa" in
			// "aaaa" is marked twice, not three times.
			for (int i = text.indexOf(termo); i >= 0; i = text.indexOf(termo, i + termo.length())) {
				try {
					highlighter.addHighlight(i, i + termo.length(), painter);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
