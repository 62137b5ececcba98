/*
 * Checked exception for failures in NF-e batch handling, built from a message or a cause.
 */
package financeiro.nfse.impl;

public class NotaFiscalLoteException extends Exception{

    public NotaFiscalLoteException(String message) {
        super(message);
    }
    
    public NotaFiscalLoteException(Throwable t) {
        super(t);
    }

}
