/*
 * Keeps PIX gateways in step with the boleto gateway they point to, as a persistence event on
 * BoletoGateway. After a boleto gateway with an id is updated, the event finds every PixGateway
 * whose reference id equals that gateway id. It copies the Asaas API token onto each one and
 * updates it in the same transaction, so a failure there reaches the caller as a GenericException.
 */
package financeiro.persistencia.tables.boleto;

import financeiro.persistencia.tables.pix.PixGateway;

import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class BoletoGatewayEvent implements DAOEvent {
	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
		BoletoGateway gateway = (BoletoGateway) entity;

		// Runs only for AFTER_UPDATE; inserts, deletes and a gateway without an id change nothing.
		if (EventType.AFTER_UPDATE.equals(eventType) && gateway.getIdBoletoGateway() != null) {
			// Used as a query-by-example probe: only the reference id is set, so that is the field
			// the search filters on.
			PixGateway pg = new PixGateway();
			
			pg.setIdBoletoGatewayReferencia(gateway.getIdBoletoGateway());

			try {
				swa.persistency.manager.ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
				
				ArrayList<PixGateway> gateways = om.findByOthersFields(pg, trx, (Base) usuario);
				
				for (PixGateway pix : gateways) {
					pix.setAsaasTokenApi(gateway.getAsaasTokenApi());
					// Refreshes the audit data with the acting user before the update.
					pix.setDadosBasicos(usuario, false);
					
					trx.update(pix, usuario);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including one from an update partway through the loop, is rethrown
				// with only its message, which aborts the event for the whole transaction.
				throw new GenericException(e.getMessage());
			}

		}

	}

}
