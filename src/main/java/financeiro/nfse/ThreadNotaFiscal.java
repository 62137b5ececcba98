/*
 * A deprecated polling loop for one organization's service invoices. Every five minutes it loads
 * the org's invoices that are outside the excluded statuses and whose gateway config names this
 * server, then passes each to NotaFiscalManager.processar. The loop runs until kill clears the
 * flag. The flag is read only at the top of each pass, so a pass in progress and the sleep after
 * it finish first. An error on one invoice is printed and the loop moves on; an error while
 * loading the list ends only that pass.
 */
package financeiro.nfse;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;

import financeiro.manager.impl.nfse.NotaFiscalManagerImpl;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.ArrayList;

import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManagerServerCache;

@Deprecated
public class ThreadNotaFiscal extends Thread {

	private static ILogger logger = LogController.getInstance().getILogger();
	/**
	 * Volatile so that a kill call from another thread is seen by the loop in run.
	 */
	private volatile boolean isRunning = true;
	private final Org org;
	
	public ThreadNotaFiscal(Org org) {
		super();
		this.org = org;
	}
	
	public void kill() {
	    isRunning = false;
	}
	
	@Override
	public void run() {
		
		while (isRunning){
			
			logger.print("------- INICIANDO SERVICO DA NFS-E --------------------------------------------");
			
			try{
				
				NotaFiscalManager manager = new NotaFiscalManagerImpl();
				ApplicationBaseManager ab =
				ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
				
				System.out.println("------- IP Servidor JACAD: "+ab.getServerIPAddress()+" ------");

				NotaFiscal n = new NotaFiscal();
				n.setId_org(org.getIdOrg());
				
				// Invoices in any listed status are excluded; the tab characters only pad the SQL
				// text.
				String whereNota = " nf.nfse_status NOT IN ("
						+ "\t\t\t\t'AGUARDANDO_LIBERACAO_ENVIO', "
						+ "\t\t\t\t'GERADA', "
						+ "\t\t\t\t'CANCELADA',"
						+ "\t\t\t\t'CANCELADA_MANUALMENTE',"
						+ "\t\t\t\t'NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS',"
						+ "\t\t\t\t'REJEITADA', "
						+ "\t\t\t\t'DESCARTADA', "
						+ "\t\t\t\t'DENEGADA', "
						+ "\t\t\t\t'DISPENSADA', "
						+ "\t\t\t\t'AUTORIZADA', "
						+ "\t\t\t\t'REGISTRADA', "
						+ "\t\t\t\t'ERRO_ENVIO' "
						+ "\t) ";
				
				// Limits the result to invoices whose gateway config has this server as its
				// processing server, the same server-name rule the factory uses.
				whereNota += " and conf_nf.ip_servidor_processamento = '"+Application.getInstance().getServerName()+"' ";
				
				// Ordered by lot ascending, so invoices are processed in lot order.
				ArrayList<NotaFiscal> notas = manager.findByOthersFields(n, null, whereNota, "nf.lote asc", null);
				Usuario usuario = null; 
				
				for (NotaFiscal nota : notas){
					
					// The emission user is reloaded only when it differs from the previous
					// invoice's user, so consecutive invoices by the same user share one lookup.
					if(usuario == null || !(usuario.getIdUsuario().equals(nota.getIdUsuarioEmissao()))){
						usuario = new Usuario(nota.getIdUsuarioEmissao());
						usuario = manager.findByOnlyPrimaryKey(usuario, null);
					}

					NotaFiscalServicoGateway config = new NotaFiscalServicoGateway();
					config.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
					// The gateway config is fetched by primary key for every invoice, with no
					// reuse between invoices.
					config = manager.findByOnlyPrimaryKey(config,usuario);

					try {
						
						logger.print("PROCESSANDO RPS LOTE: " + nota.getLote());
						nota = manager.processar(nota,config,usuario,org);
						
						// Status ainda sem resposta definitiva: processa novamente
						if (!NotaFiscal.NFSE_ERRO_ENVIO.equals(nota.getNfseStatus()) &&
							!NotaFiscal.NFSE_REGISTRADA.equals(nota.getNfseStatus()) &&
							!NotaFiscal.NFSE_PENDENTE.equals(nota.getNfseStatus()) &&
							!NotaFiscal.NFSE_ENVIADA.equals(nota.getNfseStatus()) &&
							!NotaFiscal.NFSE_GERADA.equals(nota.getNfseStatus()) &&
							!NotaFiscal.NFSE_AGUARDANDO_CONSULTA.equals(nota.getNfseStatus())) {
							// For any status outside the six listed, the invoice gets only the
							// first processar call; for those six it is processed a second time in
							// the same pass.
							continue;
						}

						nota = manager.processar(nota,config,usuario,org);
						
					} catch(Exception ee) {
						ee.printStackTrace();
					}

				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				
				// 300000 ms is five minutes between passes; an interrupt is printed and the loop
				// goes on, so only kill ends it.
				sleep(300000);
				
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
