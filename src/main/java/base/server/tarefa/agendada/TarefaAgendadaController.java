/*
 * Quartz by default builds a new job object for each firing. Here the constructor installs a job
 * factory that instead returns the added instance, looked up by job name in tarefas, so agendar
 * must store the instance before it schedules it. Both add methods turn a task into a Quartz
 * schedule and pass it to agendar.
 */
package base.server.tarefa.agendada;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.ScheduleBuilder;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import swa.persistency.exceptions.GenericException;

/**
 * Keeps the server's scheduled tasks in one Quartz scheduler. Each task runs as the instance
 * that was added; a task added again under the same name replaces the first.
 */
public class TarefaAgendadaController {

	private static TarefaAgendadaController instance;

	private final Scheduler scheduler;
	private final Map<String, Job> tarefas = new ConcurrentHashMap<>();

	private TarefaAgendadaController() throws GenericException {
		try {
			scheduler = StdSchedulerFactory.getDefaultScheduler();
			scheduler.setJobFactory((bundle, sched) -> tarefas.get(bundle.getJobDetail().getKey().getName()));
			// Started in the constructor, so a task begins firing as soon as it is scheduled.
			scheduler.start();
		} catch (SchedulerException e) {
			throw new GenericException(e);
		}
	}

	public static synchronized TarefaAgendadaController getInstance() throws GenericException {
		if (instance == null) {
			instance = new TarefaAgendadaController();
		}
		return instance;
	}

	public void addTarefaAgendadaCron(TarefaAgendadaCron tarefa) throws GenericException {
		// Cron tasks start from now; the expression alone decides the times.
		agendar(tarefa.getName(), tarefa, CronScheduleBuilder.cronSchedule(tarefa.cronExpression()), new Date());
	}

	/**
	 * Runs the task every day at the time of its {@link TarefaAgendada#getHorario()}; an
	 * EVERY_CUSTOM one every {@link TarefaAgendada#getPeriodo()} from that time (or from now).
	 */
	public void addTarefaAgendada(TarefaAgendada tarefa) throws GenericException {
		if ("EVERY_CUSTOM".equals(tarefa.getPeriodicidade())) {
			// Example: a getPeriodo() of 2 * PERIODO_HORA gives 7200000 ms between firings. After
			// a missed firing, Quartz waits for the next slot and keeps the remaining count rather
			// than catching up.
			SimpleScheduleBuilder periodo = SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(tarefa.getPeriodo())
					.repeatForever().withMisfireHandlingInstructionNextWithRemainingCount();
			agendar(tarefa.getName(), tarefa, periodo, tarefa.isStartsImmediately() ? new Date() : tarefa.getHorario());
			return;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(tarefa.getHorario());
		// Only the hour and minute are used, so a getHorario() of 14:30:45 fires daily at
		// 14:30:00.
		agendar(tarefa.getName(), tarefa, CronScheduleBuilder.dailyAtHourAndMinute(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)), new Date());
	}

	private synchronized void agendar(String nome, Job tarefa, ScheduleBuilder<?> horario, Date inicio) throws GenericException {
		try {
			JobKey key = new JobKey(nome);
			// Deleting first lets a task with the same name replace the old job and trigger,
			// instead of scheduleJob failing on a duplicate key.
			if (scheduler.checkExists(key)) {
				scheduler.deleteJob(key);
			}
			tarefas.put(nome, tarefa);
			JobDetail job = JobBuilder.newJob(tarefa.getClass()).withIdentity(key).build();
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(nome).startAt(inicio).withSchedule(horario).build();
			scheduler.scheduleJob(job, trigger);
		} catch (SchedulerException | RuntimeException e) {
			throw new GenericException(e);
		}
	}
}
