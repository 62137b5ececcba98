/*
 * Maps tb_cartao_transferencia, under alias ct and a where of 1=1, onto a bean that pairs a
 * transfer id with its amount. CartaoConciliacao refers to these rows through
 * id_cartao_transferencia.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cartao_transferencia", 
		generator = "gen_tb_cartao_transferencia", 
		excludeFields = "")
@QueryDefault(alias = "ct",from = " tb_cartao_transferencia ct ", where="1=1")
public class CartaoTransferencia extends Base implements Serializable {
	
	private java.lang.Integer idCartaoTransferencia;
	/**
	 * Stored in id_transferencia; the transfer this card row records.
	 */
	private java.lang.Integer idTransferencia;
	/**
	 * Amount transferred, in column valor_transferencia; left null when unset.
	 */
	private Double valorTransferencia;
	
	@Field(value = "id_cartao_transferencia" ,isPrimaryKey=true)
	public java.lang.Integer getIdCartaoTransferencia() {
		return idCartaoTransferencia;
	}

	public void setIdCartaoTransferencia(java.lang.Integer idCartaoTransferencia) {
		this.idCartaoTransferencia = idCartaoTransferencia;
	}
	
	@Field(value = "id_transferencia")
	public java.lang.Integer getIdTransferencia() {
		return idTransferencia;
	}

	public void setIdTransferencia(java.lang.Integer idTransferencia) {
		this.idTransferencia = idTransferencia;
	}
	
	@Field(value = "valor_transferencia")
	public Double getValorTransferencia() {
		return valorTransferencia;
	}

	public void setValorTransferencia(Double valorTransferencia) {
		this.valorTransferencia = valorTransferencia;
	}
}
