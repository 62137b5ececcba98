package jdaap.gui.components.text;

/**
 * Field typed through a mask given by setItens, where # stands for a digit and any other
 * character is written by the field itself: "###.###.###-##" shows a CPF.
 */
public class FormattedField extends AbstractTextField {
	private static final long serialVersionUID = 1L;

	/** The text as shown, or null when no digit is typed. */
	public String getValue() {
		return getTextSemFormatacao() == null ? null : getText();
	}

	public void setValue(String value) {
		setText(value);
	}
}
