/*
 * Checked exception declared by most PJBankService methods; every constructor only forwards its
 * arguments to the matching Exception constructor and adds no state.
 */
package financeiro.webservice.pjbank;

public class PJBankException extends Exception {

	public PJBankException() {
		super();
	}

	public PJBankException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public PJBankException(String message, Throwable cause) {
		super(message, cause);
	}

	public PJBankException(String message) {
		super(message);
	}

	public PJBankException(Throwable cause) {
		super(cause);
	}

}
