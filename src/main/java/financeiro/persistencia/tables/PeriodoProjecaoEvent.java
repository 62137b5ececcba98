/*
 * Removes the tb_plano_conta_projecao rows tied to a PeriodoProjecao, inside the caller's
 * transaction, when a BEFORE_DELETE event is raised, so those dependents are removed before the
 * period row itself. Other event types do nothing. A failing SQL statement is printed and rethrown
 * as GenericException.
 */
package financeiro.persistencia.tables;

import java.sql.SQLException;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public class PeriodoProjecaoEvent implements DAOEvent{

	public void execute(Object entity, EventType eventType, IUsuario user, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
		// Cast happens before the event check, so any entity that is not a PeriodoProjecao fails
		// here for every event type.
		PeriodoProjecao pp = (PeriodoProjecao) entity;
		if(EventType.BEFORE_DELETE.equals(eventType)){
			try {
				trx.execute("delete from tb_plano_conta_projecao where id_periodo_projecao = " + pp.getIdPeriodoProjecao());
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException("Não foi possível deletar os planos de conta projeção", e1);
			}
		}
	}
}
