/*
 * Holds the charge lifetime for a Pix request; createCobrancaPixRequest in ItauPixRequest always
 * sets it to 3600.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class CalendarioPixRequest implements Serializable{

    private Integer expiracao;

    public Integer getExpiracao() {
        return expiracao;
    }

    public void setExpiracao(Integer expiracao) {
        this.expiracao = expiracao;
    }
}
