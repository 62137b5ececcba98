/*
 * Guards CaixaConta writes: every registered event fails for a consolidated row. After an insert
 * or delete, it has the caixa manager record a history entry, passing along the current
 * transaction.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.CaixaManager;
import financeiro.manager.impl.CaixaManagerImpl;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManagerServerCache;

public class CaixaContaEvent implements DAOEvent {

	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
		CaixaConta caixa = (CaixaConta) entity;
		if (caixa.getConsolidado() != null && caixa.getConsolidado().intValue() == 1)
			throw new GenericException("Não é permitido alterar um fechamento de caixa/conta consolidado");

		if (EventType.AFTER_INSERT.equals(eventType) || EventType.AFTER_DELETE.equals(eventType)) {
			try {
				CaixaManagerImpl cm = (CaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);
				// An insert records FECHAMENTO and a delete records ABERTURA; other event types
				// never reach this line.
				String operacao = EventType.AFTER_INSERT.equals(eventType) ? CaixaContaHistorico.FECHAMENTO : CaixaContaHistorico.ABERTURA;
				cm.registrarOperacaoCaixa(caixa, operacao, (Usuario) usuario, trx);
			} catch (Exception e) {
				throw new GenericException(e);
			}
		}
	}
}
