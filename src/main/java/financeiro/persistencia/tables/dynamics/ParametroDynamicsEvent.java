/*
 * Checks a ParametroDynamics during a DAO event so that a second parameter cannot exist for the
 * same key. It copies field, period item, turno and the reference into a new probe object and
 * looks that probe up with the ObjectManager's findByPrimaryKey. If a stored parameter with an id
 * comes back, it throws GenericException, except on BEFORE_UPDATE when the match is the entity
 * itself. Every failure reaches the caller as a GenericException carrying the original message.
 */
package financeiro.persistencia.tables.dynamics;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class ParametroDynamicsEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario,
			Transaction trx, FacadeFactory facadeFactory)
			throws GenericException {
		ParametroDynamics pd = (ParametroDynamics) entity;
		
		if (pd == null) return;
		
		try {		
			ObjectManager manager = (ObjectManagerImpl) ObjectManagerServerCache.getInstance().newInstance(ObjectManager.class);			

			ParametroDynamics parametro = new ParametroDynamics();
			parametro.setField(pd.getField());
			parametro.setIdPeriodoItem(pd.getIdPeriodoItem());
			parametro.setTurno(pd.getTurno());
			
			// PRODUTO takes exactly one form of reference: either idReferencia with a blank
			// referencia, or referencia with a null idReferencia. Both set or both missing throws;
			// every other field copies idReferencia as it is, even when null.
			if ("PRODUTO".equals(pd.getField())) {
				if (pd.getIdReferencia() != null && Validate.isNullOrEmpty(pd.getReferencia())) {
					parametro.setIdReferencia(pd.getIdReferencia());
				} else if (pd.getIdReferencia() == null && !Validate.isNullOrEmpty(pd.getReferencia())) {
					parametro.setReferencia(pd.getReferencia());
				} else {
					throw new GenericException("Erro ao criar/atualizar parametro de produto.");
				}
			} else {
				parametro.setIdReferencia(pd.getIdReferencia());
			}
			
			// The probe is replaced by the lookup result, which may be null, so the checks below
			// must tolerate null.
			parametro = manager.findByPrimaryKey(parametro, (Usuario) usuario);		
			
			if (parametro != null && parametro.getIdParametro() != null) {
				// On an update, a match is a conflict only when its idParametro differs from the
				// entity's own, as compared by Validate.eq.
				if (!eventType.equals(EventType.BEFORE_UPDATE)) {
					throw new GenericException("Erro ao criar/atualizar parametro. Ja existe um parametro para a referencia informada.");
				} else if (!Validate.eq(pd.getIdParametro(), parametro.getIdParametro())) {
					throw new GenericException("Erro ao criar/atualizar parametro. Ja existe um parametro para a referencia informada.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} 		
	}	

}
