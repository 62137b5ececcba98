/*
 * Queue job that cancels, in one batch, the invoices awaiting cancellation on one invoice gateway.
 * It mirrors the batch send job: the reference is a gateway configuration id of type
 * ENVIO_NFSE_GATEWAY, and notes are picked by status, execution state and processing flag for that
 * gateway. The list then goes to cancelarNotas with the creating user.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.validate.Validate;

import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.ArrayList;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobNfseCancelarNotasPlugNotas implements IJobDelegator {

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		if(!FinanceiroJobRoutines.PLUG_NOTAS_CANCELAR_NOTA.equals(processo.getRotina())){
			return false;
		}

		if(processo.getIdReferencia()==null) return false;
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		try {
			NotaFiscalGatewayManager nfm = ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class);
			
			// Any other reference type ends the run without error or message.
			if(!"ENVIO_NFSE_GATEWAY".equals(processo.getTipoReferencia())) return;
			
			Usuario usuario = nfm.findById(Usuario.class, processo.getId_usuario_criacao(), null);
			NotaFiscalServicoGateway config = nfm.findById(NotaFiscalServicoGateway.class, processo.getIdReferencia(), usuario);
			
			if(config == null){
				System.out.println("JobEnvioLoteNfsePlugNotas.execute() -> gateway não encontrado!");
				return;
			}
			
			// Differs from the send query only in the status value; a note must be awaiting
			// cancellation and still flagged processando = 1 for this gateway.
			String where = " nf.nfse_status = '"+NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO+"' "
           			 + " and nf.status_processamento = '"+NotaFiscal.PROCESSAMENTO_EM_EXECUCAO+"' "
           			 + " and nf.processando  = '1' "
           			 + " and ne.id_nota_fiscal_servico_gateway = '"+ config.getIdNotaFiscalServicoGateway()+"' ";
			
			// The query runs with the session user rather than the creating user used for the
			// lookups and the cancellation.
			ArrayList<NotaFiscal> notas = nfm.findByOthersFields(new NotaFiscal(), Session.getUsuario(), where, null, null);

			if(Validate.isEmpty(notas)){
				System.out.println("JobEnvioLoteNfsePlugNotas.execute() -> notas não encontradas !");
				return;
			}
			
			nfm.cancelarNotas(notas, config, usuario);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
		
	}

}
