/*
 * Gives planned, billed and paid amounts for each account and projection period, rolled up over
 * the account and every account under it, and derives differences and percentages in Java. The
 * default query joins each account pc to each account pc2 of the same client whose indice starts
 * with pc's indice, which for a non-null indice also matches pc itself. It then joins every period
 * with no condition and left joins pc2's stored economic rows. Aggregate lookups give the
 * account's own amounts, subtree totals and sub-account count, and the resumo and percentual
 * getters choose own or total amounts from that count.
 */
package financeiro.persistencia.tables;

import base.beansutils.FinanceiroUtil;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_plano_conta_projecao_economica", generator = "gen_tb_plano_conta_projecao_economica", excludeFields = "")
@QueryDefault(alias = "pcp", 
	from = " tb_plano_conta pc" +
		   " inner join tb_plano_conta pc2 on pc2.indice like concat(pc.indice, '%') and pc2.id_cliente = pc.id_cliente" +
		   " inner join tb_periodo_projecao pp" +
		   " left join tb_plano_conta_projecao_economica pcp on (pcp.id_plano_conta = pc2.id_plano_conta and pp.id_periodo_projecao = pcp.id_periodo_projecao) ",
    where = " 1=1 "
)

public class PlanoContaProjecaoEconomicaCalculo extends Base implements Serializable {

	private String indice;
	private String codigo;
	private Integer idPlanoConta;
	private String planoContaDescricao;
	private String operacao;
	private Integer idProjecao;
	private Integer idPeriodoProjecao;
	private Date data;
	private Integer idPlanoContaProjecaoEconomica;
	private Double previsto;
	private Double faturado;
	private Double pago;
	private Double totalPrevisto;
	private Double totalFaturado;
	private Double totalPago;
	private Integer nrSubPlanos;
	
	private Double resumoFaturado;
	private Double resumoPago;
	
	private Double percentualFaturado;
	private Double percentualPago;

	private Integer _idOrganizacao;
	private Integer _idCliente;

	/**
	 * Plain indice here, unlike the other calculation view; the pc2 join uses it as a prefix.
	 */
	@Lookup(columnAlias = "pc", column = "indice", alias = "indice")
	public String getIndice() {
		return indice;
	}

	public void setIndice(String indice) {
		this.indice = indice;
	}

