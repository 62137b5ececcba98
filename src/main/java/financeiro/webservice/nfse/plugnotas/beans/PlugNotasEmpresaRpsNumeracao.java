/*
 * Pairs an RPS series with a number and can be filled straight from a stored
 * NotaFiscalEmpresaSerie.
 */
package financeiro.webservice.nfse.plugnotas.beans;

import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;

/**
 * Próximo número de RPS de uma série.
 */
public class PlugNotasEmpresaRpsNumeracao {

	private String serie;
	private Integer numero;

	/**
	 * Leaves both fields null.
	 */
	public PlugNotasEmpresaRpsNumeracao() {
	}

	/**
	 * Copies both values at construction time; later changes to the source are not reflected. A
	 * null argument throws NullPointerException.
	 */
	public PlugNotasEmpresaRpsNumeracao(NotaFiscalEmpresaSerie serie) {
		this.serie = serie.getSerie();
		this.numero = serie.getNumero();
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public Integer getNumero() {
		return numero;
	}

	public void setNumero(Integer numero) {
		this.numero = numero;
	}
}
