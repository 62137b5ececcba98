/*
 * Bean for a supplier quote on a purchase request. It links the request, the supplier, an optional
 * cost centre and an optional resulting purchase, and holds status, date, notes and freight data.
 * @Field properties map stored columns. The underscore properties are @Lookup values from the
 * default query's joins, and _valorTotal is computed from the quote's item rows. The status
 * constants name waiting, approved and rejected values for situacao.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_orcamento_compra",excludeFields="",generator="gen_tb_orcamento_compra")
@QueryDefault(alias="oc",from="tb_orcamento_compra oc  join tb_solicitacao_compra sc on sc.id_solicitacao_compra = oc.id_solicitacao_compra  join tb_perfil p on p.id_perfil = oc.id_fornecedor  left join tb_centro_custo cc on cc.id_centro_custo = oc.id_centro_custo  left join tb_compra c on c.id_compra = oc.id_compra ",where=" 1=1 ")
public class OrcamentoCompra extends Base implements Serializable{
  private Integer idOrcamentoCompra;
  private Integer idSolicitacaoCompra;
  private Integer idFornecedor;
  private Integer idCompra;
  private Integer idCentroCusto;
  /**
   * Values for situacao. The setter stores any string, and nothing here checks it against these.
   */
  public static String AGUARDANDO = "AGUARDANDO";
  public static String APROVADO = "APROVADO";
  public static String REJEITADO = "REJEITADO";
  private String situacao;
  private Date dataOrcamento;
  private String observacao;
  private String _centroCusto;
  private String _fornecedor;
  private Double _valorTotal;
  private Integer possuiFrete;
  private Double valorFrete;
  private Integer idPlanoContaFrete;

  @Field(value= "id_orcamento_compra", isPrimaryKey=true)
  public Integer getIdOrcamentoCompra() {
    return idOrcamentoCompra;
  }

  public void setIdOrcamentoCompra(Integer idOrcamentoCompra) {
    this.idOrcamentoCompra = idOrcamentoCompra;
  }

  @Field(value= "id_solicitacao_compra")
  public Integer getIdSolicitacaoCompra() {
    return idSolicitacaoCompra;
  }

  public void setIdSolicitacaoCompra(Integer idSolicitacaoCompra) {
    this.idSolicitacaoCompra = idSolicitacaoCompra;
  }

  @Field(value= "id_fornecedor")
  public Integer getIdFornecedor() {
    return idFornecedor;
  }

  public void setIdFornecedor(Integer idFornecedor) {
    this.idFornecedor = idFornecedor;
  }

  @Field(value= "id_compra")
  public Integer getIdCompra() {
    return idCompra;
  }

  public void setIdCompra(Integer idCompra) {
    this.idCompra = idCompra;
  }

  @Field(value= "observacao")
  public String getObservacao() {
    return observacao;
  }

  public void setObservacao(String observacao) {
    this.observacao = observacao;
  }

  @Field(value= "id_centro_custo")
  public Integer getIdCentroCusto() {
    return idCentroCusto;
  }

  public void setIdCentroCusto(Integer idCentroCusto) {
    this.idCentroCusto = idCentroCusto;
  }

  @Field(value= "situacao")
  public String getSituacao() {
    return situacao;
  }

  public void setSituacao(String situacao) {
    this.situacao = situacao;
  }

  @Field(value= "data_orcamento")
  public Date getDataOrcamento() {
    return dataOrcamento;
  }

  public void setDataOrcamento(Date dataOrcamento) {
    this.dataOrcamento = dataOrcamento;
  }

  @Lookup(alias = "_centroCusto", columnAlias = "cc", column = "descricao")
  public String get_centroCusto() {
    return _centroCusto;
  }

  public void set_centroCusto(String _centroCusto) {
    this._centroCusto = _centroCusto;
  }

  @Lookup(alias = "_fornecedor", columnAlias = "p", column = "nome")
  public String get_fornecedor() {
    return _fornecedor;
  }

  public void set_fornecedor(String _fornecedor) {
    this._fornecedor = _fornecedor;
  }

  /**
   * Read as columnAlias.column, the two strings meet at the dot after x and form a correlated
   * subquery: round(sum(x.valor_total),2) over the tb_produto_orcamento rows of this quote. For
   * items of 10.004 and 5.5 it gives round(15.504,2) = 15.50. A quote with no items gives SQL
   * NULL, so the value stays null. valor_frete is not part of this total.
   */
  @Lookup(alias = "_valorTotal", columnAlias = "(select round(sum(x", column = "valor_total),2) from tb_produto_orcamento x where x.id_orcamento_compra = oc.id_orcamento_compra) ")
  public Double get_valorTotal() {
    return _valorTotal;
  }

  public void set_valorTotal(Double _valorTotal) {
    this._valorTotal = _valorTotal;
  }

  @Field(value= "possui_frete")
  public Integer getPossuiFrete() {
    return possuiFrete;
  }

  public void setPossuiFrete(Integer possuiFrete) {
    this.possuiFrete = possuiFrete;
  }

  /**
   * Nothing in this class links possuiFrete, valorFrete and idPlanoContaFrete. Any of them can be
   * stored independently of the others.
   */
  @Field(value= "valor_frete")
  public Double getValorFrete() {
    return valorFrete;
  }

  public void setValorFrete(Double valorFrete) {
    this.valorFrete = valorFrete;
  }

  @Field(value= "id_plano_conta_frete")
  public Integer getIdPlanoContaFrete() {
    return idPlanoContaFrete;
  }

  public void setIdPlanoContaFrete(Integer idPlanoContaFrete) {
    this.idPlanoContaFrete = idPlanoContaFrete;
  }
  
}