	@Lookup(columnAlias = "pc", column = "codigo", alias = "codigo")
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Lookup(columnAlias = "pc", column = "id_plano_conta", alias = "idPlanoConta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Lookup(columnAlias = "pc", column = "descricao", alias = "planoContaDescricao")
	public String getPlanoContaDescricao() {
		return planoContaDescricao;
	}

	public void setPlanoContaDescricao(String planoConta) {
		this.planoContaDescricao = planoConta;
	}

	@Lookup(columnAlias = "pc", column = "operacao", alias = "operacao")
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Lookup(columnAlias = "pp", column = "id_projecao", alias = "idProjecao")
	public Integer getIdProjecao() {
		return idProjecao;
	}

	public void setIdProjecao(Integer idProjecao) {
		this.idProjecao = idProjecao;
	}

	@Lookup(columnAlias = "pp", column = "id_periodo_projecao", alias = "idPeriodoProjecao")
	public Integer getIdPeriodoProjecao() {
		return idPeriodoProjecao;
	}

	public void setIdPeriodoProjecao(Integer idPeriodoProjecao) {
		this.idPeriodoProjecao = idPeriodoProjecao;
	}

	@Lookup(columnAlias = "pp", column = "data", alias = "data")
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	@Field(value = "id_plano_conta_projecao_economica", isPrimaryKey = true)
	public Integer getIdPlanoContaProjecaoEconomica() {
		return idPlanoContaProjecaoEconomica;
	}

	public void setIdPlanoContaProjecaoEconomica(Integer idPlanoContaProjecaoEconomica) {
		this.idPlanoContaProjecaoEconomica = idPlanoContaProjecaoEconomica;
	}

	/**
	 * Null when pc2 counts more than one account, meaning the account has sub-accounts, since the
	 * sum would then mix in their amounts. A leaf gets its own sum rounded to two places, and the
	 * same rule drives faturado and pago.
	 */
	@Lookup(columnAlias = "if(count(distinct pc2", column = "id_plano_conta)>1, null, round(sum(pcp.previsto),2))", alias = "previsto")
	public Double getPrevisto() {
		return previsto;
	}

	public void setPrevisto(Double previsto) {
		this.previsto = previsto;
	}

	@Lookup(columnAlias = "if(count(distinct pc2", column = "id_plano_conta)>1, null, round(sum(pcp.faturado),2))", alias = "faturado")
	public Double getFaturado() {
		return faturado;
	}

	public void setFaturado(Double faturado) {
		this.faturado = faturado;
	}

	@Lookup(columnAlias = "if(count(distinct pc2", column = "id_plano_conta)>1, null, round(sum(pcp.pago),2))", alias = "pago")
	public Double getPago() {
		return pago;
	}

	public void setPago(Double pago) {
		this.pago = pago;
	}

	/**
	 * Accounts with sub-accounts use the subtree totals instead of their null own amounts, and a
	 * missing amount counts as 0. For example, totalPrevisto 200 and totalFaturado 150 give 50, or
	 * -50 when operacao is PlanoConta.SOMA.
	 */
	public Double getResumoFaturado() {
		Double previsto = this.previsto;
		Double faturado = this.faturado;
		if (nrSubPlanos != null && nrSubPlanos > 0) {
			previsto = totalPrevisto;
			faturado = totalFaturado;
		}
		if (previsto == null) previsto = 0d;
		if (faturado == null) faturado = 0d;
		if (previsto != null && faturado != null)
			if (PlanoConta.SOMA.equals(this.operacao))
				return FinanceiroUtil.arredondar( faturado - previsto, 2);
			else
				return FinanceiroUtil.arredondar( previsto - faturado, 2);
		else
			return resumoFaturado;
	}

	public void setResumoFaturado(Double resumoFaturado) {
		this.resumoFaturado = resumoFaturado;
	}

	/**
	 * Compares paid with billed the same way: faturado 150 and pago 120 give 30, or -30 for SOMA,
	 * using the totals when nrSubPlanos is above zero.
	 */
	public Double getResumoPago() {
		Double pago = this.pago;
		Double faturado = this.faturado;
		if (nrSubPlanos != null && nrSubPlanos > 0) {
			pago = totalPago;
			faturado = totalFaturado;
		}
		if (faturado == null) faturado = 0d;
		if (pago == null) pago = 0d;
		if (faturado != null && pago != null)
			if (PlanoConta.SOMA.equals(this.operacao))
				return FinanceiroUtil.arredondar( pago - faturado, 2);
			else
				return FinanceiroUtil.arredondar( faturado - pago, 2);
		else
			return resumoPago;
	}

	public void setResumoPago(Double resumoPago) {
		this.resumoPago = resumoPago;
	}

	/**
	 * Returns null only when both amounts are missing, so an empty row shows no percentage;
	 * otherwise a missing amount counts as 0.
	 */
	public Double getPercentualFaturado() {
		Double previsto = this.previsto;
		Double faturado = this.faturado;
		if (nrSubPlanos != null && nrSubPlanos > 0) {
			previsto = totalPrevisto;
			faturado = totalFaturado;
		}
		if (previsto == null && faturado == null) 
			return null;
		else {
			if (previsto == null) previsto = 0d;
			if (faturado == null) faturado = 0d;
		}
		// A zero plan yields 100.0 instead of dividing by zero; previsto 200 and faturado 150 give
		// 25.0, or -25.0 for SOMA.
		if (previsto != null && faturado != null)
			if (PlanoConta.SOMA.equals(this.operacao))
				return previsto == 0.0 ? 100.0 : FinanceiroUtil.arredondar( (faturado - previsto )*100.0/previsto, 2);
			else
				return previsto == 0.0 ? 100.0 : FinanceiroUtil.arredondar( (previsto - faturado )*100.0/previsto, 2);
		else
			return percentualFaturado;
	}

	public void setPercentualFaturado(Double percentualFaturado) {
		this.percentualFaturado = percentualFaturado;
	}

	/**
	 * Unlike getPercentualFaturado, this requires faturado above zero; at zero or below it returns
	 * the stored percentualPago. faturado 150 and pago 120 give 20.0, or -20.0 for SOMA.
	 */
	public Double getPercentualPago() {
		Double pago = this.pago;
		Double faturado = this.faturado;
		if (nrSubPlanos != null && nrSubPlanos > 0) {
			pago = totalPago;
			faturado = totalFaturado;
		}
		if (pago == null) pago = 0d;
		if (faturado == null) faturado = 0d;
		if (faturado != null && pago != null && faturado > 0d)
			if (PlanoConta.SOMA.equals(this.operacao))
				return faturado == 0.0 ? 100.0 : FinanceiroUtil.arredondar( (pago - faturado )*100.0/faturado, 2);
			else
				return faturado == 0.0 ? 100.0 : FinanceiroUtil.arredondar( (faturado - pago )*100.0/faturado, 2);
		else
			return percentualPago;
	}

	public void setPercentualPago(Double percentualPago) {
		this.percentualPago = percentualPago;
	}

	public PlanoContaProjecaoEconomicaCalculo() {
	}

	/**
	 * Plain flags with no mapping annotation, false until their setters change them.
	 */
	private boolean editado = false;
	private boolean totalPlanoConta = false;

	public PlanoConta getPlanoConta() {
		PlanoConta pc = new PlanoConta();
		pc.setIdPlanoConta(idPlanoConta);
		pc.setCodigo(codigo);
		pc.setIndice(indice);
		pc.setOperacao(operacao);
		pc.setDescricao(planoContaDescricao);
		return pc;
	}

	public PeriodoProjecao getPeriodoProjecao() {
		PeriodoProjecao pp = new PeriodoProjecao();
		pp.setIdPeriodoProjecao(idPeriodoProjecao);
		pp.setIdProjecao(idProjecao);
		pp.setData(data);
		return pp;
	}

	/**
	 * Copies the looked-up previsto, faturado and pago. For a row with sub-accounts loaded through
	 * the default query these are null, so the bean carries nulls rather than the totals.
	 */
	public PlanoContaProjecaoEconomica getPlanoContaProjecao() {
		PlanoContaProjecaoEconomica p = new PlanoContaProjecaoEconomica();
		p.setIdPlanoContaProjecaoEconomica(idPlanoContaProjecaoEconomica);
		p.setIdPeriodoProjecao(idPeriodoProjecao);
		p.setIdPlanoConta(idPlanoConta);
		p.setPrevisto(previsto);
		p.setFaturado(faturado);
		p.setPago(pago);
		return p;
	}

	public boolean isEditado() {
		return editado;
	}

	public void setEditado(boolean editado) {
		this.editado = editado;
	}

	/**
	 * Unlike the other calculation view, the organization id is taken from the period (pp.id_org),
	 * not from the account.
	 */
	@Lookup(columnAlias = "pp", column = "id_org", alias = "_idOrganizacao")
	public Integer get_idOrganizacao() {
		return _idOrganizacao;
	}

	public void set_idOrganizacao(Integer idOrganizacao) {
		this._idOrganizacao = idOrganizacao;
	}

	/**
	 * Client id of the account, which the pc2 join also matches on.
	 */
	@Lookup(columnAlias = "pc", column = "id_cliente", alias = "_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}

	/**
	 * Sum over the account and every account under it, rounded to two places; this is the rollup
	 * the getters use when nrSubPlanos is above zero.
	 */
	@Lookup(columnAlias = "round(sum(pcp", column = "previsto),2)", alias = "totalPrevisto")
	public Double getTotalPrevisto() {
		return totalPrevisto;
	}

	public void setTotalPrevisto(Double totalPrevisto) {
		this.totalPrevisto = totalPrevisto;
	}

	@Lookup(columnAlias = "round(sum(pcp", column = "faturado),2)", alias = "totalFaturado")
	public Double getTotalFaturado() {
		return totalFaturado;
	}

	public void setTotalFaturado(Double totalFaturado) {
		this.totalFaturado = totalFaturado;
	}

	@Lookup(columnAlias = "round(sum(pcp", column = "pago),2)", alias = "totalPago")
	public Double getTotalPago() {
		return totalPago;
	}

	public void setTotalPago(Double totalPago) {
		this.totalPago = totalPago;
	}

	/**
	 * Distinct pc2 accounts minus one for the account itself: 0 for a leaf, 3 for an account with
	 * three accounts beneath it.
	 */
	@Lookup(columnAlias = "count(distinct pc2", column = "id_plano_conta)-1", alias = "nrSubPlanos")
	public Integer getNrSubPlanos() {
		return nrSubPlanos;
	}

	public void setNrSubPlanos(Integer nrSubPlanos) {
		this.nrSubPlanos = nrSubPlanos;
	}

	/**
	 * Only the setter changes it; nothing in this class reads it.
	 */
	public boolean isTotalPlanoConta() {
		return totalPlanoConta;
	}

	public void setTotalPlanoConta(boolean totalPlanoConta) {
		this.totalPlanoConta = totalPlanoConta;
	}

}
