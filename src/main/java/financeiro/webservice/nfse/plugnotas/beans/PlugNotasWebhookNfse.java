package financeiro.webservice.nfse.plugnotas.beans;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasWebhookNfse}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade de mapear os atributos do Body do webhook.
 * </html>
 */

public class PlugNotasWebhookNfse {
	/**
	 * Primitive boolean, so an unset value reads as false, never null.
	 */
	private boolean retornoCompleto;

	public boolean isRetornoCompleto() {
		return retornoCompleto;
	}

	public void setRetornoCompleto(boolean retornoCompleto) {
		this.retornoCompleto = retornoCompleto;
	}

}
