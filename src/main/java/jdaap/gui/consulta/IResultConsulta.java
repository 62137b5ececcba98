package jdaap.gui.consulta;

/**
 * Receives the record chosen in a search window (null when none was chosen).
 */
public interface IResultConsulta<T> {

	void resultConsulta(T obj);
}
