/*
 * Holds one row of cash-flow figures from v_fluxo_caixa_projetado: a date, the prior balance,
 * inflows, outflows, the resulting balance and a flow label. Through IChartItem the same object
 * serves as a chart point, with the flow label as its category, the formatted date as its line
 * value and the balance as its plotted value. The audit columns in excludeFields are kept out of
 * the mapping.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="v_fluxo_caixa_projetado", generator="gen_tb_fluxo_caixa_projetado",  excludeFields={"id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao"})
public class FluxoCaixa extends Base implements Serializable, IChartItem {
	
	private Date data;
	private Double saldoAnterior;
	private Double entradas;
	private Double saidas;
	private Double saldo;
	// Label values for fluxo; the field is a plain String, so nothing here limits it to these two.
	public static String PREVISTO = "PREVISTO";
	public static String EFETIVO = "EFETIVO";
	private String fluxo;
	
	@Field()
	public Date getData() {
		return data;
	}
	
	public void setData(Date data) {
		this.data = data;
	}
	
	@Field("saldo_anterior")
	public Double getSaldoAnterior() {
		return saldoAnterior;
	}
	
	public void setSaldoAnterior(Double saldoAnterior) {
		this.saldoAnterior = saldoAnterior;
	}
	
	@Field()
	public Double getEntradas() {
		return entradas;
	}
	
	public void setEntradas(Double entradas) {
		this.entradas = entradas;
	}
	
	@Field()
	public Double getSaidas() {
		return saidas;
	}
	
	public void setSaidas(Double saidas) {
		this.saidas = saidas;
	}
	
	@Field()
	public Double getSaldo() {
		return saldo;
	}
	
	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
	
	@Field()
	public String getFluxo() {
		return fluxo;
	}
	
	public void setFluxo(String fluxo) {
		this.fluxo = fluxo;
	}

	@Override
	public String categoria() {
		return fluxo;
	}

	// Returns text from DateUtil.getDataDDMMYYYY rather than the Date itself, so the chart line
	// key is a formatted string; data is passed to that helper as is, even when null.
	@Override
	public Comparable lineValue() {
		return DateUtil.getDataDDMMYYYY(data);
	}

	// No order is supplied, and categoriaColumn below also returns null.
	@Override
	public Integer ordem() {
		return null;
	}

	@Override
	public Double valor() {
		return saldo;
	}

	@Override
	public String categoriaColumn() {
		return null;
	}

}
