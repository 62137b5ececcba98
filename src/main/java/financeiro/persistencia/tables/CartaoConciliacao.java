/*
 * Maps a row of tb_cartao_conciliacao onto a bean that the swa persistency layer reads through its
 * annotations. @Table names the table and its key generator, @QueryDefault gives the alias cc and
 * a where of 1=1 that matches every row, and each getter's @Field names its column. A row stores a
 * reconciliation time and paid, fee and net totals, and points to a fee transaction and to a
 * CartaoTransferencia row.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cartao_conciliacao", 
		generator = "gen_tb_cartao_conciliacao", 
		excludeFields = "")
@QueryDefault(alias = "cc",from = " tb_cartao_conciliacao cc ", where="1=1")
public class CartaoConciliacao extends Base implements Serializable {
	
	/**
	 * Primary key, declared through isPrimaryKey on its getter rather than on the field.
	 */
	private java.lang.Integer idCartaoConciliacao;
	private java.sql.Timestamp dataConciliacao;
	/**
	 * Stored in id_transacao_taxa; holds the id of the transaction carrying the fee.
	 */
	private java.lang.Integer idTransacaoTaxa;
	/**
	 * Refers to the id_cartao_transferencia key of tb_cartao_transferencia, as mapped in
	 * CartaoTransferencia.
	 */
	private java.lang.Integer idCartaoTransferencia;
	/**
	 * The three totals are stored independently; nothing in this class keeps totalLiquido equal to
	 * totalPago minus totalTaxa.
	 */
	private Double totalPago;
	private Double totalTaxa;
	private Double totalLiquido;
	
	@Field(value = "id_cartao_conciliacao" ,isPrimaryKey=true)
	public java.lang.Integer getIdCartaoConciliacao() {
		return idCartaoConciliacao;
	}

	public void setIdCartaoConciliacao(java.lang.Integer idCartaoConciliacao) {
		this.idCartaoConciliacao = idCartaoConciliacao;
	}
	
	/**
	 * java.sql.Timestamp keeps both date and time of the reconciliation.
	 */
	@Field(value = "data_conciliacao")
	public java.sql.Timestamp getDataConciliacao() {
		return dataConciliacao;
	}

	public void setDataConciliacao(java.sql.Timestamp dataConciliacao) {
		this.dataConciliacao = dataConciliacao;
	}
	
	@Field(value = "total_pago")
	public Double getTotalPago() {
		return totalPago;
	}

	public void setTotalPago(Double totalPago) {
		this.totalPago = totalPago;
	}
	
	@Field(value = "total_taxa")
	public Double getTotalTaxa() {
		return totalTaxa;
	}

	public void setTotalTaxa(Double totalTaxa) {
		this.totalTaxa = totalTaxa;
	}
	
	@Field(value = "total_liquido")
	public Double getTotalLiquido() {
		return totalLiquido;
	}

	public void setTotalLiquido(Double totalLiquido) {
		this.totalLiquido = totalLiquido;
	}
	
	@Field(value = "id_transacao_taxa")
	public java.lang.Integer getIdTransacaoTaxa() {
		return idTransacaoTaxa;
	}

	public void setIdTransacaoTaxa(java.lang.Integer idTransacaoTaxa) {
		this.idTransacaoTaxa = idTransacaoTaxa;
	}
	
	@Field(value = "id_cartao_transferencia")
	public java.lang.Integer getIdCartaoTransferencia() {
		return idCartaoTransferencia;
	}

	public void setIdCartaoTransferencia(java.lang.Integer idCartaoTransferencia) {
		this.idCartaoTransferencia = idCartaoTransferencia;
	}
}
