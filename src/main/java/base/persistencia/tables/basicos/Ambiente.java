/*
 * Two deployment environments, production and homologation, as bare enum constants.
 */
package base.persistencia.tables.basicos;

public enum Ambiente {
	PRODUCAO, HOMOLOGACAO
}
