package jdaap.gui;

import java.awt.Component;
import java.awt.Container;

import jdaap.gui.components.panel.Panel;

/**
 * Panel of a screen driven by a @DaapAction: its components are known by their names
 * (Component.setName), which the action's @Component fields carry.
 */
public class PanelComponents extends Panel {
	private static final long serialVersionUID = 1L;

	/** The component of that name among those inside the panel, or null. */
	public Component getComponente(String nome) {
		return procura(this, nome);
	}

	private static Component procura(Container container, String nome) {
		for (Component c : container.getComponents()) {
			if (nome.equals(c.getName())) {
				return c;
			}
			if (c instanceof Container) {
				Component achado = procura((Container) c, nome);
				if (achado != null) {
					return achado;
				}
			}
		}
		return null;
	}
}
