/*
 * Background thread that, every time milliseconds, fetches account statements of ASAAS gateways
 * for a window around the current date through PayExtratoContaManager.verificaExtratoContaByDatas.
 * It repeats until kill clears isRunning, and any failure in a pass is printed and retried after
 * the sleep.
 */
package financeiro.tarefa.agendada.swa.pay;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.swa.pay.PayExtratoContaManagerImpl;
import financeiro.manager.swa.pay.PayExtratoContaManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadPayExtratoConta extends Thread{

	private static ILogger logger = LogController.getInstance().getILogger();
	private volatile boolean isRunning = true;
	private long time = 1000*60*3;
	
	
	public ThreadPayExtratoConta(long time){
		this.time = time;
	}
	
	/**
	 * Takes effect at the next loop check, after the current pass and sleep finish.
	 */
	public void kill() {
	        isRunning = false;
	}
	
	@Override
	public void run() {
			PayExtratoContaManager manager = null;
			ApplicationBaseManager ab = null;
			try{
				// The statement manager is built directly, while ApplicationBaseManager comes from
				// the server cache.
				manager = new PayExtratoContaManagerImpl();
				ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			}catch (RemoteException e) {
				e.printStackTrace();
			}
			while(isRunning){
				
				logger.print("------- INICIANDO SERVICO DE CONULTA DO EXTRATO CONTA --------------------------------------------");
				
				try {
					BoletoGateway bg = new BoletoGateway();
					// The gateway filter sets no status or account type, unlike the status and
					// document threads, so only the gateway column restricts the rows.
					String where = " bg.gateway in (";
					where += "		'ASAAS'"; 
					where += "	) ";
					ArrayList<BoletoGateway> gateways = manager.findByOthersFields(bg, null, where, "bg.gateway", null);
					for(BoletoGateway gateway: gateways) {
						if(gateway.getIdUsuarioProcessamento() == null) {
							System.out.println("THREAD CONSULTA EXTRATO CONTA - USUARIO NAO CONFIGURADO - " + gateway.getDescricao());
							continue;
						}
						if(!ab.validaServerName(gateway.getServerName())) {
							System.out.println("THREAD CONSULTA EXTRATO CONTA - SERVER NAME NAO CONFIGURADO - " + gateway.getDescricao());
							continue;
						}
						Usuario usuario = manager.findByOnlyPrimaryKey(new Usuario(gateway.getIdUsuarioProcessamento()), null);
						// Gateways whose processing user is not found are skipped.
						if(usuario == null) {
							continue;
						}
						//De 5 dias antes até 2 dias apos a data atual
						java.sql.Date inicio = DateUtil.adicionaDias(DateUtil.getSQLDate(), -5);
						// The window covers eight calendar days, counting today.
						java.sql.Date fim = DateUtil.adicionaDias(DateUtil.getSQLDate(), 2);
						manager.verificaExtratoContaByDatas(gateway, inicio, fim, usuario);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				try{
				    sleep(time);
				}catch(InterruptedException e) {
					// An interrupt only cuts the sleep short, and the loop continues while
					// isRunning holds.
					e.printStackTrace();
				}
			}
	        
	}

	

}
