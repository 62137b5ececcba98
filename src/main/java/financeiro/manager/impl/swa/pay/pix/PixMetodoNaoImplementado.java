/*
 * A subclass of PixException, so any handler that catches PixException also catches it.
 */
package financeiro.manager.impl.swa.pay.pix;

public class PixMetodoNaoImplementado extends PixException{
	
	public PixMetodoNaoImplementado(String message) {
		super(message);
	}
	
	public PixMetodoNaoImplementado(Exception e) {
		super(e);
	}
}
