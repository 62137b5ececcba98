/*
 * Maps a subset of tb_transacao columns that hold a transaction's totals: original and current
 * value, amount paid, charges, discounts, paid balance, baixa value and type, and agreement loss.
 * Unlike the other tables here, it declares no generator, @QueryDefault, @Events or @Lookup
 * getters. Nothing in the class computes one value from another.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_transacao", excludeFields = "")
public class TransacaoCalcSituacao extends Base {

	private Integer idTransacao;
	private Double valorOriginal;
	private Double valor;
	private Double valorPago;

	private Double valorEncargos;
	private Double valorDescontos;
	private Double saldoPago;

	private Double valorBaixa;
	private String tipoBaixa;

	private Double valorPerdaConvenio;

	/**
	 * Unlike the other entities here, id_transacao is not flagged with isPrimaryKey.
	 */
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Field("valor_original")
	public Double getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("valor_pago")
	public Double getValorPago() {
		return valorPago;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	@Field("valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}

	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}

	@Field("valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	@Field("saldo_pago")
	public Double getSaldoPago() {
		return saldoPago;
	}

	public void setSaldoPago(Double saldoPago) {
		this.saldoPago = saldoPago;
	}

	@Field("valor_baixa")
	public Double getValorBaixa() {
		return valorBaixa;
	}

	public void setValorBaixa(Double valorBaixa) {
		this.valorBaixa = valorBaixa;
	}

	/**
	 * This tipo_baixa mapping has no matchMode, while TransacaoBaixa matches its own tipo_baixa
	 * with EXACT_V2.
	 */
	@Field("tipo_baixa")
	public String getTipoBaixa() {
		return tipoBaixa;
	}

	public void setTipoBaixa(String tipoBaixa) {
		this.tipoBaixa = tipoBaixa;
	}

	@Field("valor_perda_convenio")
	public Double getValorPerdaConvenio() {
		return valorPerdaConvenio;
	}

	public void setValorPerdaConvenio(Double valorPerdaConvenio) {
		this.valorPerdaConvenio = valorPerdaConvenio;
	}

}
