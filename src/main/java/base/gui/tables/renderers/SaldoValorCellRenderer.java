/*
 * Formats numeric cells as Brazilian money text with two decimals and colours them by sign;
 * non-numeric values are painted as given, in the table's colour. One instance paints many cells,
 * so the alignment is set on every call and the bold font is derived afresh each time.
 */
package base.gui.tables.renderers;

import base.gui.GuiUtil;

import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a value as money, right aligned, negative in red and positive in blue; the totals variant
 * (true) is bold.
 */
public class SaldoValorCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final boolean destacar;

	public SaldoValorCellRenderer() {
		this(false);
	}

	public SaldoValorCellRenderer(boolean destacar) {
		this.destacar = destacar;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Object texto = value;
		if (value instanceof Number) {
			// Example: -1234.5 becomes "-1.234,50" and is painted red, while 0 becomes "0,00" in
			// the table's own colour.
			NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			texto = nf.format(((Number) value).doubleValue());
		}
		super.getTableCellRendererComponent(table, texto, isSelected, hasFocus, row, column);
		setHorizontalAlignment(SwingConstants.RIGHT);
		// The bold font is derived from the font super has just set for this cell, so it does not
		// compound across calls.
		if (destacar)
			setFont(getFont().deriveFont(Font.BOLD));
		// Selected cells keep the selection colours that super set.
		if (!isSelected) {
			double v = value instanceof Number ? ((Number) value).doubleValue() : 0;
			setForeground(v < 0 ? GuiUtil.getVermelho() : v > 0 ? GuiUtil.getAzul() : table.getForeground());
		}
		return this;
	}
}
