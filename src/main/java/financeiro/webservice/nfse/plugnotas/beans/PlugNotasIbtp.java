package financeiro.webservice.nfse.plugnotas.beans;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasIbtp}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade receber os dados apartir da api da plugnota sobre o IBTP da nota fiscal.
 * </html>
 */

public class PlugNotasIbtp {
	/**
	 * Either part may be null; nothing here requires one of simplificado or detalhado to be set,
	 * or forbids setting both.
	 */
	private PlugNotasIbtpSimplificado simplificado;
	private PlugNotasDetalhamentoIbtpAliquota detalhado;

	public PlugNotasIbtpSimplificado getSimplificado() {
		return simplificado;
	}

	public void setSimplificado(PlugNotasIbtpSimplificado simplificado) {
		this.simplificado = simplificado;
	}

	public PlugNotasDetalhamentoIbtpAliquota getDetalhado() {
		return detalhado;
	}

	public void setDetalhado(PlugNotasDetalhamentoIbtpAliquota detalhado) {
		this.detalhado = detalhado;
	}

}
