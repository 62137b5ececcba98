/*
 * Checked exception built from a message or wrapping a cause; it adds no fields or behavior of its
 * own.
 */
package financeiro.nfse.impl;

public class ManagerSaasAuthenticationException extends Exception {

    public ManagerSaasAuthenticationException(String message) {
        super(message);
    }

    public ManagerSaasAuthenticationException(Throwable cause) {
        super(cause);
    }
}
