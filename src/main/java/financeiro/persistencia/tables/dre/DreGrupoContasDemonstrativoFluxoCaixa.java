/*
 * Maps one row of tb_dre_grupo_contas_cc, which holds a forecast value for each of the twelve
 * months plus a total, keyed by its own id and linked to an idCentroCusto value. The remaining
 * fields come from DreGrupoContas. The id accessor pair is overridden only so that the primary-key
 * mapping points at id_dre_grupo_contas for this table. Loading goes through the default query,
 * which takes group data from tb_grupo_contas and joins v_mes on dre.mes.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * The from clause joins on dre.id_plano_conta = gc.id_grupo_contas and the where clause adds
 * dre.id_grupo_contas = gc.id_grupo_contas, so a row comes back only when both columns hold the
 * same group id. A row whose mes has no match in v_mes.nr is dropped by the inner join.
 */
@Table(value = "tb_dre_grupo_contas_cc", generator = "gen_tb_dre_grupo_contas_cc", excludeFields = "")
@QueryDefault(
	alias = "dre", 
	from = " tb_grupo_contas gc "
		+ "inner join tb_dre_grupo_contas_cc dre on dre.id_plano_conta = gc.id_grupo_contas "
		+ "inner join v_mes m on m.nr = dre.mes ",
	where = " dre.id_grupo_contas = gc.id_grupo_contas "
)
public class DreGrupoContasDemonstrativoFluxoCaixa extends DreGrupoContas {
	private Integer idDreGrupoContas;
	private Integer idCentroCusto;
	/**
	 * Each month's forecast is a nullable Double mapped to its own valor_<month>_prev column; null
	 * means nothing was loaded or set for that month.
	 */
	private Double valorJanPrev;
	private Double valorFevPrev;
	private Double valorMarPrev;
	private Double valorAbrPrev;
	private Double valorMaiPrev;
	private Double valorJunPrev;
	private Double valorJulPrev;
	private Double valorAgoPrev;
	private Double valorSetPrev;
	private Double valorOutPrev;
	private Double valorNovPrev;
	private Double valorDezPrev;
	/**
	 * Stored as its own column and never computed from the twelve monthly values in this class, so
	 * whoever sets it decides whether it agrees with them.
	 */
	private Double valorTotalPrev;
	
	@Override
	@Field(value = "id_dre_grupo_contas", isPrimaryKey = true)
	public Integer getIdDreGrupoContas() {
		return idDreGrupoContas;
	}
	
	@Override
	public void setIdDreGrupoContas(Integer idDreGrupoContas) {
		this.idDreGrupoContas = idDreGrupoContas;
	}

	@Field("id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}

	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}	
	
	@Field("valor_jan_prev")
	public Double getValorJanPrev() {
		return valorJanPrev;
	}

	public void setValorJanPrev(Double valorJanPrev) {
		this.valorJanPrev = valorJanPrev;
	}

	@Field("valor_fev_prev")
	public Double getValorFevPrev() {
		return valorFevPrev;
	}

	public void setValorFevPrev(Double valorFevPrev) {
		this.valorFevPrev = valorFevPrev;
	}
	
	@Field("valor_mar_prev")
	public Double getValorMarPrev() {
		return valorMarPrev;
	}

	public void setValorMarPrev(Double valorMarPrev) {
		this.valorMarPrev = valorMarPrev;
	}

	@Field("valor_abr_prev")
	public Double getValorAbrPrev() {
		return valorAbrPrev;
	}

	public void setValorAbrPrev(Double valorAbrPrev) {
		this.valorAbrPrev = valorAbrPrev;
	}

	@Field("valor_mai_prev")
	public Double getValorMaiPrev() {
		return valorMaiPrev;
	}

	public void setValorMaiPrev(Double valorMaiPrev) {
		this.valorMaiPrev = valorMaiPrev;
	}

	@Field("valor_jun_prev")
	public Double getValorJunPrev() {
		return valorJunPrev;
	}

	public void setValorJunPrev(Double valorJunPrev) {
		this.valorJunPrev = valorJunPrev;
	}

	@Field("valor_jul_prev")
	public Double getValorJulPrev() {
		return valorJulPrev;
	}

	public void setValorJulPrev(Double valorJulPrev) {
		this.valorJulPrev = valorJulPrev;
	}

	@Field("valor_ago_prev")
	public Double getValorAgoPrev() {
		return valorAgoPrev;
	}

	public void setValorAgoPrev(Double valorAgoPrev) {
		this.valorAgoPrev = valorAgoPrev;
	}

	@Field("valor_set_prev")
	public Double getValorSetPrev() {
		return valorSetPrev;
	}

	public void setValorSetPrev(Double valorSetPrev) {
		this.valorSetPrev = valorSetPrev;
	}

	@Field("valor_out_prev")
	public Double getValorOutPrev() {
		return valorOutPrev;
	}

	public void setValorOutPrev(Double valorOutPrev) {
		this.valorOutPrev = valorOutPrev;
	}

	@Field("valor_nov_prev")
	public Double getValorNovPrev() {
		return valorNovPrev;
	}

	public void setValorNovPrev(Double valorNovPrev) {
		this.valorNovPrev = valorNovPrev;
	}

	@Field("valor_dez_prev")
	public Double getValorDezPrev() {
		return valorDezPrev;
	}

	public void setValorDezPrev(Double valorDezPrev) {
		this.valorDezPrev = valorDezPrev;
	}

	@Field("valor_total_prev")
	public Double getValorTotalPrev() {
		return valorTotalPrev;
	}

	public void setValorTotalPrev(Double valorTotalPrev) {
		this.valorTotalPrev = valorTotalPrev;
	}
}
