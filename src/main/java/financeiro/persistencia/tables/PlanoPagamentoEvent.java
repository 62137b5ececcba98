/*
 * Keeps a payment plan's stored parcel count consistent before the plan is written. For a plan
 * whose parcelamento equals DINAMICO, the count is copied from the maximum number of parcels on
 * both insert and update. For any other plan, the count is recomputed on update only, by counting
 * the plan's rows in the parcel table.
 */
package financeiro.persistencia.tables;

import java.rmi.RemoteException;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class PlanoPagamentoEvent implements DAOEvent{

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx,
			FacadeFactory facadeFactory) throws GenericException {
		
		try {

			PlanoPagamento pp = (PlanoPagamento)entity;
			// The ObjectManager is fetched before the event type is checked, even though only the
			// update path uses it.
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			
			// Recalcula a quantidade de parcelas antes de atualizar o plano
			if (EventType.BEFORE_UPDATE.equals(eventType)) {
				
				if (PlanoPagamento.DINAMICO.equals(pp.getParcelamento())) {
					
					pp.setQuantidadeDeParcelas(pp.getQuantidadeMaximaParcelamento());
				
				} else {
					
					// The alias pp resolves because PlanoPagamentoParcela's default query joins
					// tb_plano_pagamento as pp. For example, id 7 yields "pp.id_plano_pagamento =
					// 7", and the count query returns the number of parcel rows for that plan.
					String where = "pp.id_plano_pagamento = " + pp.getIdPlanoPagamento();
					Integer parcs = om.countNumberRowsQuery(new PlanoPagamentoParcela().toSelect(where, null), usuario, trx);
					pp.setQuantidadeDeParcelas(parcs);
				}
				
			} 
						
			// On insert, non-dynamic plans keep whatever count the caller set, because the parcel
			// count is queried only on update.
			if (EventType.BEFORE_INSERT.equals(eventType)) {
		
				if (PlanoPagamento.DINAMICO.equals(pp.getParcelamento())) {
					pp.setQuantidadeDeParcelas(pp.getQuantidadeMaximaParcelamento());
				}
			} 
			
			
			
		} catch (RemoteException e) {
			// The RemoteException is printed and then rethrown as a GenericException, so the write
			// does not go ahead on failure.
			e.printStackTrace();
			throw new GenericException(e);
		}
		
	}


}
