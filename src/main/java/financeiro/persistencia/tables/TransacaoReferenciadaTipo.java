/*
 * Holds the link types for TransacaoReferenciada; REEMBOLSO is its only value.
 */
package financeiro.persistencia.tables;

public enum TransacaoReferenciadaTipo {

	REEMBOLSO;
	
}
