/*
 * Holds one row of tb_dre_gerencial_cc that sets a plan account's previous-year amount beside its
 * current-year amount, with the av and ah figures next to them. The class annotations name the
 * table, its key generator and a default query. That query joins tb_plano_conta and v_mes on the
 * row's plan account and month. DreGerencialCC declares the same table, generator and query.
 * Column names come from the @Field on each getter.
 */
package financeiro.persistencia.tables.dre;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

@Table(value = "tb_dre_gerencial_cc",
			generator = "gen_tb_dre_gerencial_cc",
			excludeFields = {""})
@QueryDefault(from=" tb_plano_conta pc inner join tb_dre_gerencial_cc dre on dre.id_plano_conta = pc.id_plano_conta inner join v_mes m on m.nr = dre.mes "
															,where=" dre.id_plano_conta = pc.id_plano_conta ",alias="dre")
public class DreComparativo extends DreGrupoContas implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Primary key, named id_dre_gerencial by the @Field on its getter.
	private Integer idDreGerencial;
	private Integer idCentroCusto;
	// Both yearly amounts are boxed Doubles, so they can be null, and callers must tell null apart
	// from 0.0.
	private Double valorAnoAnterior;
	private Double valorAnoAtual;
	
	// av is kept for both years, while ah is kept only for the current year, each in its own
	// column.
	private Double avAnoAnterior;
	private Double avAnoAtual;
	private Double ahAnoAtual;
	
	@Field(value = "id_dre_gerencial", isPrimaryKey=true)
	public Integer getIdDreGerencial() {
		return idDreGerencial;
	}
	public void setIdDreGerencial(Integer idDreGerencial) {
		this.idDreGerencial = idDreGerencial;
	}

	@Field(value = "id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}
	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}

	@Field(value = "valor_ano_anterior")
	public Double getValorAnoAnterior() {
		return valorAnoAnterior;
	}
	public void setValorAnoAnterior(Double valorAnoAnterior) {
		this.valorAnoAnterior = valorAnoAnterior;
	}
	
	@Field(value = "valor_ano_atual")
	public Double getValorAnoAtual() {
		return valorAnoAtual;
	}
	public void setValorAnoAtual(Double valorAnoAtual) {
		this.valorAnoAtual = valorAnoAtual;
	}
	
	@Field(value = "av_ano_anterior")
	public Double getAvAnoAnterior() {
		return avAnoAnterior;
	}
	public void setAvAnoAnterior(Double avAnoAnterior) {
		this.avAnoAnterior = avAnoAnterior;
	}
	
	@Field(value = "av_ano_atual")
	public Double getAvAnoAtual() {
		return avAnoAtual;
	}
	public void setAvAnoAtual(Double avAnoAtual) {
		this.avAnoAtual = avAnoAtual;
	}
	
	@Field(value = "ah_ano_atual")
	public Double getAhAnoAtual() {
		return ahAnoAtual;
	}
	public void setAhAnoAtual(Double ahAnoAtual) {
		this.ahAnoAtual = ahAnoAtual;
	}
	
}
