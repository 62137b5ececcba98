/*
 * Scheduled Quartz job that queues cancellation work for boleto registrations awaiting
 * cancellation. It reads matching registrations in batches of 50 and schedules a
 * PAY_CANCELAR_BOLETO entry for each on the processing queue. The batch is repeated until fewer
 * than 50 come back. The filter limits it to active, non-GETNET gateways on this server, normal
 * (not early-collection) registrations, and ones not already waiting in the queue.
 */
package financeiro.boleto;

import base.manager.config.ApplicationBaseManager;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.job.StatusFilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.boleto.IBoletoGateway;

import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

@Deprecated
@DisallowConcurrentExecution
public class ThreadBoletoGatewayCancelamento extends TarefaAgendadaCron {
	
	@Override
	public String cronExpression() {
		// Fires at second 0 of every quarter hour, around the clock, every day.
		return "0 */15 * ? * *";
	}
	
	@Override
	public void executaTarefa(JobExecutionContext ctx) throws GenericException {
		try {
			
			ApplicationBaseManager om = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			
			// No user is set, so the query and the queue entries are made with a null user.
			Usuario usuario = null;
			
			Timestamp ti = DateUtil.getTimestamp();
			
			int QTDE_LOTE = 50;
			int limit = 0;
			int qtdeProcessados = 0;
			int offset = 0;
			
			BoletoRegistro br = new BoletoRegistro();
			br.setStatus(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO);

			String where = "bg.status = 'ATIVO'  and br.status = '" + BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO + "' "
					+ "\tand bg.gateway != '" + IBoletoGateway.GETNET + "' ";

			where += " and bg.server_name = '"+om.getServerName()+"' ";
			
			where += " and coalesce(br.is_cobranca_antecipada,0) = 0 "; //SOMENTE PARA REGISTROS DO TIPO BOLETO NORMAL
			where += " and br.id_boleto_registro not in (" +
						"select " +
						"\tfp.id_referencia from " +
						"\ttb_fila_processamento fp where " +
						"\tfp.status = '" + StatusFilaProcessamento.AGUARDANDO + "' " +
						"\tand fp.rotina='" + FinanceiroJobRoutines.PAY_CANCELAR_BOLETO + "' " +
						") ";

			System.out.println("Iniciando loop de consulta e processamento de cancelamento de boletos ");
			do {
				
				ArrayList<BoletoRegistro> result = (ArrayList<BoletoRegistro>) om.findByOthersFieldsWithPagination(br, usuario, where, null, QTDE_LOTE, limit);
				// Holds the batch size, not a position. Example: 120 pending gives batches of 50,
				// 50 and 20, and the loop stops after the third.
				offset = result.size();
				qtdeProcessados += result.size();
				
				// limit stays 0: the registrations queued below leave the filtered set.
				
				FilaProcessamentoManager fm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
				
				for(BoletoRegistro obj : result) {
					fm.agendarProcessamento(obj, FinanceiroJobRoutines.PAY_CANCELAR_BOLETO, FilaProcessamentoPriority.NORMAL, null , usuario);	
				} 
				
			}while(offset == QTDE_LOTE);
			
			System.out.println("Horario de inicio: " + ti);
			System.out.println("Total de registros processados: " + qtdeProcessados);
			System.out.println("Horario de termino: " + DateUtil.getTimestamp());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
