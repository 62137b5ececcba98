package jdaap.gui.components.text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jdaap.gui.components.table.IChangeSelection;

/**
 * One-line text field holding a String.
 */
public class TextField extends AbstractTextField {
	private static final long serialVersionUID = 1L;

	private String placeHolder;

	public TextField() {
		super();
	}

	/** A field as wide as the given number of characters. */
	public TextField(int columns) {
		super();
		setColumns(columns);
		setPreferredSize(getPreferredSizeOfColumns(columns));
	}

	public TextField(Component owner) {
		super();
	}

	@Override
	public TextField boldify() {
		super.boldify();
		return this;
	}

	private int getPreferredSizeOfColumns(int columns) {
		return Math.max(30, columns * getFontMetrics(getFont()).charWidth('m') + 10);
	}

	/** The text typed, empty (never null) when the field is blank: the screens trim and test it as it is. */
	public String getValue() {
		return getText();
	}

	public void setValue(String value) {
		setText(value);
		setCaretPosition(0);
	}

	/** A grey hint shown while the field is empty. */
	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
		repaint();
	}

	/** Runs the given action on each click of the left button. */
	public void addMouse1Click(final IChangeSelection action) {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					action.onChangeSelection();
				}
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (placeHolder != null && getText().isEmpty()) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(Color.GRAY);
			g2.drawString(placeHolder, getInsets().left + 2, g.getFontMetrics().getAscent() + getInsets().top);
			g2.dispose();
		}
	}
}
