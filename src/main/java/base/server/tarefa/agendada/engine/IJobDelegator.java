package base.server.tarefa.agendada.engine;

import base.persistencia.tables.job.FilaProcessamento;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;

/**
 * A job of the processing queue: it says which queued items it takes and runs them.
 */
public interface IJobDelegator {

	/** True when this job runs the item (its rotina and reference). */
	public boolean validaObjeto(FilaProcessamento processo);

	public void execute(FilaProcessamento processo) throws JobDelegatorException;
}
