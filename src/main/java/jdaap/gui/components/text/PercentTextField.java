package jdaap.gui.components.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Field holding a percentage as a Double: 5 is shown "5,00 %".
 */
public class PercentTextField extends DoubleTextField {
	private static final long serialVersionUID = 1L;

	public PercentTextField() {
		super();
		setFormat(new DecimalFormat("#,##0.00## '%'", new DecimalFormatSymbols(BRASIL)));
	}
}
