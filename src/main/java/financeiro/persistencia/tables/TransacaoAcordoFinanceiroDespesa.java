/*
 * Maps tb_transacao_acordo_financeiro_despesa. It has the same shape as TransacaoAcordoFinanceiro,
 * but carries id_acordo_financeiro_despesa in place of id_acordo_financeiro and has no amount
 * column. Getters carry plain @Field names, and accessors only copy fields.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * There is no default query or lookup. Keys come from gen_tb_transacao_acordo_financeiro_despesa,
 * and no getter sets isPrimaryKey.
 */
@Table(value = "tb_transacao_acordo_financeiro_despesa", generator = "gen_tb_transacao_acordo_financeiro_despesa", excludeFields = {""})
public class TransacaoAcordoFinanceiroDespesa  extends Base {
    private Integer idTransacaoAcordoFinanceiroDespesa;
    private Integer idTransacao;
    private Integer idAcordoFinanceiroDespesa;
    private Integer idTransacaoBaixa;

    @Field("id_transacao_acordo_financeiro_despesa")
    public Integer getIdTransacaoAcordoFinanceiroDespesa() {
        return idTransacaoAcordoFinanceiroDespesa;
    }

    public void setIdTransacaoAcordoFinanceiroDespesa(Integer idTransacaoAcordoFinanceiroDespesa) {
        this.idTransacaoAcordoFinanceiroDespesa = idTransacaoAcordoFinanceiroDespesa;
    }

    @Field("id_transacao")
    public Integer getIdTransacao() {
        return idTransacao;
    }

    public void setIdTransacao(Integer idTransacao) {
        this.idTransacao = idTransacao;
    }

    // This is the only link column that differs in kind from the sibling class: it names an
    // agreement-expense row, not the agreement itself.
    @Field("id_acordo_financeiro_despesa")
    public Integer getIdAcordoFinanceiroDespesa() {
        return idAcordoFinanceiroDespesa;
    }

    public void setIdAcordoFinanceiroDespesa(Integer idAcordoFinanceiroDespesa) {
        this.idAcordoFinanceiroDespesa = idAcordoFinanceiroDespesa;
    }

    @Field("id_transacao_baixa")
    public Integer getIdTransacaoBaixa() {
        return idTransacaoBaixa;
    }

    public void setIdTransacaoBaixa(Integer idTransacaoBaixa) {
        this.idTransacaoBaixa = idTransacaoBaixa;
    }

}
