/*
 * Contract for a persisted installment of a payment plan, carrying its due and competence dates,
 * value, Integer flags for applying discounts and agreements, generation flag, group and the items
 * that make it up. It extends Entity, so implementations are handled by the persistence layer as
 * records, and setDadosBasicos receives the logged-in user and whether the record is new.
 */
package financeiro.persistencia.tables;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Entity;
import swa.persistency.beans.IUsuario;

public interface IPlanoParcela extends Entity {
	public void setDadosBasicos(IUsuario logado, boolean isNew);

	public Integer getIdPlanoParcela();

	public void setIdPlanoParcela(Integer idPlanoParcela);

	public Integer getIdPlanoPagamento();

	public void setIdPlanoPagamento(Integer idPlanoPagamento);

	public String getParcela();

	public void setParcela(String parcela);

	public Date getDataVencimento();

	public void setDataVencimento(Date dataVencimento);

	public Date getDataCompetencia();

	public void setDataCompetencia(Date dataCompetencia);

	public Double getValor();

	public void setValor(Double valor);

	public Integer getAplicarDescontos();

	public void setAplicarDescontos(Integer aplicarDescontos);

	public Integer getAplicarConvenios();

	public void setAplicarConvenios(Integer aplicarConvenios);

	/**
	 * Declared as ArrayList rather than List, so every implementation must return that concrete
	 * type.
	 */
	public ArrayList<IPlanoItem> getItens();
	
	public Integer getGerar();
	
	public void setGerar(Integer gerar);
	
	public String getGrupo();
	
	public void setGrupo(String grupo);
	
	/**
	 * A primitive boolean, unlike the Integer flags above, so it can never be null.
	 */
	public boolean isPrimeiraParcela();
	
	public void setPrimeiraParcela(boolean primeiraParcela);

	public String get_servicoDescricao();
	
	public void set_servicoDescricao(String descricao);
	
	/**
	 * Held apart from getDataVencimento with its own setter, so the two due dates can differ.
	 */
	public Date getDataVencimentoOriginal();
	
	public void setDataVencimentoOriginal(Date dataVencimentoOriginal);
}
