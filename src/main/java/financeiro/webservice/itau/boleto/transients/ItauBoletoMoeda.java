/*
 * Wraps the single CNAB currency code string.
 */
package financeiro.webservice.itau.boleto.transients;

import java.io.Serializable;

public class ItauBoletoMoeda implements Serializable {

	private String codigo_moeda_cnab;

	public String getCodigo_moeda_cnab() {
		return codigo_moeda_cnab;
	}

	public void setCodigo_moeda_cnab(String codigo_moeda_cnab) {
		this.codigo_moeda_cnab = codigo_moeda_cnab;
	}
}
