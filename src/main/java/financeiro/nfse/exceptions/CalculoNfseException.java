/*
 * Checked exception for NFS-e calculation failures, built from a message or cause.
 */
package financeiro.nfse.exceptions;

public class CalculoNfseException extends Exception {

    public CalculoNfseException(String message) {
        super(message);
    }

    public CalculoNfseException(Throwable cause) {
        super(cause);
    }
}
