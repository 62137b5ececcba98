/*
 * Every two minutes, finds active, partially paid, unconsolidated transactions that qualify for a
 * residual-value debt and queues one processing entry for each under the
 * CRIAR_DIVIDA_VALOR_RESIDUAL routine. The SQL filter built here does the selection, and
 * FilaProcessamentoManager pages through the matches in batches of 50 and schedules each one.
 * Entries queued in one pass leave the filter's result, which is what lets the loop move on and
 * finish.
 */
package financeiro.tarefa.agendada;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.job.StatusFilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.persistencia.tables.Transacao;

import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class TarefaAgendadaCriacaoDividaValorResidual extends TarefaAgendadaCron {
	
	@Override
	public String cronExpression() {
		// Quartz seven-field expression: second 0 of every second minute, in any hour, day, month
		// and year.
		return "0 0/2 * ? * * *";
	}

	@Override
	public void executaTarefa(JobExecutionContext ctx) throws GenericException {
		try {
			
			Usuario usuario = null;
			
			Timestamp ti = DateUtil.getTimestamp();
			
			int QTDE_LOTE = 50;
			int limit = 0;
			int qtdeProcessados = 0;
			
			int offset = 0;
			
			Transacao tr = new Transacao();
			// Status and situation set on the example object act as equality filters alongside the
			// raw where clause.
			tr.setStatus(Transacao.ATIVO);
			tr.setSituacao(Transacao.PARCIAL);
			
			// A transaction qualifies when it is not consolidated, its organisation's financial
			// configuration enables the new installment with both day counts and the write-off
			// account set, a gratuity configuration allows the write-off, and it has an active
			// receipt old enough. For example, a receipt liquidated on day 1 with 10 days
			// configured passes from day 12, because day 1 plus 10 is day 11 and that must be
			// before today.
			String where = " coalesce(t.consolidado,0) = 0 and t.id_org in (" + 
					"select " + 
					"\tcf.id_org from " + 
					"\ttb_config_financeiro cf where " + 
					"\tcf.id_org = t.id_org " + 
					"\tand cf.criar_nova_parcela_vl_residual = 1 " + 
					"\tand cf.dias_nova_parcela_vl_residual is not null " + 
					"\tand dias_ultimo_rec_vl_residual is not null " + 
					"\tand cf.id_plano_conta_baixa_divida_residual is not null " + 
					") ";
			
			where+= " and exists(select 1 from tb_config_gratuidades x where x.gera_baixa_divida_residual = 1 ) ";
			
			where+= " and t.id_transacao in (" + 
					"select " + 
					"\ttr.id_transacao from " + 
					"\ttb_transacao_recebimento tr " + 
					"\t\tjoin tb_config_financeiro cf on (cf.id_org = tr.id_org) where " + 
					"\ttr.id_transacao = t.id_transacao " + 
					"\tand tr.status = 'ATIVO' " + 
					"\tand date_add(date(coalesce(tr.data_liquidacao, tr.data_recebimento)), interval cf.dias_ultimo_rec_vl_residual day) < current_date " + 
					" " + 
					") ";
			/* pegar somente transacoes que ja não tiveram o processamento agendado */
			where+=" and t.id_transacao not in (" + 
					"select " + 
					"\tfp.id_referencia from " + 
					"\ttb_fila_processamento fp where " + 
					"\tfp.status = '"+StatusFilaProcessamento.AGUARDANDO+"' " + 
					"\tand fp.rotina='"+FinanceiroJobRoutines.CRIAR_DIVIDA_VALOR_RESIDUAL+"' ) ";
			
				System.out.println("Iniciando loop de consulta e processamento de registros de: ");
				FilaProcessamentoManager fm =ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
				do {
					// limit stays 0: rows queued in the previous pass leave the filtered set, so
					// each pass reads the first unread batch.
					ArrayList<Transacao> result = fm.findByOthersFieldsWithPagination(tr, usuario, where, null, QTDE_LOTE, limit);
					
					// Comparing this count with 50 stops the loop on the first short batch,
					// including an empty one.
					offset = result.size();
					qtdeProcessados+=result.size();
					for (Transacao obj: result) {
						
						// The routine here must match the one in the where clause so that
						// transactions queued now are excluded from the next pass.
						fm.agendarProcessamento(obj, FinanceiroJobRoutines.CRIAR_DIVIDA_VALOR_RESIDUAL, FilaProcessamentoPriority.NORMAL, null, usuario);
						
					}
				} while (offset ==50);
				System.out.println("Horario de inicio: " + ti);
				System.out.println("Total de registros processados: " + qtdeProcessados);
				System.out.println("Horario de termino: " + DateUtil.getTimestamp());

		}catch(Exception e){
			// Errors are only printed, so the scheduler sees a normal completion and the next run
			// still starts two minutes later.
			e.printStackTrace();
		}
		
	}

}
