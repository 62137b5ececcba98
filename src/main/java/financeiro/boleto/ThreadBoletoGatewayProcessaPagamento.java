/*
 * Drains the shared BoletoGatewayPool map of pending boleto payments, which
 * ThreadBoletoGatewayVerificaBoletos fills. After a fixed two-minute start delay, each pass
 * settles every entry through BoletoGatewayManagerImpl.processarPagamento under the payment's
 * creator and removes it, then sleeps for the configured interval.
 */
package financeiro.boleto;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.impl.boleto.BoletoGatewayManagerImpl;
import financeiro.manager.impl.boleto.BoletoGatewayPool;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;

import java.util.Iterator;
import java.util.Map;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadBoletoGatewayProcessaPagamento extends Thread {

	private static ILogger logger = LogController.getInstance().getILogger();
	private volatile boolean isRunning = true;
	private long time = 1000L * 60 * 2; //2m

	public ThreadBoletoGatewayProcessaPagamento(long time) {
		this.time = time;
	}

	public void kill() {
		this.isRunning = false;
	}

	public void run() {
		try {
			// Fixed two-minute delay before the first pass, independent of the time field.
			sleep(1000L * 60 * 2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		while (this.isRunning) {
			try {
				if(!BoletoGatewayPool.getInstance().getToProcessarPagamento().isEmpty()) {
					logger.print("------- INICIANDO SERVICO DE PROCESSAMENTO DE PAGAMENTOS BAIXADOS --------------------------------------------");
					Iterator<Map.Entry<Integer, BoletoRegistroPagamento>> iter = BoletoGatewayPool.getInstance().getToProcessarPagamento().entrySet().iterator();
					BoletoGatewayManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
					
					// Holds the last user looked up, so a new lookup happens only when the creator
					// id differs from the previous entry's.
					Usuario usuario = null;
					while (iter.hasNext()) {
						System.out.println("Inicio: " + BoletoGatewayPool.getInstance().getToProcessarPagamento().size());
			            Map.Entry<Integer, BoletoRegistroPagamento> entry = iter.next();

			            BoletoRegistroPagamento registro = entry.getValue();
			            if(usuario == null || !usuario.getIdUsuario().equals(registro.getId_usuario_criacao())) {
							usuario = manager.findByOnlyPrimaryKey(new Usuario(registro.getId_usuario_criacao()), null);
			            }
						try {
							// The cast requires the cached BoletoGatewayManager to be a
							// BoletoGatewayManagerImpl; a failure for one payment is printed and
							// does not stop the rest.
							BoletoGatewayManagerImpl.processarPagamento((BoletoGatewayManagerImpl) manager, registro, usuario, "Recebido via SWA.PAY Boleto - Automaticamente", null);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						// Removed through the iterator whether processing succeeded or not; a
						// payment still AGUARDANDO can be queued again by the verification thread,
						// whose query excludes only boletos already in the pool.
						iter.remove();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				sleep(this.time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
