/*
 * Keeps a single contract holder among a payer's responsibles when a ResponsavelFinanceiro with a
 * primary key is updated. It reloads the stored row. If the update switches responsavelContrato to
 * 1, it writes 0 to the other rows of the same payer and organisation inside the caller's
 * transaction.
 */
package financeiro.persistencia.tables;

import base.util.validate.Validate;

import java.rmi.RemoteException;
import java.sql.SQLException;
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

public class ResponsavelFinanceiroEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario,
			Transaction trx, FacadeFactory facadeFactory)
			throws GenericException {
		ResponsavelFinanceiro rf = (ResponsavelFinanceiro) entity;
		
		if(rf != null && rf.getIdResponsavelFinanceiro() != null){
			ResponsavelFinanceiro rx = new ResponsavelFinanceiro();
			rx.setIdResponsavelFinanceiro(rf.getIdResponsavelFinanceiro());
			try {
				ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
				rx = om.findByOnlyPrimaryKey(rx, trx, (Base) usuario);
				
				// Stored and incoming flags are compared with Validate.eq. An unchanged flag, such
				// as stored 1 and incoming 1, ends the event here.
				if(Validate.eq(rx.getResponsavelContrato(), rf.getResponsavelContrato()))
					return;
				
				// Only one responsible per payer may hold the contract: clear the flag on the others
				if(rf != null && EventType.BEFORE_UPDATE.equals(eventType) && Validate.eq(rf.getResponsavelContrato(), 1)){
					ResponsavelFinanceiro rf2 = new ResponsavelFinanceiro();
					rf2.setIdPagador( rf.getIdPagador() );
					rf2.setId_org(rf.getId_org());
					// Other rows are picked by payer and organisation and excluded by
					// idResponsavel, not by primary key, so further rows with the same responsible
					// keep their flag.
					ArrayList<ResponsavelFinanceiro> responsaveis = om.findByOthersFields(rf2, trx, (Base) usuario, " rf.id_responsavel <> '"+rf.getIdResponsavel()+"' ", null, null);
					try {
						for(ResponsavelFinanceiro responsavel : responsaveis){
							responsavel.setResponsavelContrato(0);
							// Runs on trx, so these writes commit or roll back together with the
							// triggering update.
							trx.update(responsavel, usuario);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				}
				
			} catch (RemoteException e1) {
				throw new GenericException(e1);
			}
			return;	
		}
		
	}

}
