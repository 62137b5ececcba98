/*
 * Runs before a TransacaoItem is deleted and removes that item's tb_movimentacao_centro_custo rows
 * through the same Transaction.
 */
package financeiro.persistencia.tables;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public class TransacaoItemEvent implements DAOEvent {

	public void execute(Object entity, EventType event, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
		TransacaoItem item = (TransacaoItem) entity;
		// A null entity or any other event type does nothing.
		if (item != null && EventType.BEFORE_DELETE.equals(event)) {
			try {
				trx.execute("DELETE FROM tb_movimentacao_centro_custo WHERE id_transacao_item = " + item.getIdTransacaoItem());
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			}

		}
	}

}
