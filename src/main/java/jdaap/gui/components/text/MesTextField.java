package jdaap.gui.components.text;

/**
 * Field for a month number, 1 to 12.
 */
public class MesTextField extends IntTextField {
	private static final long serialVersionUID = 1L;

	/** The month typed, or null when the field is blank or holds no month. */
	@Override
	public Integer getValue() {
		Integer mes = super.getValue();
		return mes == null || mes < 1 || mes > 12 ? null : mes;
	}
}
