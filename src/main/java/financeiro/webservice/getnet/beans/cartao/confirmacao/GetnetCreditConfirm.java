/*
 * Holds the confirmation date and message of a confirmed credit, both as raw strings.
 */
package financeiro.webservice.getnet.beans.cartao.confirmacao;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Confirmação do crédito; confirm_date no formato aceito por Timestamp.valueOf.
 */
public class GetnetCreditConfirm {

	/**
	 * No parsing happens here. A value outside the form Timestamp.valueOf accepts only fails when
	 * a caller converts it, where that method throws IllegalArgumentException.
	 */
	@SerializedName("confirm_date")
	@JsonAlias("confirm_date")
	private String confirmDate;
	private String message;

	public String getConfirmDate() {
		return confirmDate;
	}

	public void setConfirmDate(String confirmDate) {
		this.confirmDate = confirmDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
