/*
 * Builds the request body that asks for a token of a card number, bound to a customer id. Both
 * values are supplied together at construction.
 */
package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Pedido de token do número do cartão (POST /v1/tokens/card).
 */
public class GetnetTokenizarCartaoRequest {

	/**
	 * Holds the full card number as given and is sent under card_number next to customer_id.
	 */
	@SerializedName("card_number")
	@JsonAlias("card_number")
	private String cardNumber;
	@SerializedName("customer_id")
	@JsonAlias("customer_id")
	private String customerId;

	/**
	 * This is the only constructor. Neither argument is validated, so a null or malformed number
	 * is passed on unchanged.
	 */
	public GetnetTokenizarCartaoRequest(String cardNumber, String customerId) {
		this.cardNumber = cardNumber;
		this.customerId = customerId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
