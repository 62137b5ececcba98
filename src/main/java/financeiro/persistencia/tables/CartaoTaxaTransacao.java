/*
 * Maps tb_cartao_taxa_transacao, under alias ctt and a where of 1=1, onto a bean that links one
 * transaction to one CartaoConciliacao together with the fee amount. Each getter's @Field names
 * its column, and the getter of idCartaoTaxaTransacao marks the primary key.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cartao_taxa_transacao", 
		generator = "gen_tb_cartao_taxa_transacao", 
		excludeFields = "")
@QueryDefault(alias = "ctt",from = " tb_cartao_taxa_transacao ctt ", where="1=1")
public class CartaoTaxaTransacao extends Base implements Serializable {
	
	private java.lang.Integer idCartaoTaxaTransacao;
	/**
	 * Stored in id_transacao; the transaction the fee applies to.
	 */
	private java.lang.Integer idTransacao;
	/**
	 * Holds the id_cartao_conciliacao key of a CartaoConciliacao row, so several fee rows can
	 * point at one reconciliation.
	 */
	private java.lang.Integer idCartaoConciliacao;
	/**
	 * Double, so a null value stands for a missing fee, not zero.
	 */
	private Double totalTaxa;
	
	@Field(value = "id_cartao_taxa_transacao" ,isPrimaryKey=true)
	public java.lang.Integer getIdCartaoTaxaTransacao() {
		return idCartaoTaxaTransacao;
	}

	public void setIdCartaoTaxaTransacao(java.lang.Integer idCartaoTaxaTransacao) {
		this.idCartaoTaxaTransacao = idCartaoTaxaTransacao;
	}
	
	@Field(value = "id_transacao")
	public java.lang.Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(java.lang.Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Field(value = "id_cartao_conciliacao")
	public java.lang.Integer getIdCartaoConciliacao() {
		return idCartaoConciliacao;
	}

	public void setIdCartaoConciliacao(java.lang.Integer idCartaoConciliacao) {
		this.idCartaoConciliacao = idCartaoConciliacao;
	}
	
	@Field(value = "total_taxa")
	public Double getTotalTaxa() {
		return totalTaxa;
	}

	public void setTotalTaxa(Double totalTaxa) {
		this.totalTaxa = totalTaxa;
	}
}
