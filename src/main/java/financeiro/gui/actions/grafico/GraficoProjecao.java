/*
 * Maps rows of the v_grafico_projecao_financeira view to chart points. Each row yields a category,
 * a month/year label and a balance.
 */
package financeiro.gui.actions.grafico;

import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.chart.IChartItem;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="v_grafico_projecao_financeira", generator="gen", excludeFields={"id_usuario_criacao", "id_usuario_alteracao",
		"data_criacao", "data_alteracao", "id_org"})
@QueryDefault(alias="p", from="v_grafico_projecao_financeira p", where="1=1")
public class GraficoProjecao extends Base implements IChartItem {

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
	
	// The text split across columnAlias and column reads as one SQL if expression. For Meta rows
	// it takes saldoEntradas. For other categories it adds to saldo_inicial the running sum of
	// entradas minus saídas, over rows of the same projection and category dated up to this row.
	@Lookup(columnAlias = "if(categoria = 'Meta', p", column = "saldoEntradas,"
			+" p.saldo_inicial + (select sum(p2.saldoEntradas-p2.saldoSaidas) from v_grafico_projecao_financeira p2 "
			+"where p.id_projecao = p2.id_projecao and p.categoria = p2.categoria and p2.data <= p.data))", alias = "saldo")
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
		// Rows in the same month share a label; a null data cannot be formatted here.
		return new SimpleDateFormat("MMM/yyyy").format(data);
	}
	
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
