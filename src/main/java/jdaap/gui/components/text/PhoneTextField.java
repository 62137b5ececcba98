package jdaap.gui.components.text;

/**
 * Field for a telephone number with area code: "(11) 98765-4321".
 */
public class PhoneTextField extends FormattedField {
	private static final long serialVersionUID = 1L;

	public PhoneTextField() {
		super();
		setItens("(##) #####-####");
	}
}
