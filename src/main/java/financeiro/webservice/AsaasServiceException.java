/*
 * Checked exception for the web service layer that can carry a message, an underlying cause, or
 * both.
 */
package financeiro.webservice;

public class AsaasServiceException extends Exception {

    public AsaasServiceException(String message) {
        super(message);
    }

    public AsaasServiceException(Throwable ex) {
        super(ex);
    }

    public AsaasServiceException(String message, Throwable ex) {
        super(message, ex);
    }

}
