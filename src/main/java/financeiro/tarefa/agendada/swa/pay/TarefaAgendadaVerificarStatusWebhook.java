/*
 * Once an hour, asks SwaPayManager to verify the state of the Pix webhooks, then prints the start
 * and end times of the run.
 */
package financeiro.tarefa.agendada.swa.pay;

import base.server.tarefa.agendada.TarefaAgendadaCron;

import financeiro.manager.boleto.SwaPayManager;

import java.sql.Timestamp;

import jdaap.gui.components.data.DateUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

@DisallowConcurrentExecution
public class TarefaAgendadaVerificarStatusWebhook extends TarefaAgendadaCron{

	@Override
	public String cronExpression() {
		// Seven Quartz fields, the last being year, fire at second 0 and minute 0 of every hour.
		return "0 0 * ? * * *";
	}

	@Override
	public void executaTarefa(JobExecutionContext context) throws GenericException {
		Timestamp ti = DateUtil.getTimestamp();
		try{
			SwaPayManager manager = ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class);
			manager.verificarSituacaoWebhooksPix();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing wrapped in GenericException means the timing lines below print only after
			// a successful check.
			throw new GenericException(e);
		}
		System.out.println(" TarefaAgendadaVerificarStatusWebhook ");
		System.out.println("Horario de inicio: " + ti);
		System.out.println("Horario de termino: " + DateUtil.getTimestamp()); 
	}

}
