/*
 * Bean for a product's stock quantity at one location, with its own key plus product and location
 * ids. Its default query starts from the product and left-joins stock, so it lists products
 * whether or not they have stock rows. Lookups add the product name, category, unit, minimum and
 * maximum quantity, and location description. Only idProdutoEstoque, idProduto, idLocalEstoque and
 * quantidade are @Field columns.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_produto_estoque",excludeFields="",generator="gen_tb_produto_estoque")
@QueryDefault(alias="pe",from=" tb_produto p  INNER JOIN tb_categoria_produto cp ON (cp.id_categoria_produto = p.id_categoria_produto)  INNER JOIN tb_unidade_medida um ON (um.id_unidade_medida = p.id_unidade_medida)  LEFT JOIN tb_produto_estoque pe ON (pe.id_produto = p.id_produto)  LEFT JOIN tb_local_estoque le ON (le.id_local_estoque = pe.id_local_estoque) ",where=" 1=1 ")
public class ProdutoEstoque extends Base implements Serializable{
  private Integer idProdutoEstoque;
  private Integer idProduto;
  private Integer idLocalEstoque;
  /**
   * quantidade is per product and location. Nothing here keeps it non-negative or within the
   * product's minimum and maximum.
   */
  private Double quantidade;
  private String _produto;
  private String _categoriaProduto;
  private String _unidadeMedida;
  private Double _quantidadeMinima;
  private Double _quantidadeMaxima;
  private String _localEstoque;
  
  @Field(value= "id_produto_estoque", isPrimaryKey=true)
  public Integer getIdProdutoEstoque() {
    return idProdutoEstoque;
  }

  public void setIdProdutoEstoque(Integer idProdutoEstoque) {
    this.idProdutoEstoque = idProdutoEstoque;
  }

  @Field(value= "id_produto")
  public Integer getIdProduto() {
    return idProduto;
  }

  public void setIdProduto(Integer idProduto) {
    this.idProduto = idProduto;
  }

  @Field(value= "id_local_estoque")
  public Integer getIdLocalEstoque() {
    return idLocalEstoque;
  }

  public void setIdLocalEstoque(Integer idLocalEstoque) {
    this.idLocalEstoque = idLocalEstoque;
  }

  @Field(value= "quantidade")
  public Double getQuantidade() {
    return quantidade;
  }

  public void setQuantidade(Double quantidade) {
    this.quantidade = quantidade;
  }

  @Lookup(alias = "_produto", columnAlias = "p", column = "nome")
  public String get_produto() {
    return _produto;
  }

  public void set_produto(String _produto) {
    this._produto = _produto;
  }

  @Lookup(alias = "_categoriaProduto", columnAlias = "cp", column = "descricao")
  public String get_categoriaProduto() {
    return _categoriaProduto;
  }

  public void set_categoriaProduto(String _categoriaProduto) {
    this._categoriaProduto = _categoriaProduto;
  }

  @Lookup(alias = "_unidadeMedida", columnAlias = "um", column = "descricao")
  public String get_unidadeMedida() {
    return _unidadeMedida;
  }

  public void set_unidadeMedida(String _unidadeMedida) {
    this._unidadeMedida = _unidadeMedida;
  }

  /**
   * The minimum and maximum are read from product row p at query time. For a product with no stock
   * row, quantidade is null while these still carry the product's values.
   */
  @Lookup(alias = "_quantidaMinima", columnAlias = "p", column = "quantidade_minima")
  public Double get_quantidadeMinima() {
    return _quantidadeMinima;
  }

  public void set_quantidadeMinima(Double _quantidadeMinima) {
    this._quantidadeMinima = _quantidadeMinima;
  }

  @Lookup(alias = "_quantidadeMaxima", columnAlias = "p", column = "quantidade_maxima")
  public Double get_quantidadeMaxima() {
    return _quantidadeMaxima;
  }

  public void set_quantidadeMaxima(Double _quantidadeMaxima) {
    this._quantidadeMaxima = _quantidadeMaxima;
  }

  /**
   * Null when the product has no stock row or the stock row's location has no match, since both
   * the stock and location joins are left joins.
   */
  @Lookup(alias = "_localEstoque", columnAlias = "le", column = "descricao")
  public String get_localEstoque() {
    return _localEstoque;
  }

  public void set_localEstoque(String _localEstoque) {
    this._localEstoque = _localEstoque;
  }
  
}
