package swa.persistency.exceptions;

/**
 * The checked failure of the persistence and of the managers.
 */
public class GenericException extends Exception {

	private static final long serialVersionUID = 1L;

	private String chave;
	private transient Object objetoAnexo;

	public GenericException(String message) {
		super(message);
	}

	public GenericException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public GenericException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * message with the key under which the screens know it.
	 */
	public GenericException(String message, String chave) {
		super(message);
		this.chave = chave;
	}

	/**
	 * message with its {0}, {1}... filled from parametros.
	 */
	public GenericException(String message, Object[] parametros) {
		super(parametros == null || parametros.length == 0 ? message : java.text.MessageFormat.format(message, parametros));
	}

	public String getChave() {
		return chave;
	}

	/**
	 * The object that the failure is about, for the screen that shows it.
	 */
	public void setObjetoAnexo(Object objetoAnexo) {
		this.objetoAnexo = objetoAnexo;
	}

	public Object getObjetoAnexo() {
		return objetoAnexo;
	}
}
