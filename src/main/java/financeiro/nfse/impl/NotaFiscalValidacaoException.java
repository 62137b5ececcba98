/*
 * Checked exception for NF-e validation failures, carrying either a message or a wrapped cause.
 */
package financeiro.nfse.impl;

public class NotaFiscalValidacaoException extends Exception{

    public NotaFiscalValidacaoException(String message) {
        super(message);
    }
    
    public NotaFiscalValidacaoException(Throwable t) {
        super(t);
    }

}
