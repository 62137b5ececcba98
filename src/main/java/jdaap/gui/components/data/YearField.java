package jdaap.gui.components.data;

import jdaap.gui.components.text.IntTextField;

/**
 * Field for a year.
 */
public class YearField extends IntTextField {
	private static final long serialVersionUID = 1L;

	public YearField() {
		super();
		setPreferredSize(60);
	}

	/** A year field that starts with the current year when anoAtual is true. */
	public YearField(boolean anoAtual) {
		this();
		if (anoAtual) {
			setValue(DateUtil.currentYear());
		}
	}
}
