/*
 * Carries the single message text of a cancellation reply. A missing key leaves it null.
 */
package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

public class GetnetCreditCancel {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
