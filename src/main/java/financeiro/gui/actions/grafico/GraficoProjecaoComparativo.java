/*
 * Maps rows of the view v_grafico_projecao_comparativo, keyed by id_projecao, into beans that a
 * chart reads through IChartItem. The persistence layer fills the annotated getters' fields
 * through the setters. The chart then takes categoria() as the series name, saldo as the bar
 * value, and the month and year of data as both line value and column label.
 */
package financeiro.gui.actions.grafico;

import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.chart.IChartItem;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The audit columns and id_org are excluded from mapping, so only the four annotated getters below
 * are read from the view.
 */
@Table(value = "v_grafico_projecao_comparativo", generator = "gen", excludeFields = {
		"id_usuario_criacao", "id_usuario_alteracao",
		"data_criacao", "data_alteracao", "id_org"})
public class GraficoProjecaoComparativo extends Base implements IChartItem {

	private Integer idProjecao;
	private Date data;
	private Double saldo;
	private String categoria;

	@Field(value = "id_projecao", isPrimaryKey = true)
	public Integer getIdProjecao() {
		return idProjecao;
	}

	public void setIdProjecao(Integer idProjecao) {
		this.idProjecao = idProjecao;
	}

	@Field
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	@Field
	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}

	@Field
	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	@Override
	public String categoria() {
		return categoria;
	}

	@Override
	public Comparable lineValue() {
		// Builds a new formatter on each call and renders data as the default locale's month
		// abbreviation, a slash and the four-digit year, so rows in the same month share one
		// label.
		return new SimpleDateFormat("MMM/yyyy").format(data);
	}

	@Override
	public Integer ordem() {
		// Always returns null, so this item supplies no ordering value.
		return null;
	}

	@Override
	public Double valor() {
		return saldo;
	}

	@Override
	public String categoriaColumn() {
		return new SimpleDateFormat("MMM/yyyy").format(data);
	}
}
