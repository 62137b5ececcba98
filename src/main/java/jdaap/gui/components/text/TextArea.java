package jdaap.gui.components.text;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import jdaap.gui.components.IComponent;

/**
 * Text of several lines, in its own scroll pane.
 */
public class TextArea extends JScrollPane implements IComponent {
	private static final long serialVersionUID = 1L;

	private final JTextArea textArea = new JTextArea();

	public TextArea() {
		setViewportView(textArea);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		setPreferredSize(200, 60);
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	/** The text typed, empty (never null) when the area is blank, as TextField gives it. */
	public String getValue() {
		return textArea.getText();
	}

	public void setValue(String value) {
		textArea.setText(value);
		textArea.setCaretPosition(0);
	}

	public void clear() {
		textArea.setText("");
	}

	public void setState(boolean state) {
		textArea.setEnabled(state);
		textArea.setEditable(state);
	}

	public void setPreferredSize(int width, int height) {
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(width, height));
	}

	public void requestFocusComponent() {
		textArea.requestFocusInWindow();
	}

	@Override
	public void requestFocus() {
		textArea.requestFocus();
	}

	public Component getComponentEditor() {
		return textArea;
	}

	/** Tab and shift-Tab move to the next and previous field instead of typing a tab. */
	public void addTransferFocusTabEvent() {
		Set<AWTKeyStroke> forward = new HashSet<AWTKeyStroke>();
		forward.add(KeyStroke.getKeyStroke("TAB"));
		textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
		Set<AWTKeyStroke> backward = new HashSet<AWTKeyStroke>();
		backward.add(KeyStroke.getKeyStroke("shift TAB"));
		textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		if (textArea != null) {
			textArea.setToolTipText(text);
		}
	}

	/** Clicks on the text reach the listener too. */
	@Override
	public synchronized void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		if (textArea != null) {
			textArea.addMouseListener(l);
		}
	}
}
