package base.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Text helpers: fixed-width padding of the bank files, stripping of masks and accents, and the
 * comma-joined id lists that the queries put into their "in (...)" clauses.
 */
public class StringUtil {

	private static final Locale PT_BR = new Locale("pt", "BR");

	/** Pads s on the left with c up to size; a longer text is cut to its first size characters; null counts as "". */
	public static String lpad(String s, int size, char c) {
		return pad(s, size, c, true);
	}

	/** Pads s on the right with c up to size; a longer text is cut to its first size characters; null counts as "". */
	public static String rpad(String s, int size, char c) {
		return pad(s, size, c, false);
	}

	private static String pad(String s, int size, char c, boolean left) {
		if (s == null) {
			s = "";
		}
		if (s.length() >= size) {
			return s.substring(0, Math.max(size, 0));
		}
		StringBuilder sb = new StringBuilder(size);
		if (!left) {
			sb.append(s);
		}
		for (int i = s.length(); i < size; i++) {
			sb.append(c);
		}
		if (left) {
			sb.append(s);
		}
		return sb.toString();
	}

	/** Takes the mask characters of CPF, CNPJ, CEP and phone (. - / ( ) , \) out; null stays null. */
	public static String retiraFormatacao(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("[.\\-/(),\\\\]", "");
	}

