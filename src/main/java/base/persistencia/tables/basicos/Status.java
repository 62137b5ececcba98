/*
 * Two states, ATIVO and INATIVO; the String status fields of these beans are not typed with this
 * enum.
 */
package base.persistencia.tables.basicos;

public enum Status {
	ATIVO, INATIVO
}
