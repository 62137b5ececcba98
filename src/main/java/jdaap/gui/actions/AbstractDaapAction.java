package jdaap.gui.actions;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;

import jdaap.gui.PanelComponents;

/**
 * Base of the @DaapAction classes: each @Component field receives the component of the panel
 * named by the annotation's value, or by the field's own name when it has none.
 */
public abstract class AbstractDaapAction {

	protected Window owner;

	protected PanelComponents panel;

	public AbstractDaapAction(Window owner, PanelComponents panel) {
		this.owner = owner;
		this.panel = panel;
		if (panel == null) {
			return;
		}
		for (Class<?> c = getClass(); c != AbstractDaapAction.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				jdaap.annotations.Component a = f.getAnnotation(jdaap.annotations.Component.class);
				if (a == null) {
					continue;
				}
				Component componente = panel.getComponente(a.value().isEmpty() ? f.getName() : a.value());
				if (componente != null && f.getType().isInstance(componente)) {
					try {
						f.setAccessible(true);
						f.set(this, componente);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(f.getName(), e);
					}
				}
			}
		}
	}
}
