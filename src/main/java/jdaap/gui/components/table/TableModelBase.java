package jdaap.gui.components.table;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of beans: each column shows the bean property named in atributos
 * ("$nr" shows the row number, "a.b" follows a chain of getters).
 */
public class TableModelBase extends AbstractTableModel {

	public static final String NUMERO_LINHA = "$nr";

	protected ArrayList dados;
	protected String[] columns;
	protected String[] atributos;
	protected Boolean[] editable;

	public TableModelBase(String[] columns, String[] atributos) {
		this(new ArrayList(), columns, atributos, null);
	}

	public TableModelBase(String[] columns, String[] atributos, Boolean[] editable) {
		this(new ArrayList(), columns, atributos, editable);
	}

	public TableModelBase(ArrayList dados, String[] columns, String[] atributos) {
		this(dados, columns, atributos, null);
	}

	public TableModelBase(ArrayList dados, String[] columns, String[] atributos, Boolean[] editable) {
		this.dados = dados != null ? dados : new ArrayList();
		this.columns = columns;
		this.atributos = atributos;
		this.editable = editable;
	}

	public int getRowCount() {
		return dados.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	public Object getValueAt(int row, int column) {
		if (NUMERO_LINHA.equals(atributos[column])) {
			return row + 1;
		}
		return getProperty(getRow(row), atributos[column]);
	}

	/**
	 * Only the columns that the editable array marks true can be edited; without one, none.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		if (NUMERO_LINHA.equals(atributos[column]) || editable == null) {
			return false;
		}
		return column < editable.length && Boolean.TRUE.equals(editable[column]);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (row < 0 || row >= dados.size() || NUMERO_LINHA.equals(atributos[column])) {
			return;
		}
		setProperty(getRow(row), atributos[column], value);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * The class of the first non-null value of the column, so that JTable picks its renderer and
	 * editor by the values shown.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		if (NUMERO_LINHA.equals(atributos[column])) {
			return Integer.class;
		}
		for (int i = 0; i < dados.size(); i++) {
			Object value = getProperty(dados.get(i), atributos[column]);
			if (value != null) {
				return value.getClass();
			}
		}
		return Object.class;
	}

	public Object getRow(int row) {
		return dados.get(row);
	}

	public ArrayList getDados() {
		return dados;
	}

	public void setDados(ArrayList dados) {
		this.dados = dados != null ? dados : new ArrayList();
		fireTableDataChanged();
	}

	public String[] getColumns() {
		return columns;
	}

	public String[] getAtributos() {
		return atributos;
	}

	public int getColumnIndex(String columnName) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(columnName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sorts the rows by the values of a column; nulls come first in ascending order.
	 */
	public void sortByColumn(final int column, boolean ascending) {
		Comparator<Object> comparator = new Comparator<Object>() {
			@SuppressWarnings("unchecked")
			public int compare(Object o1, Object o2) {
				Object v1 = getProperty(o1, atributos[column]);
				Object v2 = getProperty(o2, atributos[column]);
				if (v1 == null || v2 == null) {
					return v1 == null ? (v2 == null ? 0 : -1) : 1;
				}
				if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
					return ((Comparable<Object>) v1).compareTo(v2);
				}
				return v1.toString().compareToIgnoreCase(v2.toString());
			}
		};
		Collections.sort(dados, ascending ? comparator : Collections.reverseOrder(comparator));
		fireTableDataChanged();
	}

	/**
	 * Reads a bean property through its getter (getX or isX); "a.b" reads b of the value of a.
	 * A missing property or a null on the way gives null.
	 */
	public static Object getProperty(Object obj, String property) {
		if (obj == null || property == null) {
			return null;
		}
		Object value = obj;
		for (String name : property.split("\\.")) {
			if (value == null) {
				return null;
			}
			Method getter = findGetter(value.getClass(), name);
			if (getter == null) {
				return null;
			}
			try {
				// a row of a class private to its screen answers only once its getter is made accessible
				getter.trySetAccessible();
				value = getter.invoke(value);
			} catch (Exception e) {
				return null;
			}
		}
		return value;
	}

	/**
	 * Writes a bean property through its setter, converting the value to the setter's type when
	 * it arrives as another type (text typed in a cell, a Boolean into a numeric flag...).
	 */
	public static void setProperty(Object obj, String property, Object value) {
		if (obj == null || property == null) {
			return;
		}
		int dot = property.lastIndexOf('.');
		if (dot > 0) {
			obj = getProperty(obj, property.substring(0, dot));
			property = property.substring(dot + 1);
			if (obj == null) {
				return;
			}
		}
		String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : obj.getClass().getMethods()) {
			if ((m.getName().equals(setterName) || m.getName().equals("set" + property)) && m.getParameterCount() == 1) {
				try {
					m.trySetAccessible();
					m.invoke(obj, converte(value, m.getParameterTypes()[0]));
					return;
				} catch (Exception e) {
					// tries the next overload
				}
			}
		}
	}

	private static Method findGetter(Class<?> c, String name) {
		if (name.isEmpty()) {
			return null;
		}
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// JavaBeans names the getter of a property such as nParcelas getnParcelas, its name as it is
		for (String getterName : new String[] { "get" + cap, "get" + name, "is" + cap, "is" + name }) {
			try {
				return c.getMethod(getterName);
			} catch (NoSuchMethodException e) {
				// tries the next name
			}
		}
		return null;
	}

	private static Object converte(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String s = value.toString().trim();
		if (value instanceof Boolean && Number.class.isAssignableFrom(type) || value instanceof Boolean && (type == int.class || type == long.class || type == double.class)) {
			s = ((Boolean) value) ? "1" : "0";
		}
		if (s.isEmpty() && !type.isPrimitive()) {
			return null;
		}
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(new BigDecimal(s.replace(",", ".")).intValue());
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(new BigDecimal(s.replace(",", ".")).longValue());
		}
		if (type == Double.class || type == double.class) {
			if (value instanceof Number) {
				return ((Number) value).doubleValue();
			}
			return Double.valueOf(s.replace(".", "").replace(",", "."));
		}
		if (type == Boolean.class || type == boolean.class) {
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type == java.sql.Date.class && value instanceof java.util.Date) {
			return new java.sql.Date(((java.util.Date) value).getTime());
		}
		if (type == java.sql.Timestamp.class && value instanceof java.util.Date) {
			return new java.sql.Timestamp(((java.util.Date) value).getTime());
		}
		return value;
	}
}
