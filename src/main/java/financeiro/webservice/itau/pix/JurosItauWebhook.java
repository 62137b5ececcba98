/*
 * Holds the interest amount of a Pix payment as text, filling the juros slot of
 * ComponentesValorItauWebhook.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class JurosItauWebhook implements Serializable {
    private String valor_juros;
    
    public String getValor_juros() {
        return valor_juros;
    }
    
    public void setValor_juros(String valor_juros) {
        this.valor_juros = valor_juros;
    }
}
