package financeiro.manager.impl.swa.pay;

/**
 * Thrown by the balance query and wrapped in GenericException by PayManagerImpl.
 */
public class SaldoContaException extends Exception{
	/**
	 * Construtor da classe
	 * @param message mensagem de exceção que será tratada.
	 */
	public SaldoContaException(String message){
		super(message);
	}
	
	/**
	 * Construtor da classe
	 * @param e exceção desconhecida que será repassada para frente.
	 */
	public SaldoContaException(Exception e){
		super(e);
	}
}
