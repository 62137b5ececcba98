package financeiro.persistencia.tables;

import swa.persistency.Entity;

/**
 * Entity view of a cost-center share giving its id, settable percentual and valor, and link id.
 */
public interface ICentroCusto extends Entity{
	public Integer idCentroCusto();
	public Double percentual();
	public Double valor();
	public void setValor(Double valor);
	public void setPercentual(Double percentual);
	public Integer getIdTransacaoCentroCusto();
}
