/*
 * Wraps a single Integer in a Serializable bean; the field stays null until setNumeroConvenio
 * runs, and no check is applied.
 */
package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;

public class BancoDoBrasilBoletoCancelamento implements Serializable {

	private Integer numeroConvenio;

	public BancoDoBrasilBoletoCancelamento() {
		super();
	}

	public Integer getNumeroConvenio() {
		return numeroConvenio;
	}

	public void setNumeroConvenio(Integer numeroConvenio) {
		this.numeroConvenio = numeroConvenio;
	}

}
