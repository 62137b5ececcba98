package jdaap.gui.components;

/**
 * A field of a screen that holds a value.
 */
public interface IComponent {

	Object getValue();

	void clear();

	void setState(boolean state);
}
