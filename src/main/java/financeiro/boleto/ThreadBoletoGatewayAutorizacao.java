/*
 * Thread that waits a minute and then, until kill is called, logs a start message and sleeps one
 * minute per pass; the loop does no other work.
 */
package financeiro.boleto;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;

@Deprecated
public class ThreadBoletoGatewayAutorizacao extends Thread{
	private static ILogger logger = LogController.getInstance().getILogger();
	/**
	 * volatile so a kill call from another thread is seen by the loop. It takes effect only after
	 * the current sleep ends, because interruptions are printed and ignored.
	 */
	private volatile boolean isRunning = true;

	public void kill(){
		isRunning = false;
	}

	@Override
	public void run(){
		System.out.println("ThreadBoletoGatewayAutorizacao.run()");
		
		try {
			sleep(BoletoGatewayServiceFactory.MINUTO);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		
		while(isRunning){

			logger.print("------- INICIANDO SERVICO DE AUTORIZACAO DE BOLETOS --------------------------------------------");

			try {
				// serviço uma vez por minuto
				sleep(BoletoGatewayServiceFactory.MINUTO);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		} // end while
	}
}
