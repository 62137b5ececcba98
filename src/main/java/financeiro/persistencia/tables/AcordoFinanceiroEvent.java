/*
 * Persistence event hook that stops any change to an AcordoFinanceiro whose consolidado value is 1
 * by throwing GenericException; the event type, user, transaction and factory are ignored.
 */
package financeiro.persistencia.tables;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public class AcordoFinanceiroEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario,
			Transaction trx, FacadeFactory facadeFactory) throws GenericException {

		AcordoFinanceiro ac = (AcordoFinanceiro) entity;
		// A null consolidado counts as not consolidated, so execute returns without effect.
		if (ac.getConsolidado() != null && (ac.getConsolidado().intValue() == 1))
			throw new GenericException("Não é permitido alterar um Acordo Financeiro Consolidado");
	}
	
}
