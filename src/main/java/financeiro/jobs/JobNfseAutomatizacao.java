/*
 * Queue job that generates a service invoice automatically for one transaction. It checks that the
 * transaction exists, is active, is a RECEITA, is not a REEMBOLSO_CONVENIO and is open, paid or
 * partially paid. Only then does it call geraNotaFiscalAutomatizada. Any failed check throws, so
 * the entry ends with an exception rather than silently.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.StringUtil;

import financeiro.manager.impl.nfse.NotaFiscalManagerImpl;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.Transacao;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobNfseAutomatizacao implements IJobDelegator {

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		if(!FinanceiroJobRoutines.NFSE_AUTOMATIZACAO.equals(processo.getRotina())){
			return false;
		}

		if(processo.getIdReferencia()==null) return false;
		
		return true;
	}

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		try {
			// The manager is requested by its interface and cast to the implementation, so any
			// other registered NotaFiscalManager would fail here with a ClassCastException.
			NotaFiscalManagerImpl manager = (NotaFiscalManagerImpl)ObjectManagerServerCache.getInstance().getInstance(NotaFiscalManager.class);
			
			Transacao tr = manager.findById(Transacao.class, processo.getIdReferencia(), null);
			if(tr==null) {
				throw new JobDelegatorException("A transação informada não foi encontrada");
			}
			
			if(!Transacao.ATIVO.equals(tr.getStatus())){
				throw new JobDelegatorException("A transação informada não está mais ativa");
			}
			
			if (!Transacao.RECEITA.equals(tr.getOperacao())) {
				throw new JobDelegatorException("A transação informada não é do tipo RECEITA");
			}
			
			if (Transacao.REEMBOLSO_CONVENIO.equals(tr.getOrigem())) {
				throw new JobDelegatorException("A transação não pode ser de origem de reembolso de convênio");
			}
			// The situation must equal one of the three listed values for the invoice to be
			// generated.
			if(!StringUtil.in(tr.getSituacao(), Transacao.ABERTO, Transacao.PAGO, Transacao.PARCIAL)) {
				throw new JobDelegatorException("A transação informada não possui uma situação válida (ABERTO, PAGO ou PARCIAL)");
			}			
						
			manager.geraNotaFiscalAutomatizada(tr);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
	}

}
