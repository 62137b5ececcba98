/*
 * Starts the background senders of service invoices for this server. It first checks that a server
 * name is set and that startup is not disabled, then registers a scheduled cron task. Next, for
 * each active gateway of type MANAGER_SAAS, it starts sender threads. Running threads are found by
 * name through Thread.getAllStackTraces, so a repeated call skips any sender whose thread is still
 * alive. When any company on a gateway has sequential sending, one shared sequential thread is
 * used instead of per-company threads for that gateway.
 */
package financeiro.nfse;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.server.Application;
import base.server.tarefa.agendada.TarefaAgendadaController;
import base.util.validate.Validate;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.tarefa.agendada.nfse.TarefaAgendadaEnvioNotasPlugNotas;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class NotaFiscalServiceFactory {

	/**
	 * Created on the first getInstance call; the private constructor leaves getInstance as the
	 * only way to obtain it.
	 */
	private static NotaFiscalServiceFactory instance;
	
	private NotaFiscalServiceFactory() {
	}
	
	public static NotaFiscalServiceFactory getInstance() {
		if(instance == null) {
			instance = new NotaFiscalServiceFactory();
		}
		return instance;
	}

	/*
	 *  INICIA ESSA DE PROCEMENTO PARA TODAS AS EMPRESAS
	 */
	public void startMultithreadByEmpresa() throws GenericException {
		
			//Validar param do servidor
			if( Validate.isNullOrEmpty( Application.getInstance().getServerName() )) {
				System.out.println("NotaFiscalServiceFactory.startMultithreadByEmpresa() -> serviço sem o parâmetro do server name");
				return;
			}
			
			String naoIniciarFilaProcessamento = System.getProperty("jacad.nao.iniciar.thread.nfse");
			// Only the exact value "1" disables the threads; a missing property or any other value
			// lets startup continue.
			if( naoIniciarFilaProcessamento != null && "1".equals(naoIniciarFilaProcessamento)) {
				System.out.println("====== THREAD DE NFSE DESABILITADA NESTE SERVER =======");
				return;
			}

			// The cron task is registered before the gateway lookup, so it stays registered even
			// if the lookup below throws and the exception is only printed.
			TarefaAgendadaController.getInstance().addTarefaAgendadaCron(new TarefaAgendadaEnvioNotasPlugNotas());
			
			try {
				ApplicationBaseManager manager = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
				
				// Query by example with only the status set, so every gateway with status ATIVO is
				// returned.
				NotaFiscalServicoGateway gat = new NotaFiscalServicoGateway();
				gat.setStatus(Status.ATIVO);
				ArrayList<NotaFiscalServicoGateway> gateways = manager.findByOthersFields(gat, null);
				
				for(NotaFiscalServicoGateway g : gateways) {
					//Inicia threads de envio
					if(GatewayNotaFiscal.MANAGER_SAAS.equals(g.getGateway())) {
						initManagerSaasThreads(manager, g);
					}
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
	}

	private void initManagerSaasThreads(ApplicationBaseManager manager, NotaFiscalServicoGateway g) throws RemoteException, GenericException {
		NotaFiscalEmpresa nfe = new NotaFiscalEmpresa();
		nfe.setIdNotaFiscalServicoGateway(g.getIdNotaFiscalServicoGateway());
		// Loads every company linked to this gateway, again by example with only the gateway id
		// set.
		ArrayList<NotaFiscalEmpresa> empresas = manager.findByOthersFields(nfe, null);
		//se uma empresa tiver envio sequencial, o envio sequencial será rodado
		if(empresas.stream().anyMatch(emp -> Validate.eq(emp.get_envioSequencial(),1))) {
			// The sequential thread has one fixed name, so while it is alive no second one is
			// started, even from another gateway. The return then skips per-company threads for
			// all companies on this gateway, including those without the sequential flag.
			if(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "THREAD_NFSE_EMPRESA_SEQUENCIAL".equals(t.getName()))) {
				ThreadNotaFiscalEnvioSequenciaV2 thread = new ThreadNotaFiscalEnvioSequenciaV2();
				thread.setName("THREAD_NFSE_EMPRESA_SEQUENCIAL");
				thread.start();
			}
			return;
		}
		
		List<ThreadNotaFiscalEnvioOrdenado> threads = new ArrayList<ThreadNotaFiscalEnvioOrdenado>(0);
        for(NotaFiscalEmpresa emp : empresas) {
        	
        	if(emp.getIdNotaFiscalServicoGateway() == null) {
        		System.out.println("====== THREAD DE NFSE -> Empresa id:"+emp.getIdNotaFiscalEmpresa()+" não possui gateway =======");
        		continue;
        	}
        	
        	NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
        	configGateway.setIdNotaFiscalServicoGateway(emp.getIdNotaFiscalServicoGateway());
        	// Adding this server's name means a gateway row matches only if its processing server
        	// is this one; otherwise the company is skipped with a log line, so each server runs
        	// threads only for gateways assigned to it.
        	configGateway.setIpServidorProcessamento(Application.getInstance().getServerName());
        	ArrayList<NotaFiscalServicoGateway> configs = manager.findByOthersFields(configGateway, null);
        	configGateway = configs.isEmpty() ? null : configs.get(0);
        	
        	if(configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null) {
        		System.out.println("====== THREAD DE NFSE -> Gateway id:"+emp.getIdNotaFiscalServicoGateway()+" -> server name não configurado =======");
        		continue;
        	}
        	
        	// For example, company id 42 gives THREAD_NFSE_EMPRESA_42; a live thread with that
        	// name means the sender already runs and the company is skipped.
        	String name = "THREAD_NFSE_EMPRESA_"+emp.getIdNotaFiscalEmpresa();
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			Iterator<Thread> iterator = threadSet.iterator();
			boolean hasThreadForOrg = false;
			while(iterator.hasNext()) {
				Thread thread = iterator.next();
				if(name.equals(thread.getName())) {
					hasThreadForOrg = true;
					break;
				}
			}
			
			if(hasThreadForOrg) {
				continue;
			}
        		
        	ThreadNotaFiscalEnvioOrdenado thread = new ThreadNotaFiscalEnvioOrdenado(emp);
        	thread.setName("THREAD_NFSE_EMPRESA_"+emp.getIdNotaFiscalEmpresa());
        	threads.add(thread);
        	
		}
		
		// Threads are collected first and started only after every company has been checked.
		for(ThreadNotaFiscalEnvioOrdenado t : threads) {
			t.start();
		}
	}

}
