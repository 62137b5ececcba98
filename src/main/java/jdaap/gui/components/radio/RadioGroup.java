package jdaap.gui.components.radio;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import jdaap.gui.components.IComponent;
import jdaap.gui.components.panel.Panel;

/**
 * Group of radio buttons given as "Label,VALUE;Label,VALUE;…", one a line of the panel, so that a
 * screen can add a component after one of them (grid().line(n)); getValue gives the value of the
 * button chosen (an Integer with tipo de retorno "int", else a String).
 */
public class RadioGroup extends Panel implements IComponent {

	private ButtonGroup group = new ButtonGroup();
	private ArrayList<AbstractButton> buttons = new ArrayList<AbstractButton>();
	private ArrayList<String> values = new ArrayList<String>();
	private String tipoRetorno;

	/**
	 * Adds one radio button for each "Label,VALUE" of the list; the first one starts selected.
	 */
	public void setItens(String itens) {
		for (String opcao : itens.split(";")) {
			if (opcao.trim().isEmpty()) {
				continue;
			}
			int virgula = opcao.lastIndexOf(',');
			String label = virgula < 0 ? opcao.trim() : opcao.substring(0, virgula).trim();
			String value = virgula < 0 ? label : opcao.substring(virgula + 1).trim();
			JRadioButton button = new JRadioButton(label);
			button.setSelected(buttons.isEmpty());
			add(button, grid().line(buttons.size()).west());
			group.add(button);
			buttons.add(button);
			values.add(value);
		}
		revalidate();
	}

	public ArrayList<AbstractButton> getButtons() {
		return buttons;
	}

	public ButtonGroup getGroup() {
		return group;
	}

	public void setTipoRetorno(String tipoRetorno) {
		this.tipoRetorno = tipoRetorno;
	}

	public Object getValue() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				return "int".equals(tipoRetorno) ? Integer.valueOf(values.get(i)) : values.get(i);
			}
		}
		return null;
	}

	public void setValue(Object value) {
		int i = value == null ? -1 : values.indexOf(value.toString());
		if (i >= 0) {
			buttons.get(i).setSelected(true);
		} else {
			group.clearSelection();
		}
	}

	/** Back to the first button. */
	public void clear() {
		if (!buttons.isEmpty()) {
			buttons.get(0).setSelected(true);
		}
	}

	public void setState(boolean state) {
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
			e.nextElement().setEnabled(state);
		}
	}
}
