/*
 * Carries the multa amount of a Pix cobrança document in a Sicredi webhook, as unparsed text.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class MultaSicrediWebhook implements Serializable {

	private String valor_multa_documento_cobranca_pix;

	public String getValor_multa_documento_cobranca_pix() {
		return valor_multa_documento_cobranca_pix;
	}

	public void setValor_multa_documento_cobranca_pix(String valor_multa_documento_cobranca_pix) {
		this.valor_multa_documento_cobranca_pix = valor_multa_documento_cobranca_pix;
	}

}
