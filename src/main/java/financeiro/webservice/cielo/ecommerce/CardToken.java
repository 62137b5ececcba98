/*
 * Card to be tokenized, serialized with Gson under the capitalized names in the annotations. The
 * same class is also the type that the answer is parsed into, and there the cardToken field comes
 * back filled. Setters return this so the fields can be chained.
 */
package financeiro.webservice.cielo.ecommerce;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Cartão a tokenizar (POST 1/card); a resposta traz o CardToken.
 */
public class CardToken implements Serializable {

	@SerializedName("CustomerName")
	private String customerName;

	@SerializedName("CardNumber")
	private String cardNumber;

	@SerializedName("Holder")
	private String holder;

	@SerializedName("ExpirationDate")
	private String expirationDate;

	@SerializedName("Brand")
	private String brand;

	/**
	 * Usually null when sending. createCardToken in CieloEcommerce returns a newly parsed object
	 * that carries the token, and the object that was sent is left unchanged.
	 */
	@SerializedName("CardToken")
	private String cardToken;

	public String getCustomerName() {
		return customerName;
	}

	/**
	 * Each setter returns this, so a request can be built in one chained expression.
	 */
	public CardToken setCustomerName(String customerName) {
		this.customerName = customerName;
		return this;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public CardToken setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		return this;
	}

	public String getHolder() {
		return holder;
	}

	public CardToken setHolder(String holder) {
		this.holder = holder;
		return this;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public CardToken setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
		return this;
	}

	public String getBrand() {
		return brand;
	}

	public CardToken setBrand(String brand) {
		this.brand = brand;
		return this;
	}

	public String getCardToken() {
		return cardToken;
	}

	public CardToken setCardToken(String cardToken) {
		this.cardToken = cardToken;
		return this;
	}
}
