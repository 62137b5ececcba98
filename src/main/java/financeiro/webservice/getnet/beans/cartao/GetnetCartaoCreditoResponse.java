/*
 * Holds a card stored in the vault as plain mutable fields with getters and setters and no logic
 * of its own. Each snake_case key is bound twice: Gson's SerializedName uses it for both reading
 * and writing, while Jackson's JsonAlias only adds it as a name Jackson accepts when reading. A
 * Jackson write would therefore emit the camelCase property names, whereas Gson round-trips the
 * snake_case keys.
 */
package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Cartão guardado no cofre (POST e GET /v1/cards).
 */
public class GetnetCartaoCreditoResponse {

	@SerializedName("card_id")
	@JsonAlias("card_id")
	private String cardId;
	@SerializedName("number_token")
	@JsonAlias("number_token")
	private String numberToken;
	@SerializedName("expiration_month")
	@JsonAlias("expiration_month")
	private String expirationMonth;
	@SerializedName("expiration_year")
	@JsonAlias("expiration_year")
	private String expirationYear;
	/**
	 * No annotation is needed because the field name already equals the wire key, so both
	 * libraries read and write it as brand.
	 */
	private String brand;
	@SerializedName("cardholder_name")
	@JsonAlias("cardholder_name")
	private String cardholderName;
	@SerializedName("customer_id")
	@JsonAlias("customer_id")
	private String customerId;
	/**
	 * Kept as raw text with no check against a fixed set of values. A missing key leaves it null.
	 */
	private String status;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getNumberToken() {
		return numberToken;
	}

	public void setNumberToken(String numberToken) {
		this.numberToken = numberToken;
	}

	public String getExpirationMonth() {
		return expirationMonth;
	}

	public void setExpirationMonth(String expirationMonth) {
		this.expirationMonth = expirationMonth;
	}

	public String getExpirationYear() {
		return expirationYear;
	}

	public void setExpirationYear(String expirationYear) {
		this.expirationYear = expirationYear;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCardholderName() {
		return cardholderName;
	}

	public void setCardholderName(String cardholderName) {
		this.cardholderName = cardholderName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
