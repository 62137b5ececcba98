/*
 * Maps a contact-charge type in tb_tipo_cobranca_contato, with a description, an
 * is_sair_inadimplencia flag and a status. A type cannot be deleted while any
 * tb_cobranca_contato_pagador row uses it, or while tb_config_financeiro names it in
 * id_tipo_cob_anotacao_fat_honorario; each case has its own message. The default query reads the
 * table alone, with no join.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value = "tb_tipo_cobranca_contato", generator = "gen_tb_tipo_cobranca_contato", excludeFields = {"id_org"})
@ValidateDelete(itens = {
        @ValidateItem(query = "tb_cobranca_contato_pagador a where a.id_tipo_cobranca_contato = ':idTipoCobrancaContato' ", message = "Não é possível remover esse tipo de cobrança pois está associado a cobranças."),
        @ValidateItem(query = "tb_config_financeiro a where a.id_tipo_cob_anotacao_fat_honorario = ':idTipoCobrancaContato' ", message = "Não é possível remover esse tipo de cobrança pois está sendo utilizado na configuração do financeiro.")
})
@QueryDefault(alias = "tcc", from = "tb_tipo_cobranca_contato tcc", where = "1=1")
public class TipoCobrancaContato extends Base implements Serializable {

    private Integer idTipoCobrancaContato;
    private String descricao;
    // An Integer flag holding the column's raw value; it is null when the column is empty.
    private Integer isSairInadimplencia;
    private String status;

    @Field(value = "id_tipo_cobranca_contato", isPrimaryKey = true)
    public Integer getIdTipoCobrancaContato() {
        return idTipoCobrancaContato;
    }

    public void setIdTipoCobrancaContato(Integer idTipoCobrancaContato) {
        this.idTipoCobrancaContato = idTipoCobrancaContato;
    }

    @Field("descricao")
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Field("is_sair_inadimplencia")
    public Integer getIsSairInadimplencia() {
        return isSairInadimplencia;
    }

    public void setIsSairInadimplencia(Integer isSairInadimplencia) {
        this.isSairInadimplencia = isSairInadimplencia;
    }
    // Status is the only field here given matchMode EXACT_V2, so filters on it use that mode
    // rather than the mode the other fields get by default.
    @Field(value="status", matchMode = MatchMode.EXACT_V2)
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
