/*
 * Subtype of the service's checked exception, built from a message only, so callers can catch it
 * apart.
 */
package financeiro.webservice;

public class AsaasServiceDuplicateEntryException extends AsaasServiceException {

    public AsaasServiceDuplicateEntryException(String message) {
        super(message);
    }

}
