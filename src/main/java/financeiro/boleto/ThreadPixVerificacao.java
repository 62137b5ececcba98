/*
 * Runs a background loop that looks up this application's configured server name and builds a
 * filter for Asaas PIX transactions that are unverified, not paid, belong to that server and have
 * invoice, charge and customer ids. After each pass it pauses 30 seconds. kill() clears a volatile
 * flag that is read only at the top of each pass. An empty server name ends run() for good, while
 * any exception is printed and followed by the same pause before the next pass.
 */
package financeiro.boleto;

import base.manager.config.ApplicationBaseManager;
import base.util.validate.Validate;

import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Thread de verificacao das cobrancas PIX pendentes do servidor configurado.
 * @deprecated
 */
@Deprecated
public class ThreadPixVerificacao extends Thread {
	
	/**
	 * One logger shared by every instance of the thread.
	 */
	private static ILogger logger = LogController.getInstance().getILogger();
	
	/**
	  * variavel de controle da thread
	  */
	private volatile boolean isRunning = true;

	/**
	 * Clearing the flag does not interrupt the sleep, so the thread can take up to 30 seconds plus
	 * the rest of the current pass to stop.
	 */
	public void kill() {
		this.isRunning = false;
	}

	@Override
	public void run() {

		while (isRunning) {
			logger.print("------- THREAD CANCELAMENTO PEDIDOS PIX --------------------");
			try {
				ApplicationBaseManager om = ObjectManagerServerCache.getInstance().getInstance( ApplicationBaseManager.class );

				// Returning here ends the thread, so a missing server name is never retried.
				if (Validate.isNullOrEmpty(om.getServerName())) {
					System.out.println("ThreadPixCancelamento.run() -> server name não configurado");
					return;
				}

				int linhasRetornadas = 0;
				int quantidadePixesVerificados = 0;

				do{
					PagamentoPixTransacao ppt = new PagamentoPixTransacao();
					ppt.set_gateway(IPixGateway.ASAAS);
					// coalesce makes a null verificado_integradora count as 0, which keeps the
					// row, and a null id count as '', which drops it.
					String where = " coalesce(ppt.verificado_integradora, 0) = 0 " +
							" and ppt.status_pedido not in( 'PAGO' ) " +
							" and pg.server_name = '" + om.getServerName() + "' ";

					where += " and coalesce(ppt.asaas_cobranca_invoice_number,'') <> '' ";
					where += " and coalesce(ppt.asaas_cobranca_id,'') <> '' ";
					where += " and coalesce(ppt.asaas_customer_id,'') <> '' ";
					
					System.out.println("ThreadPixCancelamento.executaTarefa() cancelados ate agora: " +	quantidadePixesVerificados );
					
				} while( linhasRetornadas != 0 );

				System.out.println("ThreadPixCancelamento.executaTarefa() qtde cancelados: + " + quantidadePixesVerificados );

			    System.out.println("ThreadPixCancelamento.run() todos os pixes foram cancelados, iniciando pausa de 30 segundos até a próxima execução." );

			    Thread.sleep(30000);
			} catch (Exception e) {
				e.printStackTrace();
				// Pausing after a failure keeps a repeating error from looping with no delay.
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
