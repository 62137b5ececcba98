/*
 * Maps tb_transacao_acordo_financeiro, a row that ties id_transacao, id_acordo_financeiro and
 * id_transacao_baixa together and holds a valor_protesto amount. Every getter carries a plain
 * @Field column name, and every accessor only copies its field.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_transacao_acordo_financeiro", generator = "gen_tb_transacao_acordo_financeiro", excludeFields = {""})
public class TransacaoAcordoFinanceiro  extends Base {
    private Integer idTransacaoAcordoFinanceiro;
    private Integer idTransacao;
    private Integer idAcordoFinanceiro;
    private Integer idTransacaoBaixa;
    // A Double, so the amount is a binary floating-point value, not an exact decimal.
    private Double valorProtesto;

    // None of the @Field mappings in this class sets isPrimaryKey.
    @Field("id_transacao_acordo_financeiro")
    public Integer getIdTransacaoAcordoFinanceiro() {
        return idTransacaoAcordoFinanceiro;
    }

    public void setIdTransacaoAcordoFinanceiro(Integer idTransacaoAcordoFinanceiro) {
        this.idTransacaoAcordoFinanceiro = idTransacaoAcordoFinanceiro;
    }

    @Field("id_transacao")
    public Integer getIdTransacao() {
        return idTransacao;
    }

    public void setIdTransacao(Integer idTransacao) {
        this.idTransacao = idTransacao;
    }

    @Field("id_acordo_financeiro")
    public Integer getIdAcordoFinanceiro() {
        return idAcordoFinanceiro;
    }

    public void setIdAcordoFinanceiro(Integer idAcordoFinanceiro) {
        this.idAcordoFinanceiro = idAcordoFinanceiro;
    }

    @Field("id_transacao_baixa")
    public Integer getIdTransacaoBaixa() {
        return idTransacaoBaixa;
    }

    public void setIdTransacaoBaixa(Integer idTransacaoBaixa) {
        this.idTransacaoBaixa = idTransacaoBaixa;
    }

    @Field("valor_protesto")
    public Double getValorProtesto() {
        return valorProtesto;
    }

    public void setValorProtesto(Double valorProtesto) {
        this.valorProtesto = valorProtesto;
    }
}
