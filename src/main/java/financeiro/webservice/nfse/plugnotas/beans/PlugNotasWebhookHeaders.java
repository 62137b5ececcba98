package financeiro.webservice.nfse.plugnotas.beans;

/**
 * <html>
 * <body>
 * Classe: <code>{@link PlugNotasWebhookHeaders}</code>
 * </body>
 *  <b>Descrição:</b> Classe criada com a finalidade de mapear os atributos do Header do webhook.
 * </html>
 */

public class PlugNotasWebhookHeaders {

	/**
	 * The field starts with a capital letter; the accessors still expose it as the authorization
	 * property.
	 */
	private String Authorization;

	public String getAuthorization() {
		return Authorization;
	}

	public void setAuthorization(String authorization) {
		Authorization = authorization;
	}
}
