package financeiro.webservice.nfse.plugnotas.beans;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasIdentificacaoNota}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade de auxiliar nas operações e comunicações com
 * o WS da Plugnotas.
 * </html>
 */

public class PlugNotasIdentificacaoNota {
	private String identificacaoNota;

	/**
	 * This is the only constructor, so there is no no-argument way to create an instance; the
	 * value may still be null.
	 */
	public PlugNotasIdentificacaoNota(String identificacaoNota) {
		this.identificacaoNota = identificacaoNota;
	}

	public String getIdentificacaoNota() {
		return identificacaoNota;
	}

	public void setIdentificacaoNota(String identificacaoNota) {
		this.identificacaoNota = identificacaoNota;
	}
}
