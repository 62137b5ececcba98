package jdaap.gui.components.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Field holding a Double shown as money: "R$ 1.234,56".
 */
public class MoneyTextField extends DoubleTextField {
	private static final long serialVersionUID = 1L;

	public MoneyTextField() {
		super();
		setFormat(new DecimalFormat("R$ #,##0.00", new DecimalFormatSymbols(BRASIL)));
	}

	/** The amount written as money ("R$ 1.234,56", "1.234,56" or "1234.56"); null when none. */
	public static Double parse(String text) {
		return parse(text == null || text.trim().isEmpty() ? null : text.trim(),
				new DecimalFormat("R$ #,##0.00", new DecimalFormatSymbols(BRASIL)));
	}
}
