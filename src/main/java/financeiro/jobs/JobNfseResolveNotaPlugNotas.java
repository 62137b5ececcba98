/*
 * Runs the gateway manager's resolution routine for one service invoice from a queued job. The
 * entry's creator becomes the acting user. The reference id is the invoice id. The invoice's
 * gateway configuration is loaded and passed along with the invoice. Unlike the other invoice
 * jobs, this one checks neither the invoice status nor whether records exist, and any exception is
 * rethrown as a JobDelegatorException.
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

public class JobNfseResolveNotaPlugNotas implements IJobDelegator {

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		if(!FinanceiroJobRoutines.PLUG_NOTAS_RESOLVE_NOTA.equals(processo.getRotina())){
			return false;
		}
		
		if(processo.getIdReferencia() == null){
			return false;
		}
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo)
			throws JobDelegatorException {
		try{
			NotaFiscalGatewayManager nfm = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);
			
			// The creator id is passed directly, whether or not it is set.
			Usuario usuario = nfm.findById(Usuario.class, processo.getId_usuario_criacao(), null);
			
			// The reference id is converted with intValue before the lookup, which validaObjeto
			// allows because it has already rejected a null id.
			NotaFiscal nota = nfm.findById(NotaFiscal.class, processo.getIdReferencia().intValue(), usuario);
			
			NotaFiscalServicoGateway configGateway = nfm.findById(NotaFiscalServicoGateway.class, nota.get_idNotaFiscalServicoGateway(), usuario);
			
			nfm.resolverNota(nota, configGateway, usuario);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
	}
}
