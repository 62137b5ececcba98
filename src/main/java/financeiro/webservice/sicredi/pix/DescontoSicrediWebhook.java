/*
 * Carries the desconto amount of a Pix cobrança document in a Sicredi webhook, as unparsed text.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class DescontoSicrediWebhook implements Serializable {

	private String valor_desconto_documento_cobranca_pix;

	public String getValor_desconto_documento_cobranca_pix() {
		return valor_desconto_documento_cobranca_pix;
	}

	public void setValor_desconto_documento_cobranca_pix(String valor_desconto_documento_cobranca_pix) {
		this.valor_desconto_documento_cobranca_pix = valor_desconto_documento_cobranca_pix;
	}

}
