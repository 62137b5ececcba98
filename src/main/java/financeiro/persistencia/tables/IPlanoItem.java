/*
 * Mutable view of one item inside a plan installment, tying the installment, a service and a
 * service item to a value and a read-only group.
 */
package financeiro.persistencia.tables;

import swa.persistency.beans.IUsuario;

public interface IPlanoItem {
	/**
	 * Receives the logged-in user and whether the item is new; what it fills in is left to
	 * implementations.
	 */
	public void setDadosBasicos(IUsuario logado, boolean isNew);

	public Integer getIdPlanoParcelaItem();

	public void setIdPlanoParcelaItem(Integer idPlanoParcelaItem);

	public Integer getIdPlanoParcela();

	public void setIdPlanoParcela(Integer idPlanoParcela);
	
	public Integer getIdServico();

	public void setIdServico(Integer idServico);

	public Double getValor();

	public void setValor(Double valor);

	public Integer getIdServicoItem();

	public void setIdServicoItem(Integer idServicoItem);

	public String getGrupo();
}
