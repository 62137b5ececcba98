/*
 * Turns bean classes into column mappings and moves values between beans, JDBC and SQL text.
 * readProperties scans a class's public getters once, in name order, and pairs each @Field or
 * @Lookup getter with its setter. PROPERTIES keeps that list per class, so getFields,
 * getPrimaryKeys and getProperty all filter the same shared Property objects. criarDyna works the
 * other way: it resolves a setter for each result-set column once, then fills a new bean per row
 * through convert. toJdbc normalizes bean values for parameters, and toSqlLiteral builds on it to
 * write them inline into statement text.
 */
package swa.persistency.engine;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.exceptions.GenericException;

/**
 * Reads the annotations of the beans and moves values between beans and JDBC.
 */
public class Util {

	/**
	 * Built through formatoCompartilhado so that SQLUtil's callers on different threads do not
	 * interfere with each other's formatting.
	 */
	public static final SimpleDateFormat dateFormat = formatoCompartilhado("yyyy-MM-dd");

	/**
	 * A date format shared by the screens' loader threads and the event thread: one format or
	 * parse at a time, since SimpleDateFormat keeps its work state in itself.
	 */
	@SuppressWarnings("serial")
	public static SimpleDateFormat formatoCompartilhado(String padrao) {
		// Both overridden methods are synchronized, and DateFormat's format(Date) and
		// parse(String) end in these overloads, so those convenience calls are serialized too.
		return new SimpleDateFormat(padrao) {
			@Override
			public synchronized StringBuffer format(java.util.Date data, StringBuffer texto, java.text.FieldPosition posicao) {
				return super.format(data, texto, posicao);
			}

			@Override
			public synchronized java.util.Date parse(String texto, java.text.ParsePosition posicao) {
				return super.parse(texto, posicao);
			}
		};
	}

	/**
	 * Per-class caches that are filled on first use and never cleared. Property objects are handed
	 * out as they are, so a change to one of their public fields is seen by every later caller.
	 */
	private static final Map<Class<?>, List<Property>> PROPERTIES = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Map<String, Method>> SETTERS = new ConcurrentHashMap<>();

	/**
	 * A getter that carries @Field or @Lookup.
	 */
	public static class Property {
		/**
		 * Derived from the getter by propertyName: getIdCentro gives idCentro.
		 */
		public String name;
		public Method getter;
		/**
		 * Null when the class has no matching setter of a simple type; set then does nothing.
		 */
		public Method setter;
		public String column;
		public boolean primaryKey;
		public boolean autoIncrement;
		public boolean updatable = true;
		public MatchMode matchMode = MatchMode.DEFAULT;
		/** the select expression of a @Lookup, null for a @Field */
		public String lookupExpression;
		public String lookupAlias;

		public boolean isLookup() {
			return lookupExpression != null;
		}

		/**
		 * Any failure of the getter, including a bean of another class, is rethrown as
		 * GenericException naming the property.
		 */
		public Object get(Object bean) throws GenericException {
			try {
				return getter.invoke(bean);
			} catch (Exception e) {
				throw new GenericException("Erro ao ler " + name + " de " + bean.getClass().getName(), e);
			}
		}

		/**
		 * A property without a setter is skipped silently. The value passes through convert first,
		 * so a null for a primitive parameter sets zero or false.
		 */
		public void set(Object bean, Object value) throws GenericException {
			if (setter == null) {
				return;
			}
			try {
				setter.invoke(bean, convert(value, setter.getParameterTypes()[0]));
			} catch (GenericException e) {
				throw e;
			} catch (Exception e) {
				throw new GenericException("Erro ao gravar " + name + " em " + bean.getClass().getName(), e);
			}
		}
	}

	public static String getTableName(Class<?> c) {
		Table t = findAnnotation(c, Table.class);
		return t == null ? null : t.value();
	}

	public static Table getTable(Class<?> c) {
		return findAnnotation(c, Table.class);
	}

	public static QueryDefault getQueryDefault(Class<?> c) {
		return findAnnotation(c, QueryDefault.class);
	}

