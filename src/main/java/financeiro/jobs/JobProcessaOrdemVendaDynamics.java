/*
 * Generates a Dynamics sales order for a contract from a queued job. The reference id is the
 * contract id. The contract's paying profile is checked for a Dynamics payer record. Whether that
 * payer is synchronized decides the flag passed to order generation.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;

import financeiro.manager.dynamics.DynamicsFinanceiroManager;
import financeiro.persistencia.tables.Contrato;
import financeiro.persistencia.tables.dynamics.PagadorDynamics;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobProcessaOrdemVendaDynamics implements IJobDelegator{

	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		try {
			DynamicsFinanceiroManager dm = ObjectManagerServerCache.getInstance().getInstance(DynamicsFinanceiroManager.class);

			Contrato con = new Contrato();
			con.setIdContrato(processo.getIdReferencia());
			con = dm.findByOnlyPrimaryKey(con, null);

			// A returned contract without an id counts as not found too.
			if (con == null || con.getIdContrato() == null) {
				throw new JobDelegatorException("Contrato não encontrado para a referencia informada.");
			}
			
			// The payer is looked up by the contract's profile id.
			PagadorDynamics pd = new PagadorDynamics();
			pd.setIdPerfil(con.getIdPerfil());
			pd = dm.findByPrimaryKey(pd, null);
			
			// The flag is true when no payer record exists or its status is awaiting or error. For
			// example, a payer in error gives true, while a payer in any other status gives false.
			boolean gerarOrdemPagadorNaoSincronizado = false;
			if(pd == null || PagadorDynamics.AGUARDANDO.equals(pd.getSituacao()) || PagadorDynamics.ERRO.equals(pd.getSituacao())){
				gerarOrdemPagadorNaoSincronizado = true;
			}
			dm.gerarOrdemVendaContrato(con.getIdContrato(), gerarOrdemPagadorNaoSincronizado, null, null);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
	}

	@Override
	public boolean validaObjeto(FilaProcessamento processo) {
		// Entries from another routine or with no reference id are refused, matching the other
		// jobs' checks.
		if (!FinanceiroJobRoutines.PROCESSA_ORDEM_VENDA_DYNAMICS.equals(processo.getRotina())) {
			return false;
		}

		if (processo.getIdReferencia() == null) {
			return false;
		}

		return true;
	}
}
