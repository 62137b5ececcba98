/*
 * Checked exception from gateway statement operations, built from a message or a wrapped
 * exception.
 */
package financeiro.manager.impl.swa.pay;

public class ExtratoContaException extends Exception {

	public ExtratoContaException(String msg) {
		super(msg);
	}

	public ExtratoContaException(Exception e) {
		super(e);
	}

}
