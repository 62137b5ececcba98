package jdaap.gui.components.checkbox;

import java.awt.Window;

import javax.swing.JCheckBox;

import jdaap.gui.components.IComponent;

/**
 * Check box whose value is the flag 1 (checked) or 0.
 */
public class Check extends JCheckBox implements IComponent {

	public Check() {
	}

	public Check(String text) {
		super(text);
	}

	public Check(Window owner) {
	}

	public Integer getValue() {
		return isSelected() ? 1 : 0;
	}

	/** Checked for 1; unchecked for anything else, null included. */
	public void setValue(Integer value) {
		setSelected(value != null && value == 1);
	}

	public void setValue(int value) {
		setSelected(value == 1);
	}

	public void clear() {
		setSelected(false);
	}

	public void setState(boolean state) {
		setEnabled(state);
	}
}
