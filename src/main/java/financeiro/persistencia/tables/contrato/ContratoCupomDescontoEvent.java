/*
 * Reacts to an insert, update or delete of a ContratoCupomDesconto by loading every
 * ContratoParcela of the same contract. Each one is then saved again inside the caller's
 * transaction.
 */
package financeiro.persistencia.tables.contrato;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.persistencia.tables.ContratoParcela;

import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class ContratoCupomDescontoEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
		
		// The cast runs before the try block, so an entity of another type fails with a
		// ClassCastException that is not wrapped.
		ContratoCupomDesconto cupom = (ContratoCupomDesconto) entity;

		if(cupom != null && cupom.getIdContrato() != null){
			// On delete the entity still holds its contract id, so the installments are updated
			// after the coupon link is removed.
			if (EventType.AFTER_INSERT.equals(eventType) || EventType.AFTER_UPDATE.equals(eventType)
					|| EventType.AFTER_DELETE.equals(eventType)) {
				try {
					Usuario usr = (Usuario) usuario;
					ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
					
					ContratoParcela cp = new ContratoParcela();
					cp.setIdContrato(cupom.getIdContrato());
					
					// Only idContrato is set on the probe, so the lookup returns all installments
					// of that contract; an empty list means no updates.
					ArrayList<ContratoParcela> parcelas = om.findByOthersFields
							(cp, trx, usr);
					
					for (ContratoParcela x : parcelas) {
						x.setDadosBasicos(usr, false);
						trx.update(x, usr);
					}
					
				}
				catch (Exception e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		
	}

}
