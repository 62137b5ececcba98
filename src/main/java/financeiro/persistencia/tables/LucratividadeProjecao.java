/*
 * Profitability figures for one period of a projection, stored in tb_lucratividade_projecao and
 * also offered to charts through IChartItem. Actual and forecast revenue and expense totals are
 * loaded or set first, then calculaLucratividade derives net profit and profit percentage for
 * both, so it must run after the totals are in place or it works from zeros. The chart side reads
 * a separate set of fields (categoria, strData, valor) that this class never fills itself; callers
 * set them through plain setters. The period's date comes from the joined tb_periodo_projecao
 * through the lookup on get_data.
 */
package financeiro.persistencia.tables;

import base.beansutils.FinanceiroUtil;

import java.sql.Date;

import jdaap.gui.components.chart.IChartItem;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_lucratividade_projecao", generator = "gen_tb_lucratividade_projecao", excludeFields = "")
@QueryDefault(alias = "luc", from = " tb_lucratividade_projecao luc,  tb_periodo_projecao pp ", where = " luc.id_periodo_projecao = pp.id_periodo_projecao ")
public class LucratividadeProjecao extends Base implements IChartItem {
	private Integer idLucratividadeProjecao;
	private Integer idProjecao;
	private Integer idPeriodoProjecao;
	private Double receitasTotais;
	private Double despesasTotais;
	private Double lucroLiquido;
	private Double percentualLucratividade;
	private Double receitasTotaisPrevisto;
	private Double despesasTotaisPrevisto;
	private Double lucroLiquidoPrevisto;
	private Double percentualLucratividadePrevisto;
	private Date _data;
	private String categoria;
	private String strData;
	private Double valor;

	@Field(value = "id_lucratividade_projecao", isPrimaryKey = true)
	public Integer getIdLucratividadeProjecao() {
		return this.idLucratividadeProjecao;
	}

	public void setIdLucratividadeProjecao(Integer idLucratividadeProjecao) {
		this.idLucratividadeProjecao = idLucratividadeProjecao;
	}

	@Field("receitas_totais")
	public Double getReceitasTotais() {
		return this.receitasTotais;
	}

	public void setReceitasTotais(Double receitasTotais) {
		this.receitasTotais = receitasTotais;
	}

	@Field("despesas_totais")
	public Double getDespesasTotais() {
		return this.despesasTotais;
	}

	public void setDespesasTotais(Double despesasTotais) {
		this.despesasTotais = despesasTotais;
	}

	@Field("lucro_liquido")
	public Double getLucroLiquido() {
		return this.lucroLiquido;
	}

	public void setLucroLiquido(Double lucroLiquido) {
		this.lucroLiquido = lucroLiquido;
	}

	@Field("percentual_lucratividade")
	public Double getPercentualLucratividade() {
		return this.percentualLucratividade;
	}

	public void setPercentualLucratividade(Double percentualLucratividade) {
		this.percentualLucratividade = percentualLucratividade;
	}

	@Field("despesas_totais_previsto")
	public Double getDespesasTotaisPrevisto() {
		return this.despesasTotaisPrevisto;
	}

	public void setDespesasTotaisPrevisto(Double despesasTotaisPrevisto) {
		this.despesasTotaisPrevisto = despesasTotaisPrevisto;
	}

	@Field("lucro_liquido_previsto")
	public Double getLucroLiquidoPrevisto() {
		return this.lucroLiquidoPrevisto;
	}

	public void setLucroLiquidoPrevisto(Double lucroLiquidoPrevisto) {
		this.lucroLiquidoPrevisto = lucroLiquidoPrevisto;
	}

	@Field("percentual_lucratividade_previsto")
	public Double getPercentualLucratividadePrevisto() {
		return this.percentualLucratividadePrevisto;
	}

	public void setPercentualLucratividadePrevisto(Double percentualLucratividadePrevisto) {
		this.percentualLucratividadePrevisto = percentualLucratividadePrevisto;
	}

	@Field("receitas_totais_previsto")
	public Double getReceitasTotaisPrevisto() {
		return this.receitasTotaisPrevisto;
	}

