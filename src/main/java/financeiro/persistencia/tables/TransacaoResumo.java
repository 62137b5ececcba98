/*
 * Describes one financial transaction for listing: each getter's annotation tells the swa
 * persistency layer where its value comes from, and the setters receive the values the query
 * returns. @Field getters read columns of tb_transacao itself, while @Lookup getters read columns
 * of the joined tables (by alias) or raw SQL expressions named by the alias. The @QueryDefault
 * clauses are combined into a single grouped select, so each transaction comes back as one row
 * even when it has several active receipts.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The payer profile is inner-joined, so only transactions whose id_pagador matches a tb_perfil row
 * are returned. The boleto, receipt, receipt type and account tables are left-joined, so a
 * transaction without them still appears, with those lookups null. The tr.status = 'ATIVO' test
 * sits in the join rather than the where clause, so inactive receipts are dropped from the join
 * without removing the transaction. Grouping by t.id_transacao folds the several active receipt
 * rows of one transaction into one row, which the sum() lookups rely on.
 */
@Table(value = "tb_transacao", generator = "gen_tb_transacao", excludeFields = "")
@QueryDefault( alias = "t",
    from = "tb_transacao t "
            + "inner join tb_perfil p on p.id_perfil = t.id_pagador "
            + "left join tb_boleto b on (b.id_boleto = t.id_boleto_ativo) "
            + "left join tb_metodo_recebimento mr on (mr.id_metodo_recebimento = b.id_metodo_recebimento) "
            + "left join tb_transacao_recebimento tr on (tr.id_transacao = t.id_transacao and tr.status = 'ATIVO') "
            + "left join tb_tipo_recebimento trec on (tr.id_tipo_recebimento = trec.id_tipo_recebimento) "
            + "left join tb_agencia_conta ac on (ac.id_agencia_conta = tr.id_agencia_conta) ",

    where = " t.id_pagador = p.id_perfil ",

    groupBy = "t.id_transacao"


)
public class TransacaoResumo extends Base implements Serializable
{
    private Integer idTransacao;
    private Integer idPagador;
    private String tipoPagador;
    private String nome;
    private String descricao;
    private java.sql.Date dataVencimento;
    private java.sql.Date dataCompetencia;
    private java.sql.Date dataEmissao;
    private Double valorOriginal;
    private Double valor;
    private String situacao;
    private String status;
    private String origem;
    private String motivo;
    private String numeroParcela;
    private String operacao;
    private Integer idReferencia;
    private String tipoReferencia;
    private Integer idContrato;
    private Integer idBoleto;
    private String nossoNumero;
    private String digitoVerificador;
    /**
     * Date here is the imported java.sql.Date, the same type as the fully qualified dates above.
     */
    private Date dataRemessa;
    private String arquivoRemessa;
    private Integer idTransacaoRecebimento;

    /**
     * These come from the receipt join or from subqueries, not from tb_transacao columns.
     */
    private Date dataRecebimento;
    private Double valorPago;
    private Double valorEncargos;
    private Double valorDescontos;
    private Double valorConvenios;
    private String planoConta;

    private Integer idMetodoRecebimento;
    private String  metodoRecebimento;

    private Integer isAssessoriaCobranca;
    private Integer idAgenciaConta;
    private String  agenciaConta;
    private Integer idTipoRecebimento;
    private String  tipoRecebimento;

    @Field(value = "id_transacao", isPrimaryKey = true)
    public Integer getIdTransacao()
    {
        return idTransacao;
    }

    public void setIdTransacao(Integer idTransacao)
    {
        this.idTransacao = idTransacao;
    }

    @Field("id_pagador")
    public Integer getIdPagador() {
        return idPagador;
    }

    public void setIdPagador(Integer idPagador) {
        this.idPagador = idPagador;
    }

    @Field("tipo_pagador")
    public String getTipoPagador()
    {
        return tipoPagador;
    }

    public void setTipoPagador(String tipoPagador) {
        this.tipoPagador = tipoPagador;
    }

    /**
     * Read from the inner-joined profile alias p rather than tb_transacao, so every returned row
     * has a profile to read it from.
     */
    @Lookup( columnAlias = "p", column = "nome", alias = "nome")
    public String getNome()
    {
        return nome;
    }

    public void setNome(String nome)
    {
        this.nome = nome;
    }

