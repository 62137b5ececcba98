/*
 * Starts the periodic gateway background threads: boleto checks, payment queries, payment
 * processing, write-off queries, account statements and the two account-credentialing threads. A
 * lazily created singleton gives access to startThread, which builds each thread with its interval
 * in milliseconds, names it and starts it. Every call to startThread starts a fresh set.
 */
package financeiro.boleto;

import financeiro.tarefa.agendada.swa.pay.ThreadPayDocumentacaoConta;
import financeiro.tarefa.agendada.swa.pay.ThreadPayExtratoConta;
import financeiro.tarefa.agendada.swa.pay.ThreadPayStatusConta;

public class BoletoGatewayServiceFactory {

	private static BoletoGatewayServiceFactory instance;
	/**
	 * One hour in milliseconds (60 × 60 × 1000). Intervals are multiples of it, e.g. 4 * HORA =
	 * 14,400,000.
	 */
	private static final long HORA = 3600000;
	public static final long MINUTO = 60000;
	
	private BoletoGatewayServiceFactory(){}
		
	public static BoletoGatewayServiceFactory getInstance(){
		
		if(instance==null){
			instance = new BoletoGatewayServiceFactory();
		}
		
		return instance;
	}

	/**
	 * Threads are started in order inside one try. An exception in any step stops the later ones
	 * from starting, while those already running keep going; the error is only printed.
	 */
	public void startThread(){

		try {
			// a cada 4 horas
			ThreadBoletoGatewayVerificaBoletos thread3 = new ThreadBoletoGatewayVerificaBoletos(4 * HORA);
			thread3.setName("THREAD_BOLETO_GATEWAY_VERIFICA_BOLETOS");
			thread3.start();
		
			// a cada 3 horas
			ThreadBoletoGatewayConsultaPagamentos thread5 = new ThreadBoletoGatewayConsultaPagamentos(3 * HORA);
			thread5.setName("THREAD_BOLETO_GATEWAY_CONSULTA_PAGAMENTO_POR_DATA");
			thread5.start();
			
			// a cada 5 minutos
			ThreadBoletoGatewayProcessaPagamento thread6 = new ThreadBoletoGatewayProcessaPagamento(5 * MINUTO);
			thread6.setName("THREAD_BOLETO_GATEWAY_PROCESSA_PAGAMENTO");
			thread6.start();
			
			// 1 vez ao dia
			ThreadBoletoGatewayConsultaBaixas thread7 = new ThreadBoletoGatewayConsultaBaixas(24 * HORA);
			thread7.setName("THREAD_BOLETO_GATEWAY_CONSULTA_BAIXAS_POR_DATA");
			thread7.start();
				
			initThreadsExtratoBancario();
			
			initThreadsCredenciamento();
			
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	private static void initThreadsExtratoBancario() {
		//a cada 12 horas - (43200000)
		ThreadPayExtratoConta thread8 = new ThreadPayExtratoConta(12* HORA);
		thread8.setName("THREAD_BOLETO_GATEWAY_EXTRATO_CONTA");
		thread8.start();
	}
	
	private static void initThreadsCredenciamento(){
		// Both credentialing threads run with a one-hour interval.
		ThreadPayDocumentacaoConta thread9 = new ThreadPayDocumentacaoConta(HORA);
		thread9.setName("ThreadPayDocumentacaoConta");
		thread9.start();
		
		ThreadPayStatusConta thread10 = new ThreadPayStatusConta(HORA);
		thread10.setName("ThreadPayStatusConta");
		thread10.start();
	}
	
}
