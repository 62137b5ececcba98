/*
 * Holds the rebate amount of a Pix charge as text and fills the abatimento slot of
 * ComponentesValorItauWebhook. Being Serializable lets it be serialized along with the rest of
 * that tree.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class AbatimentoItauWebhook implements Serializable {
    private String valor_abatimento_documento_cobranca_pix;
    
    public String getValor_abatimento_documento_cobranca_pix() {
        return valor_abatimento_documento_cobranca_pix;
    }
    
    public void setValor_abatimento_documento_cobranca_pix(String valor_abatimento_documento_cobranca_pix) {
        this.valor_abatimento_documento_cobranca_pix = valor_abatimento_documento_cobranca_pix;
    }
}