	public static <A extends java.lang.annotation.Annotation> A findAnnotation(Class<?> c, Class<A> a) {
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			A found = k.getAnnotation(a);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The @Field and @Lookup properties of a class, @Field columns listed in @Table(excludeFields) left out.
	 */
	public static List<Property> getProperties(Class<?> c) {
		// computeIfAbsent on the concurrent map builds the list once per class, even when several
		// first calls race.
		return PROPERTIES.computeIfAbsent(c, Util::readProperties);
	}

	private static List<Property> readProperties(Class<?> c) {
		Table table = getTable(c);
		List<String> excluded = new ArrayList<>();
		if (table != null) {
			for (String e : table.excludeFields()) {
				// Trimmed and lower-cased so that the column test below matches regardless of case
				// or stray spaces.
				excluded.add(e.trim().toLowerCase(Locale.ROOT));
			}
		}
		List<Property> list = new ArrayList<>();
		Map<String, Method> setters = getSetters(c);
		List<Method> methods = new ArrayList<>(Arrays.asList(c.getMethods()));
		// Class.getMethods has no defined order. Sorting by name fixes the column order of
		// selects, inserts and updates, and which key getPrimaryKey returns.
		methods.sort((a, b) -> a.getName().compareTo(b.getName()));
		for (Method m : methods) {
			// Only public instance getters without parameters count; bridge methods are skipped so
			// a covariant override is not read twice.
			if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.isBridge()
					|| m.getReturnType() == void.class) {
				continue;
			}
			String name = propertyName(m.getName());
			if (name == null) {
				continue;
			}
			Field f = findMethodAnnotation(m, Field.class);
			Lookup l = findMethodAnnotation(m, Lookup.class);
			if (f == null && l == null) {
				continue;
			}
			Property p = new Property();
			p.name = name;
			p.getter = m;
			// Keyed like getSetters, by the lower-cased name: getIdCentro and setIdCentro both
			// give idcentro.
			p.setter = setters.get(name.toLowerCase(Locale.ROOT));
			if (f != null) {
				// A derived name follows the rule idCentroCusto gives id_centro_custo; the
				// exclusion then tests the derived or given name.
				p.column = f.value().isEmpty() ? snakeCase(name) : f.value();
				if (excluded.contains(p.column.toLowerCase(Locale.ROOT))) {
					continue;
				}
				p.primaryKey = f.isPrimaryKey();
				p.autoIncrement = f.isAutoIncrement();
				p.updatable = f.updatable();
				p.matchMode = f.matchMode();
			} else {
				String alias = l.columnAlias();
				// columnAlias c with column nome gives c.nome.
				p.lookupExpression = alias.isEmpty() ? l.column() : alias + "." + l.column();
				p.lookupAlias = l.alias().isEmpty() ? name : l.alias();
				p.column = p.lookupAlias;
				p.matchMode = l.matchMode();
			}
			list.add(p);
		}
		// a column that the bean maps under a name of its own is no longer read through Base's getter
		list.removeIf(p -> !p.isLookup() && p.getter.getDeclaringClass() == swa.persistency.beans.Base.class
				&& list.stream().anyMatch(o -> o != p && !o.isLookup() && o.column.equalsIgnoreCase(p.column)));
		return list;
	}

	public static <A extends java.lang.annotation.Annotation> A findMethodAnnotation(Method m, Class<A> a) {
		for (Class<?> k = m.getDeclaringClass(); k != null && k != Object.class; k = k.getSuperclass()) {
			try {
				A found = k.getDeclaredMethod(m.getName()).getAnnotation(a);
				if (found != null) {
					return found;
				}
			} catch (NoSuchMethodException e) {
				// not declared at this level
			}
		}
		return null;
	}

	/** The @Field properties; a column that two getters map is written once, from the getter named after it. */
	public static List<Property> getFields(Class<?> c) {
		List<Property> list = new ArrayList<>();
		for (Property p : getProperties(c)) {
			// Take getIdCentro and getCentro, both mapped to id_centro. Only getIdCentro is kept,
			// since snakeCase(idCentro) is id_centro.
			if (!p.isLookup() && getProperties(c).stream().noneMatch(o -> o != p && !o.isLookup() && o.column.equalsIgnoreCase(p.column)
					&& o.column.equalsIgnoreCase(snakeCase(o.name)))) {
				list.add(p);
			}
		}
		return list;
	}

