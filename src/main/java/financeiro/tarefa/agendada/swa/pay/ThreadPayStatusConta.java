/*
 * Background thread that, every time milliseconds, finds active ASAAS gateways of type
 * ASAAS_CONTA_SWA whose account status is not yet 'APROVADA'. It asks
 * PayManagerImpl.verificarStatusConta to check each one. It runs until kill clears isRunning, and
 * errors are printed, with the next pass coming after the sleep.
 */
package financeiro.tarefa.agendada.swa.pay;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.swa.pay.PayExtratoContaManagerImpl;
import financeiro.manager.impl.swa.pay.PayManagerImpl;
import financeiro.manager.swa.pay.PayExtratoContaManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadPayStatusConta extends Thread{

	private static ILogger logger = LogController.getInstance().getILogger();
	private volatile boolean isRunning = true;
	private long time = 1000*60*3;

	public ThreadPayStatusConta(long time){
		this.time = time;
	}
	
	/**
	 * The flag is checked only at the loop top, so stopping waits for the current pass and sleep.
	 */
	public void kill() {
	        isRunning = false;
	}
	
	@Override
	public void run() {
			PayExtratoContaManager manager = null;
			ApplicationBaseManager ab = null;
			try{
				manager = new PayExtratoContaManagerImpl();
				ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			}catch (RemoteException e) {
				e.printStackTrace();
			}
			while(isRunning){
				logger.print("------- INICIANDO SERVICO DE VERIFICAÇÃO DE STATUS DO GATEWAY --------------------------------------------");
				try {
					BoletoGateway bg = new BoletoGateway();
					bg.setGateway(BoletoGateway.ASAAS);
					bg.setStatus("ATIVO");
					bg.setAsaasTipoConta(BoletoGateway.ASAAS_CONTA_SWA);
					// Approved accounts drop out of the query, so a gateway is checked on every
					// pass until its status becomes 'APROVADA'.
					String where = " bg.asaas_status_conta <> 'APROVADA' ";
					ArrayList<BoletoGateway> gateways = manager.findByOthersFields(bg, null, where, "bg.gateway", null);
					for(BoletoGateway gateway: gateways) {
						if(gateway.getIdUsuarioProcessamento() == null) {
							System.out.println("THREAD VERIFICAÇÃO DE STATUS DO GATEWAY - USUARIO NAO CONFIGURADO - " + gateway.getDescricao());
							continue;
						}
						if(!ab.validaServerName(gateway.getServerName())) {
							System.out.println("THREAD VERIFICAÇÃO DE STATUS DO GATEWAY - SERVER NAME NAO CONFIGURADO - " + gateway.getDescricao());
							continue;
						}
						Usuario usuario = manager.findByOnlyPrimaryKey(new Usuario(gateway.getIdUsuarioProcessamento()), null);
						// A fresh PayManagerImpl is built for each gateway in each pass.
						PayManagerImpl bgm = new PayManagerImpl();
						bgm.verificarStatusConta(gateway, usuario);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try{
				    sleep(time);
				}catch(InterruptedException e) {
					// An interrupt ends the sleep early but does not stop the loop.
					e.printStackTrace();
				}
			}
	        
	}

	

}
