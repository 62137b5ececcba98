/*
 * Queues background jobs when a boleto registration reaches a waiting status, acting as a
 * persistence event on BoletoRegistro. An insert whose status is AGUARDANDO_AUTORIZACAO schedules
 * the register-boleto routine. An update whose status is AGUARDANDO_CANCELAMENTO schedules the
 * cancel routine. Both use normal priority and the caller's transaction, so the schedule is
 * written with the entity change.
 */
package financeiro.persistencia.tables.boleto;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.jobs.FinanceiroJobRoutines;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManagerServerCache;

public class BoletoRegistroEvent implements DAOEvent {
	@Override
	public void execute(Object entity, EventType eventType, IUsuario usuario, Transaction trx, FacadeFactory facadeFactory) throws GenericException {
		BoletoRegistro br = (BoletoRegistro) entity;

		// A null entity or a row without an id schedules nothing for either event type.
		if (br != null && br.getIdBoletoRegistro() != null) {
			if (EventType.AFTER_INSERT.equals(eventType)) {
				try {
					// The constant is the receiver, so a null status compares false and no job is
					// queued. Example: inserting with status AGUARDANDO_AUTORIZACAO queues
					// PAY_REGISTRAR_BOLETO once.
					if (BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.equals(br.getStatus()))
						ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class).agendarProcessamento(br,
								FinanceiroJobRoutines.PAY_REGISTRAR_BOLETO, FilaProcessamentoPriority.NORMAL, trx, (Usuario) usuario);
				} catch (Exception e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}

			if (EventType.AFTER_UPDATE.equals(eventType)) {
				try {
					// Checked on each update, so every save that leaves the status at
					// AGUARDANDO_CANCELAMENTO calls agendarProcessamento again.
					if (BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO.equals(br.getStatus()))
						ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class).agendarProcessamento(br,
								FinanceiroJobRoutines.PAY_CANCELAR_BOLETO, FilaProcessamentoPriority.NORMAL, trx, (Usuario) usuario);						
				} catch (Exception e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
	}

}
