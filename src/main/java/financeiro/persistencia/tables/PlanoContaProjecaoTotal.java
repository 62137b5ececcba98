/*
 * Maps rows of tb_plano_conta_projecao, joined with periods and plan accounts and grouped by
 * pp.data, into totals per period date. Previsto and efetivo are summed separately for receitas
 * (accounts with operacao 'SOMA') and despesas (operacao 'SUBTRAI'). The persistence layer fills
 * the four totals. The derived getters keep no state and recompute differences, saldos and
 * percentages from those fields on every call.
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

/**
 * Grouping by pp.data makes each loaded object one period date, so every Lookup sum adds up all
 * plan entries that share that date.
 */
@Table(value="tb_plano_conta_projecao", generator="gen_tb_plano_conta_projecao", excludeFields="")
@QueryDefault(alias = "pp", from="	tb_plano_conta_projecao pcp,  tb_periodo_projecao pp, tb_plano_conta pc ", 
				where=" pcp.id_periodo_projecao = pp.id_periodo_projecao  and pcp.id_plano_conta = pc.id_plano_conta ",
				groupBy=" pp.data ")
public class PlanoContaProjecaoTotal extends Base implements Serializable{

	private Integer idProjecao;
	private Integer idPeriodoProjecao;	
	private Date data;
	private Double totalPrevistoReceitas;
	private Double totalEfetivoReceitas;
	private Double totalPrevistoDespesas;
	private Double totalEfetivoDespesas;
	private Integer _idOrganizacao;

	@Field(value="id_projecao")
	public Integer getIdProjecao() {
		return idProjecao;
	}

	public void setIdProjecao(Integer idProjecao) {
		this.idProjecao = idProjecao;
	}

	@Field(value="id_periodo_projecao")
	public Integer getIdPeriodoProjecao() {
		return idPeriodoProjecao;
	}

	public void setIdPeriodoProjecao(Integer idPeriodoProjecao) {
		this.idPeriodoProjecao = idPeriodoProjecao;
	}

	@Field()
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * The SQL expression is split across columnAlias and column. With a dot between them it reads
	 * sum(if(pc.operacao = 'SOMA', pcp.previsto, 0)), so only SOMA accounts add their previsto and
	 * every other row adds 0.
	 */
	@Lookup(columnAlias="sum(if(pc", column="operacao = 'SOMA', pcp.previsto, 0))", alias="totalPrevistoReceitas")
	public Double getTotalPrevistoReceitas() {
		return totalPrevistoReceitas;
	}

	public void setTotalPrevistoReceitas(Double totalPrevistoReceitas) {
		this.totalPrevistoReceitas = totalPrevistoReceitas;
	}

	@Lookup(columnAlias="sum(if(pc", column="operacao = 'SOMA', pcp.efetivo, 0))", alias="totalEfetivoReceitas")
	public Double getTotalEfetivoReceitas() {
		return totalEfetivoReceitas;
	}

	public void setTotalEfetivoReceitas(Double totalEfetivoReceitas) {
		this.totalEfetivoReceitas = totalEfetivoReceitas;
	}

	/**
	 * This uses the same conditional sum as the receita totals, but keyed on 'SUBTRAI', so
	 * despesas come only from SUBTRAI accounts.
	 */
	@Lookup(columnAlias="sum(if(pc", column="operacao = 'SUBTRAI', pcp.previsto, 0))", alias="totalPrevistoDespesas")
	public Double getTotalPrevistoDespesas() {
		return totalPrevistoDespesas;
	}

	public void setTotalPrevistoDespesas(Double totalPrevistoDespesas) {
		this.totalPrevistoDespesas = totalPrevistoDespesas;
	}

	@Lookup(columnAlias="sum(if(pc", column="operacao = 'SUBTRAI', pcp.efetivo, 0))", alias="totalEfetivoDespesas")
	public Double getTotalEfetivoDespesas() {
		return totalEfetivoDespesas;
	}

	public void setTotalEfetivoDespesas(Double totalEfetivoDespesas) {
		this.totalEfetivoDespesas = totalEfetivoDespesas;
	}

	@Lookup(columnAlias="pc", column="id_org", alias="_idOrganizacao")
	public Integer get_idOrganizacao() {
		return _idOrganizacao;
	}

	public void set_idOrganizacao(Integer idOrganizacao) {
		_idOrganizacao = idOrganizacao;
	}
	
	public Double getResumoReceitas(){
		// Efetivo is passed before previsto, the reverse of the order used in getResumoDespesas.
		return FinanceiroUtil.subtrai(totalEfetivoReceitas, totalPrevistoReceitas, 2);
	}

	public Double getPercentualReceitas(){
		double valor = FinanceiroUtil.subtrai(totalEfetivoReceitas, totalPrevistoReceitas, 2);
		// Previsto at or below zero returns 0 instead of dividing. For example, previsto 0 gives
		// 0. The subtraction above still runs before this check.
		if (totalPrevistoReceitas <= 0){
			return 0D;
		}
		
		// The difference is multiplied by 100 before dividing by previsto, which yields the
		// percentage of previsto. Each step uses scale 2.
		return FinanceiroUtil.divide(FinanceiroUtil.multiplica(valor,100,2),totalPrevistoReceitas,2);
	}
	public Double getResumoDespesas(){
		// Previsto is passed first and efetivo second, the opposite of the order used for
		// receitas.
		return FinanceiroUtil.subtrai(totalPrevistoDespesas, totalEfetivoDespesas, 2);
	}

	public Double getPercentualDespesas(){
		double valor = FinanceiroUtil.subtrai(totalPrevistoDespesas, totalEfetivoDespesas, 2);
		if (totalPrevistoDespesas <= 0){
			return 0D;
		}
		
		return FinanceiroUtil.divide(FinanceiroUtil.multiplica(valor,100,2),totalPrevistoDespesas,2);
	}
	
	public Double getSaldoPrevisto(){
		return FinanceiroUtil.subtrai(totalPrevistoReceitas, totalPrevistoDespesas, 2);
	}

	public Double getSaldoEfetivo(){
		return FinanceiroUtil.subtrai(totalEfetivoReceitas, totalEfetivoDespesas, 2);
	}

	public Double getResumoSaldo(){
		// This calls both saldo getters, so both are recomputed from the four totals.
		return FinanceiroUtil.subtrai(this.getSaldoEfetivo(), this.getSaldoPrevisto(), 2);
	}

	public Double getPercentualSaldo(){
		double valor = this.getResumoSaldo();
		double saldoPrevisto = this.getSaldoPrevisto();
		
		// Unlike the receita and despesa guards, only an exact zero is skipped here, so a negative
		// saldo previsto still divides.
		if (saldoPrevisto == 0){
			return 0D;
		}
		
		return FinanceiroUtil.divide(FinanceiroUtil.multiplica(valor,100,2),saldoPrevisto,2);
	}
}
