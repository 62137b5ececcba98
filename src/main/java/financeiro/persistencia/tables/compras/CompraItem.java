/*
 * Maps one purchase item of tb_compra_item to a bean: its purchase, its account-plan entry, a
 * description and an amount. The account-plan description arrives through a join. Three further
 * fields have no mapping, so they hold only what callers set.
 */
package financeiro.persistencia.tables.compras;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * All three joins are inner joins, so an item loads only if its purchase, that purchase's supplier
 * profile and its account-plan row all exist. The supplier join removes such rows even though no
 * lookup here reads from pf.
 */
@Table(value = "tb_compra_item", generator = "gen_tb_compra_item", excludeFields = "")
@QueryDefault(alias = "it", from=" tb_compra_item it "+
                                " inner join tb_compra c on c.id_compra = it.id_compra "+
                                "	inner join tb_perfil pf on pf.id_perfil = c.id_fornecedor "+
                                "	inner join tb_plano_conta pc on pc.id_plano_conta = it.id_plano_conta ",
               where=" c.id_compra = it.id_compra ")
public class CompraItem extends Base implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Integer idCompraItem = null;
	private Integer idCompra = null;
	private Integer idPlanoConta = null;
	private String descricao = null;
	private Double valor = null;
	
	private String _planoConta = null;
	private String _operacao = null;
	private String _redutora = null;
	
	private Double valorInicial = null;
	
	@Field(value = "id_compra_item", isPrimaryKey = true)
	public Integer getIdCompraItem()
	{
		return this.idCompraItem;
	}
	
	public void setIdCompraItem(Integer idCompraItem)
	{
		this.idCompraItem = idCompraItem;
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
	
	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta()
	{
		return this.idPlanoConta;
	}
	
	public void setIdPlanoConta(Integer idPlanoConta)
	{
		this.idPlanoConta = idPlanoConta;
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
	
	@Lookup(column = "descricao", columnAlias = "pc", alias = "_planoConta")
	public String get_planoConta()
	{
		return this._planoConta;
	}
	
	public void set_planoConta(String planoConta)
	{
		this._planoConta = planoConta;
	}
	
	/**
	 * Although this column has the same name as the tb_plano_conta column behind _planoConta, it
	 * maps to the item table's own descricao column.
	 */
	@Field(value = "descricao")
	public String getDescricao()
	{
		return this.descricao;
	}
	
	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}
	
	public String get_operacao()
	{
		return this._operacao;
	}
	
	public void set_operacao(String operacao)
	{
		this._operacao = operacao;
	}
	
	public String get_redutora()
	{
		return this._redutora;
	}
	
	public void set_redutora(String redutora)
	{
		this._redutora = redutora;
	}
	
	public Double getValorInicial()
	{
		return this.valorInicial;
	}
	
	public void setValorInicial(Double valorInicial)
	{
		this.valorInicial = valorInicial;
	}
}
