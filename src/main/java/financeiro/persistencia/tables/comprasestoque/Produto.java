/*
 * Bean for a product: name, category, unit, plano conta, minimum and maximum quantity, and status.
 * @Field getters map stored columns, while the three underscore properties are @Lookup
 * descriptions pulled from the tables the default query joins. The class only holds values and
 * runs no checks of its own.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_produto",excludeFields="id_org",generator="gen_tb_produto")
@QueryDefault(alias="p",from="tb_produto p " +
    "\tINNER JOIN tb_categoria_produto cp ON (cp.id_categoria_produto = p.id_categoria_produto) " + 
    "\tINNER JOIN tb_unidade_medida um ON (um.id_unidade_medida = p.id_unidade_medida) " +
    "\tINNER JOIN tb_plano_conta pc ON (pc.id_plano_conta = p.id_plano_conta) ",where=" 1=1 ")
public class Produto extends Base implements Serializable{
  private Integer idProduto;
  private String nome;
  private Integer idCategoriaProduto;
  private Integer idUnidadeMedida;
  private Integer idPlanoConta;
  /**
   * Neither bound is checked here. A minimum of 10 with a maximum of 5, or null for either, is
   * stored as given.
   */
  private Double quantidadeMinima;
  private Double quantidadeMaxima;
  /**
   * status is free text, and this class defines no constants or checks for it.
   */
  private String status;
  private String _unidadeMedida;
  private String _categoriaProduto;
  private String _planoConta;
  
  @Field(value= "id_produto", isPrimaryKey=true)
  public Integer getIdProduto() {
    return idProduto;
  }

  public void setIdProduto(Integer idProduto) {
    this.idProduto = idProduto;
  }

  @Field(value= "nome")
  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  @Field(value= "id_categoria_produto")
  public Integer getIdCategoriaProduto() {
    return idCategoriaProduto;
  }

  public void setIdCategoriaProduto(Integer idCategoriaProduto) {
    this.idCategoriaProduto = idCategoriaProduto;
  }

  @Field(value= "id_unidade_medida")
  public Integer getIdUnidadeMedida() {
    return idUnidadeMedida;
  }

  public void setIdUnidadeMedida(Integer idUnidadeMedida) {
    this.idUnidadeMedida = idUnidadeMedida;
  }

  @Field(value= "quantidade_minima")
  public Double getQuantidadeMinima() {
    return quantidadeMinima;
  }

  public void setQuantidadeMinima(Double quantidadeMinima) {
    this.quantidadeMinima = quantidadeMinima;
  }

  @Field(value= "quantidade_maxima")
  public Double getQuantidadeMaxima() {
    return quantidadeMaxima;
  }

  public void setQuantidadeMaxima(Double quantidadeMaxima) {
    this.quantidadeMaxima = quantidadeMaxima;
  }

  @Field(value= "status")
  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * Each description lookup reads descricao from its joined alias: um for the unit, cp for the
   * category, and pc for plano conta further down.
   */
  @Lookup(alias = "_unidadeMedida", columnAlias = "um", column = "descricao")
  public String get_unidadeMedida() {
    return _unidadeMedida;
  }

  public void set_unidadeMedida(String _unidadeMedida) {
    this._unidadeMedida = _unidadeMedida;
  }

  @Lookup(alias = "_categoriaProduto", columnAlias = "cp", column = "descricao")
  public String get_categoriaProduto() {
    return _categoriaProduto;
  }

  public void set_categoriaProduto(String _categoriaProduto) {
    this._categoriaProduto = _categoriaProduto;
  }

  @Field(value= "id_plano_conta")
  public Integer getIdPlanoConta() {
    return idPlanoConta;
  }

  public void setIdPlanoConta(Integer idPlanoConta) {
    this.idPlanoConta = idPlanoConta;
  }

  @Lookup(alias = "_planoConta", columnAlias = "pc", column = "descricao")
  public String get_planoConta() {
    return _planoConta;
  }

  public void set_planoConta(String _planoConta) {
    this._planoConta = _planoConta;
  }
  
}
