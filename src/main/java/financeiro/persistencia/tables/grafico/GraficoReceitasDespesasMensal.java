/*
 * Maps one row of tb_grafico to a bean holding a month's total revenue, total expenses, balance,
 * year, month and category, and exposes that row to the chart component through IChartItem. The
 * persistence layer fills the values through the setters. The chart then reads lineValue,
 * categoriaColumn, categoria and valor. Both lineValue and categoriaColumn return descMes, so the
 * month label serves as the line key and as the column label.
 */
package financeiro.persistencia.tables.grafico;

import jdaap.gui.components.chart.IChartItem;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The audit and org columns are named in excludeFields, which leaves them out of this bean's table
 * mapping.
 */
@Table(value = "tb_grafico", generator = "gen_tb_grafico", excludeFields = { "id_usuario_criacao",
		"id_usuario_alteracao", "data_criacao", "data_alteracao", "id_org" })
public class GraficoReceitasDespesasMensal extends Base implements IChartItem {

	private String descMes;
	private Double totalReceitas;
	private Double totalDespesas;
	private Double saldo;
	private Integer ano;
	private Integer mes;
	private String categoria;

	public GraficoReceitasDespesasMensal() {
	}

	@Override
	public Comparable lineValue() {
		return descMes;
	}

	@Override
	public Integer ordem() {
		// Returning null gives the chart no explicit order value for any item of this class.
		return null;
	}

	@Override
	public Double valor() {
		// A missing balance is plotted as zero instead of being passed on as null. For example, a
		// month with saldo null charts at 0.0.
		if (saldo == null) {
			return 0d;
		}

		return saldo;
	}

	@Override
	public String categoriaColumn() {
		return descMes;
	}

	@Override
	public String categoria() {
		return categoria;
	}

	@Field
	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}

	@Field
	public Integer getMes() {
		return mes;
	}

	public void setMes(Integer mes) {
		this.mes = mes;
	}

	// Unlike the other mapped getters, this one has no @Field annotation. Its value reaches the
	// chart through categoria().
	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	@Field
	public String getDescMes() {
		return descMes;
	}

	public void setDescMes(String descMes) {
		this.descMes = descMes;
	}

	@Field(value = "total_receitas")
	public Double getTotalReceitas() {
		return totalReceitas;
	}

	public void setTotalReceitas(Double totalReceitas) {
		this.totalReceitas = totalReceitas;
	}

	@Field(value = "total_despesas")
	public Double getTotalDespesas() {
		return totalDespesas;
	}

	public void setTotalDespesas(Double totalDespesas) {
		this.totalDespesas = totalDespesas;
	}

	@Field
	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}

}
