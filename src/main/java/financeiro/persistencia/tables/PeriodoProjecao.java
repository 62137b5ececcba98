/*
 * Maps a row of tb_periodo_projecao, with keys drawn from gen_tb_periodo_projecao, and serves the
 * same row as a chart point through IChartItem. Only idPeriodoProjecao, idProjecao and data carry
 * @Field here, while categoria and saldo have no mapping annotation. On delete,
 * PeriodoProjecaoEvent runs beforehand to remove dependent rows.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.chart.IChartItem;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

@Table(value = "tb_periodo_projecao", generator = "gen_tb_periodo_projecao", excludeFields = "")
@Events(events = {@Event(eventClass = PeriodoProjecaoEvent.class, eventType = EventType.BEFORE_DELETE)})
public class PeriodoProjecao extends Base implements Serializable, IChartItem {

	private Integer idPeriodoProjecao;
	private Integer idProjecao;
	private Date data;
	private String categoria;
	private Double saldo;
	
	public PeriodoProjecao() {
		super();
	}
	
	@Field(value = "id_periodo_projecao", isPrimaryKey=true)
	public Integer getIdPeriodoProjecao() {
		return idPeriodoProjecao;
	}
	
	public void setIdPeriodoProjecao(Integer idPeriodoProjecao) {
		this.idPeriodoProjecao = idPeriodoProjecao;
	}
	
	@Field("id_projecao")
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
	
	public String getCategoria() {
		return categoria;
	}
	
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
	// Chart category; returns the same value as getCategoria.
	public String categoria() {
		return categoria;
	}

	// Formats data as the short month name, a slash and the four-digit year, with the month name
	// taken from the default locale. A null data makes format fail.
	public Comparable lineValue() {
		return new SimpleDateFormat("MMM/yyyy").format(data);
	}

	// No ordering is supplied, so the chart receives null for the order.
	public Integer ordem() {
		return null;
	}

	// The chart value is saldo, which may be null.
	public Double valor() {
		return saldo;
	}

	public String categoriaColumn() {
		return null;
	}
}