	/** Accented letters become plain ones (ç becomes c); null stays null. */
	public static String removeOnlyAcentos(String s) {
		if (s == null) {
			return null;
		}
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/** As {@link #removeOnlyAcentos}, also turning the ordinal signs and other non-ASCII letters into plain text. */
	public static String removeAcentos(String s) {
		if (s == null) {
			return null;
		}
		String r = removeOnlyAcentos(s).replace('º', 'o').replace('ª', 'a').replace('°', 'o');
		return r.replaceAll("[^\\x00-\\x7F]", "");
	}

	/**
	 * For the bank files: accents taken off, and every character other than a letter, digit or blank
	 * becomes "_". The callers turn the "_" into blanks.
	 */
	public static String trocaAcentuacao(String s) {
		if (s == null) {
			return null;
		}
		return removeAcentos(s).replaceAll("[^A-Za-z0-9 ]", "_");
	}

	/** For the bank web services: accents taken off and every character other than a letter, digit or blank dropped. */
	public static String trocaAcentuacao3(String s) {
		if (s == null) {
			return null;
		}
		return removeAcentos(s).replaceAll("[^A-Za-z0-9 ]", "");
	}

	/** Keeps letters, digits, blanks and dots; null stays null. */
	public static String removeCaracteresEspeciais(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("[^\\p{L}\\p{N} .]", "");
	}

	public static String removeCaracteresEspeciaisEFormatacao(String s) {
		return retiraFormatacao(removeCaracteresEspeciais(s));
	}

	/** Text limited to its first size characters; null stays null. */
	public static String cutStringAt(String s, int size) {
		if (s == null || s.length() <= size) {
			return s;
		}
		return s.substring(0, size);
	}

	/** Null-safe trim. */
	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/** The first argument that is not null (the last one when all are). */
	public static String coalesce(String... values) {
		for (String v : values) {
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	public static boolean in(String value, Object... options) {
		if (options == null) {
			return false;
		}
		for (Object o : options) {
			if (value == null ? o == null : value.equals(o)) {
				return true;
			}
		}
		return false;
	}

	public static boolean in(int value, int... options) {
		for (int o : options) {
			if (o == value) {
				return true;
			}
		}
		return false;
	}

	/** An amount as Brazilian money without the symbol: 1234.5 gives "1.234,50"; null gives "0,00". */
	public static String formataValorMonetario(Double valor) {
		DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR));
		return df.format(valor == null ? 0d : valor);
	}

	public static String formataValorMonetario(double valor) {
		return formataValorMonetario(Double.valueOf(valor));
	}

	/** The values of property of each element joined by commas, nulls left out: "1,2,3". */
	public static String commafyIds(Collection<?> list, String property) {
		return join(values(list, property, false), ",", false);
	}

	/** As {@link #commafyIds}, each value once. */
	public static String commafyIdsUniqueValues(Collection<?> list, String property) {
		return join(values(list, property, true), ",", false);
	}

	public static String commafyIntegers(Collection<Integer> ids) {
		return join(values(ids, null, false), ",", false);
	}

	/** Texts holding numbers joined as a plain list of numbers: "1,2,3". */
	public static String commafyStringsAsIntegers(Collection<String> values) {
		ArrayList<Object> ints = new ArrayList<>();
		for (Object v : values(values, null, false)) {
			ints.add(Integer.valueOf(v.toString().trim()));
		}
		return join(ints, ",", false);
	}

	/** Texts joined for reading: "a, b, c". */
	public static String commafyStrings(Collection<String> values) {
		return join(values(values, null, false), ", ", false);
	}

	public static String commafyStrings(Collection<?> list, String property) {
		return join(values(list, property, false), ", ", false);
	}

	/** Quoted for a SQL "in" list: "'a','b'". */
	public static String commafyStringsSql(Collection<?> list, String property) {
		return join(values(list, property, false), ",", true);
	}

	public static String commafyStringsSql(Collection<?> list) {
		return commafyStringsSql(list, null);
	}

	/** The values of property of each element as integers. */
	public static ArrayList<Integer> commafyToIntegerList(Collection<?> list, String property) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (Object v : values(list, property, false)) {
			ids.add(v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim()));
		}
		return ids;
	}

	/** A comma-separated text split into values of the given class (Integer, Long, Double or String). */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> listfy(String text, Class<T> type) {
		ArrayList<T> list = new ArrayList<>();
		if (text == null || text.trim().isEmpty()) {
			return list;
		}
		for (String p : text.split(",")) {
			p = p.trim();
			if (p.isEmpty()) {
				continue;
			}
			list.add((T) convert(p, type));
		}
		return list;
	}

	/** A search text for "like": blanks become "%", and it is wrapped in "%". */
	public static String likefy(String s) {
		if (s == null) {
			return "%";
		}
		return "%" + s.trim().replaceAll("\\s+", "%") + "%";
	}

	/** A site address ending in "/", with "https://" in front when it has no scheme. */
	public static String urify(String url) {
		if (url == null) {
			return null;
		}
		String u = url.trim();
		if (!u.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
			u = "https://" + u;
		}
		return u.endsWith("/") ? u : u + "/";
	}

	/** Re-reads text that was decoded with the wrong charset: its bytes in from, read as to. */
	public static String changeCharset(String s, String from, String to) {
		if (s == null) {
			return null;
		}
		return new String(s.getBytes(Charset.forName(from)), Charset.forName(to));
	}

	public static String base64Encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static int toInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** The first name (first = true) or the rest of the name after it (the first again when it is the only one). */
	public static String getFirstOrLastName(String nome, boolean first) {
		if (nome == null) {
			return null;
		}
		String n = nome.trim().replaceAll("\\s+", " ");
		int i = n.indexOf(' ');
		if (i < 0) {
			return n;
		}
		return first ? n.substring(0, i) : n.substring(i + 1);
	}

	/** "12345678909" as "123.456.789-09"; a text of other length is given back as it is. */
	public static String getFormattedCpf(String cpf) {
		String d = cpf == null ? null : cpf.replaceAll("\\D", "");
		if (d == null || d.length() != 11) {
			return cpf;
		}
		return d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9);
	}

	/** "12345678000195" as "12.345.678/0001-95"; a text of other length is given back as it is. */
	public static String maskCnpj(String cnpj) {
		String d = cnpj == null ? null : cnpj.replaceAll("\\D", "");
		if (d == null || d.length() != 14) {
			return cnpj;
		}
		return d.substring(0, 2) + "." + d.substring(2, 5) + "." + d.substring(5, 8) + "/" + d.substring(8, 12) + "-" + d.substring(12);
	}

	/** "key#value;key2#value2;" as a map. */
	public static Map<String, Object> convertParamsToMap(String params) {
		Map<String, Object> map = new LinkedHashMap<>();
		if (params == null) {
			return map;
		}
		for (String par : params.split(";")) {
			int i = par.indexOf('#');
			if (i > 0) {
				map.put(par.substring(0, i).trim(), par.substring(i + 1));
			}
		}
		return map;
	}

	public static boolean validaSomenteNumeros(String s) {
		return s != null && s.matches("\\d+");
	}

	public static boolean validaEmail(String email) {
		return base.util.validate.Validate.isValidEmail(email);
	}

	/**
	 * A CSV record as a bean: the i-th value goes to the property named by the i-th
	 * column of header (a setter of that name in any case, or a field), converted to its type.
	 */
	public static Object csvToObject(String line, String separator, String header, Class<?> type) {
		try {
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object obj = ctor.newInstance();
			if (line == null) {
				return obj;
			}
			String[] cols = header.split(separator, -1);
			// a reply of several lines (the header line first) gives its first data line
			String dados = "";
			for (String l : line.replace("\r", "").split("\n")) {
				if (!l.trim().isEmpty() && !l.trim().equalsIgnoreCase(header.trim())) {
					dados = l;
					break;
				}
			}
			String[] vals = dados.split(separator, -1);
			for (int i = 0; i < cols.length && i < vals.length; i++) {
				setProperty(obj, cols[i].trim(), vals[i].trim());
			}
			return obj;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void setProperty(Object obj, String name, String value) throws Exception {
		for (Method m : obj.getClass().getMethods()) {
			if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + name)) {
				m.invoke(obj, convert(value, m.getParameterTypes()[0]));
				return;
			}
		}
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase(name)) {
					f.setAccessible(true);
					f.set(obj, convert(value, f.getType()));
					return;
				}
			}
		}
	}

	private static Object convert(String v, Class<?> type) {
		if (type == String.class || type == Object.class) {
			return v;
		}
		if (v == null || v.isEmpty()) {
			return null;
		}
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(v);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(v);
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(v.replace(",", "."));
		}
		return v;
	}

	private static ArrayList<Object> values(Collection<?> list, String property, boolean unique) {
		Collection<Object> out = unique ? new LinkedHashSet<>() : new ArrayList<>();
		if (list != null) {
			for (Object o : list) {
				Object v = property == null ? o : getProperty(o, property);
				if (v != null) {
					out.add(v);
				}
			}
		}
		return new ArrayList<>(out);
	}

	private static String join(Collection<Object> values, String separator, boolean quote) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(quote ? "'" + v.toString().replace("'", "''") + "'" : v.toString());
		}
		return sb.toString();
	}

	/** The value of a bean property (getter get/is + name, or a field), or of a map key. */
	static Object getProperty(Object o, String property) {
		if (o == null) {
			return null;
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).get(property);
		}
		String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			for (String prefix : new String[] {"get", "is"}) {
				try {
					Method m = o.getClass().getMethod(prefix + cap);
					m.setAccessible(true);
					return m.invoke(o);
				} catch (NoSuchMethodException e) {
					// try the next form
				}
			}
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(property);
					f.setAccessible(true);
					return f.get(o);
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException("Propriedade " + property + " não encontrada em " + o.getClass().getName());
	}
}
