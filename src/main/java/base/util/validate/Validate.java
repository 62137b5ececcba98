package base.util.validate;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.UUID;
import java.util.regex.Pattern;

import swa.persistency.annotation.NotNull;

/**
 * Null-safe tests of values used all over the financial module.
 */
public class Validate {

	private static final Pattern EMAIL = Pattern.compile("^[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");
	private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/** True for null, "" and a text of blanks only. */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	/** True for a null or empty collection. */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	/**
	 * Null-safe equality. Two nulls are equal, a null equals nothing else. Numbers are compared
	 * by value whatever their class (Integer 1 equals Long 1 and Double 1.0), and a number equals
	 * a text that spells it ("1" equals 1).
	 */
	public static boolean eq(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (a instanceof Number && b instanceof Number) {
			return compare((Number) a, (Number) b) == 0;
		}
		if (a instanceof Number && b instanceof String) {
			return eqText((Number) a, (String) b);
		}
		if (b instanceof Number && a instanceof String) {
			return eqText((Number) b, (String) a);
		}
		return a.equals(b);
	}

	private static boolean eqText(Number n, String s) {
		try {
			return compare(n, new BigDecimal(s.trim())) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static int compare(Number a, Number b) {
		return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
	}

	/** a &gt;= b; false when either is null. */
	public static boolean ge(Number a, Number b) {
		return a != null && b != null && compare(a, b) >= 0;
	}

	/** a &gt; b; false when either is null. */
	public static boolean gt(Number a, Number b) {
		return a != null && b != null && compare(a, b) > 0;
	}

	/** a &lt; b; false when either is null. */
	public static boolean lt(Number a, Number b) {
		return a != null && b != null && compare(a, b) < 0;
	}

	/** True when value equals (as {@link #eq}) one of the options. */
	public static boolean in(Object value, Object... options) {
		if (options == null) {
			return false;
		}
		for (Object o : options) {
			if (eq(value, o)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidEmail(String email) {
		return !isNullOrEmpty(email) && EMAIL.matcher(email.trim()).matches();
	}

	/** A CEP has eight digits, with or without the "-" or "." of its mask. */
	public static boolean isValidCEP(String cep) {
		return !isNullOrEmpty(cep) && cep.trim().matches("\\d{2}\\.?\\d{3}-?\\d{3}");
	}

	/** A phone of area code and number: ten or eleven digits once the mask is taken off. */
	public static boolean isValidTelefone(String telefone) {
		if (isNullOrEmpty(telefone)) {
			return false;
		}
		String d = telefone.replaceAll("\\D", "");
		return d.length() >= 10 && d.length() <= 11 && !d.startsWith("0");
	}

	/** A Brazilian mobile: area code plus nine digits starting with 9 (an optional 55 before). */
	public static boolean isValidCelularBR(String celular) {
		if (isNullOrEmpty(celular)) {
			return false;
		}
		String d = celular.replaceAll("\\D", "");
		if (d.length() == 13 && d.startsWith("55")) {
			d = d.substring(2);
		}
		return d.matches("[1-9]{2}9\\d{8}");
	}

	public static boolean isValidURL(String url) {
		if (isNullOrEmpty(url)) {
			return false;
		}
		try {
			java.net.URI uri = new java.net.URI(url.trim());
			return uri.getScheme() != null && (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https"))
					&& !isNullOrEmpty(uri.getHost());
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isValidUUID(String s) {
		if (isNullOrEmpty(s)) {
			return false;
		}
		try {
			return UUID.fromString(s.trim()).toString().equalsIgnoreCase(s.trim());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static boolean isValidIpv4(String ip) {
		return !isNullOrEmpty(ip) && IPV4.matcher(ip.trim()).matches();
	}

	public static boolean isSomenteDigitos(String s) {
		return !isNullOrEmpty(s) && s.matches("\\d+");
	}

	/** True when a class of that name can be loaded. */
	public static boolean classExists(String className) {
		try {
			Class.forName(className.trim());
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Checks the fields and getters marked {@link NotNull} of the object (and its superclasses):
	 * a null value (or an empty text) fails with the annotation's message.
	 */
	public static void validateObject(Object obj) throws Exception {
		if (obj == null) {
			throw new Exception("Objeto não informado.");
		}
		StringBuilder erros = new StringBuilder();
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				checkNotNull(f, obj, erros);
			}
			for (Method m : c.getDeclaredMethods()) {
				if (m.getParameterCount() == 0) {
					checkNotNull(m, obj, erros);
				}
			}
		}
		if (erros.length() > 0) {
			throw new Exception(erros.toString().trim());
		}
	}

	private static void checkNotNull(AccessibleObject member, Object obj, StringBuilder erros) throws Exception {
		NotNull nn = member.getAnnotation(NotNull.class);
		if (nn == null) {
			return;
		}
		member.setAccessible(true);
		Object value = member instanceof Field ? ((Field) member).get(obj) : ((Method) member).invoke(obj);
		if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
			String name = member instanceof Field ? ((Field) member).getName() : ((Method) member).getName();
			erros.append(isNullOrEmpty(nn.message()) ? "O campo " + name + " não pode ser nulo" : nn.message()).append("\n");
		}
	}
}
