/*
 * A date chooser typed through "##/##/#### ##:##", whose date, read from the whole text (or null),
 * comes back as a Timestamp.
 */
package jdaap.gui.components.data;

import java.awt.Dimension;
import java.sql.Timestamp;
import java.util.Date;

import jdaap.gui.components.IComponent;
import jdaap.gui.components.data.lib.JDateChooser;

/**
 * Field holding a moment as a Timestamp, typed "dd/MM/yyyy HH:mm".
 */
public class TimestampField extends JDateChooser implements IComponent {
	private static final long serialVersionUID = 1L;

	public TimestampField() {
		super("dd/MM/yyyy HH:mm", "##/##/#### ##:##", '_');
		setPreferredSize(140);
	}

	/** The moment typed, or null. */
	public Timestamp getValue() {
		return DateUtil.getTimestamp(getDate());
	}

	public void setValue(Date value) {
		setDate(value);
	}

	public void clear() {
		setDate(null);
	}

	public void setState(boolean state) {
		setEnabled(state);
	}

	/**
	 * The minimum matches the preferred size, so layouts keep the field at this width and 23
	 * pixels high.
	 */
	public void setPreferredSize(int width) {
		setPreferredSize(new Dimension(width, 23));
		setMinimumSize(new Dimension(width, 23));
	}
}
