/*
 * After a cheque is inserted, writes a matching cheque-movement row in the same transaction. The
 * movement copies the cheque's id, situation and bank-account id, is typed NOVO_CHEQUE, takes the
 * current timestamp and is stamped with the acting user. Other event types change nothing.
 */
package financeiro.persistencia.tables;

import financeiro.manager.ChequeManager;

import java.sql.SQLException;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManagerServerCache;

public class ChequeEvent implements DAOEvent {

	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction tr, FacadeFactory ff) throws GenericException {
		Cheque cc = (Cheque)entity;
		if(EventType.AFTER_INSERT.equals(eventType)){
			try{
				MovimentoCheque mcc = new MovimentoCheque();
				ChequeManager cmm = ObjectManagerServerCache.getInstance().newInstance(ChequeManager.class);
				mcc.setIdCheque(cc.getIdCheque());
				mcc.setSituacao(cc.getSituacao());
				mcc.setIdAgenciaConta(cc.getIdAgenciaConta());
				// The movement key is drawn through ChequeManager inside the caller's transaction
				// tr, before the row that uses it is inserted.
				mcc.setIdMovimentoCheque(cmm.getGen(mcc, tr));
				mcc.setTipo(MovimentoCheque.NOVO_CHEQUE);
				mcc.setDataMovimento(DateUtil.getTimestamp());
				mcc.setObservacao("Novo cheque");
				mcc.setDadosBasicos(usuario, true);
				// Any failure here is passed on to the caller, so the cheque insert does not
				// go through without its movement.
				try {
					tr.insert(mcc, usuario);
				} catch (SQLException e) {
					throw new GenericException(e);
				}
			}catch (Exception e) {
				throw new GenericException(e);
			}
		}
	}

}
