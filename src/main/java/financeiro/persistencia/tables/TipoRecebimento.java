/*
 * Maps the table tb_tipo_recebimento onto a bean that extends Base, with the column mapping
 * declared on the getters through swa.persistency annotations. Class-level annotations add a
 * default query that left-joins the linked bank account. They also add guard queries against
 * tb_transacao_recebimento, tied to delete and to update. Every accessor only copies its field;
 * nothing is computed or checked in Java, so each value is exactly what was loaded or set.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * Keys come from the generator gen_tb_tipo_recebimento. id_org is listed in excludeFields, and the
 * bean has no property for it. The delete guard matches any row in tb_transacao_recebimento whose
 * id_tipo_recebimento equals :pk, and its message says the type is tied to a receipt.
 */
@Table(value = "tb_tipo_recebimento", generator = "gen_tb_tipo_recebimento", excludeFields = {"id_org"})
@ValidateDelete(itens = {@ValidateItem(query = " tb_transacao_recebimento" +
        " where " +
        " id_tipo_recebimento = :pk ", message = "Este tipo de recebimento está " +
        "associado a algum recebimento.")
})
@ValidateUpdate(itens = {@ValidateItem(query = " tb_transacao_recebimento tr, tb_tipo_recebimento tp " +
        "where " +
        "tr.id_tipo_recebimento = tp.id_tipo_recebimento " +
        "and tp.id_tipo_recebimento = :idTipoRecebimento " +
        "and tp.tipo_recebimento <> ':tipoRecebimento' ", message = "Não é possível alterar o tipo de recebimento " +
        "pois este registro já está associado a um recebimento/pagamento")
})
@QueryDefault(
        alias = "tr",
        from = "tb_tipo_recebimento tr " +
                "left join tb_agencia_conta ac on (ac.id_agencia_conta = tr.id_agencia_conta) ",
        where = "1=1"
)
public class TipoRecebimento extends Base implements Serializable {
    private Integer idTipoRecebimento;
    private String descricao;
    private String status;
    // These are plain string codes; no setter here restricts a field to them, so any text is
    // accepted.
    public static final String DINHEIRO = "DINHEIRO";
    public static final String CHEQUE = "CHEQUE";
    public static final String CARTAO = "CARTAO";
    private String tipoRecebimento;
    public static String CREDITO = "CREDITO";
    public static String DEBITO = "DEBITO";
    private String tipoCredito;
    private Double taxa;
    private Integer maximoParcelas;
    private Integer nrParcelasAdicionaisInadimplencia;
    private Integer diasCarencia;
    private Integer diaRecebimento;
    private Integer diaPagamento;
    private Integer diaFechamentoFatura;
    // Matched against tb_agencia_conta.id_agencia_conta by the default query's join.
    private Integer idAgenciaConta;
    private Integer idCliente;
    // Held as an Integer rather than a boolean, so null and any number can appear.
    private Integer isCartao;

    // colunas associadas
    private String _agenciaConta;

    // This is the only property flagged isPrimaryKey. The same column is compared with :pk in the
    // delete guard and with :idTipoRecebimento in the update guard.
    @Field(value = "id_tipo_recebimento", isPrimaryKey = true)
    public Integer getIdTipoRecebimento() {
        return idTipoRecebimento;
    }

    public void setIdTipoRecebimento(Integer idTipoRecebimento) {
        this.idTipoRecebimento = idTipoRecebimento;
    }

    // The bare @Field gives no column name, unlike every other mapped getter here.
    @Field
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    // status alone sets matchMode to EXACT_V2; the other @Field getters leave matchMode at the
    // annotation's default.
    @Field(value = "status", matchMode = MatchMode.EXACT_V2)
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Field("tipo_recebimento")
    public String getTipoRecebimento() {
        return tipoRecebimento;
    }

    public void setTipoRecebimento(String tipoRecebimento) {
        this.tipoRecebimento = tipoRecebimento;
    }

    @Field("tipo_credito")
    public String getTipoCredito() {
        return tipoCredito;
    }

    public void setTipoCredito(String tipoCredito) {
        this.tipoCredito = tipoCredito;
    }

    @Field("taxa")
    public Double getTaxa() {
        return taxa;
    }

    public void setTaxa(Double taxa) {
        this.taxa = taxa;
    }

    @Field("maximo_parcelas")
    public Integer getMaximoParcelas() {
        return maximoParcelas;
    }

    public void setMaximoParcelas(Integer maximoParcelas) {
        this.maximoParcelas = maximoParcelas;
    }

    @Field("dia_recebimento")
    public Integer getDiaRecebimento() {
        return diaRecebimento;
    }

    public void setDiaRecebimento(Integer diaRecebimento) {
        this.diaRecebimento = diaRecebimento;
    }

    @Field("id_agencia_conta")
    public Integer getIdAgenciaConta() {
        return idAgenciaConta;
    }

    public void setIdAgenciaConta(Integer idAgenciaConta) {
        this.idAgenciaConta = idAgenciaConta;
    }

    @Field("dias_carencia")
    public Integer getDiasCarencia() {
        return diasCarencia;
    }

    public void setDiasCarencia(Integer diasCarencia) {
        this.diasCarencia = diasCarencia;
    }

    @Field("dia_pagamento")
    public Integer getDiaPagamento() {
        return diaPagamento;
    }

    public void setDiaPagamento(Integer diaPagamento) {
        this.diaPagamento = diaPagamento;
    }

    @Field("dia_fechamento_fatura")
    public Integer getDiaFechamentoFatura() {
        return diaFechamentoFatura;
    }

    public void setDiaFechamentoFatura(Integer diaFechamentoFatura) {
        this.diaFechamentoFatura = diaFechamentoFatura;
    }

    @Field("id_cliente")
    public Integer getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    @Field("is_cartao")
    public Integer getIsCartao() {
        return isCartao;
    }

    public void setIsCartao(Integer isCartao) {
        this.isCartao = isCartao;
    }

    @Field("nr_parcelas_adicionais_inadimplencia")
    public Integer getNrParcelasAdicionaisInadimplencia() {
        return nrParcelasAdicionaisInadimplencia;
    }

    public void setNrParcelasAdicionaisInadimplencia(Integer nrParcelasAdicionaisInadimplencia) {
        this.nrParcelasAdicionaisInadimplencia = nrParcelasAdicionaisInadimplencia;
    }

    // Carries no @Field; it is declared as a @Lookup of ac.nome. Because the join is a left join,
    // it can be null for a type without an account.
    @Lookup(columnAlias = "ac", column = "nome", alias = "_agenciaConta")
    public String get_agenciaConta() {
        return _agenciaConta;
    }

    public void set_agenciaConta(String _agenciaConta) {
        this._agenciaConta = _agenciaConta;
    }
}
