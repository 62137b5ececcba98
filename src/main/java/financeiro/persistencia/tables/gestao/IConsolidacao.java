/*
 * Single-method contract for objects able to report whether they are consolidated.
 */
package financeiro.persistencia.tables.gestao;

public interface IConsolidacao {
	public boolean isConsolidado();

}
