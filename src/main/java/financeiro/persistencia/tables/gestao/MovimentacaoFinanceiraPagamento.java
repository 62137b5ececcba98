/*
 * Describes one payment search result: the default query joins each transaction to its items, its
 * active receipts, payer profile and organization, and left-joins accounting movements, cost
 * centers, physical unit and a non-cancelled boleto. Each @Lookup on a getter gives the SQL
 * expression for that property. Most money and date values are aggregates over the joined movement
 * rows, sorted by flags such as is_pagto, is_baixa, is_bruto and is_convenio. Several inherited
 * properties are pinned to a literal null or '1'. After loading, calcValidaMovimentacao compares
 * the transaction's own values with the computed gross and net totals to set validaCentroCusto.
 */
package financeiro.persistencia.tables.gestao;

import base.beansutils.FinanceiroUtil;

import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * Efetua a consulta dos Pagamentos
 */
@Table( value = "tb_transacao", excludeFields = "" )
@QueryDefault(
    alias = "t",
    from = " tb_transacao t " +
        "  inner join tb_transacao_item ti " +
        "    on ti.id_transacao = t.id_transacao " +
        "  inner join tb_plano_conta pc_item " +
        "    on pc_item.id_plano_conta = ti.id_plano_conta " +
        "  inner join tb_transacao_recebimento tr " +
        " on tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' " +
        "  inner join tb_perfil p " +
        "    on p.id_perfil = t.id_pagador " +
        "  inner join tb_org o " +
        "    on o.id_org = t.id_org " +
        "  left join tb_perfil res " +
        "    on res.id_perfil = t.id_responsavel " +
        "  left join tb_movimento_contabil mov" +
        " on mov.id_transacao = t.id_transacao " +
        "   and mov.id_transacao_item = ti.id_transacao_item " +
        "   and mov.id_transacao_recebimento = tr.id_transacao_recebimento " +
        "  left join tb_plano_conta pc" +
        "    on pc.id_plano_conta = ti.id_plano_conta " +
        "  left join tb_transacao_centro_custo tcc" +
        "    on tcc.id_transacao_item = ti.id_transacao_item" +
        "   and tcc.id_transacao_centro_custo = mov.id_transacao_centro_custo " +
        "  left join tb_centro_custo cc" +
        "    on cc.id_centro_custo = tcc.id_centro_custo " +
        // unidade fisica
        " left join tb_unidade_fisica uf " +
        "			on (uf.id_unidade_fisica = t.id_unidade_fisica) " +
        // boleto ativo
        "	left join tb_boleto b " +
        " 			on (b.id_boleto = t.id_boleto_ativo and b.status <> 'CANCELADO' ) ",
    where = " o.id_org = t.id_org " +
        " and p.id_perfil = t.id_pagador " +
        " and t.id_transacao = ti.id_transacao "
)
public class MovimentacaoFinanceiraPagamento
    extends PesquisaTransacao
    implements IMovimentacaoFinanceira
{

  /**
   * Valor Bruto.
   */
  private Double valorBruto;

  /**
   * Valor Líquido.
   */
  private Double valorLiquido;

  /**
   * Data Baixa.
   */
  private Date dataBaixa;

  /**
   * Valor Baixa.
   */
  private Double valorBaixa;

  /**
   * O código do centro de custo.
   */
  private Integer idCentroCusto;

  /**
   * A descrição do centro de custo.
   */
  private String centroCusto;

  /**
   * O código do item da transação.
   */
  private Integer idTransacaoItem;

  /**
   * A operação do plano de conta pertencente ao item da transação.
   */
  private String operacaoPlanoConta;

  /**
   * Saldo.
   */
  private Double saldo;

  /**
   * O código do plano de conta do item.
   */
  private Integer idPlanoContaItem;

  /**
   * O plano de conta do item.
   */
  private String planoContaItem;

  /**
   * A flag que valida o centro de custo para posterior remessa bancária.
   */
  private Integer validaCentroCusto;

  /**
   * A quantidade de conta contabeis nulas.
   */
  private Integer qtdeContaContabilNula;

  /**
   * O código da unidade física.
   */
  private Integer idUnidadeFisica;

  /**
   * A descrição da unidade física.
   */
  private String unidadeFisica;

  /**
   * Valor Encargos Baixados.
   */
  private Double valorEncargosBxd;

  /**
   * Valor Descontos Baixados.
   */
  private Double valorDescontosBxd;


  // The cost center is reached through tcc, which must match both the item and the movement's own
  // id_transacao_centro_custo, so this is null when the item has no movement or the movement
  // carries no cost center.
  @Override
  @Lookup( columnAlias = "cc", column = "id_centro_custo", alias = "idCentroCusto")
  public Integer getIdCentroCusto()
  {
    return idCentroCusto;
  }

  @Override
  public void setIdCentroCusto(Integer idCentroCusto)
  {
    this.idCentroCusto = idCentroCusto;
  }

  // The expression is not tied to a table alias; group_concat(distinct ...) folds the descriptions
  // of every cost center met across the joined movement rows into one string, dropping repeats.
  @Override
  @Lookup( columnAlias = "", column = "group_concat(distinct cc.descricao)", alias = "centroCusto")
  public String getCentroCusto()
  {
    return centroCusto;
  }

  @Override
  public void setCentroCusto(String centroCusto)
  {
    this.centroCusto = centroCusto;
  }

  // Item id comes from the inner-joined ti, so it is never null in a result row.
  @Override
  @Lookup( columnAlias = "ti", column = "id_transacao_item", alias = "idTransacaoItem")
  public Integer getIdTransacaoItem()
  {
    return idTransacaoItem;
  }

  @Override
  public void setIdTransacaoItem(Integer idTransacaoItem)
  {
    this.idTransacaoItem = idTransacaoItem;
  }

  // The literal 1 makes every result row count as a single item.
  @Override
  @Lookup( columnAlias = "", column = "1", alias = "nrItens")
  public Integer getNrItens()
  {
    return super.getNrItens();
  }

  // pc is joined on the same id_plano_conta as the inner-joined pc_item, so planoConta and
  // planoContaItem carry the same description for a row.
  @Override
  @Lookup( columnAlias = "pc", column = "descricao", alias = "planoConta")
  public String getPlanoConta()
  {
    return super.getPlanoConta();
  }

  // Only agreement movements are summed, with the sign flipped: amounts 30 and 20 give -50. With
  // no such movement the sum is null, not zero.
  @Override
  @Lookup( columnAlias = "", column = "round(sum(case when mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end), 2)", alias = "valorConvenios")
  public Double getValorConvenios()
  {
    return super.getValorConvenios();
  }

  @Override
  @Lookup( columnAlias = "ti", column = "descricao", alias = "descricao")
  public String getDescricao()
  {
    return super.getDescricao();
  }

  // From here through arquivo_remessa the inherited properties are selected as a literal null, so
  // they are always null in this result.
  @Override
  @Lookup( columnAlias = "", column = "null", alias = "_idPlanoPagamento")
  public Integer get_idPlanoPagamento()
  {
    return super.get_idPlanoPagamento();
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "id_contrato")
  public Integer getIdContrato()
  {
    return super.getIdContrato();
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "data_remessa")
  public Date getDataRemessa()
  {
    return super.getDataRemessa();
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "id_boleto")
  public Integer getIdBoleto()
  {
    return super.getIdBoleto();
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "nosso_numero")
  public String getNossoNumero()
  {
    return super.getNossoNumero();
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "metodo_recebimento")
  public String getMetodoRecebimento()
  {
    return super.getMetodoRecebimento();
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "id_metodo_recebimento")
  public Integer getIdMetodoRecebimento()
  {
    return super.getIdMetodoRecebimento();
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "arquivo_remessa")
  public String getArquivoRemessa()
  {
    return super.getArquivoRemessa();
  }

  // Sums only payment movements, rounded to two decimals; null when nothing was paid.
  @Override
  @Lookup( columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 then mov.valor_movimento else null end), 2)", alias = "valorPago")
  public Double getValorPago()
  {
    return super.getValorPago();
  }

  // Same expression as dataLiquidacao below, so both dates hold the latest payment movement date.
  @Override
  @Lookup( columnAlias = "", column = "max(case when mov.is_pagto = 1 then mov.data_movimento else null end)", alias = "dataPagamento")
  public Timestamp getDataPagamento()
  {
    return super.getDataPagamento();
  }

  @Override
  @Lookup( columnAlias = "", column = "max(case when mov.is_pagto = 1 then mov.data_movimento else null end)", alias = "dataLiquidacao")
  public Timestamp getDataLiquidacao()
  {
    return super.getDataLiquidacao();
  }

  // Charges and discounts here count both payment and write-off movements, while valorEncargosBxd
  // and valorDescontosBxd count only write-offs.
  @Override
  @Lookup( columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 or mov.is_baixa = 1 then mov.valor_encargos else null end), 2)", alias = "valorEncargos")
  public Double getValorEncargos()
  {
    return super.getValorEncargos();
  }

  @Override
  @Lookup( columnAlias = "", column = "round(sum(case when mov.is_pagto = 1 or mov.is_baixa = 1 then mov.valor_descontos else null end), 2)", alias = "valorDescontos")
  public Double getValorDescontos()
  {
    return super.getValorDescontos();
  }

  // Backed by this class's own field rather than the parent's, unlike the overridden getters
  // above.
  @Override
  @Lookup( columnAlias = "", column = "round(sum(case when mov.is_baixa = 1 then mov.valor_encargos else null end), 2)", alias = "valorEncargosBxd")
  public Double getValorEncargosBxd()
  {
    return valorEncargosBxd;
  }

  @Override
  public void setValorEncargosBxd(Double valorEncargosBxd)
  {
    this.valorEncargosBxd = valorEncargosBxd;
  }

  @Override
  @Lookup( columnAlias = "", column = "round(sum(case when mov.is_baixa = 1 then mov.valor_descontos else null end), 2)", alias = "valorDescontosBxd")
  public Double getValorDescontosBxd()
  {
    return valorDescontosBxd;
  }

  @Override
  public void setValorDescontosBxd(Double valorDescontosBxd)
  {
    this.valorDescontosBxd = valorDescontosBxd;
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "_planoPagamento")
  public String get_planoPagamento()
  {
    return super.get_planoPagamento();
  }

  // Read from mov, not from the inner-joined tr, so it is null on rows without a matching
  // movement.
  @Override
  @Lookup( columnAlias = "mov", column = "id_transacao_recebimento", alias = "idTransacaoRecebimento")
  public Integer getIdTransacaoRecebimento()
  {
    return super.getIdTransacaoRecebimento();
  }

  // op is taken from pc, the plan of account of the item.
  @Override
  @Lookup( columnAlias = "pc", column = "op", alias = "operacaoPlanoConta")
  public String getOperacaoPlanoConta()
  {
    return operacaoPlanoConta;
  }

  @Override
  public void setOperacaoPlanoConta(String operacaoPlanoConta)
  {
    this.operacaoPlanoConta = operacaoPlanoConta;
  }

  // Gross movements add their value, or subtract it when financed; the result is then negated for
  // deductor items. Example: gross 100 unfinanced and gross 40 financed on a normal item give 100
  // - 40 = 60; on a deductor item, -60.
  @Override
  @Lookup( columnAlias = "", column = "round(sum(" +
      "(case when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento " +
      "		 when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1) else null end)" +
      " * (case when mov.is_item_dedutor = 1 then (-1) else 1 end)" +
      " ), 2)",
      alias = "valorBruto"
  )
  public Double getValorBruto()
  {
    return valorBruto;
  }

  @Override
  public void setValorBruto(Double valorBruto)
  {
    this.valorBruto = valorBruto;
  }

  // Same terms as valorBruto, plus agreement movements subtracted, all under the deductor sign.
  // Example: gross 100 and agreement 20 give 80 on a normal item, -80 on a deductor item.
  @Override
  @Lookup( columnAlias = "", column = "round(sum(case when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento " +
      "when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1) " +
      "when mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end  * (" +
      "case when mov.is_item_dedutor = 1 then (-1) else 1 end)), 2)" ,
      alias = "valorLiquido"
  )
  public Double getValorLiquido()
  {
    return valorLiquido;
  }

  @Override
  public void setValorLiquido(Double valorLiquido)
  {
    this.valorLiquido = valorLiquido;
  }

  // Latest write-off movement date, or null when there is none.
  @Override
  @Lookup( columnAlias = "", column = "max(case when mov.is_baixa = 1 then mov.data_movimento else null end)", alias = "dataBaixa")
  public Date getDataBaixa()
  {
    return dataBaixa;
  }

  @Override
  public void setDataBaixa(Date dataBaixa)
  {
    this.dataBaixa = dataBaixa;
  }

  // Write-offs flagged is_encargo_desconto = 1 are left out, so only the written-off principal is
  // summed.
  @Override
  @Lookup( columnAlias = "", column = "round(sum(case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then mov.valor_movimento else null end), 2)", alias = "valorBaixa")
  public Double getValorBaixa()
  {
    return valorBaixa;
  }

  @Override
  public void setValorBaixa(Double valorBaixa)
  {
    this.valorBaixa = valorBaixa;
  }

  @Override
  @Lookup( columnAlias = "pc_item", column = "id_plano_conta", alias = "idPlanoContaItem")
  public Integer getIdPlanoContaItem()
  {
    return idPlanoContaItem;
  }

  @Override
  public void setIdPlanoContaItem(Integer idPlanoContaItem)
  {
    this.idPlanoContaItem = idPlanoContaItem;
  }

  @Override
  @Lookup( columnAlias = "pc_item", column = "descricao", alias = "planoContaItem")
  public String getPlanoContaItem()
  {
    return planoContaItem;
  }

  @Override
  public void setPlanoContaItem(String planoContaItem)
  {
    this.planoContaItem = planoContaItem;
  }

  // Net value (as in valorLiquido) minus payments minus principal write-offs, where each payment
  // or write-off counts as valor_movimento - valor_encargos + valor_descontos. Example: net 80,
  // payment 50 with charges 5 and discounts 2 (counts 47), write-off 10 gives 80 - 47 - 10 = 23.
  // Each part is coalesced to 0, so with no movements saldo is 0, not null.
  @Override
  @Lookup( columnAlias = "", column = "round(" +
      "	coalesce(" +
      "			sum((case when mov.is_bruto = 1 and mov.is_financiamento = 0 then mov.valor_movimento " +
      " 					 when mov.is_bruto = 1 and mov.is_financiamento = 1 then mov.valor_movimento*(-1)  " +
      "				 when mov.is_convenio = 1 then mov.valor_movimento*(-1) else null end) " +
      " * (case when mov.is_item_dedutor = 1 then (-1) else 1 end))," +
      " 0) - " +
      "	coalesce(" +
      "			sum(case when mov.is_pagto = 1 then (mov.valor_movimento - mov.valor_encargos + mov.valor_descontos) else null end)," +
      " 0) - " +
      "	coalesce(" +
      "			sum(case when mov.is_baixa = 1 and mov.is_encargo_desconto = 0 then (mov.valor_movimento - mov.valor_encargos + mov.valor_descontos) else null end)," +
      " 0) " +
      ", 2)",
      alias = "saldo"
  )
  public Double getSaldo()
  {
    return saldo;
  }

  @Override
  public void setSaldo(Double saldo)
  {
    this.saldo = saldo;
  }

  /**
   * @return Flag que valida o centro de custo para posterior remessa bancária.
   */
  @Override
  public Integer getValidaCentroCusto()
  {
    // No @Lookup: the value comes only from the setter, which calcValidaMovimentacao calls.
    return validaCentroCusto;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setValidaCentroCusto(Integer validaCentroCusto)
  {
    this.validaCentroCusto = validaCentroCusto;
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "idCompra")
  public Integer getIdCompra()
  {
    return super.getIdCompra();
  }

  @Override
  @Lookup( columnAlias = "", column = "null", alias = "idCompraParcela")
  public Integer getIdCompraParcela()
  {
    return super.getIdCompraParcela();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void calcValidaMovimentacao()
  {
    // Nulls become 0 so the rounded comparisons can run; the null checks further down still catch
    // a null aggregate that would otherwise match a zero value.
    double vo = FinanceiroUtil.coalesce( this.getValorOriginal(), 0d );
    double vl = FinanceiroUtil.coalesce( this.getValor(), 0d );
    double bruto = FinanceiroUtil.coalesce( this.getValorBruto(), 0d );
    double liquid = FinanceiroUtil.coalesce( this.getValorLiquido(), 0d );

    // Reset first, so running the check again clears a 1 left by an earlier call.
    this.setValidaCentroCusto( 0 );
    // The branches form a chain, so the first mismatch sets the flag. Example: original value 100
    // and gross 90 set the flag here.
    if (FinanceiroUtil.arredondar(vo, 2) != FinanceiroUtil.arredondar(bruto, 2))
    {
      this.setValidaCentroCusto( 1 );
    }
    else if (FinanceiroUtil.arredondar(vl, 2) != FinanceiroUtil.arredondar(liquid, 2))
    {
      this.setValidaCentroCusto( 1 );
    }
    else if (this.getValorBruto() == null)
    {
      this.setValidaCentroCusto( 1 );
    }
    else if (this.getValorLiquido() == null)
    {
      this.setValidaCentroCusto( 1 );
    }
  }

  // The lookup selects the literal '1', but the getter returns null and the setter keeps nothing,
  // so the bean always reports null. tipoAgenciaConta and tipoPagamento below follow the same
  // pattern.
  @Override
  @Lookup( columnAlias = "", column = "'1'", alias = "agenciaConta")
  public String getAgenciaConta()
  {
    return null;
  }

  @Override
  public void setAgenciaConta(String agenciaConta)
  {
  }

  @Override
  @Lookup( columnAlias = "", column = "'1'", alias = "tipoAgenciaConta")
  public String getTipoAgenciaConta()
  {
    return null;
  }

  @Override
  public void setTipoAgenciaConta(String tipoAgenciaConta)
  {
  }

  @Override
  @Lookup( columnAlias = "", column = "'1'", alias = "tipoPagamento")
  public String getTipoPagamento()
  {
    return null;
  }

  @Override
  public void setTipoPagamento(String tipoPagamento)
  {
  }

  // A correlated subquery counts the movements of the whole transaction, not only this item, whose
  // credit or debit account is null or empty. The count is selected under the alias
  // faltaContaContabil.
  @Override
  @Lookup( columnAlias = "", column = "(select count(id_movimento_contabil) " +
      " from tb_movimento_contabil mc " +
      " where mc.id_transacao = t.id_transacao and (mc.conta_credito is null or mc.conta_credito = '' or mc.conta_debito is null or mc.conta_debito = '' ))",
      alias = "faltaContaContabil"
  )
  public Integer getQtdeContaContabilNula()
  {
    return qtdeContaContabilNula;
  }

  @Override
  public void setQtdeContaContabilNula(Integer qtdeContaContabilNula)
  {
    this.qtdeContaContabilNula = qtdeContaContabilNula;
  }

  // uf is left-joined through t.id_unidade_fisica, so both the id and the name are null when the
  // transaction has no physical unit.
  @Override
  @Lookup( columnAlias = "uf", column = "id_unidade_fisica", alias = "idUnidadeFisica")
  public Integer getIdUnidadeFisica()
  {
    return idUnidadeFisica;
  }

  @Override
  public void setIdUnidadeFisica(Integer idUnidadeFisica)
  {
    this.idUnidadeFisica = idUnidadeFisica;
  }

  @Override
  @Lookup( columnAlias = "uf", column = "nome", alias = "unidadeFisica")
  public String getUnidadeFisica()
  {
    return unidadeFisica;
  }

  @Override
  public void setUnidadeFisica(String unidadeFisica)
  {
    this.unidadeFisica = unidadeFisica;
  }
}