    @Field("data_vencimento")
    public java.sql.Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(java.sql.Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    @Field("data_emissao")
    public java.sql.Date getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(java.sql.Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    @Field("valor_original")
    public Double getValorOriginal() {
        return valorOriginal;
    }

    public void setValorOriginal(Double valorOriginal) {
        this.valorOriginal = valorOriginal;
    }

    @Field
    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    @Field
    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    @Field
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Field
    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    /**
     * Read through the join on t.id_boleto_ativo, so it is null when the transaction has no
     * matching boleto row. The other b lookups below follow the same rule.
     */
    @Lookup( columnAlias = "b", column = "id_boleto", alias = "idBoleto")
    public Integer getIdBoleto() {
        return idBoleto;
    }

    public void setIdBoleto(Integer idBoleto) {
        this.idBoleto = idBoleto;
    }

    @Lookup( columnAlias = "b", column = "nosso_numero", alias = "nossoNumero")
    public String getNossoNumero() {
        return nossoNumero;
    }

    public void setNossoNumero(String nossoNumero) {
        this.nossoNumero = nossoNumero;
    }

    @Lookup( columnAlias = "b", column = "digito_verificador", alias = "digitoVerificador")
    public String getDigitoVerificador() {
        return digitoVerificador;
    }

    public void setDigitoVerificador(String digitoVerificador) {
        this.digitoVerificador = digitoVerificador;
    }

    @Lookup( columnAlias = "b", column = "data_remessa", alias = "dataRemessa")
    public Date getDataRemessa() {
        return dataRemessa;
    }

    public void setDataRemessa(Date dataRemessa) {
        this.dataRemessa = dataRemessa;
    }

    @Lookup( columnAlias = "b", column = "arquivo_remessa", alias = "arquivoRemessa")
    public String getArquivoRemessa() {
        return arquivoRemessa;
    }

    public void setArquivoRemessa(String arquivoRemessa) {
        this.arquivoRemessa = arquivoRemessa;
    }

    /**
     * Comes from the left-joined active receipt. It is null when there is none. With several
     * active receipts, the row is grouped, so this non-summed value is drawn from the grouped
     * receipt rows.
     */
    @Lookup( columnAlias = "tr", column = "id_transacao_recebimento", alias = "idTransacaoRecebimento")
    public Integer getIdTransacaoRecebimento() {
        return idTransacaoRecebimento;
    }

    public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
        this.idTransacaoRecebimento = idTransacaoRecebimento;
    }

    /**
     * Like idTransacaoRecebimento, this is a per-receipt value inside a grouped row.
     */
    @Lookup( columnAlias = "tr", column = "data_recebimento", alias = "dataRecebimento")
    public Date getDataRecebimento() {
        return dataRecebimento;
    }

    public void setDataRecebimento(Date dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }

    /**
     * The column alias is empty because the whole expression is written out. It sums
     * valor_recebido over all active receipt rows grouped into this transaction and rounds to 2
     * places. For example, receipts of 50.00 and 30.25 give 80.25. With no active receipt the sum
     * covers only nulls, so the value is null rather than 0.
     */
    @Lookup( columnAlias = "", column = "round(sum(tr.valor_recebido),2)", alias = "valorPago")
    public Double getValorPago() {
        return valorPago;
    }

    public void setValorPago(Double valorPago) {
        this.valorPago = valorPago;
    }

    /**
     * Same summing over active receipts as valorPago, applied to valor_encargos. It is null when
     * no active receipt exists.
     */
    @Lookup( columnAlias = "", column = "round(sum(tr.valor_encargos),2)", alias = "valorEncargos")
    public Double getValorEncargos() {
        return valorEncargos;
    }

    public void setValorEncargos(Double valorEncargos) {
        this.valorEncargos = valorEncargos;
    }

    /**
     * Same summing over active receipts as valorPago, applied to valor_descontos.
     */
    @Lookup( columnAlias = "", column = "round(sum(tr.valor_descontos),2)", alias = "valorDescontos")
    public Double getValorDescontos() {
        return valorDescontos;
    }

    public void setValorDescontos(Double valorDescontos) {
        this.valorDescontos = valorDescontos;
    }

    /**
     * A correlated subquery per transaction lists each distinct plan account of its items as
     * "descricao (codigo)", joined with ", ", converted to latin1. Two items on the same account
     * yield one entry because of distinct. It does not depend on the receipt join, so several
     * receipts do not repeat entries. It is null when the transaction has no items.
     */
    @Lookup( columnAlias = "", column = "convert((select group_concat(distinct concat(pc2.descricao, ' (', pc2.codigo, ')') separator ', ') from tb_transacao_item ti2, tb_plano_conta pc2 where ti2.id_plano_conta = pc2.id_plano_conta and ti2.id_transacao = t.id_transacao group by id_transacao) using latin1) ", alias = "planoConta")
    public String getPlanoConta() {
        return planoConta;
    }

    public void setPlanoConta(String planoConta) {
        this.planoConta = planoConta;
    }

    /**
     * The receiving method is reached through the boleto, so it is null whenever the boleto lookup
     * is.
     */
    @Lookup( columnAlias = "mr", column = "id_metodo_recebimento", alias = "idMetodoRecebimento")
    public Integer getIdMetodoRecebimento() {
        return idMetodoRecebimento;
    }

    public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
        this.idMetodoRecebimento = idMetodoRecebimento;
    }

    @Lookup( columnAlias = "mr", column = "nome", alias = "metodoRecebimento")
    public String getMetodoRecebimento() {
        return metodoRecebimento;
    }

    public void setMetodoRecebimento(String metodoRecebimento) {
        this.metodoRecebimento = metodoRecebimento;
    }

