/*
 * Sets the alignment by the value's type, then sets the text from the Format given or, without
 * one, from built-in date and money patterns; null shows blank.
 */
package jdaap.gui.components.table;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that shows dates as dd/MM/yyyy and decimal numbers as money (1.234,56, right
 * aligned), or every value with the format given.
 */
public class ColumnRenderer extends DefaultTableCellRenderer {

	private Format format;

	public ColumnRenderer() {
	}

	public ColumnRenderer(String datePattern) {
		this(new SimpleDateFormat(datePattern));
	}

	public ColumnRenderer(Format format) {
		this.format = format;
	}

	@Override
	protected void setValue(Object value) {
		if (value == null) {
			setText("");
			return;
		}
		// The alignment is chosen before the text; TableBase.setColumnAlign sets its own alignment
		// afterwards, overriding this choice.
		if (value instanceof Number) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		} else if (value instanceof Date) {
			setHorizontalAlignment(SwingConstants.CENTER);
		} else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		if (format != null) {
			try {
				setText(format.format(value));
			} catch (IllegalArgumentException e) {
				setText(value.toString());
			}
		} else if (value instanceof Date) {
			setText(new SimpleDateFormat("dd/MM/yyyy").format((Date) value));
		} else if (value instanceof Double || value instanceof Float || value instanceof java.math.BigDecimal) {
			setText(new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(value));
		} else {
			setText(value.toString());
		}
	}
}
