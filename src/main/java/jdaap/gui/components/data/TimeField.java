/*
 * A text field for a time of day: the "##:##" mask takes digits only and shows '_' in each
 * unfilled place, and getValue reads the text strictly as "HH:mm", giving null for anything
 * unfinished or invalid.
 */
package jdaap.gui.components.data;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import jdaap.gui.components.IComponent;

/**
 * Field holding a time of day as a java.sql.Time, typed "HH:mm".
 */
public class TimeField extends JFormattedTextField implements IComponent {
	private static final long serialVersionUID = 1L;

	public TimeField() {
		try {
			MaskFormatter mask = new MaskFormatter("##:##");
			mask.setPlaceholderCharacter('_');
			setFormatterFactory(new DefaultFormatterFactory(mask));
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
		setFocusLostBehavior(PERSIST);
		setColumns(5);
	}

	/** The time typed, or null when it is incomplete or no valid time. */
	public Time getValue() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			// Strict reading turns "25:70" into null instead of rolling it over into the next day.
			sdf.setLenient(false);
			// An unfinished text such as "1_:3_" still holds a placeholder, so it gives null
			// before parsing.
			if (getText().indexOf('_') >= 0) {
				return null;
			}
			return new Time(sdf.parse(getText()).getTime());
		} catch (ParseException e) {
			return null;
		}
	}

	public void setValue(Time value) {
		setText(value == null ? "" : new SimpleDateFormat("HH:mm").format(value));
	}

	public void clear() {
		setText("");
	}

	public void setState(boolean state) {
		setEnabled(state);
	}
}
