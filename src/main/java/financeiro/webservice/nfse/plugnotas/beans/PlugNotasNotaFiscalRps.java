package financeiro.webservice.nfse.plugnotas.beans;

import swa.persistency.annotation.NotNull;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasNotaFiscalRps}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade receber da api da plugnota, atributos referentes aos dados nescessarios para a emissão de uma nota fiscal.
 * </html>
 */

public class PlugNotasNotaFiscalRps {

	/**
	 * Dates are plain Strings; no format is checked in this class.
	 */
	private String dataEmissao;
	private String competencia;
	private String dataVencimento;
	/**
	 * Only serie is annotated NotNull; numero and the dates may be null.
	 */
	@NotNull(message = "O campo serie deve ser informado")
	private String serie;
	/**
	 * Typed as Number, so any numeric subclass may be stored.
	 */
	private Number numero;

	public String getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(String dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public String getCompetencia() {
		return competencia;
	}

	public void setCompetencia(String competencia) {
		this.competencia = competencia;
	}

	public String getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public Number getNumero() {
		return numero;
	}

	public void setNumero(Number numero) {
		this.numero = numero;
	}

}
