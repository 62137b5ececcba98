/*
 * Several times a day, creates accounts payable for the boleto fees of received payments. For each
 * active production gateway flagged to generate them, it queries fee totals of RECEBIDO
 * registrations grouped by organization and payment date. Each positive total goes to
 * BoletoGatewayManager.gerarContaPagarTarifa under the gateway's processing user. Failures are
 * printed, and the loop moves on to the next row or gateway.
 */
package financeiro.tarefa.agendada.swa.pay;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.boleto.BoletoRegistroTarifaQuery;

import java.util.ArrayList;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

@DisallowConcurrentExecution
public class TarefaAgendadaBoletoGatewayGerarContaPagarTarifas extends TarefaAgendadaCron{

	public String cronExpression() {
		// Fires at second 0, minute 0 of hours 6, 10, 12, 15, 18, 21 and 23, which is seven runs a
		// day.
		return "0 0 6,10,12,15,18,21,23 * * ?";
	}

	@Override
	public void executaTarefa(JobExecutionContext context) throws GenericException {
		try{
			ApplicationBaseManager manager = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			BoletoGatewayManager bgm = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			BoletoGateway bg = new BoletoGateway();
			bg.setGerarContaPagarTarifa(1);
			bg.setStatus("ATIVO");
			bg.setAmbiente(BoletoGateway.PRODUCAO);
			ArrayList<BoletoGateway> gateways = manager.findByOthersFields(bg, null);
			for(BoletoGateway gateway: gateways) {
				// Skips gateways missing an id or a processing user, and those whose server name
				// this server rejects.
				if(gateway == null || gateway.getIdBoletoGateway() == null || gateway.getIdUsuarioProcessamento() == null 
						|| !manager.validaServerName(gateway.getServerName())) {
					continue;
				}
				Usuario usuario = manager.findByOnlyPrimaryKey(new Usuario(gateway.getIdUsuarioProcessamento()), null);
					if(usuario == null) {
						continue;
					}
					// Takes registrations whose fee payable is not yet generated (a null flag
					// counts as 0) and whose payment processing is PROCESSADO. Their settlement
					// date must lie within 60 days of today in either direction, and that date
					// falls back from data_liquidacao to data_credito to data_pagamento.
					String where = "";
					where += " and coalesce(br.gerou_conta_pagar_tarifa,0) = 0 ";
					where += " and brpp.situacao_processamento = 'PROCESSADO' ";
					where += " and ABS(DATEDIFF(current_date, "
							+ " coalesce(br.data_liquidacao,coalesce(brpp.data_credito,br.data_pagamento)))"
							+ ") <=60 ";
					BoletoRegistroTarifaQuery br = new BoletoRegistroTarifaQuery();
					br.setIdBoletoGateway(gateway.getIdBoletoGateway());
					br.setStatus(BoletoRegistroStatus.RECEBIDO);
					// Grouping and ordering by b.id_org and dataPagamento yields one row, with its
					// fee total, per organization and date.
					ArrayList<BoletoRegistroTarifaQuery> datasPagamento = manager.findByOthersFields(br, usuario, where, " b.id_org,  dataPagamento ", " b.id_org,  dataPagamento ", null);
					for(BoletoRegistroTarifaQuery data: datasPagamento) {
						try{
							// A null or zero total creates nothing, and a failing row does not
							// stop the next one.
							if(data.getTotalTarifas() != null && data.getTotalTarifas() > 0 ) {
								bgm.gerarContaPagarTarifa(gateway, data.getTotalTarifas(), data.getDataPagamento(), data.getIdOrg(), usuario);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
