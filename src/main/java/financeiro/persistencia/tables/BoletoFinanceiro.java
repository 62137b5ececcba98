/*
 * Bean for tb_boleto_financeiro whose eight properties are all read through @Lookup by alias, with
 * empty column and columnAlias, and no getter carries @Field. The QueryDefault has empty alias,
 * from and where, so each value comes from a result column whose alias equals the property name,
 * such as nrParcelas or valor.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Only the table name is given, with no generator or excludeFields, unlike the other tables in
 * this package.
 */
@Table("tb_boleto_financeiro")
@QueryDefault(alias="",from="",where="")
public class BoletoFinanceiro extends Base {

    private Integer idPagador;
    private String nome;
    private String tipoPagador;
    /**
     * Integer, not boolean; this class gives no meaning to its values.
     */
    private Integer possuiBoleto;
    private Integer nrParcelas;
    private String descPlanoConta;
    private String codigoPlanoConta;
    private Double valor;

    /**
     * The lookup alias equals the property name. Renaming a property means renaming the matching
     * column alias in whatever query fills this bean.
     */
    @Lookup(alias="idPagador",column="",columnAlias="")
    public Integer getIdPagador() {
        return this.idPagador;
    }

    public void setIdPagador(Integer idPagador) {
        this.idPagador = idPagador;
    }

    @Lookup(alias="nome",column="",columnAlias="")
    public String getNome() {
        return this.nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Lookup(alias="possuiBoleto",column="",columnAlias="")
    public Integer getPossuiBoleto() {
        return this.possuiBoleto;
    }

    public void setPossuiBoleto(Integer possuiBoleto) {
        this.possuiBoleto = possuiBoleto;
    }

    @Lookup(alias="nrParcelas",column="",columnAlias="")
    public Integer getNrParcelas() {
        return this.nrParcelas;
    }

    public void setNrParcelas(Integer nrParcelas) {
        this.nrParcelas = nrParcelas;
    }

    @Lookup(alias="descPlanoConta",column="",columnAlias="")
    public String getDescPlanoConta() {
        return this.descPlanoConta;
    }

    public void setDescPlanoConta(String descPlanoConta) {
        this.descPlanoConta = descPlanoConta;
    }

    @Lookup(alias="codigoPlanoConta",column="",columnAlias="")
    public String getCodigoPlanoConta() {
        return this.codigoPlanoConta;
    }

    public void setCodigoPlanoConta(String codigoPlanoConta) {
        this.codigoPlanoConta = codigoPlanoConta;
    }

    /**
     * The amount is held as a Double.
     */
    @Lookup(alias="valor", column="", columnAlias="")
    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    @Lookup(alias="tipoPagador",column="",columnAlias="")
    public String getTipoPagador() {
        return this.tipoPagador;
    }

    public void setTipoPagador(String tipoPagador) {
        this.tipoPagador = tipoPagador;
    }
}
