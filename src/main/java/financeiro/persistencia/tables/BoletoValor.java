/*
 * Maps five columns of tb_boleto, the same table BoletoTransacao joins as b: the transaction id
 * plus the original, current, convênio and paid amounts, each through a plain getter and setter.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_boleto", generator = "gen_tb_boleto", excludeFields = "id_org")
public class BoletoValor extends Base implements Serializable {
	private Integer idTransacao;
	private Double valorOriginal;
	private Double valor;
	private Double valorConvenios;
	private Double valorPago;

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

	@Field("valor_convenios")
	public Double getValorConvenios() {
		return valorConvenios;
	}

	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}

	@Field("valor_pago")
	public Double getValorPago() {
		return valorPago;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}
}
