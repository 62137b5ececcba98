package jdaap.gui.components.label;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One step of a check list: its description, a result mark (set by setSuccess, removed by
 * clear), a message, and a "Detalhes" link, shown by showDetalhes, that runs the added actions.
 */
public class LabelStatus extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JLabel lbStatus = new JLabel(" ");
	private final JLabel lbDescricao;
	private final JLabel lbMessage = new JLabel();
	private final JLabel lbDetalhes = new JLabel("<html><u>Detalhes</u></html>");
	private final ArrayList<ActionListener> actions = new ArrayList<ActionListener>();

	public LabelStatus(String descricao) {
		super(new GridBagLayout());
		setOpaque(false);
		lbDescricao = new JLabel(descricao);
		lbStatus.setPreferredSize(new java.awt.Dimension(20, 16));
		lbDetalhes.setForeground(Color.BLUE);
		lbDetalhes.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lbDetalhes.setVisible(false);
		lbDetalhes.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ActionEvent event = new ActionEvent(LabelStatus.this, ActionEvent.ACTION_PERFORMED, "detalhes");
				for (ActionListener action : new ArrayList<ActionListener>(actions)) {
					action.actionPerformed(event);
				}
			}
		});
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 2, 0, 2);
		c.anchor = GridBagConstraints.WEST;
		add(lbStatus, c);
		c.gridx = 1;
		add(lbDescricao, c);
		c.gridx = 2;
		add(lbMessage, c);
		c.gridx = 3;
		c.weightx = 1;
		add(lbDetalhes, c);
	}

	/** Marks the step as passed (green) or failed (red). */
	public void setSuccess(boolean success) {
		lbStatus.setText(success ? "\u2714" : "\u2718");
		lbStatus.setForeground(success ? new Color(0, 140, 0) : Color.RED);
	}

	public void setMessage(String message) {
		lbMessage.setText(message);
	}

	/** Shows the "Detalhes" link. */
	public void showDetalhes() {
		lbDetalhes.setVisible(true);
	}

	public void addAction(ActionListener action) {
		actions.add(action);
	}

	/** Removes the result mark and the message. */
	public void clear() {
		lbStatus.setText(" ");
		lbMessage.setText("");
	}
}
