package jdaap.gui.components.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel laid out by a GridBagLayout, filled through the grid()/label() constraint builder.
 */
public class Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	public Panel() {
		super(new GridBagLayout());
	}

	/** A panel framed by a titled border. */
	public Panel(String title) {
		this();
		setText(title);
	}

	public static Panel withBorderedTitle(String title) {
		return new Panel(title);
	}

	public static Panel withLineBorderTitle(String title) {
		Panel panel = new Panel();
		panel.setLineBorderTitle(title);
		return panel;
	}

	/** Frames the panel by a titled border of the given text. */
	public void setText(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/** Frames the panel by a plain line with the given title. */
	public void setLineBorderTitle(String title) {
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.GRAY), title));
	}

	public void setPreferredSize(int width, int height) {
		setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Constraints for a component keeping its own size: without line() or col(), in line 0 after
	 * the ones already in it; with col() alone, below the ones already in its columns; with line()
	 * alone, after the ones already in its line.
	 */
	public static Grid grid() {
		return new Grid();
	}

	/**
	 * Constraints by numbers: line, column, width, height (0 counts as 1), fill and expand
	 * (0 none, 1 horizontal, 2 vertical, 3 both) and anchor (0 centre, 1 west, 2 east).
	 */
	public static Grid grid(int line, int col, int width, int height, int fill, int expand, int anchor) {
		Grid g = new Grid().line(line).col(col);
		if (width > 0) {
			g.width(width);
		}
		if (height > 0) {
			g.height(height);
		}
		g.fill = fill == 1 ? Grid.HORIZONTAL : fill == 2 ? Grid.VERTICAL : fill == 3 ? Grid.BOTH : Grid.NONE;
		g.weightx = expand == 1 || expand == 3 ? 1 : 0;
		g.weighty = expand == 2 || expand == 3 ? 1 : 0;
		g.anchor = anchor == 1 ? Grid.WEST : anchor == 2 ? Grid.EAST : Grid.CENTER;
		return g;
	}

	/** Constraints for a field's caption: aligned to the right of its cell. */
	public static Grid label() {
		return new Grid().east();
	}

	/** GridBagConstraints that the screens chain: grid().line(1).col(2).west().fill()... */
	public static class Grid extends GridBagConstraints {
		private static final long serialVersionUID = 1L;

		public Grid() {
			// without col(), a component follows the ones already in its line; without line(), it
			// goes below the ones already in its columns, as in GridBagConstraints
			gridx = RELATIVE;
			gridy = RELATIVE;
			insets = new Insets(2, 2, 2, 2);
		}

		public Grid line(int line) {
			gridy = line;
			return this;
		}

		public Grid col(int col) {
			gridx = col;
			return this;
		}

		public Grid pos(int line, int col) {
			return line(line).col(col);
		}

		public Grid width(int cells) {
			gridwidth = cells;
			return this;
		}

		public Grid height(int cells) {
			gridheight = cells;
			return this;
		}

		public Grid west() {
			anchor = WEST;
			return this;
		}

		public Grid east() {
			anchor = EAST;
			return this;
		}

		public Grid north() {
			anchor = NORTH;
			return this;
		}

		public Grid south() {
			anchor = SOUTH;
			return this;
		}

		public Grid northEast() {
			anchor = NORTHEAST;
			return this;
		}

		public Grid northWest() {
			anchor = NORTHWEST;
			return this;
		}

		/** Stretches the component across its cell's width. */
		public Grid fill() {
			fill = fill == VERTICAL || fill == BOTH ? BOTH : HORIZONTAL;
			return this;
		}

		/** Stretches the component across its cell's height. */
		public Grid verticalFill() {
			fill = fill == HORIZONTAL || fill == BOTH ? BOTH : VERTICAL;
			return this;
		}

		/** Stretches the component across its whole cell. */
		public Grid both() {
			fill = BOTH;
			return this;
		}

		/** The cell takes the spare width and height, and the component fills it. */
		public Grid expandAll() {
			weightx = 1;
			weighty = 1;
			fill = BOTH;
			return this;
		}

		/** The cell takes the spare width and height, and the component fills it. */
		public Grid expand() {
			return expandAll().both();
		}

		public Grid expandHorizontal() {
			weightx = 1;
			return this;
		}

		public Grid expandVertical() {
			weighty = 1;
			return this;
		}

		public Grid margin(int all) {
			return margin(all, all, all, all);
		}

		public Grid margin(int top, int left, int bottom, int right) {
			insets = new Insets(top, left, bottom, right);
			return this;
		}
	}
}
