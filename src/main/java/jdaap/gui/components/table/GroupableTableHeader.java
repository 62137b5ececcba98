/*
 * Header whose UI paints, above each column's title, one line for each ColumnGroup on the path
 * from the outermost group holding that column inwards. getColumnGroups finds the path among the
 * registered groups. The UI sizes the header to the deepest path plus one line, and paints each
 * group title across the adjacent columns that group holds.
 */
package jdaap.gui.components.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * Table header that shows ColumnGroup titles over the titles of the columns they hold.
 */
public class GroupableTableHeader extends JTableHeader {

	private ArrayList<ColumnGroup> groups = new ArrayList<ColumnGroup>();

	public GroupableTableHeader(TableColumnModel model) {
		super(model);
		setUI(new GroupableTableHeaderUI());
		// Group titles span runs of adjacent columns, so moving a column would split its group.
		setReorderingAllowed(false);
	}

	@Override
	public void updateUI() {
		// Keeps this UI when the look and feel changes, instead of the look and feel's own header
		// UI.
		setUI(new GroupableTableHeaderUI());
	}

	public void addColumnGroup(ColumnGroup group) {
		groups.add(group);
		resizeAndRepaint();
	}

	List<ColumnGroup> getColumnGroups(TableColumn column) {
		List<ColumnGroup> path = new ArrayList<ColumnGroup>();
		// groups is still null while the JTableHeader constructor runs; this check makes a call
		// made then return an empty path.
		if (groups != null) {
			for (ColumnGroup group : groups) {
				if (group.getGroups(column, path)) {
					return path;
				}
			}
		}
		return path;
	}

	private class GroupableTableHeaderUI extends BasicTableHeaderUI {

		private int alturaLinha() {
			TableCellRenderer renderer = header.getDefaultRenderer();
			Component c = renderer.getTableCellRendererComponent(header.getTable(), "X", false, false, -1, 0);
			return c.getPreferredSize().height;
		}

		private int niveis() {
			int max = 0;
			TableColumnModel cm = header.getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				max = Math.max(max, getColumnGroups(cm.getColumn(i)).size());
			}
			return max;
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			int width = 0;
			TableColumnModel cm = header.getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				width += cm.getColumn(i).getWidth();
			}
			// Example: a column in group B, which sits inside group A, has a path of 2, so the
			// header is 3 lines tall.
			return new Dimension(width, alturaLinha() * (niveis() + 1));
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			TableColumnModel cm = header.getColumnModel();
			if (cm.getColumnCount() == 0) {
				return;
			}
			int linha = alturaLinha();
			int altura = header.getHeight();
			Rectangle clip = g.getClipBounds();
			List<ColumnGroup> pintados = new ArrayList<ColumnGroup>();
			int x = 0;
			for (int i = 0; i < cm.getColumnCount(); i++) {
				TableColumn column = cm.getColumn(i);
				int width = column.getWidth();
				List<ColumnGroup> path = getColumnGroups(column);
				int y = 0;
				for (ColumnGroup group : path) {
					// Each group is drawn once, at its first column, and spans that column and the
					// following ones it also holds; columns 80 and 60 wide in one group give a
					// title 140 wide.
					if (!pintados.contains(group)) {
						pintados.add(group);
						int groupWidth = 0;
						for (int j = i; j < cm.getColumnCount() && group.contem(cm.getColumn(j)); j++) {
							groupWidth += cm.getColumn(j).getWidth();
						}
						pinta(g, group.getText(), new Rectangle(x, y, groupWidth, linha), -1);
					}
					y += linha;
				}
				// The column's own title fills the height left under its groups, so a column in
				// fewer groups gets a taller cell.
				Rectangle r = new Rectangle(x, y, width, altura - y);
				if (clip == null || r.intersects(clip)) {
					pinta(g, column.getHeaderValue(), r, i);
				}
				x += width;
			}
		}

		private void pinta(Graphics g, Object value, Rectangle r, int column) {
			TableCellRenderer renderer = header.getDefaultRenderer();
			Component comp = renderer.getTableCellRendererComponent(header.getTable(), value, false, false, -1, Math.max(column, 0));
			rendererPane.paintComponent(g, comp, header, r.x, r.y, r.width, r.height, true);
		}
	}
}
