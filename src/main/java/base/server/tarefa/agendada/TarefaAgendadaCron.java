package base.server.tarefa.agendada;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import swa.persistency.exceptions.GenericException;

/**
 * A task of the server run on the times of a Quartz cron expression.
 */
public abstract class TarefaAgendadaCron implements Job {

	/** A Quartz cron expression, e.g. "0 0/15 6-23 * * ?". */
	public abstract String cronExpression();

	public abstract void executaTarefa(JobExecutionContext context) throws GenericException;

	/** The name the task is scheduled under. */
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			executaTarefa(context);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobExecutionException(e);
		}
	}
}
