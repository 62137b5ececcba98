/*
 * Maps one row of tb_plano_conta_projecao, holding the planned (previsto) and actual (efetivo)
 * amounts of one account (idPlanoConta) in one projection period (idPeriodoProjecao), with keys
 * drawn from gen_tb_plano_conta_projecao. The difference values resumo and percentual are not
 * table columns but @Lookup expressions, and their setters only store what they receive.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_plano_conta_projecao", generator = "gen_tb_plano_conta_projecao", excludeFields = "")
public class PlanoContaProjecao extends Base implements Serializable {

	private Integer idPlanoContaProjecao;
	private Integer idPeriodoProjecao;
	private Integer idPlanoConta;
	private Double previsto;
	private Double efetivo;
	private Double resumo;
	private Double percentual;

	public PlanoContaProjecao() {
	}

	@Field(value = "id_plano_conta_projecao", isPrimaryKey = true)
	public Integer getIdPlanoContaProjecao() {
		return idPlanoContaProjecao;
	}

	public void setIdPlanoContaProjecao(Integer idPlanoContaProjecao) {
		this.idPlanoContaProjecao = idPlanoContaProjecao;
	}

	@Field(value = "id_periodo_projecao")
	public Integer getIdPeriodoProjecao() {
		return idPeriodoProjecao;
	}

	public void setIdPeriodoProjecao(Integer idPeriodoProjecao) {
		this.idPeriodoProjecao = idPeriodoProjecao;
	}

	@Field
	public Double getPrevisto() {
		return previsto;
	}

	public void setPrevisto(Double previsto) {
		this.previsto = previsto;
	}

	@Field
	public Double getEfetivo() {
		return efetivo;
	}

	public void setEfetivo(Double efetivo) {
		this.efetivo = efetivo;
	}

	/**
	 * Read together, the alias and column spell (pcp.previsto - pcp.efetivo); the getter returns
	 * that value as is, with no sign change by operation.
	 */
	@Lookup(columnAlias = "(pcp", column = "previsto - pcp.efetivo)", alias = "resumo")
	public Double getResumo() {
		return resumo;
	}

	public void setResumo(Double resumo) {
		this.resumo = resumo;
	}

	/**
	 * Read together, these spell ((pcp.previsto - pcp.efetivo)*100/pcp.previsto), the difference
	 * as a share of the plan; for example, 100 planned and 80 actual gives 20.
	 */
	@Lookup(columnAlias = "((pcp", column = "previsto - pcp.efetivo)*100/pcp.previsto)", alias = "percentual")
	public Double getPercentual() {
		return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

}
