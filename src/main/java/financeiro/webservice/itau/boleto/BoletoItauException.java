/*
 * Checked exception that the boleto builder throws when discounts exceed 90% of the value.
 */
package financeiro.webservice.itau.boleto;

public class BoletoItauException extends Exception {
	
	public BoletoItauException(String message) {
		super(message);
	}

	public BoletoItauException(Throwable cause) {
		super(cause);
	}
}
