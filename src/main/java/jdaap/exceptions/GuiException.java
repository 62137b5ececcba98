package jdaap.exceptions;

import swa.persistency.exceptions.GenericException;

/**
 * Error of a screen or of a component, with a message meant for the user.
 */
public class GuiException extends GenericException {
	private static final long serialVersionUID = 1L;

	public GuiException(String message) {
		super(message);
	}

	public GuiException(Throwable cause) {
		super(cause);
	}

	public GuiException(String message, Throwable cause) {
		super(message, cause);
	}
}
