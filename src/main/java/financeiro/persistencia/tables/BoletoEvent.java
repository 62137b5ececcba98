/*
 * Hook for Boleto entities. The entity is cast to Boleto, which throws ClassCastException for any
 * other type, and the method then returns without further work.
 */
package financeiro.persistencia.tables;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public class BoletoEvent implements DAOEvent {

    @Override
    public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) 
    throws GenericException {
        Boleto boleto = (Boleto) entity;
        if(boleto == null) {
            return;
        }
    }
}
