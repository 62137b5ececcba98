/*
 * Maps tb_plano_conta_imposto_renda, whose rows each point to a plan entry through id_plano_conta.
 * The default query inner-joins tb_plano_conta, so a row whose plan id has no matching plan is
 * left out of its results. Only the two ids are mapped columns. The description, code, operation
 * and account type are read from the joined plan through lookups and belong to the plan table, not
 * to this one.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Nothing is excluded from the mapped fields. The plan table is joined as pc so the lookups below
 * can read its columns.
 */
@Table(value = "tb_plano_conta_imposto_renda",
        generator = "gen_tb_plano_conta_imposto_renda",
        excludeFields = "")
@QueryDefault(alias = "pcir",
        from = "tb_plano_conta_imposto_renda pcir "
                + " join tb_plano_conta pc "
                + "on pc.id_plano_conta = pcir.id_plano_conta ",
        where = " 1=1 ")
public class PlanoContaImpostoRenda extends Base implements Serializable {

    private Integer idPlanoContaImpostoRenda;
    /**
     * This is the link to the plan entry, and it is also the key used in the join.
     */
    private Integer idPlanoConta;

    private String descricao;
    private String codigo;
    private String tipoConta;
    private String operacao;

    @Field(value = "id_plano_conta_imposto_renda", isPrimaryKey = true)
    public Integer getIdPlanoContaImpostoRenda() {
        return idPlanoContaImpostoRenda;
    }

    public void setIdPlanoContaImpostoRenda(Integer idPlanoContaImpostoRenda) {
        this.idPlanoContaImpostoRenda = idPlanoContaImpostoRenda;
    }

    @Field("id_plano_conta")
    public Integer getIdPlanoConta() {
        return idPlanoConta;
    }

    public void setIdPlanoConta(Integer idPlanoConta) {
        this.idPlanoConta = idPlanoConta;
    }

    /**
     * Read from the joined plan, so it reflects the plan's current description.
     */
    @Lookup(columnAlias = "pc", column = "descricao", alias = "descricao")
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Lookup(columnAlias = "pc", column = "codigo", alias = "codigo")
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @Lookup(columnAlias = "pc", column = "operacao", alias = "operacao")
    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    /**
     * The alias keeps the column's snake_case name, unlike the camelCase aliases above.
     */
    @Lookup(columnAlias = "pc", column = "tipo_conta", alias = "tipo_conta")
    public String getTipoConta() {
        return tipoConta;
    }

    public void setTipoConta(String tipoConta) {
        this.tipoConta = tipoConta;
    }

}
