/*
 * Once a day, reprocesses the accounting movement conference month by month over a six-year window
 * and, when the configuration asks for it, sends a notification about inconsistencies. Work runs
 * only between 03:00 and 06:59. The hour is checked before starting and before each month, and
 * leaving the window ends the run without notifying. The configuration loaded at the start decides
 * whether the notification happens after the loop.
 */
package financeiro.tarefa.agendada.movimento.contabil;

import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.contabil.MovimentoConferenciaManager;
import financeiro.manager.impl.contabil.MovimentoConferenciaManagerImpl;

import java.rmi.RemoteException;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Quartz does not start a second run of this job while one is still executing.
 */
@DisallowConcurrentExecution
public class ThreadProcessarConferenciaMovimentoContabil extends TarefaAgendadaCron {
	
	private static ILogger logger = LogController.getInstance().getILogger();
	@Override
	public String cronExpression() {
		// Fires daily at 03:00:00, inside the window accepted by isHorarioValidoParaExecucao.
		return "0 0 3 * * ?";
	}

	private boolean isHorarioValidoParaExecucao() {
		Calendar cal = Calendar.getInstance();
		int hora = cal.get(Calendar.HOUR_OF_DAY);
		// Hours 3 through 6 inclusive, so work may continue until 06:59.
		return (hora >= 3 && hora <= 6);
	}
	
	@Override
	public void executaTarefa(JobExecutionContext ctx) throws GenericException {
		System.out.println("ThreadProcessarConferenciaMovimentoContabil.executaTarefa()");
		MovimentoConferenciaManagerImpl manager = null;
		try {
			manager = (MovimentoConferenciaManagerImpl)ObjectManagerServerCache.getInstance().getInstance(MovimentoConferenciaManager.class);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
			if (!isHorarioValidoParaExecucao()) {
				System.out.println("ThreadProcessarConferenciaMovimentoContabil.run() - fora do horário de execução, irá pausar por 5 minutos antes de tentar novamente.");
				return;
			}
	
			logger.print(" *** Tarefa agendada - Processar Conferencia movimentos *** - Inicio");
			ConfiguracaoGratuidades config = null;
			try {
				config = new ConfiguracaoGratuidades();
				// If this lookup throws, config keeps the freshly built instance rather than null,
				// and the notification check at the end still reads it.
				config = manager.findByCache(config, null);

				// With current year Y this covers Y-3 through Y+2: six years, 72 months, each
				// followed by a 3-second pause.
				for (int ano = DateUtil.currentYear() - 3; ano < DateUtil.currentYear() + 3; ano++) {
					System.out.println("ThreadProcessarConferenciaMovimentoContabil.run() ano: " + ano);
					for (int mes = 1; mes <= 12; mes++) {

						if (!isHorarioValidoParaExecucao()) {
						System.out.println("ThreadProcessarConferenciaMovimentoContabil.run() - fora do horário de execução, irá pausar por 5 minutos antes de tentar novamente.");
							// Returning here also skips the closing log line and the notification.
							return;
						}
						
						manager.processarPeriodo(ano, mes, new Usuario());
						Thread.sleep(3 * 1000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			logger.print(" *** Tarefa agendada - Processar Conferencia movimentos *** - fim");
		
		// Reached after the loop completes or after an exception inside it, but not after either
		// early return.
		if (config != null && Validate.eq(config.getNotificarInconsistenciaSlack(), 1)) {
			
			String opt = System.getProperty("jacad.nao.enviar.notificacao.aplicacao.para.director");
			
			// Setting this system property to "1" turns the notification off on this instance.
			if (opt != null && "1".equals(opt)) {
				logger.print(" *** Tarefa agendada - Processar Conferencia movimentos - RECURSO NAO HABILITADO NESTA INSTANCIA ***");
			} else {
				logger.print(" *** Tarefa agendada - Processar Conferencia movimentos - enviar notificacao *** - inicio");
				try {
					manager.notificarInconsistenciasDirector(config);
				} catch (Exception e) {
					e.printStackTrace();
				}
				logger.print(" *** Tarefa agendada - Processar Conferencia movimentos - enviar notificacao *** - fim");
			}
		}
		
	}

}
