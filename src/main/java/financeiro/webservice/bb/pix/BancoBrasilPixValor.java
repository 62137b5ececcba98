/*
 * Wraps the single amount of a charge as a nullable Double, which is null until set.
 */
package financeiro.webservice.bb.pix;

import java.io.Serializable;

public class BancoBrasilPixValor implements Serializable {

	private Double original;

	public Double getOriginal() {
		return original;
	}

	public void setOriginal(Double original) {
		this.original = original;
	}
}
