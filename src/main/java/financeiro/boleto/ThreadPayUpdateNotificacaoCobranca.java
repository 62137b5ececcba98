/*
 * Scheduled daily job that queues Asaas client notification processing. It runs only when this
 * server has an AsaasNotificacao flagged atualizado. It then selects clients that are served by an
 * active Asaas boleto or pix gateway with client notification enabled, are not already waiting in
 * the processing queue for that routine, and hold an open active credit transaction. One queue
 * entry is scheduled per client, in pages of 50.
 */
package financeiro.boleto;

import base.manager.config.ApplicationBaseManager;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.job.StatusFilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;
import base.util.validate.Validate;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.asaas.AsaasNotificacao;

import java.sql.Timestamp;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadPayUpdateNotificacaoCobranca extends TarefaAgendadaCron{

	
	@Override
	public String cronExpression() {
		// Quartz fields are seconds, minutes, hours: fires at 07:00:00 every day.
		return "0 0 7 * * ?"; //Roda as 7 am
	}

	@Override
	public void executaTarefa(JobExecutionContext context) throws GenericException {
		try {
			
			ApplicationBaseManager om = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			if(Validate.isNullOrEmpty(om.getServerName())) {
				System.out.println("ThreadPayUpdateNotificacaoCobranca.run() -> server name não configurado");
				return;
			}
			
			AsaasNotificacao an = new AsaasNotificacao();
			an.setAtualizado(1);
			an.setServerName(om.getServerName());
			// The notification list only gates the run; its rows are not read further here.
			ArrayList<AsaasNotificacao> notificacoes = om.findByOthersFields(an, null, null, "an.evento asc", null);
			if(notificacoes.isEmpty()) {
				System.out.println("ThreadPayUpdateNotificacaoCobranca.run() -> sem notificoes alteradas.");
				return;
			}
			
			// Stays null for the whole run, so the queries and each agendarProcessamento call
			// receive a null user.
			Usuario usuario = null;
			
			Timestamp ti = DateUtil.getTimestamp();
			// Page size; a page shorter than this means the filtered set is exhausted.
			final int QTDE_LOTE = 50;
			int limit = 0;
					
			
			int qtdeProcessados = 0;
			int offset = 0;
			// Starting with 1=1 lets every appended filter begin with and; the NOT IN subquery on
			// AGUARDANDO queue rows is what drops clients from the result once they are scheduled.
			String where = " 1=1 ";
			
			
			where += "and ( "
					+ "		( "
					+ "			bg.id_boleto_gateway is not null "
					+ "			and bg.status='ATIVO' "
					+ "			and bg.gateway='ASAAS' "
					+ "			and bg.asaas_habilitar_notificacao_cliente = 1 "
					+ "		) "
					+ "		or "
					+ "		( "
					+ "			pg.id_pix_gateway is not null "
					+ "			and pg.status='ATIVO' "
					+ "			and pg.gateway='ASAAS' "
					+ "			and pg.asaas_habilitar_notificacao_cliente = 1 "
					+ "		) "
					+ "	) ";
			
			
			
			where += 
					" and ac.id_asaas_cliente not in ("
					+ "select "
					+ "	fp.id_referencia from "
					+ "	tb_fila_processamento fp where "
					+ "	fp.status = '"+StatusFilaProcessamento.AGUARDANDO+"' "
					+ "	and fp.rotina='"+FinanceiroJobRoutines.PAY_ASAAS_CLIENTE_NOTIFICACAO+"' "
					+ ") ";
			
			
			
			where += "and ac.id_perfil in ( "
					+ "		select "
					+ "			t.id_pagador "
					+ "		from "
					+ "			tb_transacao t "
					+ "		where "
					+ "			t.id_pagador = ac.id_perfil "
					+ "			and t.status='ATIVO' "
					+ "			and t.situacao ='ABERTO' "
					+ "			and t.operacao='+' "
					+ "	)";
			
			
			System.out.println("Iniciando loop de consulta e processamento de registros:");
			FilaProcessamentoManager fm = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
			do {
				// limit stays 0: the clients queued below leave the filtered set. offset holds
				// the size of the page just read, and the loop ends once that is below QTDE_LOTE.
				ArrayList<AsaasCliente> result = om.findByOthersFieldsWithPagination(new AsaasCliente(), usuario, where, null, QTDE_LOTE, limit);
				// Example: 120 matching clients give pages of 50, 50 and 20; the 20 stops the loop
				// and qtdeProcessados ends at 120.
				offset = result.size();
				qtdeProcessados += result.size();
				
				for(AsaasCliente obj: result) {
					// An exception from scheduling ends the whole run in the outer catch, leaving
					// any clients not yet scheduled for a later run.
					fm.agendarProcessamento(obj, FinanceiroJobRoutines.PAY_ASAAS_CLIENTE_NOTIFICACAO, FilaProcessamentoPriority.NORMAL, null, usuario);
				}
				
			} 
			while(offset == QTDE_LOTE);
			
			System.out.println("Horario de inicio: " + ti);
			System.out.println("Total de registros processados: " + qtdeProcessados);
			System.out.println("Horario de termino: " + DateUtil.getTimestamp());
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
