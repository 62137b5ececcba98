/*
 * Answer to a credit card cancellation, read from JSON into camel-case fields. Each snake_case
 * key, such as payment_id, seller_id, order_id and credit_cancel, is bound both by the shaded Gson
 * SerializedName and by Jackson's JsonAlias, which Jackson uses only when reading. amount,
 * currency and status need no annotation because their keys match the field names.
 */
package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Cancelamento de pagamento com cartão (POST /v1/payments/credit/{payment_id}/cancel).
 */
public class GetnetCartaoCreditoCancelamentoResponse {

	@SerializedName("payment_id")
	@JsonAlias("payment_id")
	private String paymentId;
	@SerializedName("seller_id")
	@JsonAlias("seller_id")
	private String sellerId;
	/**
	 * An Integer as sent back, so it is null when the key is absent.
	 */
	private Integer amount;
	private String currency;
	@SerializedName("order_id")
	@JsonAlias("order_id")
	private String orderId;
	private String status;
	/**
	 * Nested object that describes the cancellation itself, separate from the top-level status of
	 * the payment.
	 */
	@SerializedName("credit_cancel")
	@JsonAlias("credit_cancel")
	private GetnetCreditCancel creditCancel;

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public GetnetCreditCancel getCreditCancel() {
		return creditCancel;
	}

	public void setCreditCancel(GetnetCreditCancel creditCancel) {
		this.creditCancel = creditCancel;
	}
}
