/*
 * Carries the abatimento amount of a Pix cobrança document in a Sicredi webhook, kept as text
 * exactly as given, with no parsing.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class AbatimentoSicrediWebhook implements Serializable {

	private String valor_abatimento_documento_cobranca_pix;

	public String getValor_abatimento_documento_cobranca_pix() {
		return valor_abatimento_documento_cobranca_pix;
	}

	public void setValor_abatimento_documento_cobranca_pix(String valor_abatimento_documento_cobranca_pix) {
		this.valor_abatimento_documento_cobranca_pix = valor_abatimento_documento_cobranca_pix;
	}

}
