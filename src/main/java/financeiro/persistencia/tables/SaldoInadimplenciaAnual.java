/*
 * Holds one organization's opening balances for a given year in tb_saldo_inadimplencia_anual, with
 * the organization's description added from the joined tb_org row. The default query joins sia to
 * org on id_organizacao, which lets the @Lookup read org.descricao into _descricaoOrg. The insert
 * and update validations both reject a second row with the same year and organization. The update
 * check also leaves out the row being edited, matched by its own key, so saving an unchanged
 * record does not collide with itself.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.util.Calendar;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

@Table(value = "tb_saldo_inadimplencia_anual", generator = "gen_tb_saldo_inadimplencia_anual", excludeFields = {"id_org"})
@QueryDefault(alias = "sia", from = " tb_saldo_inadimplencia_anual sia \tjoin tb_org org on (org.id_org = sia.id_organizacao) ",  where = " 1=1 ")
@ValidateInsert(itens = {
        @ValidateItem(query = " tb_saldo_inadimplencia_anual where ano = ':ano' and id_organizacao = ':idOrganizacao'", message = "Já existe um registro cadastrado com este ano e organização.")
})
@ValidateUpdate(itens = {
        @ValidateItem(query = " tb_saldo_inadimplencia_anual where ano = ':ano' and id_organizacao = ':idOrganizacao' and :idSaldoInadimplenciaAnual <> id_saldo_inadimplencia_anual", message = "Já existe um registro cadastrado com este ano e organização.")
})
public class SaldoInadimplenciaAnual extends Base implements Serializable  {
    // Public year constants. ANO_ATUAL is read from the system calendar once, when the class is
    // initialized, so a process that keeps running past the turn of the year keeps the old value
    // until it restarts.
    public static final int QTD_ANO = 10;
    public static final int ANO_PASSADO = 2000;
    public static final int ANO_ATUAL = Calendar.getInstance().get(Calendar.YEAR);

    private Integer idSaldoInadimplenciaAnual;
    private Integer ano;
    private Integer idOrganizacao;
    // Not a column of this table: it is filled only through the lookup on the joined org row, so
    // it stays null on a bean built by hand.
    private String _descricaoOrg;
    // Both balances are boxed Doubles and can be null when the column is empty, so callers doing
    // arithmetic must check them before unboxing.
    private Double saldoInicial;
    private Double saldoInicialAdiantamentos;
    private Integer idCliente;

    @Field(value = "id_saldo_inadimplencia_anual", isPrimaryKey = true)
    public Integer getIdSaldoInadimplenciaAnual() {
        return idSaldoInadimplenciaAnual;
    }

    public void setIdSaldoInadimplenciaAnual(Integer idSaldoInadimplenciaAnual) {
        this.idSaldoInadimplenciaAnual = idSaldoInadimplenciaAnual;
    }

    @Field
    public Integer getAno() {
        return ano;
    }

    public void setAno(Integer ano) {
        this.ano = ano;
    }

    @Field("saldo_inicial")
    public Double getSaldoInicial() {
        return saldoInicial;
    }

    public void setSaldoInicial(Double saldoInicial) {
        this.saldoInicial = saldoInicial;
    }

    @Field("id_cliente")
    public Integer getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    @Field("saldo_inicial_adiantamentos")
    public Double getSaldoInicialAdiantamentos() {
        return saldoInicialAdiantamentos;
    }

    public void setSaldoInicialAdiantamentos(Double saldoInicialAdiantamentos) {
        this.saldoInicialAdiantamentos = saldoInicialAdiantamentos;
    }

    @Field("id_organizacao")
    public Integer getIdOrganizacao() {
        return idOrganizacao;
    }

    public void setIdOrganizacao(Integer idOrganizacao) {
        this.idOrganizacao = idOrganizacao;
    }

    @Lookup(columnAlias = "org", column = "descricao", alias = "_descricaoOrg")
    public String get_descricaoOrg() {
        return _descricaoOrg;
    }

    public void set_descricaoOrg(String _descricaoOrg) {
        this._descricaoOrg = _descricaoOrg;
    }
}
