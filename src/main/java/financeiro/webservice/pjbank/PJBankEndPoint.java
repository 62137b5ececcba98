/*
 * Defines an enum of endpoint identifiers with a single constant, TRANSACOES.
 */
package financeiro.webservice.pjbank;

public enum PJBankEndPoint {
	TRANSACOES
}
