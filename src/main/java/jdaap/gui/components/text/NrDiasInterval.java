package jdaap.gui.components.text;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import jdaap.gui.components.IComponent;

/**
 * A condition on a number: the operator chosen in the combo (blank, MENOR, IGUAL, MAIOR or
 * ENTRE) and one number, or two for ENTRE.
 */
public class NrDiasInterval extends JPanel implements IComponent {
	private static final long serialVersionUID = 1L;

	// the screens choose index 1 with a number n for the parcels under n
	private final JComboBox<String> comboBox = new JComboBox<String>(new String[] { "", "MENOR", "IGUAL", "MAIOR", "ENTRE" });
	private final IntTextField intTextField1 = new IntTextField();
	private final IntTextField intTextField2 = new IntTextField();

	public NrDiasInterval() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		intTextField1.setPreferredSize(50);
		intTextField2.setPreferredSize(50);
		add(comboBox);
		add(intTextField1);
		add(intTextField2);
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				intTextField2.setVisible("ENTRE".equals(getSelectCombo()));
				revalidate();
			}
		});
		intTextField2.setVisible(false);
	}

	public JComboBox<String> getComboBox() {
		return comboBox;
	}

	public IntTextField getIntTextField1() {
		return intTextField1;
	}

	/** The operator chosen, "" when none. */
	public String getSelectCombo() {
		return (String) comboBox.getSelectedItem();
	}

	public Integer getNrDias1() {
		return intTextField1.getValue();
	}

	public Integer getNrDias2() {
		return intTextField2.getValue();
	}

	/** The operator, or null when none is chosen. */
	public String getValue() {
		String operador = getSelectCombo();
		return operador == null || operador.isEmpty() ? null : operador;
	}

	public void clear() {
		comboBox.setSelectedIndex(0);
		intTextField1.clear();
		intTextField2.clear();
	}

	public void setState(boolean state) {
		comboBox.setEnabled(state);
		intTextField1.setEnabled(state);
		intTextField2.setEnabled(state);
	}
}
