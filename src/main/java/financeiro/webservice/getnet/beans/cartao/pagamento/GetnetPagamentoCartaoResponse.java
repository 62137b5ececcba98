/*
 * Maps the reply to a card payment: the payment, seller and order ids, amount, currency, status
 * and a nested credit result. It holds data only and relies on callers to interpret status.
 */
package financeiro.webservice.getnet.beans.cartao.pagamento;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Pagamento com cartão (POST /v1/payments/credit): status APPROVED, DENIED ou CANCELED e o resultado do crédito.
 */
public class GetnetPagamentoCartaoResponse {

	@SerializedName("payment_id")
	@JsonAlias("payment_id")
	private String paymentId;
	@SerializedName("seller_id")
	@JsonAlias("seller_id")
	private String sellerId;
	/**
	 * A boxed Integer, so an absent amount is null rather than 0.
	 */
	private Integer amount;
	private String currency;
	@SerializedName("order_id")
	@JsonAlias("order_id")
	private String orderId;
	/**
	 * Not restricted to the values named in the class comment. Any other string, or null, is
	 * stored as received.
	 */
	private String status;
	/**
	 * Nested result of the credit. It may be null when the reply omits it, so callers must check
	 * before reading authorization or reason fields.
	 */
	private GetnetCreditResponse credit;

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

	public GetnetCreditResponse getCredit() {
		return credit;
	}

	public void setCredit(GetnetCreditResponse credit) {
		this.credit = credit;
	}
}
