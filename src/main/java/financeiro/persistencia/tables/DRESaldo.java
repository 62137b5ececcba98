/*
 * Holds one line of a result statement from tb_demonstrativo_resultado: a description plus three
 * groups of figures (forecast, invoiced, paid), each with inflows, outflows, balance and a
 * percentage. The class is a plain mapping: balances and percentages are stored as given and are
 * never computed from the inflow and outflow fields. Every getter maps its snake_case column by
 * explicit name.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Unlike the other tables here, which pass an empty string, excludeFields names the organisation
 * and audit columns.
 */
@Table(
		value = "tb_demonstrativo_resultado",
		generator = "gen_tb_demonstrativo_resultado",
		excludeFields = { "id_org", "data_criacao", "data_alteracao", "id_usuario_criacao", "id_usuario_alteracao" }
)
public class DRESaldo extends Base implements Serializable {
	private String descricao;

	// Valores Previstos
	private Double entradasPrevistas;
	private Double saidasPrevistas;
	// Kept independently of the forecast inflows and outflows, so nothing here forces it to equal
	// their difference.
	private Double saldoPrevisto;
	// No range is enforced on the percentages; any Double, including null, is accepted.
	private Double percentualPrevisto;

	// Valores Faturados
	private Double entradasFaturadas;
	private Double saidasFaturadas;
	private Double saldoFaturado;
	// Invoiced figures follow the same layout as the forecast group, column for column.
	private Double percentualFaturado;

	// Valores Pagos
	private Double entradasPagas;
	private Double saidasPagas;
	private Double saldoPago;
	// Paid figures close the third group. All fields are boxed Doubles, so a missing column value
	// stays null rather than zero.
	private Double percentualPago;
	
	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("entradas_previstas")
	public Double getEntradasPrevistas() {
		return entradasPrevistas;
	}

	public void setEntradasPrevistas(Double entradasPrevistas) {
		this.entradasPrevistas = entradasPrevistas;
	}

	@Field("saidas_previstas")
	public Double getSaidasPrevistas() {
		return saidasPrevistas;
	}

	public void setSaidasPrevistas(Double saidasPrevistas) {
		this.saidasPrevistas = saidasPrevistas;
	}

	@Field("saldo_previsto")
	public Double getSaldoPrevisto() {
		return saldoPrevisto;
	}

	public void setSaldoPrevisto(Double saldoPrevisto) {
		this.saldoPrevisto = saldoPrevisto;
	}

	@Field("percentual_previsto")
	public Double getPercentualPrevisto() {
		return percentualPrevisto;
	}

	public void setPercentualPrevisto(Double percentualPrevisto) {
		this.percentualPrevisto = percentualPrevisto;
	}

	@Field("entradas_faturadas")
	public Double getEntradasFaturadas() {
		return entradasFaturadas;
	}

	public void setEntradasFaturadas(Double entradasFaturadas) {
		this.entradasFaturadas = entradasFaturadas;
	}

	@Field("saidas_faturadas")
	public Double getSaidasFaturadas() {
		return saidasFaturadas;
	}

	public void setSaidasFaturadas(Double saidasFaturadas) {
		this.saidasFaturadas = saidasFaturadas;
	}

	@Field("saldo_faturado")
	public Double getSaldoFaturado() {
		return saldoFaturado;
	}

	public void setSaldoFaturado(Double saldoFaturado) {
		this.saldoFaturado = saldoFaturado;
	}

	@Field("percentual_faturado")
	public Double getPercentualFaturado() {
		return percentualFaturado;
	}

	public void setPercentualFaturado(Double percentualFaturado) {
		this.percentualFaturado = percentualFaturado;
	}

	@Field("entradas_pagas")
	public Double getEntradasPagas() {
		return entradasPagas;
	}

	public void setEntradasPagas(Double entradasPagas) {
		this.entradasPagas = entradasPagas;
	}

	@Field("saidas_pagas")
	public Double getSaidasPagas() {
		return saidasPagas;
	}

	public void setSaidasPagas(Double saidasPagas) {
		this.saidasPagas = saidasPagas;
	}

	@Field("saldo_pago")
	public Double getSaldoPago() {
		return saldoPago;
	}

	public void setSaldoPago(Double saldoPago) {
		this.saldoPago = saldoPago;
	}

	@Field("percentual_pago")
	public Double getPercentualPago() {
		return percentualPago;
	}

	public void setPercentualPago(Double percentualPago) {
		this.percentualPago = percentualPago;
	}

}
