/*
 * Applies a PlugNotas return to its invoice from a queued job. The entry's reference id is not an
 * invoice but a stored data record holding the raw return payload. That payload is parsed into a
 * summary whose integration id locates the invoice. Only invoices waiting for an authorization or
 * cancellation return are processed, together with their issuing company. The stored payload is
 * deleted once processing succeeds. Any failure rethrows as a JobDelegatorException.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.job.FilaProcessamentoData;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalResumo;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobNfseProcessamentoRetornoPlugNotas implements IJobDelegator {

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		if(!FinanceiroJobRoutines.PLUG_NOTAS_NFSE_PROCESSAMENTO.equals(processo.getRotina())){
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
			
			// The lookup uses the reference id as the data record's primary key.
			FilaProcessamentoData data = new FilaProcessamentoData();
			data.setIdFilaProcessamentoData(processo.getIdReferencia());
			data = nfm.findByPrimaryKey(data, null);
			
			if(data == null){
				throw new JobDelegatorException("JobNfseProcessamentoRetorno.execute() -> data not found!");
			}
			
			PlugNotasNotaFiscalResumo resumo = PlugNotasNotaFiscalResumo.create(data.getDataObject());
			
			// A summary without an integration id cannot be matched to an invoice, so it is
			// treated as invalid.
			if(resumo == null || Validate.isNullOrEmpty(resumo.getIdIntegracao())){
				throw new JobDelegatorException("PlugNotasService.processarRetorno() -> invalid json");
			}
			
			// The entry's creator, when present, becomes the acting user for the remaining
			// lookups, the processing and the delete; otherwise null is used.
			Usuario usuario = null;
			if(processo.getId_usuario_criacao() != null){
				usuario = nfm.findById(Usuario.class, processo.getId_usuario_criacao(), null);
			}

			// The invoice is found by its integration id instead of its own id, by setting only
			// that field on a fresh bean.
			NotaFiscal nota = new NotaFiscal();
			nota.setIdIntegracao(resumo.getIdIntegracao());
			nota = nfm.findByPrimaryKey(nota, usuario);
			
			if(nota == null){
				throw new JobDelegatorException("JobNfseProcessamentoRetorno.execute() -> nota não encontrada para o idIntegracao: " + resumo.getIdIntegracao());
			}
			
			//não vai processar retorno se não estiver aguardando
			if(!StringUtil.in(nota.getNfseStatus(), new Object[]{NotaFiscal.NFSE_AGUARDANDO_RETORNO_AUTORIZACAO, NotaFiscal.NFSE_AGUARDANDO_RETORNO_CANCELAMENTO})){
				throw new JobDelegatorException("JobNfseProcessamentoRetorno.execute() -> nota não está aguardando retorno. idIntegracao: " + resumo.getIdIntegracao());
			}
			
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			empresa = nfm.findByOnlyPrimaryKey(empresa, usuario);
			
			// Both the parsed summary and the raw payload are handed over.
			nfm.processarRetorno(resumo, nota, empresa, data.getDataObject(), usuario);
			
			// The delete comes last, so a failure in any earlier step leaves the payload record in
			// place.
			nfm.delete(data, usuario);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
	}
}
