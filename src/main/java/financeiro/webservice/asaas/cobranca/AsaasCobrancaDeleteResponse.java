/*
 * Carries the result of removing a charge: its id and a primitive flag that reads false unless set
 * true.
 */
package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;

public class AsaasCobrancaDeleteResponse implements Serializable {

	private String id;
	private boolean deleted;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
