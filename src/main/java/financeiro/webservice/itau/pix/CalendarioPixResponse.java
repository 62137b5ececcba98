/*
 * Carries the expiration value back in a Pix reply, with the same single Integer field as
 * CalendarioPixRequest, and is null until set.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class CalendarioPixResponse implements Serializable {

    private Integer expiracao;

    public Integer getExpiracao() {
        return expiracao;
    }

    public void setExpiracao(Integer expiracao) {
        this.expiracao = expiracao;
    }
}
