/*
 * Keeps a Pix event's request time as java.sql.Date, whose toString shows only the date part.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;
import java.sql.Date;

public class HorarioItauWebhook implements Serializable {
    private Date solicitacao;

    public Date getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(Date solicitacao) {
        this.solicitacao = solicitacao;
    }
}
