/*
 * Stores one e-mail task for a nota fiscal: its own auto-increment key, the note's id in
 * idNotaFiscal and a status string.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_nota_fiscal_task_email", generator = "gen_tb_nota_fiscal_task_email", excludeFields = { "id_org" })
@QueryDefault(alias = "nft", from = " tb_nota_fiscal_task_email nft ", where = " 1=1 ")
public class NotaFiscalTaskEmail extends Base {
    private Integer idNotaFiscalTaskEmail;
    private Integer idNotaFiscal;
    // Status values used with this table; status itself is a plain String, so the setter accepts
    // these two, any other text, or null.
    public static final String AGUARDANDO = "AGUARDANDO";
    public static final String PROCESSADO = "PROCESSADO";
    private String status;

    @Field(value = "id_nota_fiscal_task_email", isPrimaryKey=true, isAutoIncrement = true)
    public Integer getIdNotaFiscalTaskEmail() {
        return idNotaFiscalTaskEmail;
    }
    public void setIdNotaFiscalTaskEmail(Integer idNotaFiscalTaskEmail) {
        this.idNotaFiscalTaskEmail = idNotaFiscalTaskEmail;
    }
    @Field("id_nota_fiscal")
    public Integer getIdNotaFiscal() {
        return idNotaFiscal;
    }
    public void setIdNotaFiscal(Integer idNotaFiscal) {
        this.idNotaFiscal = idNotaFiscal;
    }

    // Matched with MatchMode.EXACT, not the EXACT_V2 mode used elsewhere in this package.
    @Field(value = "status", matchMode = MatchMode.EXACT)
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
   
}
