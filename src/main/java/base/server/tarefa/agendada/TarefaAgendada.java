package base.server.tarefa.agendada;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import swa.persistency.exceptions.GenericException;

/**
 * A task of the server run once a day at the time of {@link #getHorario()}.
 */
public abstract class TarefaAgendada implements Job {

	/** The time of day (hour, minute, second of the date) it runs at. */
	public abstract Date getHorario();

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
