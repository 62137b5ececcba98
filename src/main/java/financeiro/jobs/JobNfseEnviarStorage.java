/*
 * Sends an authorized service invoice's file to storage as a queued job. validaObjeto accepts only
 * queue entries with this routine and a non-null reference id, and execute treats that id as the
 * invoice id. execute loads the invoice, its gateway configuration and, when configured, the
 * gateway's default user, then hands all three to the gateway manager's storage upload.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;

import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobNfseEnviarStorage implements IJobDelegator {

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		// Entries from any other routine are refused here.
		if(!FinanceiroJobRoutines.NFSE_ENVIO_STORAGE.equals(processo.getRotina())){
			return false;
		}
		
		if(processo.getIdReferencia() == null){
			return false;
		}
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		try {
			NotaFiscalGatewayManager nfm = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);
			
			// A reference type other than the invoice type ends the job quietly with no error,
			// unlike the missing-record and status checks below, which throw.
			if(!"NOTA_FISCAL".equals(processo.getTipoReferencia())){
				return;
			}
			
			NotaFiscal nota = nfm.findById(NotaFiscal.class, processo.getIdReferencia(), null);
			
			if(nota == null){
				throw new JobDelegatorException("JobNfseEnviarStorage.execute() -> nota fiscal não encontrada!");
			}
			
			// Any status other than authorized fails the job instead of uploading.
			if(!NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())){
				throw new JobDelegatorException("JobNfseEnviarStorage.execute() -> nota fiscal não autorizada!");
			}

			NotaFiscalServicoGateway configGateway = nfm.findById(NotaFiscalServicoGateway.class, nota.get_idNotaFiscalServicoGateway(), null);
			
			if(configGateway == null){
				throw new JobDelegatorException("JobNfseEnviarStorage.execute() -> gateway não encontrado!");
			}
			
			// Without a default user id on the gateway, null is passed as the user to the upload
			// call.
			Usuario usuario = null;
			if(configGateway.getIdUsuarioPadrao() != null){
				usuario = nfm.findById(Usuario.class, configGateway.getIdUsuarioPadrao(), null);
			}
			
			nfm.enviarArquivoStorage(nota, configGateway, usuario);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
	}
}
