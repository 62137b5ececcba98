/*
 * Checked exception for gateway failures, carrying either a plain message or a wrapped cause.
 */
package financeiro.nfse.exceptions;

public class NotaFiscalGatewayException extends Exception {

    public NotaFiscalGatewayException(String message) {
        super(message);
    }

    public NotaFiscalGatewayException(Throwable cause) {
        super(cause);
    }

}
