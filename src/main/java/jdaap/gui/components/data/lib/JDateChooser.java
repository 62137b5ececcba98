package jdaap.gui.components.data.lib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * A date typed through a mask (pattern "dd/MM/yyyy", mask "##/##/####") or picked from the
 * month calendar that its button opens.
 */
public class JDateChooser extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	protected final DateEditor dateEditor;
	protected final JButton calendarButton = new JButton("...");
	private SimpleDateFormat format;

	public JDateChooser(String datePattern, String maskPattern, char placeholder) {
		super(new BorderLayout());
		format = new SimpleDateFormat(datePattern, new Locale("pt", "BR"));
		format.setLenient(false);
		dateEditor = new DateEditor(maskPattern, placeholder);
		calendarButton.setMargin(new Insets(0, 2, 0, 2));
		calendarButton.setFocusable(false);
		calendarButton.addActionListener(this);
		add(dateEditor, BorderLayout.CENTER);
		add(calendarButton, BorderLayout.EAST);
	}

	/** Writes and reads the date by another pattern, typed through another mask (none when null). */
	protected void setPattern(String datePattern, String maskPattern) {
		Date date = getDate();
		format = new SimpleDateFormat(datePattern, new Locale("pt", "BR"));
		format.setLenient(false);
		dateEditor.setMask(maskPattern, '_');
		setDate(date);
	}

	/** The editor the date is typed in. */
	public DateEditor getDateEditor() {
		return dateEditor;
	}

	/** The date typed, or null when it is incomplete or no valid date. */
	public Date getDate() {
		String text = texto();
		if (text == null || !text.matches(".*\\d.*")) {
			return null;
		}
		Date date;
		ParsePosition lido = new ParsePosition(0);
		// the loader threads and the event thread read the same field
		synchronized (format) {
			date = format.parse(text, lido);
		}
		// the whole text or no date: "10/11/2___" stops at the first '_', and read 10/11/0002
		if (lido.getIndex() < text.length()) {
			return null;
		}
		if (!format.toPattern().contains("y")) {
			// a pattern without the year, such as "dd/MMMM", reads a day of the current year
			Calendar c = Calendar.getInstance();
			int ano = c.get(Calendar.YEAR);
			c.setTime(date);
			c.set(Calendar.YEAR, ano);
			date = c.getTime();
		}
		return date;
	}

	/**
	 * The editor's text, read under the document's lock: a date set from a loader thread replaces
	 * the text in two steps (removed, then inserted), and another thread reads the whole text only.
	 */
	private String texto() {
		if (!(dateEditor.getDocument() instanceof AbstractDocument)) {
			return dateEditor.getText();
		}
		AbstractDocument documento = (AbstractDocument) dateEditor.getDocument();
		documento.readLock();
		try {
			return documento.getText(0, documento.getLength());
		} catch (BadLocationException e) {
			return null;
		} finally {
			documento.readUnlock();
		}
	}

	public void setDate(Date date) {
		String text;
		synchronized (format) {
			text = date == null ? null : format.format(date);
		}
		dateEditor.setValue(text);
		if (date == null) {
			dateEditor.setText("");
		}
		dateChanged();
	}

	/** Called whenever the date is set or picked. */
	protected void dateChanged() {
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dateEditor.setEnabled(enabled);
		calendarButton.setEnabled(enabled);
	}

	/** The calendar button was pressed: opens the month calendar under the field. */
	public void actionPerformed(ActionEvent e) {
		final Calendar mes = Calendar.getInstance();
		if (getDate() != null) {
			mes.setTime(getDate());
		}
		final JPopupMenu popup = new JPopupMenu();
		final JPanel dias = new JPanel(new GridLayout(0, 7));
		final JLabel titulo = new JLabel("", SwingConstants.CENTER);
		JButton anterior = new JButton("<");
		JButton proximo = new JButton(">");
		JPanel topo = new JPanel(new BorderLayout());
		topo.add(anterior, BorderLayout.WEST);
		topo.add(titulo, BorderLayout.CENTER);
		topo.add(proximo, BorderLayout.EAST);
		JPanel calendario = new JPanel(new BorderLayout());
		calendario.add(topo, BorderLayout.NORTH);
		calendario.add(dias, BorderLayout.CENTER);
		popup.add(calendario);
		final Runnable[] mostra = new Runnable[1];
		mostra[0] = new Runnable() {
			public void run() {
				titulo.setText(new SimpleDateFormat("MMMM yyyy").format(mes.getTime()));
				dias.removeAll();
				for (String d : new String[] { "D", "S", "T", "Q", "Q", "S", "S" }) {
					dias.add(new JLabel(d, SwingConstants.CENTER));
				}
				Calendar dia = (Calendar) mes.clone();
				dia.set(Calendar.DAY_OF_MONTH, 1);
				for (int i = 1; i < dia.get(Calendar.DAY_OF_WEEK); i++) {
					dias.add(new JLabel());
				}
				int ultimo = dia.getActualMaximum(Calendar.DAY_OF_MONTH);
				for (int d = 1; d <= ultimo; d++) {
					final Calendar escolhido = (Calendar) dia.clone();
					escolhido.set(Calendar.DAY_OF_MONTH, d);
					JButton bt = new JButton(String.valueOf(d));
					bt.setMargin(new Insets(1, 1, 1, 1));
					bt.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							popup.setVisible(false);
							setDate(escolhido.getTime());
						}
					});
					dias.add(bt);
				}
				popup.pack();
				popup.revalidate();
			}
		};
		anterior.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				mes.add(Calendar.MONTH, -1);
				mostra[0].run();
			}
		});
		proximo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				mes.add(Calendar.MONTH, 1);
				mostra[0].run();
			}
		});
		mostra[0].run();
		if (isShowing()) {
			popup.show(this, 0, getHeight());
		}
	}

	/** The field of the date: a text field that types through the mask. */
	public static class DateEditor extends JFormattedTextField {
		private static final long serialVersionUID = 1L;

		DateEditor(String maskPattern, char placeholder) {
			setMask(maskPattern, placeholder);
			setFocusLostBehavior(PERSIST);
			setPreferredSize(new Dimension(90, 23));
		}

		void setMask(String maskPattern, char placeholder) {
			if (maskPattern == null) {
				setFormatterFactory(null);
				return;
			}
			try {
				MaskFormatter mask = new MaskFormatter(maskPattern);
				mask.setPlaceholderCharacter(placeholder);
				setFormatterFactory(new DefaultFormatterFactory(mask));
			} catch (ParseException e) {
				throw new IllegalArgumentException(maskPattern, e);
			}
		}

		public Component getUiComponent() {
			return this;
		}
	}
}
