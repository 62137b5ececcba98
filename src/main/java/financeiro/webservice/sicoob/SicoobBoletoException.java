/*
 * Checked exception for Sicoob boleto errors. Each constructor passes its message, cause and
 * stack-trace options unchanged to Exception and adds no state.
 */
package financeiro.webservice.sicoob;

public class SicoobBoletoException extends Exception {

	public SicoobBoletoException() {
		super();
	}

	public SicoobBoletoException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public SicoobBoletoException(String message, Throwable cause) {
		super(message, cause);
	}

	public SicoobBoletoException(String message) {
		super(message);
	}

	public SicoobBoletoException(Throwable cause) {
		super(cause);
	}

}
