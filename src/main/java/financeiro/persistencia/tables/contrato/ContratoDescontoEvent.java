/*
 * After a contract discount is inserted, updated or deleted, this loads every installment of that
 * contract through the shared ObjectManager and updates each one inside the same transaction.
 * Other event types, and discounts without a contract, are ignored.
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

public class ContratoDescontoEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario iUsuario, Transaction trx, FacadeFactory facade) throws GenericException {
		
		ContratoDesconto desconto = (ContratoDesconto) entity;
		
		// Without a contract id there is no set of installments to look up.
		if (desconto == null || desconto.getIdContrato() == null) {
			return;
		}
		
		if (!EventType.AFTER_INSERT.equals(eventType) && !EventType.AFTER_UPDATE.equals(eventType) && !EventType.AFTER_DELETE.equals(eventType)) {
			return;
		}
		
		try {
			
			Usuario usuario = (Usuario) iUsuario;
			
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			
			ContratoParcela cp = new ContratoParcela();
			cp.setIdContrato(desconto.getIdContrato());
			
			ArrayList<ContratoParcela> parcelas = om.findByOthersFields(cp, trx, usuario);
			
			for (ContratoParcela x : parcelas) {
				
				x.setDadosBasicos(usuario, false);
				trx.update(x, usuario);
			}
		}
		catch (Exception e) {
			
			// Any failure, including one from a single installment update, is wrapped in
			// GenericException and rethrown, so the caller decides what happens to the
			// transaction.
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
}
