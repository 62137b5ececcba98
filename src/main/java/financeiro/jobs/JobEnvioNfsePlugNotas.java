/*
 * Queue job that issues a single invoice through the gateway recorded on that invoice. It handles
 * only NOTA_FISCAL references, loads the creating user, the note and then the note's gateway
 * configuration, and calls emitirNota. A missing note or gateway ends the run with a console
 * message instead of an exception.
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

public class JobEnvioNfsePlugNotas implements IJobDelegator {

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		if(!FinanceiroJobRoutines.PLUG_NOTAS_ENVIO_NFSE.equals(processo.getRotina())){
			return false;
		}

		if(processo.getIdReferencia()==null) return false;
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		try {
			NotaFiscalGatewayManager nfm = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);
			
			if(!"NOTA_FISCAL".equals(processo.getTipoReferencia())) return;
			
			Usuario usuario = nfm.findById(Usuario.class, processo.getId_usuario_criacao(), null);
			// The note is read with no user, while the gateway below is read with the creating
			// user.
			NotaFiscal nota = nfm.findById(NotaFiscal.class, processo.getIdReferencia(), null);
			
			if(nota == null){
				System.out.println("JobEnvioNfsePlugNotas.execute() -> nota não encontrada !");
				return;
			}
			
			// The gateway comes from the note itself, unlike the batch jobs, where the queue entry
			// names it.
			NotaFiscalServicoGateway config = nfm.findById(NotaFiscalServicoGateway.class, nota.get_idNotaFiscalServicoGateway(), usuario);
			
			if(config == null){
				System.out.println("JobEnvioNfsePlugNotas.execute() -> gateway não encontrado!");
				return;
			}
				
			nfm.emitirNota(nota, config, usuario);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
		
	}

}
