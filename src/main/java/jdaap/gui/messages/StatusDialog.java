/*
 * Builds a dialog with a message, a combo box and a row of buttons, and shows it from the
 * constructor, so a modal dialog blocks the caller until it closes. The combo's labels and the
 * valores list are filled in one loop, so a combo index picks the matching value. A button press
 * stores the result in valueSelected and disposes the dialog; getValueSelected reads it
 * afterwards.
 */
package jdaap.gui.messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks for one of the items "VALUE,Label;VALUE,Label;..." in a dialog shown by the constructor
 * (modal when modal is true). The first button confirms the item; closing gives none.
 */
public class StatusDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Values kept index for index with the combo's labels.
	 */
	private final ArrayList<String> valores = new ArrayList<String>();
	private final JComboBox<String> combo = new JComboBox<String>();
	private String valueSelected;

	public StatusDialog(Window owner, String title, String message, String[] buttons, boolean modal, String itens) {
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		for (String item : itens.split(";")) {
			if (item.isEmpty()) {
				continue;
			}
			int virgula = item.indexOf(',');
			// An item without a comma is both value and label: "A,Ativo" gives value "A" and label
			// "Ativo", "A" gives "A" for both. Empty items, as from ";;" or a trailing ";", are
			// skipped.
			valores.add(virgula < 0 ? item : item.substring(0, virgula));
			combo.addItem(virgula < 0 ? item : item.substring(virgula + 1));
		}
		JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		center.add(new JLabel(message));
		center.add(combo);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < buttons.length; i++) {
			final boolean first = i == 0;
			JButton button = new JButton(buttons[i]);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int index = combo.getSelectedIndex();
					// Only the first button confirms; any other button, or no selection (index
					// -1), leaves null.
					valueSelected = first && index >= 0 ? valores.get(index) : null;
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

	/** The value of the item confirmed, or null. */
	public String getValueSelected() {
		return valueSelected;
	}
}
