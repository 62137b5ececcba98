/*
 * Keeps a payment plan's stored installment count in step with its installment rows. When an
 * installment is inserted or deleted, the owning plan is loaded through the cached ObjectManager
 * inside the caller's transaction. Its count is then recomputed and the plan is updated in that
 * same transaction.
 */
package financeiro.persistencia.tables;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class PlanoPagamentoParcelaEvent implements DAOEvent {

	public void execute(Object entity, EventType eventType, IUsuario usuario,
			Transaction transaction, FacadeFactory facadeFactory)
			throws GenericException {
		try {			
			PlanoPagamentoParcela ppp = (PlanoPagamentoParcela)entity;
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			
			PlanoPagamento pp = 
				om.findById(PlanoPagamento.class, ppp.getIdPlanoPagamento(), transaction, usuario);
			// Every other event type leaves the plan untouched.
			if(EventType.AFTER_INSERT.equals(eventType) || EventType.AFTER_DELETE.equals(eventType)) {
				// A dynamic plan takes its maximum installment count instead of a count of rows.
				if(PlanoPagamento.DINAMICO.equals(pp.getParcelamento())) {
					pp.setQuantidadeDeParcelas(pp.getQuantidadeMaximaParcelamento());
					transaction.update(pp, usuario);
				} else {
					String where = "pp.id_plano_pagamento = " + pp.getIdPlanoPagamento();
					// Counts the plan's installments by running the installment entity's default
					// select, filtered on the plan id. For example, if three rows are left after a
					// delete, the count saved is 3.
					Integer parcs = om.countNumberRowsQuery(new PlanoPagamentoParcela().toSelect(where, null),usuario, transaction);
					pp.setQuantidadeDeParcelas(parcs);
					transaction.update(pp, usuario);
				}
			}
				
		} catch (RemoteException e) {
			e.printStackTrace();
			// A remote failure is wrapped in GenericException and rethrown to the caller.
			throw new GenericException(e);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
