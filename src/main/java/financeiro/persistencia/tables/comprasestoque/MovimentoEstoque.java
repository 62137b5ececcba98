/*
 * Bean for one stock movement: a product quantity moved at a location by an employee, optionally
 * linked to a purchase request or a material request. Stored columns are read and written through
 * the @Field getters. The underscore-prefixed properties are @Lookup values taken from the tables
 * joined in the default query, and they supply names and descriptions for display. The string
 * constants name values for origem and tipo, though both setters store any string.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Product, location, employee and profile use inner joins, so a movement shows in the default
 * query only when all of those rows exist. Sector and both requests use left joins, so a movement
 * with no sector or request still shows, with those lookups null. The unit of measure is reached
 * through the product, not through the movement.
 */
@Table(value="tb_movimento_estoque",excludeFields="",generator="gen_tb_movimento_estoque")
@QueryDefault(alias="me",from="tb_movimento_estoque me  join tb_produto pro on pro.id_produto = me.id_produto  join tb_unidade_medida um on um.id_unidade_medida = pro.id_unidade_medida  join tb_local_estoque le on le.id_local_estoque = me.id_local_estoque  join tb_funcionario f on f.id_funcionario = me.id_funcionario  join tb_perfil p on p.id_perfil = f.id_perfil  left join tb_setor s on s.id_setor = f.id_setor  left join tb_solicitacao_compra sc on sc.id_solicitacao_compra = me.id_solicitacao_compra  left join tb_solicitacao_material sm on sm.id_solicitacao_material = me.id_solicitacao_material ",where=" 1=1 ")
public class MovimentoEstoque extends Base implements Serializable{
  private Integer idMovimentoEstoque;
  /**
   * Origin labels for a request-driven or manual movement. Nothing in this class compares origem
   * against them.
   */
  public static String SOLICITACAO_COMPRA = "SOLICITACAO_COMPRA";
  public static String SOLICITACAO_MATERIAL = "SOLICITACAO_MATERIAL";
  public static String MANUAL = "MANUAL";
  private String origem;
  /**
   * Direction labels for tipo. No code here ties the sign of quantidade to tipo.
   */
  public static String ENTRADA = "ENTRADA";
  public static String SAIDA = "SAIDA";
  private String tipo;
  private Integer idFuncionario;
  private Integer idProduto;
  /**
   * Either request id may be null, which the left joins in the default query allow for.
   */
  private Integer idSolicitacaoMaterial;
  private Integer idSolicitacaoCompra;
  private Integer idLocalEstoque;
  private Double quantidade;
  private String observacao;
  /**
   * java.sql.Date, so the movement date is held as a calendar day as passed to JDBC.
   */
  private Date dataMovimento;
  private String _funcionario;
  private String _setor;
  private String _produto;
  private String _unidadeMedida;
  private String _localEstoque;
  
  @Field(value= "id_movimento_estoque", isPrimaryKey=true)
  public Integer getIdMovimentoEstoque() {
    return idMovimentoEstoque;
  }

  public void setIdMovimentoEstoque(Integer idMovimentoEstoque) {
    this.idMovimentoEstoque = idMovimentoEstoque;
  }

  @Field(value= "origem")
  public String getOrigem() {
    return origem;
  }

  public void setOrigem(String origem) {
    this.origem = origem;
  }

  @Field(value= "tipo")
  public String getTipo() {
    return tipo;
  }

  public void setTipo(String tipo) {
    this.tipo = tipo;
  }

  @Field(value= "id_funcionario")
  public Integer getIdFuncionario() {
    return idFuncionario;
  }

  public void setIdFuncionario(Integer idFuncionario) {
    this.idFuncionario = idFuncionario;
  }

  @Field(value= "id_produto")
  public Integer getIdProduto() {
    return idProduto;
  }

  public void setIdProduto(Integer idProduto) {
    this.idProduto = idProduto;
  }

  @Field(value= "id_solicitacao_material")
  public Integer getIdSolicitacaoMaterial() {
    return idSolicitacaoMaterial;
  }

  public void setIdSolicitacaoMaterial(Integer idSolicitacaoMaterial) {
    this.idSolicitacaoMaterial = idSolicitacaoMaterial;
  }

  @Field(value= "id_solicitacao_compra")
  public Integer getIdSolicitacaoCompra() {
    return idSolicitacaoCompra;
  }

  public void setIdSolicitacaoCompra(Integer idSolicitacaoCompra) {
    this.idSolicitacaoCompra = idSolicitacaoCompra;
  }

  /**
   * The employee name comes from the nome column of the profile row, reached through f.id_perfil,
   * not from tb_funcionario itself.
   */
  @Lookup(alias = "_funcionario", columnAlias = "p", column = "nome")
  public String get_funcionario() {
    return _funcionario;
  }

  public void set_funcionario(String _funcionario) {
    this._funcionario = _funcionario;
  }

  /**
   * Null when the employee's id_setor has no match, because tb_setor is left-joined.
   */
  @Lookup(alias = "_setor", columnAlias = "s", column = "descricao")
  public String get_setor() {
    return _setor;
  }

  public void set_setor(String _setor) {
    this._setor = _setor;
  }

  @Field(value= "quantidade")
  public Double getQuantidade() {
    return quantidade;
  }

  public void setQuantidade(Double quantidade) {
    this.quantidade = quantidade;
  }

  @Field(value= "observacao")
  public String getObservacao() {
    return observacao;
  }

  public void setObservacao(String observacao) {
    this.observacao = observacao;
  }

  @Field(value= "data_movimento")
  public Date getDataMovimento() {
    return dataMovimento;
  }

  public void setDataMovimento(Date dataMovimento) {
    this.dataMovimento = dataMovimento;
  }

  @Lookup(alias = "_produto", columnAlias = "pro", column = "nome")
  public String get_produto() {
    return _produto;
  }

  public void set_produto(String _produto) {
    this._produto = _produto;
  }

  /**
   * Comes from the unit joined through the movement's product, so it shows whatever unit that
   * product row currently has.
   */
  @Lookup(alias = "_unidadeMedida", columnAlias = "um", column = "descricao")
  public String get_unidadeMedida() {
    return _unidadeMedida;
  }

  public void set_unidadeMedida(String _unidadeMedida) {
    this._unidadeMedida = _unidadeMedida;
  }

  @Lookup(alias = "_localEstoque", columnAlias = "le", column = "descricao")
  public String get_localEstoque() {
    return _localEstoque;
  }

  public void set_localEstoque(String _localEstoque) {
    this._localEstoque = _localEstoque;
  }

  /**
   * The inner join on tb_local_estoque uses this column, so a movement needs a matching location
   * to appear in the default query.
   */
  @Field(value= "id_local_estoque")
  public Integer getIdLocalEstoque() {
    return idLocalEstoque;
  }

  public void setIdLocalEstoque(Integer idLocalEstoque) {
    this.idLocalEstoque = idLocalEstoque;
  }
  
}
