/*
 * Event hook for NotaFiscal objects that performs no persistence action.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public class NotaFiscalEvent implements DAOEvent {

    @Override
    public void execute(Object o, EventType eventType, IUsuario iUsuario, Transaction transaction, FacadeFactory facadeFactory) throws GenericException {

        // Only the cast takes effect, so passing an object of another type throws
        // ClassCastException.
        NotaFiscal nota = (NotaFiscal) o;
    }
}
