/*
 * Holds a single amount as text, keeping its decimal form exactly as set.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class OriginalSicrediWebhook implements Serializable {

	private String valor;

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
