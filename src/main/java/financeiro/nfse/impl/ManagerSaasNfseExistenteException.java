/*
 * Checked exception constructed from either a message or an underlying cause, nothing more.
 */
package financeiro.nfse.impl;

public class ManagerSaasNfseExistenteException extends Exception {

	public ManagerSaasNfseExistenteException(String message) {
		super(message);
	}

	public ManagerSaasNfseExistenteException(Throwable cause) {
		super(cause);
	}
}
