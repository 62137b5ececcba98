package jdaap.gui.util;

/**
 * Reads bean properties by name.
 */
public class BeansUtil {

	/** The value of the property (its getter, or a public field) of the bean; null for a null bean. */
	public static Object getValueFieldMirror(Object bean, String property) {
		return Sorter.value(bean, property);
	}
}
