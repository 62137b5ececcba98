package base.server.tarefa.agendada.engine.exceptions;

/**
 * A queued item failed; its message is recorded on the item.
 */
public class JobDelegatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public JobDelegatorException(String message) {
		super(message);
	}

	public JobDelegatorException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