	public void setReceitasTotaisPrevisto(Double receitasTotaisPrevisto) {
		this.receitasTotaisPrevisto = receitasTotaisPrevisto;
	}

	@Field("id_periodo_projecao")
	public Integer getIdPeriodoProjecao() {
		return this.idPeriodoProjecao;
	}

	public void setIdPeriodoProjecao(Integer idPeriodoProjecao) {
		this.idPeriodoProjecao = idPeriodoProjecao;
	}

	@Field("id_projecao")
	public Integer getIdProjecao() {
		return this.idProjecao;
	}

	public void setIdProjecao(Integer idProjecao) {
		this.idProjecao = idProjecao;
	}

	/**
	 * Derives actual and forecast profit from the stored totals, treating a null total as zero,
	 * and overwrites the four computed fields each time it runs. Profit is revenue minus expenses
	 * rounded to 2 places. Example: revenue 1000 and expenses 877 give profit 123 and 12.30
	 * percent; revenue null and expenses 50 give profit -50 and 0 percent.
	 */
	public void calculaLucratividade() {
		double receitas = 0d;
		if (this.receitasTotais != null) {
			receitas = this.receitasTotais;
		}
		
		double despesas = 0d;
		if (this.despesasTotais != null) {
			despesas = this.despesasTotais;
		}
		
		// Profit can be negative when expenses exceed revenue, and then the percentage below is
		// negative too, for example -50 on 1000 gives -5.00.
		double lucro = FinanceiroUtil.subtrai(receitas, despesas, 2);
		setLucroLiquido(lucro);
		
		double percentual = 0d;
		// Zero or negative revenue leaves the percentage at 0, which also keeps divide from
		// receiving a zero divisor.
		if (receitas > 0d) {
			// The ratio is rounded to 4 places before scaling. For example, 123 profit on 1000
			// revenue gives 0.1230 and then 12.30.
			percentual = FinanceiroUtil.multiplica(FinanceiroUtil.divide(lucro, receitas, 4), 100d, 2);
		}
		setPercentualLucratividade(percentual);
		
		
		// The same locals are reset and reused for the forecast pair, so the forecast result
		// depends only on the forecast fields; a null forecast revenue gives 0 percent even when
		// actual revenue is filled.
		receitas = 0d;
		if (this.receitasTotaisPrevisto != null) {
			receitas = this.receitasTotaisPrevisto;
		}
		
		despesas = 0d;
		if (this.despesasTotaisPrevisto != null) {
			despesas = this.despesasTotaisPrevisto;
		}
		
		lucro = FinanceiroUtil.subtrai(receitas, despesas, 2);
		setLucroLiquidoPrevisto(lucro);
		
		percentual = 0d;
		if (receitas > 0d) {
			percentual = FinanceiroUtil.multiplica(FinanceiroUtil.divide(lucro, receitas, 4), 100d, 2);
		}
		setPercentualLucratividadePrevisto(percentual);
	}

	/**
	 * IChartItem accessors: the chart category reads categoria, while both the column label and
	 * the line value read strData, so those two always match.
	 */
	public String categoria() {
		return this.categoria;
	}

	public String categoriaColumn() {
		return this.strData;
	}

	/**
	 * Returns the chart value set through setValor, not any of the computed profit figures.
	 */
	public Double valor() {
		return this.valor;
	}

	/**
	 * Always null, so this item supplies no explicit chart order.
	 */
	public Integer ordem() {
		return null;
	}

	public Comparable lineValue() {
		return this.strData;
	}

	@Lookup(columnAlias = "pp", column = "data", alias = "_data")
	public Date get_data() {
		return this._data;
	}

	
	public void set_data(Date _data) {
		this._data = _data;
	}

	public String getCategoria() {
		return this.categoria;
	}

	
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public String getStrData() {
		return this.strData;
	}

	
	public void setStrData(String strData) {
		this.strData = strData;
	}

	public Double getValor() {
		return this.valor;
	}

	
	public void setValor(Double valor) {
		this.valor = valor;
	}
}
