/*
 * Phone bean with an area code and a number.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasEmpresaTelefone {

	private String ddd;
	private String numero;

	public PlugNotasEmpresaTelefone() {
	}

	/**
	 * Sets only numero; ddd stays null until setDdd is called.
	 */
	public PlugNotasEmpresaTelefone(String numero) {
		this.numero = numero;
	}

	public String getDdd() {
		return ddd;
	}

	public void setDdd(String ddd) {
		this.ddd = ddd;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}
}
