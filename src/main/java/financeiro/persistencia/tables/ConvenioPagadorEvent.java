/*
 * Runs as the before-insert, before-update and before-delete hook for ConvenioPagador, inside the
 * caller's transaction. Every GenericException it throws blocks the write. All three events first
 * reject a start date later than the end date. An update also reloads the stored row, and when the
 * convenio id changed, it refuses if installments of this link already carry another convenio. A
 * delete first detaches scholarship-grant requests, and an insert or update then rejects a
 * negative value.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class ConvenioPagadorEvent implements DAOEvent {

	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx,
			FacadeFactory facadeFactory) throws GenericException {
		
		// A null entity skips every check and lets the operation go ahead.
		ConvenioPagador cp =(ConvenioPagador)entity;
		if ( cp != null ) {
			// The comparison ignores the time of day, and only a result of 1 rejects. That is the
			// case of a start after the end, as the message states. Equal dates pass, and so does
			// a pair with either date null.
			if (cp.getDataInicio() != null && cp.getDataFim() != null 
					&& DateUtil.compareOnlyDates(cp.getDataInicio(),cp.getDataFim())==1) {
				throw new GenericException("Não é possível informar a data final de convênio anterior a data de inicio");
			}
			
			// Reloads the stored row to compare its convenio with the incoming one. If the lookup
			// throws RemoteException, the update is rejected.
			if (EventType.BEFORE_UPDATE.equals(eventType)) {
				// A bean that holds only the key serves as the lookup template for the stored
				// version of the row.
				ConvenioPagador cp2 = new ConvenioPagador();
				cp2.setIdConvenioPagador(cp.getIdConvenioPagador());
				
				try {
					ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class); 
					cp2 = om.findByPrimaryKey(cp2, trx, (Usuario)usuario);
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
				
				//
				// Se o tipo de convênio foi alterado
				//
				if (cp2 != null && !cp2.getIdConvenio().equals(cp.getIdConvenio())) {
					
					// The query looks for installments of this link whose convenio is not the new
					// one. Example: installments created under convenio 3 while the link moves to
					// 5 give a row, and the update is refused with that row's transaction id in
					// the message.
					String query = 
							" select "+
							" ti.id_transacao_item, ti.id_transacao "+
							" from "+
							" tb_convenio_pagador cp "+
							" inner join tb_transacao_item ti on ti.id_convenio_pagador = cp.id_convenio_pagador "+
							" where "+
							" cp.id_convenio_pagador = "+cp.getIdConvenioPagador()+" "+
							" and ti.id_convenio <> "+cp.getIdConvenio()+" ";
					
					try {
						ResultSet rs = trx.executeQuery(query);
						// Only the first matching row is read. The result set is closed before the
						// throw, because the throw skips the close below.
						if (rs.next()) {
							Integer idTransacao = rs.getInt("id_transacao");
							
							try {
								rs.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							throw new GenericException("Não é possivel alterar o convenio associado ao pagador pois já existem parcelas geradas com este convênio. Transação: "+idTransacao);
						}
						
						try {
							rs.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} catch (SQLException e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
					
				}
				
			}
			
			if (EventType.BEFORE_DELETE.equals(eventType)) {
				try {
					// Runs before the row is deleted and in the same transaction. Grant requests
					// pointing at this link lose the reference instead of keeping a dangling id.
					trx.execute(" update tb_pedido_concessao_bolsa pcb set pcb.id_convenio_pagador = null where pcb.id_convenio_pagador = '"+cp.getIdConvenioPagador()+"' ");
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
			
			// Only inserts and updates are checked; a delete never reaches this rejection.
			if ( ( EventType.BEFORE_INSERT.equals(eventType) || EventType.BEFORE_UPDATE.equals(eventType) )
					&& cp.getValor() < 0  ) {
				throw new GenericException("Não é possivel cadastrar valores negativos para Convênios.");
			}

		}
	
	}

}
