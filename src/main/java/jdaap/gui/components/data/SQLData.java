package jdaap.gui.components.data;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.SwingUtilities;

import jdaap.gui.components.IComponent;
import jdaap.gui.components.data.lib.JDateChooser;
import jdaap.gui.components.table.IChangeSelection;

/**
 * Field holding a day as a java.sql.Date, typed "dd/MM/yyyy" or picked from a calendar.
 */
public class SQLData extends JDateChooser implements IComponent {
	private static final long serialVersionUID = 1L;

	private IChangeSelection event;
	/** The date last set, picked or committed: a commit of the same date runs no event. */
	private Date confirmada;

	public SQLData() {
		this("dd/MM/yyyy", "##/##/####");
	}

	public SQLData(Component owner) {
		this();
	}

	SQLData(String pattern, String mask) {
		super(pattern, mask, '_');
		setPreferredSize(110);
		dateEditor.addActionListener(e -> confirma());
		dateEditor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary())
					confirma();
			}
		});
	}

	/**
	 * A typed date runs its event when it is committed, by Enter or by leaving the field: not at
	 * each key, where the text is not whole yet, nor inside the document's edit, where a reload
	 * reading this date from a loader thread would wait for ever on the document the typing holds.
	 */
	private void confirma() {
		Date date = getDate();
		if (event != null && date != null && !date.equals(confirmada)) {
			confirmada = date;
			event.onChangeSelection();
		}
	}

	/**
	 * A date set by the program: its event runs once the edit is done and before the caller goes on,
	 * on the event thread, so that a loader setting the date waits for the reload the event starts.
	 */
	@Override
	public void setDate(Date date) {
		super.setDate(date);
		confirmada = getDate();
		if (event == null || confirmada == null) {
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

	/** Called each time a complete date is typed (and committed) or picked. */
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
