package financeiro.webservice.cielo.ecommerce.request;

/**
 * Falha devolvida pela API da Cielo, com o primeiro erro (código e mensagem) da resposta.
 */
public class CieloRequestException extends Exception {

	private final CieloError error;

	public CieloRequestException(String message, CieloError error, Throwable cause) {
		super(message, cause);
		this.error = error;
	}

	public CieloError getError() {
		return error;
	}
}
