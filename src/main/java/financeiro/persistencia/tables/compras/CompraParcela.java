/*
 * Maps one instalment row of tb_compra_parcela to a bean: its purchase, an optional transaction,
 * an amount, an instalment label and two dates. It reads the transaction's value, situation and
 * status through a join. It also holds state with no mapping: an initial value, a reference
 * percentage, an item list and a changed flag. Callers fill and read these.
 */
package financeiro.persistencia.tables.compras;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The transaction join is a left join, so an instalment whose id_transacao is null or unmatched
 * still loads, with the three transaction lookups left null.
 */
@Table(value = "tb_compra_parcela", generator = "gen_tb_compra_parcela", excludeFields = "")
@QueryDefault(alias = "parc", from=" tb_compra_parcela parc "+
                                " inner join tb_compra c on c.id_compra = parc.id_compra "+
                                "	left join tb_transacao t on t.id_transacao = parc.id_transacao ", 
               where=" c.id_compra = parc.id_compra ")
public class CompraParcela extends Base implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Integer idCompraParcela = null;
	private Integer idCompra = null;
	private Integer idTransacao = null;
	private Double valor = null;
	/**
	 * The instalment label is kept as a String, not a number, so its format is whatever the caller
	 * stores.
	 */
	private String parcela = null;
	private Date dataVencimento = null;
	private Date dataPrevPagamento = null;
	private Double _valorTransacao = null;
	private String _situacao = null;
	private String _status = null;
	private Double valorInicial = null;
	private Double percentualRef = null;
	
	/**
	 * This list has no mapping and starts empty, not null; it holds items linked to this
	 * instalment only as callers add them.
	 */
	private ArrayList<CompraItem> itens = new ArrayList<CompraItem>();
	
	/**
	 * The flag starts false and changes only through setAlterado. It is not transient, so Java
	 * serialization carries it along with the bean.
	 */
	private boolean isAlterado = false;
	
	@Field(value = "id_compra_parcela", isPrimaryKey = true)
	public Integer getIdCompraParcela()
	{
		return this.idCompraParcela;
	}
	
	public void setIdCompraParcela(Integer idCompraParcela)
	{
		this.idCompraParcela = idCompraParcela;
	}
	
	@Field(value = "id_compra")
	public Integer getIdCompra()
	{
		return this.idCompra;
	}
	
	public void setIdCompra(Integer idCompra)
	{
		this.idCompra = idCompra;
	}
	
	@Field(value = "id_transacao")
	public Integer getIdTransacao()
	{
		return this.idTransacao;
	}
	
	public void setIdTransacao(Integer idTransacao)
	{
		this.idTransacao = idTransacao;
	}
	
	@Field(value = "valor")
	public Double getValor()
	{
		return this.valor;
	}
	
	public void setValor(Double valor)
	{
		this.valor = valor;
	}
	
	@Field(value = "parcela")
	public String getParcela()
	{
		return this.parcela;
	}
	
	public void setParcela(String parcela)
	{
		this.parcela = parcela;
	}
	
	@Field(value = "data_vencimento")
	public Date getDataVencimento()
	{
		return this.dataVencimento;
	}
	
	public void setDataVencimento(Date dataVencimento)
	{
		this.dataVencimento = dataVencimento;
	}
	
	@Field(value = "data_prev_pagamento")
	public Date getDataPrevPagamento()
	{
		return this.dataPrevPagamento;
	}
	
	public void setDataPrevPagamento(Date dataPrevPagamento)
	{
		this.dataPrevPagamento = dataPrevPagamento;
	}

	@Lookup(column = "valor", columnAlias = "t", alias = "_valorTransacao")
	public Double get_valorTransacao() 
	{
		return _valorTransacao;
	}

	public void set_valorTransacao(Double valorTransacao) 
	{
		this._valorTransacao = valorTransacao;
	}
	
	@Lookup(column = "situacao", columnAlias = "t", alias = "_situacao")
	public String get_situacao()
	{
		return this._situacao;
	}
	
	public void set_situacao(String situacao)
	{
		this._situacao = situacao;
	}
	
	@Lookup(column = "status", columnAlias = "t", alias = "_status")
	public String get_status()
	{
		return this._status;
	}
	
	public void set_status(String status)
	{
		this._status = status;
	}
	
	public Double getValorInicial()
	{
		return this.valorInicial;
	}
	
	public void setValorInicial(Double valorInicial)
	{
		this.valorInicial = valorInicial;
	}
	
	public Double getPercentualRef()
	{
		return this.percentualRef;
	}
	
	public void setPercentualRef(Double percentualRef)
	{
		this.percentualRef = percentualRef;
	}
	
	public ArrayList<CompraItem> getItens() 
	{
		return itens;
	}

	public void setItens(ArrayList<CompraItem> itens) 
	{
		this.itens = itens;
	}
	
	/**
	 * The isAlterado/setAlterado pair follows the JavaBean boolean form, so bean tools see a
	 * property named alterado.
	 */
	public boolean isAlterado()
	{
		return this.isAlterado;
	}
	
	public void setAlterado(boolean isAlterado)
	{
		this.isAlterado = isAlterado;
	}
}
