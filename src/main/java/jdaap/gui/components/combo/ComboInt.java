package jdaap.gui.components.combo;

import javax.swing.JComboBox;

import jdaap.gui.components.IComponent;

/**
 * Combo of fixed options "VALUE,Label;…" whose values are whole numbers.
 */
public class ComboInt extends JComboBox<Object> implements IComponent {

	public ComboInt() {
	}

	public ComboInt(String itens) {
		setItens(itens);
	}

	public void setItens(String itens) {
		for (Combo.Item item : Combo.parse(itens, false)) {
			addItem(item);
		}
	}

	/** The value of the option chosen, or null when none is or its value is blank. */
	public Integer getValue() {
		Object item = getSelectedItem();
		if (!(item instanceof Combo.Item) || ((Combo.Item) item).value.isEmpty()) {
			return null;
		}
		return Integer.valueOf(((Combo.Item) item).value);
	}

	public void setValue(Integer value) {
		for (int i = 0; i < getItemCount(); i++) {
			Object item = getItemAt(i);
			if (item instanceof Combo.Item && value != null && ((Combo.Item) item).value.equals(value.toString())) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}

	public void clear() {
		if (getItemCount() > 0) {
			setSelectedIndex(0);
		}
	}

	public void setState(boolean state) {
		setEnabled(state);
	}

	/** Preferred width in pixels, with the usual height of a field. */
	public void setPreferredSize(int width) {
		setPreferredSize(width, 23);
	}

	public void setPreferredSize(int width, int height) {
		java.awt.Dimension size = new java.awt.Dimension(width, height);
		setPreferredSize(size);
		setMinimumSize(size);
	}
}
