/*
 * Holds an original amount as a single text value, kept as received with no parsing.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class OriginalItauWebhook implements Serializable {

	private String valor;

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
