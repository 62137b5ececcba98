/*
 * Carries a projected balance for one date and flow label, read with the audit columns excluded,
 * and offers it to charts through IChartItem. Unlike FluxoCaixa it returns a fixed order of 1 and
 * uses the formatted date both as the line value and as the column category.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.components.data.DateUtil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="v_fluxo_caixa_projetado_saldo", generator="gen_tb_fluxo_caixa_projetado_saldo", excludeFields={"id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao"})
public class FluxoCaixaProjetado extends Base implements Serializable, IChartItem {

	private Date data;
	private Double saldo;
	public static String PREVISTO = "PREVISTO";
	public static String EFETIVO = "EFETIVO";
	// PROJETADO adds a third label beside the two shared with FluxoCaixa; fluxo is free text and
	// is not checked against any of them.
	public static String PROJETADO = "PROJETADO";
	private String fluxo;
	// Per-account balances for this point, starting as an empty list and carrying no @Field;
	// setSaldoContas swaps in the given list reference.
	ArrayList<SaldoConta> saldoContas = new ArrayList<SaldoConta>();
	
	@Field()
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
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

	@Override
	public Comparable lineValue() {
		return DateUtil.getDataDDMMYYYY(data);
	}

	@Override
	public Integer ordem() {
		return 1;
	}

	@Override
	public Double valor() {
		return saldo;
	}

	@Override
	public String categoriaColumn() {
		return DateUtil.getDataDDMMYYYY(data);
	}

	public ArrayList<SaldoConta> getSaldoContas() {
		return saldoContas;
	}

	public void setSaldoContas(ArrayList<SaldoConta> saldoContas) {
		this.saldoContas = saldoContas;
	}

}
