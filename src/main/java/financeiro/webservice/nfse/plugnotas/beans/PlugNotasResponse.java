/*
 * Pairs a text message with a PlugNotasData payload, and both are null until set.
 */
package financeiro.webservice.nfse.plugnotas.beans;

public class PlugNotasResponse {

	private String message;
	private PlugNotasData data;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PlugNotasData getData() {
		return data;
	}

	public void setData(PlugNotasData data) {
		this.data = data;
	}

}
