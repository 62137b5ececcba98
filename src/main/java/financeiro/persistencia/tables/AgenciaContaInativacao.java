/*
 * Second mapping of tb_agencia_conta that declares only the key and status columns and no @Events
 * or @ValidateDelete. The consolidation, open-cheque and inactivation-date handling declared on
 * AgenciaConta is therefore not declared for this class.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_agencia_conta", generator = "gen_tb_agencia_conta", excludeFields = {"id_org"})
public class AgenciaContaInativacao extends Base {

    private Integer idAgenciaConta;
    private String status;

    @Field(value = "id_agencia_conta", isPrimaryKey = true)
    public Integer getIdAgenciaConta() {
        return idAgenciaConta;
    }

    public void setIdAgenciaConta(Integer idAgenciaConta) {
        this.idAgenciaConta = idAgenciaConta;
    }

    @Field
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
