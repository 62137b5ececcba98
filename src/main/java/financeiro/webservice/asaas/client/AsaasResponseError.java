/*
 * Holds the list of error items from an Asaas error response.
 */
package financeiro.webservice.asaas.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AsaasResponseError implements Serializable {

	/**
	 * Starts as an empty list, so getErrors returns a list rather than null unless setErrors is
	 * given null.
	 */
	private List<AsaasResponseErrorItem> errors = new ArrayList<AsaasResponseErrorItem>(0);

	public List<AsaasResponseErrorItem> getErrors() {
		return errors;
	}

	public void setErrors(List<AsaasResponseErrorItem> errors) {
		this.errors = errors;
	}
	
	
}
