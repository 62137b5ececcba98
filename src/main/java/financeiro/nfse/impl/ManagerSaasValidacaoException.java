/*
 * Checked exception for validation errors reported by the SaaS service, built from a message or a
 * cause.
 */
package financeiro.nfse.impl;

public class ManagerSaasValidacaoException extends Exception {

	public ManagerSaasValidacaoException(String message) {
		super(message);
	}
	
    public ManagerSaasValidacaoException(Throwable cause) {
        super(cause);
    }
}
