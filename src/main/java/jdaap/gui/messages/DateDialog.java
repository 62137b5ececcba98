package jdaap.gui.messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;

/**
 * Asks for a date in a modal dialog, shown by the constructor. The first button confirms the date;
 * any other button, or closing the dialog, gives none.
 */
public class DateDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final SQLData tfData = new SQLData();
	private String valueSelected = "";
	private boolean confirmed;

	public DateDialog(Window owner, String title, String message) {
		this(owner, title, message, new String[] { "Confirmar", "Cancelar" });
	}

	public DateDialog(Window owner, String title, String message, String[] buttons) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		tfData.setValue(getDefaultDate());
		JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		center.add(new JLabel(message));
		center.add(tfData);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < buttons.length; i++) {
			final boolean first = i == 0;
			final JButton button = new JButton(buttons[i]);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					valueSelected = button.getText();
					confirmed = first;
					dispose();
				}
			});
			south.add(button);
		}
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/** The date the dialog starts with: none. */
	protected java.sql.Date getDefaultDate() {
		return null;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/** The text of the button pressed, "" when the dialog was closed. */
	public String getValueSelected() {
		return valueSelected;
	}

	/** The date confirmed, or null. */
	public java.sql.Date getDate() {
		return confirmed ? tfData.getValue() : null;
	}

	/** The date confirmed, at midnight, or null. */
	public Timestamp getTimestamp() {
		return DateUtil.getTimestamp(getDate());
	}
}
