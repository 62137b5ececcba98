package jdaap.gui.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Sorts lists of beans by one of their properties; nulls come first in ascending order.
 */
public class Sorter {

	/** The items sorted by the getter of the property. */
	public static <T> ArrayList<T> sortBy(String property, Collection<T> items, boolean ascending) {
		return sort(property, items, ascending);
	}

	/** The items sorted by the getter of the property. */
	public static <T> ArrayList<T> sortBy2(String property, Collection<T> items, boolean ascending) {
		return sort(property, items, ascending);
	}

	/**
	 * The items sorted by the attribute: a getter of that name (getName for "name"), a method of
	 * that very name, or a public field.
	 */
	public static <T> ArrayList<T> sortByAttribute(String attribute, Collection<T> items, boolean ascending) {
		return sort(attribute, items, ascending);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> ArrayList<T> sort(final String attribute, Collection<T> items, boolean ascending) {
		ArrayList<T> list = new ArrayList<T>(items);
		Comparator<T> comparator = new Comparator<T>() {
			public int compare(T a, T b) {
				Comparable va = (Comparable) value(a, attribute);
				Comparable vb = (Comparable) value(b, attribute);
				if (va == null || vb == null) {
					return va == vb ? 0 : va == null ? -1 : 1;
				}
				return va.compareTo(vb);
			}
		};
		list.sort(ascending ? comparator : comparator.reversed());
		return list;
	}

	static Object value(Object bean, String attribute) {
		if (bean == null) {
			return null;
		}
		String cap = Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
		for (String name : new String[] { "get" + cap, "is" + cap, attribute }) {
			try {
				Method m = bean.getClass().getMethod(name);
				return m.invoke(bean);
			} catch (NoSuchMethodException e) {
				// next form
			} catch (Exception e) {
				throw new IllegalArgumentException(attribute, e);
			}
		}
		try {
			Field f = bean.getClass().getField(attribute);
			return f.get(bean);
		} catch (Exception e) {
			throw new IllegalArgumentException(attribute, e);
		}
	}
}
