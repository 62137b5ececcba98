/*
 * Queue job that cancels the financial agreement named by the entry's reference id. validaObjeto
 * accepts only CANCELAR_ACORDO_FINANCEIRO entries that have a reference. execute then loads the
 * agreement, refuses it if consolidated or if its status is neither ATIVO nor PENDENTE, resolves
 * the org's default processing user from ConfiguracaoFinanceiro, and calls excluirAcordo as that
 * user. Every failure surfaces as a JobDelegatorException.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.AcordoFinanceiroManager;
import financeiro.persistencia.tables.AcordoFinanceiro;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobCancelaAcordoFinanceiro implements IJobDelegator {

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		try {
			AcordoFinanceiroManager afm = ObjectManagerServerCache.getInstance().getInstance(AcordoFinanceiroManager.class);
			
			AcordoFinanceiro af = new AcordoFinanceiro();
			af.setIdAcordoFinanceiro(processo.getIdReferencia());
			af = afm.findByOnlyPrimaryKey(af, null);
			
			// A lookup that returns null and one that returns an object without an id are both
			// treated as a missing agreement.
			if (af == null || af.getIdAcordoFinanceiro() == null) {
				throw new JobDelegatorException(
						"Acordo financeiro não encontrado para o código de referência informado.");
			}
			
			if (Validate.eq(af.getConsolidado(),1)) {
				throw new JobDelegatorException(
						"O acordo financeiro está consolidado e não pode ser cancelado.");
			}
			
			if (!AcordoFinanceiro.ATIVO.equals(af.getStatus())
					&& !AcordoFinanceiro.PENDENTE.equals(af.getStatus())) {
				throw new JobDelegatorException(
						"O acordo financeiro informado não está mais ativo/pendente");
			}
			
			// The configuration is keyed by org, so the agreement's org decides which default user
			// runs the cancellation.
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(af.getId_org());
			config = afm.findByPrimaryKey(config, null);
			if(config==null) {
				throw new JobDelegatorException("Configuração financeira não encontrada para a Org informada.");
			}
			
			if(config.getIdUsuarioPadraoProcessamento()==null) {
				throw new JobDelegatorException("Usuário de processamento de rotinas da configuração financeira não encontrado.");
			}
			Usuario usuario = new Usuario();
			usuario.setIdUsuario(config.getIdUsuarioPadraoProcessamento());
			usuario = afm.findByOnlyPrimaryKey(usuario, null);
			if(usuario==null) {
				throw new JobDelegatorException("Usuário de processamento de rotinas da configuração financeira não encontrado.");
			}
			
			afm.excluirAcordo(af, usuario);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception is wrapped, including the JobDelegatorExceptions thrown above, so
			// callers always see one exception type with the original as cause.
			throw new JobDelegatorException(e);
		}
	}

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		if (!FinanceiroJobRoutines.CANCELAR_ACORDO_FINANCEIRO
				.equals(processo.getRotina())) {
			return false;
		}

		if (processo.getIdReferencia() == null) {
			return false;
		}

		return true;
	}

}
