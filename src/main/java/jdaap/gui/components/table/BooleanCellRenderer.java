/*
 * Draws a flag cell as a centered check box. isMarcado holds the rule for reading a cell's value,
 * and BooleanCellEditor uses it too, so the shown state and the edited state agree.
 */
package jdaap.gui.components.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a flag as a check box: checked for true, 1, "1", "S" or "true".
 */
public class BooleanCellRenderer extends JCheckBox implements TableCellRenderer {

	public BooleanCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(false);
		// Opaque, so the background set for each cell is painted.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setSelected(isMarcado(value));
		return this;
	}

	/**
	 * Numbers are truncated by intValue, so 1.0 counts as checked and 2 does not; null is
	 * unchecked.
	 */
	public static boolean isMarcado(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() == 1;
		}
		return value != null && ("1".equals(value.toString()) || "S".equalsIgnoreCase(value.toString()) || "true".equalsIgnoreCase(value.toString()));
	}
}
