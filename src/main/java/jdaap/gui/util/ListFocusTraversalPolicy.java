/*
 * Implements Swing focus traversal over a fixed list: forward and backward moves walk the list
 * cyclically from the current component and stop at the first one that is showing, enabled and
 * focusable.
 */
package jdaap.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

/**
 * Moves the focus through the components in the order of the list, skipping those that cannot
 * take it.
 */
public class ListFocusTraversalPolicy extends FocusTraversalPolicy {

	private final List<Component> order;

	public ListFocusTraversalPolicy(List<Component> order) {
		this.order = order;
	}

	private Component step(Component from, int direction) {
		int start = order.indexOf(from);
		for (int i = 1; i <= order.size(); i++) {
			// floorMod wraps both ways: with 3 items and start 0, direction -1 gives index 2. A
			// component not in the list has start -1, so a forward walk begins at index 0.
			Component c = order.get(Math.floorMod(start + i * direction, order.size()));
			if (c.isShowing() && c.isEnabled() && c.isFocusable()) {
				return c;
			}
		}
		// With no eligible component after a full cycle, the focus stays put.
		return from;
	}

	@Override
	public Component getComponentAfter(Container root, Component c) {
		return step(c, 1);
	}

	@Override
	public Component getComponentBefore(Container root, Component c) {
		return step(c, -1);
	}

	@Override
	public Component getFirstComponent(Container root) {
		return order.isEmpty() ? null : order.get(0);
	}

	@Override
	public Component getLastComponent(Container root) {
		return order.isEmpty() ? null : order.get(order.size() - 1);
	}

	@Override
	public Component getDefaultComponent(Container root) {
		return getFirstComponent(root);
	}
}
