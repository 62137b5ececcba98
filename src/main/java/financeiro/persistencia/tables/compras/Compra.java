/*
 * Maps one purchase row of tb_compra to a bean, with a getter for each column it stores and a
 * setter for each getter. The @Table, @QueryDefault, @Field and @Lookup values tie the getters to
 * columns. Three extra values come from joined tables: the supplier name, the quote id and the
 * request id. The purchase also holds three child lists, for instalments, items and cost centres.
 * The other classes in this package describe those child rows.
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
 * The supplier join is an inner join, so a purchase whose id_fornecedor matches no tb_perfil row
 * drops out of the default query. The quote and request joins are left joins, so a purchase with
 * neither still loads, with those two lookups left null.
 */
@Table(value = "tb_compra", generator = "gen_tb_compra", excludeFields = "")
@QueryDefault(alias = "c", from=" tb_compra c "+
                                " inner join tb_perfil pf on (pf.id_perfil = c.id_fornecedor) "+
                                " left join tb_orcamento_compra oc on (oc.id_compra = c.id_compra) "+
                                " left join tb_solicitacao_compra sc on (sc.id_solicitacao_compra = oc.id_solicitacao_compra) ", 
               where=" pf.id_perfil = c.id_fornecedor ")
public class Compra extends Base implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Integer idCompra = null;
	private Integer idFornecedor = null;
	private String notaFiscal = null;
	private Date dataCompra = null;
	private Double valorTotal = null;
	private Date primeiroVencimento = null;
	private Integer parcelas = null;
	private Integer faturado = null;
	private String status = null;
	
	private String _fornecedor = null;
	
	private Integer idSolicitacaoCompra = null;
	private Integer idOrcamentoCompra = null;
	
	private ArrayList<CompraParcela> parcelasCompra = new ArrayList<CompraParcela>();
	private ArrayList<CompraItem> itens = new ArrayList<CompraItem>();
	private ArrayList<CompraCentroCusto> centrosCusto = new ArrayList<CompraCentroCusto>();
	
	@Field(value = "id_compra", isPrimaryKey = true)
	public Integer getIdCompra()
	{
		return this.idCompra;
	}
	
	public void setIdCompra(Integer idCompra)
	{
		this.idCompra = idCompra;
	}
	
	@Field(value = "nota_fiscal")
	public String getNotaFiscal()
	{
		return this.notaFiscal;
	}
	
	public void setNotaFiscal(String notaFiscal)
	{
		this.notaFiscal = notaFiscal;
	}
	
	@Field(value = "data_compra")
	public Date getDataCompra()
	{
		return this.dataCompra;
	}
	
	public void setDataCompra(Date dataCompra)
	{
		this.dataCompra = dataCompra;
	}
	
	@Field(value = "valor_total")
	public Double getValorTotal()
	{
		return this.valorTotal;
	}
	
	public void setValorTotal(Double valorTotal)
	{
		this.valorTotal = valorTotal;
	}
	
	@Field(value = "primeiro_vencimento")
	public Date getPrimeiroVencimento()
	{
		return this.primeiroVencimento;
	}
	
	public void setPrimeiroVencimento(Date primeiroVencimento)
	{
		this.primeiroVencimento = primeiroVencimento;
	}
	
    /**
     * This is a stored count column, separate from the parcelasCompra list; no code here keeps the
     * count and the list size in step.
     */
    @Field(value = "parcelas")
	public Integer getParcelas() 
	{
		return parcelas;
	}

	public void setParcelas(Integer parcelas) 
	{
		this.parcelas = parcelas;
	}

	@Field(value = "faturado")
	public Integer getFaturado()
	{
		return this.faturado;
	}
	
	public void setFaturado(Integer faturado)
	{
		this.faturado = faturado;
	}
	
	@Field(value = "id_fornecedor")
	public Integer getIdFornecedor()
	{
		return this.idFornecedor;
	}
	
	public void setIdFornecedor(Integer idFornecedor)
	{
		this.idFornecedor = idFornecedor;
	}
	
	@Lookup(column = "nome", columnAlias = "pf", alias = "_fornecedor")
	public String get_fornecedor()
	{
		return this._fornecedor;
	}
	
	public void set_fornecedor(String fornecedor)
	{
		this._fornecedor = fornecedor;
	}
	
	/**
	 * Returns the held list itself, not a copy, so elements a caller adds or removes change this
	 * purchase directly.
	 */
	public ArrayList<CompraParcela> getParcelasCompra() 
	{
		return parcelasCompra;
	}

	/**
	 * Replaces the whole list reference; passing null makes later getParcelasCompra calls return
	 * null.
	 */
	public void setParcelasCompra(ArrayList<CompraParcela> parcelasCompra) 
	{
		this.parcelasCompra = parcelasCompra;
	}

	public ArrayList<CompraItem> getItens() 
	{
		return itens;
	}

	public void setItens(ArrayList<CompraItem> itens) 
	{
		this.itens = itens;
	}

	public ArrayList<CompraCentroCusto> getCentrosCusto() 
	{
		return centrosCusto;
	}

	public void setCentrosCusto(ArrayList<CompraCentroCusto> centrosCusto) 
	{
		this.centrosCusto = centrosCusto;
	}
	
	@Field(value = "status")
	public String getStatus()
	{
		return this.status;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	/**
	 * The value comes through two left joins, tb_orcamento_compra and then tb_solicitacao_compra,
	 * so it is null when the purchase has no quote row or the quote has no request.
	 */
	@Lookup(column = "id_solicitacao_compra", columnAlias = "sc", alias = "idSolicitacaoCompra")
	public Integer getIdSolicitacaoCompra() 
	{
		return idSolicitacaoCompra;
	}

	public void setIdSolicitacaoCompra(Integer idSolicitacaoCompra) 
	{
		this.idSolicitacaoCompra = idSolicitacaoCompra;
	}

	/**
	 * The value is read from the quote row joined on id_compra; it is null when no quote
	 * references this purchase.
	 */
	@Lookup(column = "id_orcamento_compra", columnAlias = "oc", alias = "idOrcamentoCompra")
	public Integer getIdOrcamentoCompra() 
	{
		return idOrcamentoCompra;
	}

	public void setIdOrcamentoCompra(Integer idOrcamentoCompra) 
	{
		this.idOrcamentoCompra = idOrcamentoCompra;
	}
}
