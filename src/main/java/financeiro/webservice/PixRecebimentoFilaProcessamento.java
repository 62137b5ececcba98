/*
 * Persistent record mapped by the swa.persistency annotations to table
 * tb_pix_recebimento_fila_processamento, with primary keys drawn from generator
 * gen_tb_pix_recebimento_fila_processamento. Each row carries a json text, a gateway type, a note
 * and a status string. The org and user audit columns named in excludeFields are left out of the
 * mapping, and the query default aliases the table as efp with an always-true where clause.
 */
package financeiro.webservice;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_pix_recebimento_fila_processamento", generator = "gen_tb_pix_recebimento_fila_processamento", excludeFields = {"id_org", "id_usuario_criacao", "id_usuario_alteracao"})
@QueryDefault(alias = "efp", from = " tb_pix_recebimento_fila_processamento efp ", where = " 1 = 1 ")
public class PixRecebimentoFilaProcessamento extends Base {

    private Integer idPixRecebimentoFilaProcessamento;

    private String json;

    private String tipoGateway;

    private String observacao;

    // Status values the class defines for rows; setStatus itself accepts any string, including
    // null.
    public static final String AGUARDANDO = "AGUARDANDO";

    public static final String PROCESSADO = "PROCESSADO";

    public static final String ERRO = "ERRO";

    private String status;

    @Field(value = "id_pix_recebimento_fila_processamento", isPrimaryKey = true)
    public Integer getIdPixRecebimentoFilaProcessamento() {
        return idPixRecebimentoFilaProcessamento;
    }

    public void setIdPixRecebimentoFilaProcessamento(Integer idPixRecebimentoFilaProcessamento) {
        this.idPixRecebimentoFilaProcessamento = idPixRecebimentoFilaProcessamento;
    }

    @Field("json")
    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    // Status is the only column here mapped with MatchMode.EXACT_V2.
    @Field(value = "status", matchMode = MatchMode.EXACT_V2)
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // The tipo_gateway mapping is placed on this setter; getTipoGateway below carries no
    // annotation.
    @Field("tipo_gateway")
    public void setTipoGateway(String tipoGateway) {
        this.tipoGateway = tipoGateway;

    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    @Field("observacao")
    public String getObservacao() {
        return observacao;
    }

    public String getTipoGateway() {
        return tipoGateway;
    }

}
