/*
 * Runs once a day as a Quartz cron job that has TransacaoResumoInadimplenteManager recalculate the
 * summary of overdue receivable transactions, logging banner lines before and after. Both
 * @DisallowConcurrentExecution on the class and the synchronized executaTarefa keep two runs from
 * overlapping.
 */
package financeiro.tarefa.agendada.receita.inadimplente;

import base.server.tarefa.agendada.TarefaAgendadaCron;

import financeiro.manager.TransacaoResumoInadimplenteManager;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

@DisallowConcurrentExecution
public class TarefaAgendadaPersisteTransacaoResumoInadimplente extends TarefaAgendadaCron{

	private static final ILogger logger = LogController.getInstance().getILogger();
	
	public TarefaAgendadaPersisteTransacaoResumoInadimplente() {

	}

	/**
	 * Quartz reads the six fields as second, minute, hour, day of month, month and day of week,
	 * and the "?" leaves day of week unset.
	 */
	public String cronExpression() {
		//Dispara todo dia as 4 horas da manha
		return "00 00 04 * * ?";
	}

	@Override
	public synchronized void executaTarefa(JobExecutionContext context) throws GenericException {
		try {
			logger.print("--------------------- INICIADO O SERVIÇO DE ATUALIZAÇÃO DE ENCARGO DA RECEITA INADIMPLENTE ---------------------");
			logger.print("Horario inicio da Thread de recalculo da Inadimplencia");
			
			// The manager is fetched from the server cache on every run instead of being kept in a
			// field.
			TransacaoResumoInadimplenteManager manager = ObjectManagerServerCache.getInstance().getInstance(TransacaoResumoInadimplenteManager.class);
			manager.calculaTransacaoResumoInadimplenteLote(null, null, null);
			
			logger.print("Horario termino da Thread de recalculo da Inadimplencia");
			logger.print("-------------------- FINALIZADO O SERVIÇO DE ATUALIZAÇÃO DE ENCARGO DA RECEITA INADIMPLENTE --------------------");
		} catch (Exception e) {
			// Every exception stops here, so the scheduler sees a normal finish and still fires
			// the next day. The stack trace goes to standard error, not through logger.
			logger.print("Horario da exceção da Thread de recalculo da Inadimplencia");

			// Para não parar a tarefa e aguardar a proxima execução
			logger.print("----------------- SERVIÇO DE ATUALIZAÇÃO DE ENCARGO DA RECEITA INADIMPLENTE FINALIZADO POR ERRO ----------------");
			e.printStackTrace();
		}

	}
}
