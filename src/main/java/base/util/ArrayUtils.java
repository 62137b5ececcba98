package base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Helpers over lists.
 */
public class ArrayUtils {

	/** The list cut into pages of up to tamanho elements, in order; an empty list gives no page. */
	public static <T> List<List<T>> paginarArray(List<T> lista, Integer tamanho) {
		List<List<T>> paginas = new ArrayList<>();
		if (lista == null) {
			return paginas;
		}
		for (int i = 0; i < lista.size(); i += tamanho) {
			paginas.add(new ArrayList<>(lista.subList(i, Math.min(i + tamanho, lista.size()))));
		}
		return paginas;
	}

	/** The result of conversor for each element, in order. */
	public static <T, R> ArrayList<R> convertTo(Collection<? extends T> lista, Function<? super T, ? extends R> conversor) {
		ArrayList<R> convertidos = new ArrayList<>();
		if (lista != null) {
			for (T t : lista) {
				convertidos.add(conversor.apply(t));
			}
		}
		return convertidos;
	}
}
