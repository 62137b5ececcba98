package jdaap.gui.components.lov;

import java.awt.Window;

/**
 * Lookup whose searches and display are all written by the subclass (findByCodigo,
 * findByDescricao, refresh, setObject…), on the fields and buttons of ObjectLov.
 */
public class LovComponent extends ObjectLov {

	public LovComponent() {
	}

	public LovComponent(Window window) {
		super(window);
	}
}
