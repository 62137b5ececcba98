/*
 * Holds a single success flag. As a primitive, it reads false until set true.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

public class AsaasEnableAutomaticTransferResponse implements Serializable {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
