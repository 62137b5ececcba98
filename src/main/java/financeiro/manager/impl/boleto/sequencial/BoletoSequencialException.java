/*
 * Checked exception with a message, raised when a boleto sequence number cannot be produced or
 * stored.
 */
package financeiro.manager.impl.boleto.sequencial;

public class BoletoSequencialException extends Exception {
	public BoletoSequencialException(String message) {
		super(message);
	}
}
