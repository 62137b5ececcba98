/*
 * Holds the error body of the bank's OAuth reply. Despite the name it is a plain Serializable bean
 * and not a Throwable, so it cannot be thrown or caught. error_description keeps the OAuth
 * parameter name as written.
 */
package financeiro.webservice.bb.pix;

import java.io.Serializable;

/**
 * Corpo de erro do serviço OAuth do banco (error, error_description).
 */
public class BancoBrasilAuthException implements Serializable {

	private String error;
	private String error_description;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError_description() {
		return error_description;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}
}
