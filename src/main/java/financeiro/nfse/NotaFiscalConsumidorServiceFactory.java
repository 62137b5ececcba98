/*
 * Holds one process-wide instance with a list of ThreadNotaFiscalConsumidorEnvioOrdenado workers,
 * one per NotaFiscalEmpresa. startMultithreadByEmpresa is the entry point. It stops early when the
 * server has no name, when the property jacad.nao.iniciar.thread.nfe is "1", or when no gateway
 * configuration matches this server. Otherwise it creates a named thread for each empresa lacking
 * a live thread of that name and starts those still NEW. restart shuts down and interrupts every
 * listed thread, waits five seconds, then calls the entry point again.
 */
package financeiro.nfse;

import base.manager.config.ApplicationBaseManager;
import base.server.Application;
import base.util.validate.Validate;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class NotaFiscalConsumidorServiceFactory {

	private static ILogger logger = LogController.getInstance().getILogger();
	
	private static NotaFiscalConsumidorServiceFactory instance;
	
	/**
	 * Only ever grows, so it can still hold threads that were shut down.
	 */
	private ArrayList<ThreadNotaFiscalConsumidorEnvioOrdenado> threads;
	
	private NotaFiscalConsumidorServiceFactory() {
		threads = new ArrayList<ThreadNotaFiscalConsumidorEnvioOrdenado>(0);
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same one with its list.
	 */
	public static NotaFiscalConsumidorServiceFactory getInstance() {
		if (instance == null){
			instance = new NotaFiscalConsumidorServiceFactory();
		}
		return instance;
	}
	
	/**
	 * True once any thread has been listed, whether or not it is still alive.
	 */
	public boolean hasRunningThreads() {
		return Validate.isNotEmpty(threads);
	}
	
	/**
	 * Throws when nothing was ever registered. Otherwise it shuts down every listed thread,
	 * pauses, then starts new threads for the empresas again.
	 */
	public void restart() throws GenericException {
		if (Validate.isEmpty(threads)) {
			throw new GenericException("Não há threads para o processamento das Notas Fiscais. \nTalvez seja necessário reiniciar o serviço do SWA.JACAD");
		} else {
			for (ThreadNotaFiscalConsumidorEnvioOrdenado thread : threads) {
				thread.shutdown();
				thread.interrupt();
			}
			
			// espera 5 segundos para totalmente finalizar as threas ativas
			// antes de iniciá-las novamente
			try {
				// If this sleep is interrupted, the trace is printed and the restart carries on
				// without the full wait.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			startMultithreadByEmpresa();
		}
	}
	
	private void start() throws GenericException {
		
		if (Validate.isEmpty(threads)) {
			return;
		}
		
		for (ThreadNotaFiscalConsumidorEnvioOrdenado t : threads) {
			// A Thread may be started only once, or IllegalThreadStateException is thrown, so
			// threads from earlier rounds, running or finished, are skipped.
			if (t.getState() == Thread.State.NEW) {
				t.start();
			}
		}
	}
	
	public void startMultithreadByEmpresa() {
		if(Validate.isNullOrEmpty(Application.getInstance().getServerName()))
			return;
		
		String naoIniciarFilaProcessamento = System.getProperty("jacad.nao.iniciar.thread.nfe");
		if (naoIniciarFilaProcessamento != null && "1".equals(naoIniciarFilaProcessamento)) {
			System.out.println("====== THREAD DE NFE DESABILITADA NESTE SERVER =======");
			return;
		}
		try {
        	@SuppressWarnings("unchecked")
			ApplicationBaseManager manager = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
        	
        	NotaFiscalServicoGateway config = new NotaFiscalServicoGateway();
        	config.setIpServidorProcessamento(Application.getInstance().getServerName());
        	System.out.println("Application.getInstance().getServerName() "+Application.getInstance().getServerName());
        	// The probe carries this server's name as ip_servidor_processamento, and the extra
        	// condition requires that column to be non-blank.
        	ArrayList<NotaFiscalServicoGateway> configs= manager.findByOthersFields(config,null," coalesce(nfsg.ip_servidor_processamento, '') <> '' " , null, null);
        	if(Validate.isEmpty(configs)) {
        		// se não há configuracao no servidor atual, não subir as thread
        		return;
        		
        	}
			ArrayList<NotaFiscalEmpresa> empresas = manager.findByOthersFields(new NotaFiscalEmpresa(), null);
            
			for(NotaFiscalEmpresa emp: empresas) {
				String name = "THREAD_NFE_EMPRESA_"+emp.getIdNotaFiscalEmpresa();
				// Scans every live thread in the JVM, so a worker from an earlier call that is
				// still running prevents a duplicate for the same empresa.
				Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
	            Iterator<Thread> iterator = threadSet.iterator();
	            
	            boolean hasThreadForOrg = false;
	            while (iterator.hasNext()) {
	                Thread thread = iterator.next();
	                if(name.equals(thread.getName())) {
	                	hasThreadForOrg = true;
	                	break;
	                }
	            }
				
				if (!hasThreadForOrg) {
					ThreadNotaFiscalConsumidorEnvioOrdenado thread = new ThreadNotaFiscalConsumidorEnvioOrdenado(emp);
					thread.setName("THREAD_NFE_EMPRESA_"+emp.getIdNotaFiscalEmpresa());
					threads.add(thread);
				}
			}
			
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
