/*
 * Maps the same table and generator as PlanoConta, but the default query keeps only rows whose
 * operacao is SUBTRAI, giving a list of expense entries. It redeclares five fields and overrides
 * their accessors. Those values are therefore held in this subclass's own fields, while the
 * parent's copies stay null. Every other inherited accessor and helper still works on the parent's
 * fields.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * Same joins as PlanoConta, but the where clause replaces the parent's "1=1" with a filter on
 * operacao = 'SUBTRAI'.
 */
@Table(value = "tb_plano_conta", generator = "gen_tb_plano_conta", excludeFields = "id_org")
@QueryDefault(alias = "pc", from = "tb_plano_conta pc "
        + "\tLEFT JOIN tb_grupo_contabil gcon on (gcon.id_grupo_contabil = pc.id_grupo_contabil) "
        + " LEFT JOIN tb_grupo_contas gc on (gc.id_grupo_contas = pc.id_grupo_contas) ", where = " pc.operacao = 'SUBTRAI' ")

public class PlanoContaDespesa extends PlanoConta {

    /**
     * Each of these shadows the parent's private field of the same name, since the overrides below
     * read and write these copies.
     */
    private Integer idPlanoConta;
    private String descricao;
    private String codigo;
    private Integer idCliente;
    private String indice;

    @Override
    @Field(value = "id_plano_conta", isPrimaryKey = true)
    public Integer getIdPlanoConta() {
        return idPlanoConta;
    }

    @Override
    public void setIdPlanoConta(Integer idPlanoConta) {
        this.idPlanoConta = idPlanoConta;
    }

    @Override
    @Field
    public String getDescricao() {
        return descricao;
    }

    @Override
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    @Field
    public String getCodigo() {
        return codigo;
    }

    @Override
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @Override
    @Field ("id_cliente")
    public Integer getIdCliente() {
        return idCliente;
    }

    @Override
    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    @Override
    @Field
    public String getIndice() {
        return indice;
    }

    @Override
    public void setIndice(String indice) {
        this.indice = indice;
    }

}
