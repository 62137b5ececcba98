/*
 * One error entry, a code with its description, both plain strings that start null and are set and
 * read without checks.
 */
package financeiro.webservice.asaas.client;

import java.io.Serializable;

public class AsaasResponseErrorItem implements Serializable {

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
