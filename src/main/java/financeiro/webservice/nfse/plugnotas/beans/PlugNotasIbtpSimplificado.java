/*
 * Holds a single IBTP rate, aliquota, as a Number that stays null until set.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasIbtpSimplificado {
	private Number aliquota;

	public Number getAliquota() {
		return aliquota;
	}

	public void setAliquota(Number aliquota) {
		this.aliquota = aliquota;
	}

}
