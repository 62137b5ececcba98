/*
 * Reacts to a change in a ContratoConvenio by loading every ContratoParcela of its contract. It
 * then updates each one through the same transaction that made the change.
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

public class ContratoConvenioEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facade) throws GenericException {
		ContratoConvenio convenio = (ContratoConvenio) entity;
		
		// Returns without doing anything when there is no entity or no contract id, since there
		// are no installments to look up.
		if(convenio != null && convenio.getIdContrato() != null){
			if (EventType.AFTER_INSERT.equals(eventType) || EventType.AFTER_UPDATE.equals(eventType)
					|| EventType.AFTER_DELETE.equals(eventType)) {
				try {
					Usuario usr = (Usuario) usuario;
					ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
					
					ContratoParcela cp = new ContratoParcela();
					cp.setIdContrato(convenio.getIdContrato());
					
					// The probe object has only idContrato set, so the search matches all
					// installments of that contract.
					ArrayList<ContratoParcela> parcelas = om.findByOthersFields
							(cp, trx, usr);
					
					for (ContratoParcela x : parcelas) {
						x.setDadosBasicos(usr, false);
						trx.update(x, usr);
					}
					
				}
				catch (Exception e) {
					// Any failure, including a user that is not a Usuario, is printed, wrapped in
					// GenericException and rethrown, so the caller sees the event fail.
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
	}

}
