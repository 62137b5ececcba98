/*
 * Holds the fine on a Pix charge as unparsed text and fills the multa slot of
 * ComponentesValorItauWebhook; nothing here checks the number format.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class MultaItauWebhook implements Serializable {
    private String valor_multa_documento_cobranca_pix;
    
    public String getValor_multa_documento_cobranca_pix() {
        return valor_multa_documento_cobranca_pix;
    }
    
    public void setValor_multa_documento_cobranca_pix(String valor_multa_documento_cobranca_pix) {
        this.valor_multa_documento_cobranca_pix = valor_multa_documento_cobranca_pix;
    }
}
