/*
 * Card data for one payment, serialized by Gson under the capitalized names in the annotations.
 * The constructor fixes the security code and the brand, which have getters but no setters. The
 * number, holder and expiry, or the token, are set afterwards through chained setters.
 */
package financeiro.webservice.cielo.ecommerce;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Cartão de um pagamento: em aberto (número, titular, validade) ou pelo CardToken.
 */
public class CreditCard implements Serializable {

	@SerializedName("CardNumber")
	private String cardNumber;

	@SerializedName("Holder")
	private String holder;

	@SerializedName("ExpirationDate")
	private String expirationDate;

	@SerializedName("SecurityCode")
	private String securityCode;

	@SerializedName("Brand")
	private String brand;

	/**
	 * Filled when the payment uses a stored card instead of the number, holder and expiry.
	 */
	@SerializedName("CardToken")
	private String cardToken;

	/**
	 * The only way to set securityCode and brand. Payment.creditCard calls this constructor and
	 * stores the result on the payment.
	 */
	public CreditCard(String securityCode, String brand) {
		this.securityCode = securityCode;
		this.brand = brand;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public CreditCard setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		return this;
	}

	public String getHolder() {
		return holder;
	}

	public CreditCard setHolder(String holder) {
		this.holder = holder;
		return this;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public CreditCard setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
		return this;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public String getBrand() {
		return brand;
	}

	public String getCardToken() {
		return cardToken;
	}

	public CreditCard setCardToken(String cardToken) {
		this.cardToken = cardToken;
		return this;
	}
}
