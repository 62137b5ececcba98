/*
 * Checked exception for Pix errors, built from a message or a wrapped cause.
 */
package financeiro.manager.impl.swa.pay.pix;

public class PixException extends Exception{
	
	public PixException(String message) {
		super(message);
	}
	
	public PixException(Exception e) {
		super(e);
	}
}
