/*
 * Maps a financial agreement type in tb_tipo_acordo_financeiro, with its description and status.
 * Deletion is refused while tb_acordo_financeiro or tb_acordo_financeiro_despesa still references
 * the type, and each case has its own message for revenue or expense agreements.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * excludeFields is empty here, so id_org is not excluded as it is in several other tables. The
 * default query joins tb_org on taf.id_org, so a type whose id_org has no tb_org row does not
 * appear in that listing.
 */
@Table(value = "tb_tipo_acordo_financeiro", generator = "gen_tb_tipo_acordo_financeiro", excludeFields = {})
@ValidateDelete(itens = {
        @ValidateItem(query = " tb_acordo_financeiro WHERE id_tipo_acordo_financeiro = :pk ", message = "Este tipo de acordo está associada a acordos financeiros de receita!"),
        @ValidateItem(query = " tb_acordo_financeiro_despesa WHERE id_tipo_acordo_financeiro = :pk ", message = "Este tipo de acordo está associada a acordos financeiros de despesa!")
})
@QueryDefault(alias = "taf", from = "tb_tipo_acordo_financeiro taf join tb_org o on o.id_org = taf.id_org ", where = "1=1")
public class TipoAcordoFinanceiro extends Base {
    private Integer idTipoAcordoFinanceiro;
    private String descricao;
    private String status;

    @Field(value = "id_tipo_acordo_financeiro", isPrimaryKey = true)
    public Integer getIdTipoAcordoFinanceiro() {
        return idTipoAcordoFinanceiro;
    }

    public void setIdTipoAcordoFinanceiro(Integer idTipoAcordoFinanceiro) {
        this.idTipoAcordoFinanceiro = idTipoAcordoFinanceiro;
    }

    @Field("descricao")
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Field("status")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
