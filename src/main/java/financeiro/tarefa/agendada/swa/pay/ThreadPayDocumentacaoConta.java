/*
 * Background thread that, every time milliseconds, finds active ASAAS gateways of type
 * ASAAS_CONTA_SWA that still have a document not yet approved. It asks
 * PayManager.sincronizarDocumentacao to sync each one's documents. The loop runs until kill clears
 * isRunning, and a failing pass is printed and tried again after the sleep.
 */
package financeiro.tarefa.agendada.swa.pay;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.swa.pay.PayExtratoContaManager;
import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

public class ThreadPayDocumentacaoConta extends Thread{

	private static ILogger logger = LogController.getInstance().getILogger();
	private volatile boolean isRunning = true;
	/**
	 * 180000 ms, or three minutes, but the constructor always replaces it with its argument.
	 */
	private long time = 1000*60*3;

	public ThreadPayDocumentacaoConta(long time){
		this.time = time;
	}
	
	/**
	 * The flag is read only at the top of the loop, so the thread stops after its current pass and
	 * sleep.
	 */
	public void kill() {
	        isRunning = false;
	}
	
	@Override
	public void run() {
			PayExtratoContaManager manager = null;
			ApplicationBaseManager ab = null;
			try{
				manager = ObjectManagerServerCache.getInstance().newInstance(PayExtratoContaManager.class);
				ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			}catch (RemoteException e) {
				e.printStackTrace();
			}
			while(isRunning){
				logger.print("------- INICIANDO SERVICO DE SINCRONIZAÇÃO DE DOCUMENTOS --------------------------------------------");
				try {
					BoletoGateway bg = new BoletoGateway();
					bg.setGateway(BoletoGateway.ASAAS);
					bg.setAsaasTipoConta(BoletoGateway.ASAAS_CONTA_SWA);
					bg.setStatus("ATIVO");
					// The exists subquery keeps gateways with at least one
					// tb_boleto_gateway_documento row whose status is not 'APROVADO'.
					String where = " exists(";
					where += "select ";
					where += "	x.id_boleto_gateway ";
					where += "from ";
					where += "	tb_boleto_gateway_documento x ";
					where += "where ";
					where += "	x.id_boleto_gateway = bg.id_boleto_gateway ";
					where += "	and x.status <> 'APROVADO' ) ";

					ArrayList<BoletoGateway> gateways = manager.findByOthersFields(bg, null, where, "bg.gateway", null);
					for(BoletoGateway gateway: gateways) {
						// Gateways lacking a processing user or an accepted server name are
						// reported on standard output and skipped.
						if(gateway.getIdUsuarioProcessamento() == null) {
							System.out.println("THREAD SINCRONIZAÇÃO DE DOCUMENTOS GATEWAY - USUARIO NAO CONFIGURADO - " + gateway.getDescricao());
							continue;
						}
						if(!ab.validaServerName(gateway.getServerName())) {
							System.out.println("THREAD SINCRONIZAÇÃO DE DOCUMENTOS GATEWAY - SERVER NAME NAO CONFIGURADO - " + gateway.getDescricao());
							continue;
						}
						Usuario usuario = manager.findByOnlyPrimaryKey(new Usuario(gateway.getIdUsuarioProcessamento()), null);
						PayManager bgm = ObjectManagerServerCache.getInstance().newInstance(PayManager.class);
						bgm.sincronizarDocumentacao(gateway, usuario);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				try{
				    sleep(time);
				}catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
	        
	}

	

}
