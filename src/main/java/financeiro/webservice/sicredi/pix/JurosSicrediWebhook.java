/*
 * Carries the juros amount of a Sicredi Pix webhook as unparsed text.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class JurosSicrediWebhook implements Serializable {

	private String valor_juros;

	public String getValor_juros() {
		return valor_juros;
	}

	public void setValor_juros(String valor_juros) {
		this.valor_juros = valor_juros;
	}

}
