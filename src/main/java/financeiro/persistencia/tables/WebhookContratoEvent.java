/*
 * A DAO event listener for Contrato that schedules a "CONTRATO" webhook through WebhookController.
 * On insert it always schedules an AFTER_INSERT webhook. On update it loads the contract by id,
 * compares it with the incoming entity and schedules AFTER_UPDATE only when ObjectComparator
 * reports a change. Any other event type does nothing, and the schedule call receives the caller's
 * transaction.
 */
package financeiro.persistencia.tables;

import base.controller.WebhookController;
import base.persistencia.tables.permissoes.Usuario;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.util.ObjectComparator;

public class WebhookContratoEvent implements DAOEvent{

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx,
			FacadeFactory facadeFactory) throws GenericException {
		// The entity is cast without a check, so registering this listener on anything other than
		// Contrato throws ClassCastException before the try block.
		Contrato contrato = (Contrato) entity;
		
		try {

			if(EventType.AFTER_UPDATE.equals(eventType)){
				ObjectComparator oc = new ObjectComparator();
				ObjectManager om = ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);
				
				// The id comes from the incoming entity, so this path needs a contract that
				// already has an id.
				Contrato contratoOld = om.findById(Contrato.class, contrato.getIdContrato(), usuario);
				boolean isChanged = oc.objectContainsChanges(contrato, contratoOld);
				
				if(isChanged) {
					// The user is cast to Usuario, so an IUsuario of another type fails here and
					// is wrapped below.
					WebhookController.getInstance().agendarExecucaoWebhook("AFTER_UPDATE", "CONTRATO", contrato.getIdContrato(), contrato.getId_org(), (Usuario) usuario, trx);		
				}				
			}
			else if (EventType.AFTER_INSERT.equals(eventType)) {
				WebhookController.getInstance().agendarExecucaoWebhook("AFTER_INSERT", "CONTRATO", contrato.getIdContrato(), contrato.getId_org(), (Usuario) usuario, trx);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including the casts and lookups above, is printed and rethrown as
			// GenericException, so the caller's persistence operation sees the error.
			throw new GenericException(e);
		}		

	}

}
