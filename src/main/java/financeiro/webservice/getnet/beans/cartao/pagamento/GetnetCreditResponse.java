/*
 * Maps the credit block of a card payment reply: whether processing was delayed, authorization and
 * reason codes and message, soft descriptor, brand, and two transaction ids. It holds data only
 * and performs no interpretation of the codes.
 */
package financeiro.webservice.getnet.beans.cartao.pagamento;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Resultado do crédito: transação, autorização e motivo da recusa.
 */
public class GetnetCreditResponse {

	/**
	 * A boxed Boolean with three states: true, false, or null when the key is absent. Using it
	 * directly in an if on null throws NullPointerException.
	 */
	private Boolean delayed;
	/**
	 * Present when the payment was authorized. A missing key leaves it null.
	 */
	@SerializedName("authorization_code")
	@JsonAlias("authorization_code")
	private String authorizationCode;
	/**
	 * Held as text, so codes compare as strings; "00" and "0" are different values here.
	 */
	@SerializedName("reason_code")
	@JsonAlias("reason_code")
	private String reasonCode;
	@SerializedName("reason_message")
	@JsonAlias("reason_message")
	private String reasonMessage;
	@SerializedName("soft_descriptor")
	@JsonAlias("soft_descriptor")
	private String softDescriptor;
	private String brand;
	/**
	 * Kept separate from transactionId; the two ids are stored under distinct keys and are never
	 * merged or compared by this class.
	 */
	@SerializedName("acquirer_transaction_id")
	@JsonAlias("acquirer_transaction_id")
	private String acquirerTransactionId;
	@SerializedName("transaction_id")
	@JsonAlias("transaction_id")
	private String transactionId;

	public Boolean getDelayed() {
		return delayed;
	}

	public void setDelayed(Boolean delayed) {
		this.delayed = delayed;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReasonMessage() {
		return reasonMessage;
	}

	public void setReasonMessage(String reasonMessage) {
		this.reasonMessage = reasonMessage;
	}

	public String getSoftDescriptor() {
		return softDescriptor;
	}

	public void setSoftDescriptor(String softDescriptor) {
		this.softDescriptor = softDescriptor;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getAcquirerTransactionId() {
		return acquirerTransactionId;
	}

	public void setAcquirerTransactionId(String acquirerTransactionId) {
		this.acquirerTransactionId = acquirerTransactionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
