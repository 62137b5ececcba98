package jdaap.gui.components.text;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Field holding a Double, shown in the Brazilian way (1.234,56) and reformatted when it loses
 * the focus.
 */
public class DoubleTextField extends AbstractTextField {
	private static final long serialVersionUID = 1L;

	static final Locale BRASIL = new Locale("pt", "BR");

	private NumberFormat format = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BRASIL));

	public DoubleTextField() {
		super();
		setHorizontalAlignment(RIGHT);
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) {
					setValue(getValue());
				}
			}
		});
	}

	public void setDecimalFormat(DecimalFormat format) {
		format.setDecimalFormatSymbols(new DecimalFormatSymbols(BRASIL));
		setFormat(format);
	}

	void setFormat(NumberFormat format) {
		Double value = getValue();
		this.format = format;
		setValue(value);
	}

	/** The number typed, or null when the field is blank or holds no number. */
	public Double getValue() {
		return parse(getTextOrNull(), format);
	}

	/** The number typed, or 0 when there is none. */
	public Double getValueNotNullable() {
		Double value = getValue();
		return value == null ? 0d : value;
	}

	public void setValue(Number value) {
		setText(value == null ? "" : format.format(value.doubleValue()));
	}

	/**
	 * Reads a number written in the given format or typed plainly: with a comma, dots group
	 * thousands ("1.234,5"); without one, a dot is the decimal point ("1234.5").
	 */
	static Double parse(String text, NumberFormat format) {
		if (text == null) {
			return null;
		}
		ParsePosition pos = new ParsePosition(0);
		Number number = format.parse(text, pos);
		if (number != null && pos.getIndex() == text.length() && (text.indexOf(',') >= 0 || text.indexOf('.') < 0)) {
			return number.doubleValue();
		}
		String plain = text.replaceAll("[^0-9,.\\-]", "");
		if (plain.indexOf(',') >= 0) {
			plain = plain.replace(".", "").replace(',', '.');
		}
		try {
			return plain.isEmpty() ? null : Double.valueOf(plain);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
