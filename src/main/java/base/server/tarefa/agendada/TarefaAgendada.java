package base.server.tarefa.agendada;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import swa.persistency.exceptions.GenericException;

/**
 * A task of the server run once a day at the time of {@link #getHorario()}, or, when its
 * periodicidade is EVERY_CUSTOM, every {@link #getPeriodo()} milliseconds from that time.
 */
public abstract class TarefaAgendada implements Job {

	/** One hour in milliseconds, the unit of {@link #getPeriodo()}. */
	public static final long PERIODO_HORA = 3600000L;

	/** The time of day (hour, minute, second of the date) it runs at. */
	public abstract Date getHorario();

	/** EVERY_DAY, or EVERY_CUSTOM to run every {@link #getPeriodo()}. */
	public String getPeriodicidade() {
		return "EVERY_DAY";
	}

	/** The interval of an EVERY_CUSTOM task, in milliseconds. */
	public Long getPeriodo() {
		return null;
	}

	/** An EVERY_CUSTOM task that starts now rather than at {@link #getHorario()}. */
	public boolean isStartsImmediately() {
		return false;
	}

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
