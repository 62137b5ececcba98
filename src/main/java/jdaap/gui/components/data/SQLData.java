package jdaap.gui.components.data;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jdaap.gui.components.IComponent;
import jdaap.gui.components.data.lib.JDateChooser;
import jdaap.gui.components.table.IChangeSelection;

/**
 * Field holding a day as a java.sql.Date, typed "dd/MM/yyyy" or picked from a calendar.
 */
public class SQLData extends JDateChooser implements IComponent {
	private static final long serialVersionUID = 1L;

	private IChangeSelection event;
	private boolean definindo;

	public SQLData() {
		this("dd/MM/yyyy", "##/##/####");
	}

	public SQLData(Component owner) {
		this();
	}

	SQLData(String pattern, String mask) {
		super(pattern, mask, '_');
		setPreferredSize(110);
		dateEditor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void changed() {
		// A typed date: once the edit has left the document, as a reload reading this date from a
		// loader thread would wait for ever on the document the typing event still holds.
		if (event != null && getDate() != null && !definindo) {
			SwingUtilities.invokeLater(event::onChangeSelection);
		}
	}

	/**
	 * A date set by the program: its event runs once the edit is done and before the caller goes on,
	 * on the event thread, so that a loader setting the date waits for the reload the event starts.
	 */
	@Override
	public void setDate(Date date) {
		definindo = true;
		try {
			super.setDate(date);
		} finally {
			definindo = false;
		}
		if (event == null || getDate() == null) {
			return;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			event.onChangeSelection();
		} else {
			try {
				SwingUtilities.invokeAndWait(event::onChangeSelection);
			} catch (InvocationTargetException e) {
				// the event's own failure reaches the caller, as when the event ran on its thread
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				throw new IllegalStateException(e.getCause());
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The day typed, or null. */
	public java.sql.Date getValue() {
		return DateUtil.getSQLDate(getDate());
	}

	public java.sql.Date getSQLDate() {
		return getValue();
	}

	/** Shows a date, or a day written "dd/MM/yyyy"; null or a blank text clears the field. */
	public void setValue(Object value) {
		if (value instanceof Date || value == null) {
			setDate((Date) value);
		} else {
			String text = value.toString().trim();
			setDate(text.isEmpty() ? null : DateUtil.getDateByFormat("dd/MM/yyyy", text));
		}
	}

	/** The day written "dd/MM/yyyy", "" when empty. */
	public String getDateFormatted() {
		return DateUtil.getDataDDMMYYYY(getValue());
	}

	/** The day as a Timestamp at midnight, or null. */
	public Timestamp getTimestampValue() {
		Date date = getValue();
		return date == null ? null : new Timestamp(date.getTime());
	}

	/** The day written for a query: "yyyy-MM-dd". */
	public String getValueAsSQLFilter() {
		return DateUtil.getDateForQuery(getValue());
	}

	/** Called each time a complete date is typed or picked. */
	public void setEvent(IChangeSelection event) {
		this.event = event;
	}

	public Component getComponentEditor() {
		return dateEditor;
	}

	public void clear() {
		setDate(null);
	}

	public void setState(boolean state) {
		setEnabled(state);
	}

	/** Shows the day but no longer lets it be changed. */
	public void bloquearEdicao() {
		dateEditor.setEditable(false);
		calendarButton.setEnabled(false);
	}

	public void requestFocusComponent() {
		dateEditor.requestFocusInWindow();
	}

	@Override
	public void requestFocus() {
		dateEditor.requestFocus();
	}

	public void setPreferredSize(int width) {
		setPreferredSize(width, 23);
	}

	public void setPreferredSize(int width, int height) {
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(width, height));
	}
}
