/*
 * A DAO event listener for Transacao that schedules a "TRANSACAO" webhook through
 * WebhookController. Insert always schedules AFTER_INSERT. Update schedules AFTER_UPDATE only when
 * ObjectComparator finds a difference from what findById returns for the same id. A null entity,
 * or one with no id, returns before any lookup, and other event types do nothing.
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

public class WebhookTransacaoEvent implements DAOEvent{

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx,
			FacadeFactory facadeFactory) throws GenericException {
		// The cast happens before the try block, so a non-Transacao entity throws
		// ClassCastException without being wrapped in GenericException.
		Transacao transacao = (Transacao) entity;
		
		// This guard stops findById and the webhook call from running with a null id, which the
		// contract listener does not check.
		if(transacao == null || transacao.getIdTransacao() == null) {
			return;
		}
		
		
		try {
			
			if(EventType.AFTER_UPDATE.equals(eventType)){
				ObjectComparator oc = new ObjectComparator();
				ObjectManager om = ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);
				
				// Loaded in a new ObjectManager with the same user, then compared field-wise with
				// the incoming entity.
				Transacao transacaoOld = om.findById(Transacao.class, transacao.getIdTransacao(), usuario);
				boolean isChanged = oc.objectContainsChanges(transacao, transacaoOld);
				
				if(isChanged) {
					// Scheduled inside the caller's transaction trx, with the transaction's
					// organization id and the user cast to Usuario.
					WebhookController.getInstance().agendarExecucaoWebhook("AFTER_UPDATE", "TRANSACAO", transacao.getIdTransacao(), transacao.getId_org(), (Usuario) usuario, trx);		
				}				
			}
			else if (EventType.AFTER_INSERT.equals(eventType)) {
				WebhookController.getInstance().agendarExecucaoWebhook("AFTER_INSERT", "TRANSACAO", transacao.getIdTransacao(), transacao.getId_org(), (Usuario) usuario, trx);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here, including a user that is not a Usuario, is logged and rethrown as
			// GenericException.
			throw new GenericException(e);
		}		

	}

}