    /**
     * Sums only items that carry an id_convenio. Because this is a subquery, it is not multiplied
     * by the number of receipt rows. ifnull makes it 0, not null, when no such item exists, unlike
     * the receipt sums.
     */
    @Lookup( columnAlias = "", column = "ifnull((select round(sum(valor),2) from tb_transacao_item where id_transacao = t.id_transacao and id_convenio is not null),0)", alias = "valorConvenios")
    public Double getValorConvenios() {
        return valorConvenios;
    }

    public void setValorConvenios(Double valorConvenios) {
        this.valorConvenios = valorConvenios;
    }

    @Field
    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    /**
     * Mapped straight to tb_transacao.is_assessoria_cobranca and held as an Integer.
     */
    @Field("is_assessoria_cobranca")
    public Integer getIsAssessoriaCobranca() {
        return isAssessoriaCobranca;
    }

    public void setIsAssessoriaCobranca(Integer isAssessoriaCobranca) {
        this.isAssessoriaCobranca = isAssessoriaCobranca;
    }

    /**
     * The account is joined through the active receipt (tr.id_agencia_conta), so it is null when
     * there is no active receipt or that receipt has no account.
     */
    @Lookup(columnAlias = "ac", column = "id_agencia_conta", alias = "idAgenciaConta")
    public Integer getIdAgenciaConta() {
        return idAgenciaConta;
    }

    public void setIdAgenciaConta(Integer idAgenciaConta) {
        this.idAgenciaConta = idAgenciaConta;
    }

    @Lookup(columnAlias = "ac", column = "nome", alias = "agenciaConta")
    public String getAgenciaConta() {
        return agenciaConta;
    }

    public void setAgenciaConta(String agenciaConta) {
        this.agenciaConta = agenciaConta;
    }

    /**
     * Also joined through the active receipt, so it is null under the same conditions as the
     * account lookups.
     */
    @Lookup(columnAlias = "trec", column = "id_tipo_recebimento", alias = "idTipoRecebimento")
    public Integer getIdTipoRecebimento() {
        return idTipoRecebimento;
    }

    public void setIdTipoRecebimento(Integer idTipoRecebimento) {
        this.idTipoRecebimento = idTipoRecebimento;
    }

    @Lookup( columnAlias = "trec", column = "descricao", alias = "tipoRecebimento")
    public String getTipoRecebimento() {
        return tipoRecebimento;
    }

    public void setTipoRecebimento(String tipoRecebimento) {
        this.tipoRecebimento = tipoRecebimento;
    }

    /**
     * Builds the text from the motivo column and the item descriptions. A non-blank motivo gets "
     * - " appended as a prefix; a null or whitespace-only one adds nothing. The item descriptions
     * follow, joined by group_concat's default comma. For example, motivo "Acordo" with items
     * "Mensalidade" and "Taxa" gives "Acordo - Mensalidade,Taxa". If the transaction has no items,
     * the subquery is null and concat returns null even when motivo is set.
     */
    @Lookup( columnAlias = "", column = "convert(concat(if(t.motivo is null or trim(t.motivo) = '', '', concat(t.motivo, ' - ')), (select group_concat(descricao) from tb_transacao_item where id_transacao = t.id_transacao group by id_transacao)) using latin1) ", alias="descricao")
    public String getDescricao()
    {
        return descricao;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }

    /**
     * Mapped to data_competencia, separate from dataVencimento and dataEmissao.
     */
    @Field("data_competencia")
    public java.sql.Date getDataCompetencia()
    {
        return dataCompetencia;
    }

    public void setDataCompetencia(java.sql.Date dataCompetencia)
    {
        this.dataCompetencia = dataCompetencia;
    }

    /**
     * Held as a String, matching the numero_parcela column mapping.
     */
    @Field("numero_parcela")
    public String getNumeroParcela()
    {
        return numeroParcela;
    }

    public void setNumeroParcela(String numeroParcela)
    {
        this.numeroParcela = numeroParcela;
    }

    @Field("operacao")
    public String getOperacao()
    {
        return operacao;
    }

    public void setOperacao(String operacao)
    {
        this.operacao = operacao;
    }

    /**
     * Paired with tipoReferencia below.
     */
    @Field("id_referencia")
    public Integer getIdReferencia()
    {
        return idReferencia;
    }

    public void setIdReferencia(Integer idReferencia)
    {
        this.idReferencia = idReferencia;
    }

    @Field("tipo_referencia")
    public String getTipoReferencia()
    {
        return tipoReferencia;
    }

    public void setTipoReferencia(String tipoReferencia)
    {
        this.tipoReferencia = tipoReferencia;
    }

    /**
     * Taken from the transaction's own id_contrato column; no contract table is joined.
     */
    @Field("id_contrato")
    public Integer getIdContrato()
    {
        return idContrato;
    }

    public void setIdContrato(Integer idContrato)
    {
        this.idContrato = idContrato;
    }
}
