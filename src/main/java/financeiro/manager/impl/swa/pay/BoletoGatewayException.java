/*
 * Checked exception for boleto gateway failures, built from a message or cause.
 */
package financeiro.manager.impl.swa.pay;

public class BoletoGatewayException extends Exception{

	public BoletoGatewayException(String msg) {
		super(msg);
	}
	
	public BoletoGatewayException(Throwable tw) {
		super(tw);
	}

}
