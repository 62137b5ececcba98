/*
 * Maps one row of tb_compra_centro_custo, which assigns part of a purchase to a cost centre by
 * value and by percentage, to a bean. It also implements ICentroCusto: the interface accessors
 * idCentroCusto(), percentual() and valor() return the same fields as the matching getters. Code
 * that works through the interface therefore sees the same values as code that works through this
 * bean.
 */
package financeiro.persistencia.tables.compras;

import financeiro.persistencia.tables.ICentroCusto;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner joins, so a row appears only when its purchase and its cost centre both
 * exist. The cost-centre join is what provides the description that fills _centroCusto.
 */
@Table(value = "tb_compra_centro_custo", generator = "gen_tb_compra_centro_custo", excludeFields = "")
@QueryDefault(alias = "coc", from=" tb_compra_centro_custo coc "+
                                " inner join tb_compra c on c.id_compra = coc.id_compra "+
                                "	inner join tb_centro_custo cc on cc.id_centro_custo = coc.id_centro_custo ", 
               where=" c.id_compra = coc.id_compra ")
public class CompraCentroCusto extends Base implements Serializable, ICentroCusto
{
	private static final long serialVersionUID = 1L;
	
	private Integer idCompraCentroCusto = null;
	private Integer idCompra = null;
	private Integer idCentroCusto = null;
	/**
	 * The amount and the percentage are stored separately; no code here derives one from the
	 * other, so callers must set both.
	 */
	private Double valor = null;
	private Double percentual = null;
	
	private String _centroCusto = null;
	private Integer idTransacaoCentroCusto = null;
	
	@Field(value = "id_compra_centro_custo", isPrimaryKey = true)
	public Integer getIdCompraCentroCusto()
	{
		return this.idCompraCentroCusto;
	}
	
	public void setIdCompraCentroCusto(Integer idCompraCentroCusto)
	{
		this.idCompraCentroCusto = idCompraCentroCusto;
	}
	
	@Field(value = "id_centro_custo")
	public Integer getIdCentroCusto()
	{
		return this.idCentroCusto;
	}
	
	public void setIdCentroCusto(Integer idCentroCusto)
	{
		this.idCentroCusto = idCentroCusto;
	}
	
	@Field(value = "percentual")
	public Double getPercentual()
	{
		return this.percentual;
	}
	
	@Override
	public void setPercentual(Double percentual)
	{
		this.percentual = percentual;
	}
	
	@Lookup(column = "descricao", columnAlias = "cc", alias = "_centroCusto")
	public String get_centroCusto()
	{
		return this._centroCusto;
	}
	
	public void set_centroCusto(String centroCusto)
	{
		this._centroCusto = centroCusto;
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
	
	@Field(value = "valor")
	public Double getValor()
	{
		return this.valor;
	}
	
	@Override
	public void setValor(Double valor)
	{
		this.valor = valor;
	}

	/**
	 * Returns the same field as getIdCentroCusto. percentual() and valor() below do the same for
	 * their getters, so the two styles of access cannot disagree.
	 */
	@Override
	public Integer idCentroCusto() 
	{
		return this.idCentroCusto;
	}

	@Override
	public Double percentual() 
	{
		return this.percentual;
	}

	@Override
	public Double valor() 
	{
		return this.valor;
	}

	@Override
	public Integer getIdTransacaoCentroCusto() 
	{
		return this.idTransacaoCentroCusto;
	}
}
