package financeiro.persistencia.tables;

import base.controller.WebhookController;
import base.persistencia.tables.permissoes.Usuario;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public class WebhookTransacaoDescontoEvent implements DAOEvent{

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {

	// The cast sits outside the try, so a wrong entity type escapes as ClassCastException.
	TransacaoDesconto transacao = (TransacaoDesconto) entity;
		
		try {
			
		// A change in a discount is reported as an update of its transaction
		if(EventType.AFTER_DELETE.equals(eventType)){
			// Insert, update and delete send the same event with the parent transaction's id.
			WebhookController.getInstance().agendarExecucaoWebhook("AFTER_UPDATE", "TRANSACAO", transacao.getIdTransacao(), transacao.getId_org(), (Usuario) usuario, trx);	
		}
		else if (EventType.AFTER_INSERT.equals(eventType) || EventType.AFTER_UPDATE.equals(eventType)) {
			WebhookController.getInstance().agendarExecucaoWebhook("AFTER_UPDATE", "TRANSACAO", transacao.getIdTransacao(), transacao.getId_org(), (Usuario) usuario, trx);	
		}
		
	} catch (Exception e) {
		// Failures are printed and rethrown as GenericException.
		e.printStackTrace();
		throw new GenericException(e);
	}		
	}

}
