/*
 * Carries one balance row read from v_fluxo_caixa_projetado_saldo: a closing date, the balance, an
 * account text and an account id, each bound to its column by the @Field on its getter. The
 * excluded audit and organization columns are kept out of the mapping, and no getter here is
 * marked as primary key.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "v_fluxo_caixa_projetado_saldo", generator = "gen_tb_fluxo_caixa_projetado_saldo", excludeFields={"id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao", "id_org"})
public class SaldoConta extends Base implements Serializable {

    // Uses java.sql.Date, so the closing day is carried as a date value without a time of day.
    private Date dataFechamento;
    private Double saldo;
    private String conta;
    private Integer idAgenciaConta;

    @Field("data_fechamento")
    public Date getDataFechamento() {
        return dataFechamento;
    }

    public void setDataFechamento(Date dataFechamento) {
        this.dataFechamento = dataFechamento;
    }
    @Field("saldo")
    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }
    @Field("conta")
    public String getConta() {
        return conta;
    }

    public void setConta(String conta) {
        this.conta = conta;
    }
    @Field("id_agencia_conta")
    public Integer getIdAgenciaConta() {
        return idAgenciaConta;
    }

    public void setIdAgenciaConta(Integer idAgenciaConta) {
        this.idAgenciaConta = idAgenciaConta;
    }

}
