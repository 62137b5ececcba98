package financeiro.persistencia.tables.dynamics;

import base.persistencia.tables.job.ISchedulable;

import java.io.Serializable;

/**
 * A contract queued for the routine that generates its Dynamics sales orders
 * (JobProcessaOrdemVendaDynamics): the queue row's reference is the contract.
 */
public class SchedulableOrdemVendaDynamics implements ISchedulable, Serializable {

	public static final String PROCESSA_ORDEM_VENDA_DYNAMICS = "PROCESSA_ORDEM_VENDA_DYNAMICS";

	private Integer idContrato;

	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Override
	public Integer getJobIdReferencia() {
		return idContrato;
	}

	@Override
	public String getJobTipoReferencia() {
		return PROCESSA_ORDEM_VENDA_DYNAMICS;
	}
}
