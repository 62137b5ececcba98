package base.exception;

import swa.persistency.exceptions.GenericException;

/**
 * A temporary failure of an outside service: the operation may be tried again later.
 */
public class RetryableOperationException extends GenericException {

	private static final long serialVersionUID = 1L;

	public RetryableOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
