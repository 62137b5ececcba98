package jdaap.gui.cadastro;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import jdaap.gui.messages.MessagesDialog;

/**
 * The @Component binding of a screen's fields: creates the components still null, copies
 * between each one and the bean property its value names, refuses the empty ones that carry a
 * messageValidate and sets their enabled state.
 */
class ComponentBinder {

	private final Object tela;

	ComponentBinder(Object tela) {
		this.tela = tela;
	}

	/** The @Component fields of the screen's class and of its superclasses. */
	private ArrayList<Field> campos() {
		ArrayList<Field> campos = new ArrayList<Field>();
		for (Class<?> c = tela.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(jdaap.annotations.Component.class) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					campos.add(f);
				}
			}
		}
		return campos;
	}

	private static jdaap.annotations.Component anotacao(Field f) {
		return f.getAnnotation(jdaap.annotations.Component.class);
	}

	private Object componente(Field f) {
		try {
			return f.get(tela);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives each null @Component field a new component of its type (by its no-argument constructor). */
	void criaComponentes() {
		for (Field f : campos()) {
			try {
				if (f.get(tela) == null && !Modifier.isAbstract(f.getType().getModifiers()) && !f.getType().isInterface()) {
					f.set(tela, f.getType().getDeclaredConstructor().newInstance());
				}
				jdaap.annotations.Component a = anotacao(f);
				if (a.enumClass() != Void.class && a.enumClass().isEnum() && f.get(tela) != null) {
					invoca(f.get(tela), "setItens", itensDoEnum(a.enumClass(), a.enumField()));
				}
			} catch (NoSuchMethodException e) {
				// a component without a plain constructor is created by the screen itself
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("@Component " + f.getName(), e);
			}
		}
	}

	/** "NAME,label;..." of the enum's constants, labelled by their field or getter enumField. */
	private static String itensDoEnum(Class<?> enumClass, String enumField) throws ReflectiveOperationException {
		StringBuilder sb = new StringBuilder();
		for (Object constante : enumClass.getEnumConstants()) {
			Object rotulo = enumField.isEmpty() ? constante : ler(constante, enumField);
			sb.append(((Enum<?>) constante).name()).append(',').append(rotulo).append(';');
		}
		return sb.toString();
	}

	/** The bean with each bound property set from its component. */
	Object populaObjeto(Object objeto) {
		if (objeto == null) {
			return null;
		}
		for (Field f : campos()) {
			String propriedade = anotacao(f).value();
			Object componente = componente(f);
			if (propriedade.isEmpty() || componente == null) {
				continue;
			}
			Method setter = setter(objeto.getClass(), propriedade);
			if (setter == null) {
				continue;
			}
			try {
				Object valor = converte(valor(componente), setter.getParameterTypes()[0]);
				if (valor != null || !setter.getParameterTypes()[0].isPrimitive()) {
					setter.invoke(objeto, valor);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("@Component " + f.getName() + " -> " + propriedade, e);
			}
		}
		return objeto;
	}

	/** Each bound component shows its bean property; all are cleared when the bean is null. */
	void refreshCampos(Object objeto) {
		for (Field f : campos()) {
			String propriedade = anotacao(f).value();
			Object componente = componente(f);
			if (propriedade.isEmpty() || componente == null) {
				continue;
			}
			try {
				Object valor = objeto == null ? null : ler(objeto, propriedade);
				if (valor == null) {
					invoca(componente, "clear");
				} else {
					mostra(componente, valor);
				}
			} catch (NoSuchMethodException e) {
				// the bean has no such property: the component keeps its value
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("@Component " + f.getName() + " <- " + propriedade, e);
			}
		}
	}

	/**
	 * False, after showing the field's messageValidate and moving the focus to it, when a
	 * component that must be filled (messageValidate or isObrigatorio) is empty.
	 */
	boolean validaCampos(Component owner) {
		for (Field f : campos()) {
			jdaap.annotations.Component a = anotacao(f);
			Object componente = componente(f);
			if ((a.messageValidate().isEmpty() && !a.isObrigatorio()) || componente == null) {
				continue;
			}
			if (vazio(valor(componente))) {
				String mensagem = a.messageValidate().isEmpty() ? "Preencha os campos obrigatórios." : a.messageValidate();
				MessagesDialog.informMessage(owner, "Atenção", mensagem);
				if (componente instanceof Component) {
					((Component) componente).requestFocusInWindow();
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Enables (state true) or disables the bound components, except those marked alwaysEnable or
	 * alwaysDisable, which keep that state.
	 */
	void changeState(boolean state) {
		for (Field f : campos()) {
			jdaap.annotations.Component a = anotacao(f);
			Object componente = componente(f);
			if (componente == null) {
				continue;
			}
			boolean estado = a.alwaysEnable() ? true : a.alwaysDisable() ? false : state;
			try {
				invoca(componente, "setState", estado);
			} catch (NoSuchMethodException e) {
				if (componente instanceof Component) {
					((Component) componente).setEnabled(estado);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("@Component " + f.getName(), e);
			}
		}
	}

	/** The component's getValue(), or null when it has none. */
	private static Object valor(Object componente) {
		try {
			Method m = componente.getClass().getMethod("getValue");
			m.setAccessible(true);
			return m.invoke(componente);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean vazio(Object valor) {
		return valor == null || (valor instanceof String && ((String) valor).trim().isEmpty())
				|| (valor instanceof Collection && ((Collection<?>) valor).isEmpty());
	}

	/**
	 * Calls the component's one-argument setValue of the most specific type that takes the value,
	 * or else one that takes it converted.
	 */
	private static void mostra(Object componente, Object valor) throws ReflectiveOperationException {
		Method escolhido = null;
		boolean direto = false;
		for (Method m : componente.getClass().getMethods()) {
			if (m.getName().equals("setValue") && m.getParameterCount() == 1) {
				Class<?> tipo = m.getParameterTypes()[0];
				if (tipo.isInstance(valor)) {
					if (!direto || escolhido.getParameterTypes()[0].isAssignableFrom(tipo)) {
						escolhido = m;
					}
					direto = true;
				} else if (escolhido == null && converte(valor, tipo) != null) {
					escolhido = m;
				}
			}
		}
		if (escolhido == null) {
			throw new NoSuchMethodException(componente.getClass().getName() + ".setValue(" + valor.getClass().getName() + ")");
		}
		escolhido.setAccessible(true);
		escolhido.invoke(componente, converte(valor, escolhido.getParameterTypes()[0]));
	}

	private static Object invoca(Object alvo, String nome, Object... args) throws ReflectiveOperationException {
		for (Method m : alvo.getClass().getMethods()) {
			if (m.getName().equals(nome) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(alvo, args);
			}
		}
		throw new NoSuchMethodException(alvo.getClass().getName() + "." + nome);
	}

	private static String capitaliza(String propriedade) {
		return Character.toUpperCase(propriedade.charAt(0)) + propriedade.substring(1);
	}

	private static Method setter(Class<?> classe, String propriedade) {
		String nome = "set" + capitaliza(propriedade);
		for (Method m : classe.getMethods()) {
			if (m.getName().equals(nome) && m.getParameterCount() == 1) {
				return m;
			}
		}
		return null;
	}

	/** The bean's property by its getter (get or is), or its public field. */
	private static Object ler(Object objeto, String propriedade) throws ReflectiveOperationException {
		for (String nome : new String[] { "get" + capitaliza(propriedade), "is" + capitaliza(propriedade) }) {
			try {
				Method m = objeto.getClass().getMethod(nome);
				m.setAccessible(true);
				return m.invoke(objeto);
			} catch (NoSuchMethodException e) {
				// next form
			}
		}
		return objeto.getClass().getField(propriedade).get(objeto);
	}

	/** The value as the given type, where a plain conversion exists; null when there is none. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object converte(Object valor, Class<?> tipo) {
		if (valor == null) {
			return null;
		}
		Class<?> alvo = tipo.isPrimitive() ? embrulho(tipo) : tipo;
		if (alvo.isInstance(valor) && alvo != String.class) {
			return valor;
		}
		String texto = valor.toString().trim();
		try {
			if (alvo == String.class) {
				// a blank field leaves the property null
				return valor instanceof Enum ? ((Enum<?>) valor).name() : texto.isEmpty() ? null : valor.toString();
			}
			if (alvo.isEnum()) {
				return texto.isEmpty() ? null : Enum.valueOf((Class<Enum>) alvo, texto);
			}
			if (valor instanceof Boolean) {
				boolean b = (Boolean) valor;
				return alvo == Integer.class ? Integer.valueOf(b ? 1 : 0) : null;
			}
			if (alvo == Boolean.class) {
				return valor instanceof Number ? Boolean.valueOf(((Number) valor).intValue() != 0) : texto.isEmpty() ? null : Boolean.valueOf(texto.equals("1") || Boolean.parseBoolean(texto));
			}
			if (valor instanceof java.util.Date) {
				long t = ((java.util.Date) valor).getTime();
				if (alvo == java.sql.Date.class) {
					return new java.sql.Date(t);
				}
				if (alvo == Timestamp.class) {
					return new Timestamp(t);
				}
				if (alvo == java.sql.Time.class) {
					return new java.sql.Time(t);
				}
				if (alvo == java.util.Date.class) {
					return new java.util.Date(t);
				}
				return null;
			}
			if (texto.isEmpty()) {
				return null;
			}
			if (alvo == Integer.class) {
				return valor instanceof Number ? ((Number) valor).intValue() : Integer.valueOf(texto);
			}
			if (alvo == Long.class) {
				return valor instanceof Number ? ((Number) valor).longValue() : Long.valueOf(texto);
			}
			if (alvo == Double.class) {
				return valor instanceof Number ? ((Number) valor).doubleValue() : Double.valueOf(texto);
			}
			if (alvo == BigDecimal.class) {
				return new BigDecimal(texto);
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return null;
	}

	private static Class<?> embrulho(Class<?> primitivo) {
		if (primitivo == int.class) {
			return Integer.class;
		}
		if (primitivo == long.class) {
			return Long.class;
		}
		if (primitivo == double.class) {
			return Double.class;
		}
		if (primitivo == boolean.class) {
			return Boolean.class;
		}
		return primitivo;
	}
}
