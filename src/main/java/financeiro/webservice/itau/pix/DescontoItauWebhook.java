/*
 * Holds the discount on a Pix charge as unparsed text and fills the desconto slot of
 * ComponentesValorItauWebhook; it stays null until set.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class DescontoItauWebhook implements Serializable {
    private String valor_desconto_documento_cobranca_pix;
    
    public String getValor_desconto_documento_cobranca_pix() {
        return valor_desconto_documento_cobranca_pix;
    }
    
    public void setValor_desconto_documento_cobranca_pix(String valor_desconto_documento_cobranca_pix) {
        this.valor_desconto_documento_cobranca_pix = valor_desconto_documento_cobranca_pix;
    }
}
