package swa.persistency.event;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

/**
 * Listener that a bean registers with @Events; called on the writes it names, inside the write's transaction.
 */
public interface DAOEvent {

	void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException;
}
