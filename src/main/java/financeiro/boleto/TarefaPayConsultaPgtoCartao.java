/*
 * Scheduled Quartz job that re-checks authorized card payments with the payment integrator for
 * this server's active gateways. It reads payments in batches of 20 ordered by id and asks
 * CartaoCreditoManagerImpl to verify each one using the user who processed it. It pauses between
 * payments and repeats until a batch comes back empty. Nothing runs when the server has no name.
 */
package financeiro.boleto;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.TarefaAgendadaCron;
import base.util.validate.Validate;

import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.manager.impl.cartao.CartaoCreditoManagerImpl;
import financeiro.persistencia.tables.cartao.PagamentoCartao;

import java.util.ArrayList;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Quartz will not start this job while a previous run is still active, and the method is also
 * synchronized.
 */
@DisallowConcurrentExecution
public class TarefaPayConsultaPgtoCartao extends TarefaAgendadaCron {

	private final static ILogger logger = LogController.getInstance().getILogger();

	/**
	 * Quartz fields are second, minute, hour, day-of-month, month, day-of-week: fires at 06:00,
	 * 06:15 … 23:45 every day.
	 */
	@Override
	public String cronExpression() {
		// A cada 15 minutos, das 6h as 23h
		return "0 0/15 6-23 * * ?";
	}

	@Override
	public synchronized void executaTarefa(JobExecutionContext ctx) throws GenericException {
		try {
			logger.print("---------------------------- INICIADO O SERVICO PAY DE CONSULTA DE PAGAMENTOS CARTAO ----------------------------");
			ApplicationBaseManager om = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);

			// Without a server name no gateway can match the filter, so the job stops early; the
			// finally block still logs the end.
			if (Validate.isNullOrEmpty(om.getServerName())) {
				return;
			}

			CartaoCreditoManagerImpl manager = (CartaoCreditoManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CartaoCreditoManager.class);
			// Keyset pagination: each batch starts after the last id seen. Because of this,
			// verified payments that keep the AUTORIZADO status are not fetched again in the same
			// run.
			Integer ultimoIdPagamentoCartao = null;
			int linhasRetornadas = 0;
			int quantidadeTotalPagVerificados = 0;

			do {
				PagamentoCartao pc = new PagamentoCartao();
				pc.setStatus(PagamentoCartao.AUTORIZADO);
				// Only payments from earlier days, or from today whose clock hour plus one is
				// below the current hour, are picked. Example: at 12:xx a payment from 10:59
				// qualifies (11 < 12), one from 11:05 does not (12 < 12 is false).
				// Recurring-charge payments are excluded.
				String where = " 1=1 " +
						" and bg.server_name = '" + om.getServerName() + "' " +
						" and g.id_boleto_gateway is not null " +
						" and bg.status = 'ATIVO' " +
						" and ( " +
						"\t\t( " +
						"\t\t\tdate(pag.data_pagamento) = current_date() " +
						"\t\t\tand hour(pag.data_pagamento) + 1 < hour(current_time()) " +
						"\t\t)  " +
						"\t\tOR date(pag.data_pagamento) < current_date() " +
						"\t) " +
						" and pag.id_recorrencia_cartao_credito is null ";


				if (ultimoIdPagamentoCartao != null) where += " and pag.id_pagamento_cartao > " + ultimoIdPagamentoCartao + " ";
				ArrayList<PagamentoCartao> pagamentosCartaoCredito = manager.findByOthersFields(pc, null, where, " pag.id_pagamento_cartao ", 20);

				if (!pagamentosCartaoCredito.isEmpty()) {
					ultimoIdPagamentoCartao = pagamentosCartaoCredito.get(pagamentosCartaoCredito.size() - 1).getIdPagamentoCartao();
				}

				linhasRetornadas = pagamentosCartaoCredito.size();
				quantidadeTotalPagVerificados += pagamentosCartaoCredito.size();

				logger.print("TarefaPayConsultaPgtoCartao.executaTarefa() -> Numero de pagamentos para verificar nessa iteração: " + linhasRetornadas );

				for (PagamentoCartao pgto : pagamentosCartaoCredito) {

					// Payments without a processing user are skipped without a check or a pause,
					// but they still count in the totals and still advance the last id.
					if (pgto.get_idUsuarioProcessamento() == null) continue;

					Usuario usuario = new Usuario();
					usuario.setIdUsuario(pgto.get_idUsuarioProcessamento());
					usuario.setId_org(pgto.getId_org());

					try {
						logger.print("TarefaPayConsultaPgtoCartao.executaTarefa().try().verificarSituacaoPagamentoComIntegradora() -> " +
								"idPagamentoCartao: "  + pgto.getIdPagamentoCartao() +
								" status: " + pgto.getStatus() +
								" gateway: " + pgto.get_idBoletoGateway() );

						manager.verificarSituacaoPagamentoComIntegradora(pgto, usuario);
					} catch (Exception e2) {
						logger.print("TarefaPayConsultaPgtoCartao.executaTarefa().catch().verificarSituacaoPagamentoComIntegradora() -> " +
								"idPagamentoCartao: "  + pgto.getIdPagamentoCartao() +
								" status: " + pgto.getStatus() +
								" gateway: " + pgto.get_idBoletoGateway() );
						e2.printStackTrace();
					}

					// The two-second pause makes a full batch of 20 checked payments take at least
					// 40 seconds. An interruption here leaves through the outer catch and ends the
					// run.
					Thread.sleep(2000);
				}

				logger.print("TarefaPayConsultaPgtoCartao.executaTarefa() -> verificados ate agora: "  + quantidadeTotalPagVerificados);

			} while (linhasRetornadas != 0);

			logger.print("TarefaPayConsultaPgtoCartao.executaTarefa() -> quantidade de verificados: + "  + quantidadeTotalPagVerificados);

		} catch (Exception e) {
			e.printStackTrace();
			logger.print("----------------------- SERVICO PAY DE CONSULTA DE PAGAMENTOS FINALIZADO CARTAO COM ERRO -------------------------");
		} finally {
			logger.print("--------------------------- FINALIZADO O SERVICO PAY DE CONSULTA DE PAGAMENTOS CARTAO ----------------------------");
		}
	}
}