	public static List<Property> getPrimaryKeys(Class<?> c) {
		List<Property> list = new ArrayList<>();
		for (Property p : getProperties(c)) {
			if (p.primaryKey && !p.isLookup()) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * With a composite key, only the first by getter name is returned.
	 */
	public static Property getPrimaryKey(Class<?> c) throws GenericException {
		List<Property> pks = getPrimaryKeys(c);
		if (pks.isEmpty()) {
			throw new GenericException("A classe " + c.getName() + " não tem chave primária (@Field isPrimaryKey)");
		}
		return pks.get(0);
	}

	public static Property getProperty(Class<?> c, String name) {
		for (Property p : getProperties(c)) {
			if (p.name.equals(name)) {
				return p;
			}
		}
		for (Property p : getProperties(c)) {
			// The exact name pass comes first, so this loose pass only runs without an exact hit.
			// Here id_centro finds the property idCentro through its column, and a lookup is found
			// by its alias.
			if (p.name.equalsIgnoreCase(name) || p.column.equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Setters of a class by lower-case property name; of overloaded setters the one that takes
	 * the type of the getter, else one of a type that convert handles.
	 */
	public static Map<String, Method> getSetters(Class<?> c) {
		return SETTERS.computeIfAbsent(c, k -> {
			Map<String, Method> map = new HashMap<>();
			for (Method m : k.getMethods()) {
				// Keeps one-argument public instance setters whose parameter isSimple accepts.
				if (!m.getName().startsWith("set") || m.getName().length() <= 3 || m.getParameterCount() != 1
						|| Modifier.isStatic(m.getModifiers()) || m.isBridge() || !isSimple(m.getParameterTypes()[0])) {
					continue;
				}
				String key = m.getName().substring(3).toLowerCase(Locale.ROOT);
				Method old = map.get(key);
				// getMethods may list overloads in any order. With setValor(String),
				// setValor(BigDecimal) and getValor returning BigDecimal, the BigDecimal setter
				// wins whichever is seen first.
				if (old == null || getterType(k, m.getName().substring(3)) == m.getParameterTypes()[0]) {
					map.put(key, m);
				}
			}
			return map;
		});
	}

	/**
	 * Tries get before is; null when neither exists, and null never equals a parameter type.
	 */
	private static Class<?> getterType(Class<?> c, String name) {
		for (String prefix : new String[] { "get", "is" }) {
			try {
				return c.getMethod(prefix + name).getReturnType();
			} catch (NoSuchMethodException e) {
				// try the next form
			}
		}
		return null;
	}

	private static boolean isSimple(Class<?> t) {
		return t.isPrimitive() || t.isEnum() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
				|| java.util.Date.class.isAssignableFrom(t) || t == byte[].class || t == Character.class || t == Object.class;
	}

	/**
	 * getIdCentro gives idCentro, isAtivo gives ativo, getId_org gives id_org, and getURL keeps
	 * URL because its second letter is also upper case.
	 */
	static String propertyName(String getter) {
		String rest;
		if (getter.startsWith("get") && getter.length() > 3 && !getter.equals("getClass")) {
			rest = getter.substring(3);
		} else if (getter.startsWith("is") && getter.length() > 2) {
			rest = getter.substring(2);
		} else {
			return null;
		}
		if (rest.length() > 1 && Character.isUpperCase(rest.charAt(1))) {
			return rest;
		}
		return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
	}

	/**
	 * A column name between backquotes, so that names such as interval are no keywords.
	 */
	public static String quote(String column) {
		return "`" + column + "`";
	}

	/**
	 * An upper-case letter gets an underscore before it unless it comes first or follows one:
	 * id_Org gives id_org.
	 */
	public static String snakeCase(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (Character.isUpperCase(ch)) {
				if (i > 0 && name.charAt(i - 1) != '_') {
					sb.append('_');
				}
				sb.append(Character.toLowerCase(ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Fills list with one bean of class c a row of rs, each column set on the setter of its label
	 * (column name, property name or the snake-case form of the property). Closes rs.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void criarDyna(ArrayList list, ResultSet rs, Class c) throws GenericException {
		try {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			// Indexed by column number from 1, hence n + 1 slots, and resolved once per result set
			// rather than per row.
			Method[] setters = new Method[n + 1];
			Method[] outros = new Method[n + 1];
			Map<String, Method> byName = getSetters(c);
			Map<String, Method> byColumn = new HashMap<>();
			for (Property p : getProperties(c)) {
				if (p.setter != null) {
					byColumn.put(p.column.toLowerCase(Locale.ROOT), p.setter);
				}
			}
			for (int i = 1; i <= n; i++) {
				// Labels are the select aliases, lower-cased so that matching ignores case.
				String label = md.getColumnLabel(i).toLowerCase(Locale.ROOT);
				// a column that the bean maps under a name of its own goes to the bean's setter, and to
				// Base's of that name as well
				Method m = byColumn.get(label);
				// For example, a bean getter getOrganizacao with @Field("id_org") claims the
				// column; a different setId_org found by name goes into outros.
				if (m != null && byName.get(label) != m) {
					outros[i] = byName.get(label);
				}
				if (m == null) {
					m = byName.get(label);
				}
				if (m == null) {
					// Last resort: with underscores dropped, a label id_centro_custo reaches
					// setIdCentroCusto through its key idcentrocusto.
					m = byName.get(label.replace("_", ""));
				}
				setters[i] = m;
			}
			while (rs.next()) {
				// Class c needs an accessible no-argument constructor.
				Object bean = c.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= n; i++) {
					if (setters[i] != null) {
						Object v = rs.getObject(i);
						setters[i].invoke(bean, convert(v, setters[i].getParameterTypes()[0]));
						if (outros[i] != null) {
							// The same raw value is converted again because the two setters may
							// take different types.
							outros[i].invoke(bean, convert(v, outros[i].getParameterTypes()[0]));
						}
					}
				}
				list.add(bean);
			}
		} catch (GenericException e) {
			throw e;
		} catch (Exception e) {
			// Rows added before the failure stay in list.
			throw new GenericException("Erro ao ler o resultado da consulta em " + c.getName() + ": " + e.getMessage(), e);
		} finally {
			try {
				rs.close();
			} catch (SQLException e) {
				// already closed
			}
		}
	}

	/**
	 * Converts a value read from JDBC to the type of a setter.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object convert(Object v, Class<?> type) throws GenericException {
		if (v == null) {
			// A null for a primitive becomes its zero: false, the NUL char, or 0 run through the
			// numeric branches below (0.0 for double).
			if (type.isPrimitive()) {
				if (type == boolean.class) {
					return false;
				}
				if (type == char.class) {
					return '\0';
				}
				return convert(0, type);
			}
			return null;
		}
		// java.util.Date is excluded because java.sql.Date and Timestamp are instances of it; the
		// branch below keeps a Timestamp as a Timestamp and turns other dates into plain
		// java.util.Date.
		if (type.isInstance(v) && type != java.util.Date.class) {
			return v;
		}
		try {
			if (type == String.class) {
				if (v instanceof byte[]) {
					return new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8);
				}
				if (v instanceof java.sql.Clob) {
					java.sql.Clob clob = (java.sql.Clob) v;
					// Read whole from position 1, with the length cast to int.
					return clob.getSubString(1, (int) clob.length());
				}
				return v.toString();
			}
			if (type == Integer.class || type == int.class) {
				// Booleans map to 1 and 0, and text is trimmed before parsing, so " 42 " gives 42.
				return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : Integer.valueOf(v.toString().trim());
			}
			if (type == Long.class || type == long.class) {
				return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
			}
			if (type == Double.class || type == double.class) {
				return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString().trim());
			}
			if (type == Float.class || type == float.class) {
				return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(v.toString().trim());
			}
			if (type == Short.class || type == short.class) {
				return v instanceof Number ? ((Number) v).shortValue() : Short.valueOf(v.toString().trim());
			}
			if (type == BigDecimal.class) {
				// Goes through toString, so a Double 0.1 gives 0.1 rather than its binary
				// expansion.
				return new BigDecimal(v.toString());
			}
			if (type == Boolean.class || type == boolean.class) {
				if (v instanceof Number) {
					return ((Number) v).intValue() != 0;
				}
				String s = v.toString().trim();
				// Only 1, true or S (the words in any case) count as true; any other text gives
				// false, never an error.
				return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("S");
			}
			if (type == java.sql.Date.class) {
				if (v instanceof java.util.Date) {
					return new java.sql.Date(((java.util.Date) v).getTime());
				}
				if (v instanceof java.time.LocalDate) {
					return java.sql.Date.valueOf((java.time.LocalDate) v);
				}
				if (v instanceof java.time.LocalDateTime) {
					return java.sql.Date.valueOf(((java.time.LocalDateTime) v).toLocalDate());
				}
				// Anything after the tenth character, such as a time, is dropped; a shorter string
				// fails and is wrapped below.
				return java.sql.Date.valueOf(v.toString().substring(0, 10));
			}
			if (type == java.sql.Timestamp.class || type == java.util.Date.class) {
				java.sql.Timestamp ts;
				if (v instanceof java.util.Date) {
					ts = new java.sql.Timestamp(((java.util.Date) v).getTime());
				} else if (v instanceof java.time.LocalDateTime) {
					ts = java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
				} else if (v instanceof java.time.LocalDate) {
					ts = java.sql.Timestamp.valueOf(((java.time.LocalDate) v).atStartOfDay());
				} else {
					String s = v.toString();
					// A ten-character string is a date alone and gets midnight appended; anything
					// else must match the Timestamp.valueOf form.
					ts = s.length() == 10 ? java.sql.Timestamp.valueOf(s + " 00:00:00") : java.sql.Timestamp.valueOf(s);
				}
				return type == java.util.Date.class && !(v instanceof java.sql.Timestamp) ? new java.util.Date(ts.getTime()) : ts;
			}
			if (type == java.sql.Time.class) {
				if (v instanceof java.util.Date) {
					return new java.sql.Time(((java.util.Date) v).getTime());
				}
				if (v instanceof java.time.LocalTime) {
					return java.sql.Time.valueOf((java.time.LocalTime) v);
				}
				return java.sql.Time.valueOf(v.toString());
			}
			if (type.isEnum()) {
				// Trimmed, then matched exactly against the constant name, the form toJdbc writes.
				return Enum.valueOf((Class<Enum>) type, v.toString().trim());
			}
			if (type == byte[].class) {
				if (v instanceof java.sql.Blob) {
					java.sql.Blob b = (java.sql.Blob) v;
					return b.getBytes(1, (int) b.length());
				}
				return v.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
			}
			if (type == Byte.class || type == byte.class) {
				return v instanceof Number ? ((Number) v).byteValue() : Byte.valueOf(v.toString().trim());
			}
			if (type == Character.class || type == char.class) {
				String s = v.toString();
				return s.isEmpty() ? null : s.charAt(0);
			}
			if (type == Object.class) {
				return v;
			}
		} catch (RuntimeException | SQLException e) {
			// Parse and LOB read failures become GenericException carrying the value.
			throw new GenericException("Valor " + v + " não pode ser convertido para " + type.getSimpleName(), e);
		}
		// Reached for a target type that no branch handles.
		throw new GenericException("Valor " + v + " (" + v.getClass().getName() + ") não pode ser convertido para " + type.getName());
	}

	/**
	 * A bean value as JDBC parameter.
	 */
	public static Object toJdbc(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof Enum) {
			// Travels as the constant name, which convert reads back with Enum.valueOf.
			return ((Enum<?>) v).name();
		}
		if (v instanceof java.sql.Date || v instanceof java.sql.Timestamp || v instanceof java.sql.Time) {
			return v;
		}
		if (v instanceof java.util.Date) {
			// Any other java.util.Date becomes a Timestamp, keeping its time of day.
			return new java.sql.Timestamp(((java.util.Date) v).getTime());
		}
		if (v instanceof Character) {
			return v.toString();
		}
		return v;
	}

	/**
	 * A value written into SQL text, for the callers that take whole statements as strings.
	 */
	public static String toSqlLiteral(Object v) {
		// Normalized first, so enums, characters and plain dates take the text and timestamp paths
		// below.
		v = toJdbc(v);
		if (v == null) {
			return "null";
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? "1" : "0";
		}
		if (v instanceof BigDecimal) {
			// Avoids exponent notation: a BigDecimal 1E+3 is written 1000.
			return ((BigDecimal) v).toPlainString();
		}
		if (v instanceof Number) {
			return v.toString();
		}
		if (v instanceof java.sql.Date) {
			// Quoted in its toString form, yyyy-mm-dd for dates and yyyy-mm-dd hh:mm:ss with
			// fractional seconds for timestamps.
			return "'" + v + "'";
		}
		if (v instanceof java.sql.Timestamp) {
			return "'" + v + "'";
		}
		// Everything else, java.sql.Time included, is quoted as text; byte arrays are decoded as
		// UTF-8 first.
		String s = v instanceof byte[] ? new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8) : v.toString();
		StringBuilder sb = new StringBuilder("'");
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '\'':
				// A quote is doubled, so it's becomes 'it''s'.
				sb.append("''");
				break;
			case '\\':
				// A backslash is doubled because MariaDB reads it as an escape by default.
				sb.append("\\\\");
				break;
			case '\0':
				// The NUL char is written as backslash followed by zero.
				sb.append("\\0");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.append("'").toString();
	}
}
