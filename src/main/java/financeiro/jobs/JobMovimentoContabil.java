/*
 * Queue job that runs accounting movement processing for the entry's reference id, claiming only
 * PROCESSAMENTO_CONTABIL entries with a reference.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;

import financeiro.manager.contabil.MovimentoContabilManager;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobMovimentoContabil implements IJobDelegator {

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		if(!FinanceiroJobRoutines.PROCESSAMENTO_CONTABIL.equals(processo.getRotina())){
			return false;
		}

		if(processo.getIdReferencia()==null) return false;
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		
		try {
			MovimentoContabilManager mm = ObjectManagerServerCache.getInstance().getInstance(MovimentoContabilManager.class);
			// Only the reference id is supplied, as the third argument; every other argument is
			// null.
			mm.processarMovimentoContabil(null, null, processo.getIdReferencia(), null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is carried over, so unlike the other jobs here the original
			// exception is not attached as a cause.
			throw new JobDelegatorException(e.getMessage());
		}
		
	}

}
