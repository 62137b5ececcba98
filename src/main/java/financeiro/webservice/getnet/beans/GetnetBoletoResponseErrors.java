package financeiro.webservice.getnet.beans;

/**
 * Corpo de erro da API: a mensagem.
 */
public class GetnetBoletoResponseErrors {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
