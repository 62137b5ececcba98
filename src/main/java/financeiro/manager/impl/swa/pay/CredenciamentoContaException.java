/*
 * Checked exception for account credenciamento failures, built from a message or a wrapped
 * exception.
 */
package financeiro.manager.impl.swa.pay;

public class CredenciamentoContaException extends Exception {

	public CredenciamentoContaException(String msg) {
		super(msg);
	}

	public CredenciamentoContaException(Exception e) {
		super(e);
	}

}
