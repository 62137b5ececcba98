/*
 * Maps a card payment confirmation reply: the payment, seller and order ids, amount, currency and
 * status, plus a nested credit confirmation block. It holds data only; each field is filled from
 * the matching key and stays null when that key is absent.
 */
package financeiro.webservice.getnet.beans.cartao.confirmacao;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Confirmação de pagamento com cartão (POST /v1/payments/credit/{payment_id}/confirm).
 */
public class GetnetConfirmacaoPagamentoResponse {

	@SerializedName("payment_id")
	@JsonAlias("payment_id")
	private String paymentId;
	@SerializedName("seller_id")
	@JsonAlias("seller_id")
	private String sellerId;
	/**
	 * A boxed Integer, so an absent amount reads as null rather than 0. Unboxing it without a null
	 * check throws NullPointerException.
	 */
	private Integer amount;
	private String currency;
	@SerializedName("order_id")
	@JsonAlias("order_id")
	private String orderId;
	/**
	 * Stored as received, with no check against a fixed set of statuses.
	 */
	private String status;
	/**
	 * Nested object read from credit_confirm. It is null when the reply omits the block, so
	 * callers must check it before reading confirmDate or message.
	 */
	@SerializedName("credit_confirm")
	@JsonAlias("credit_confirm")
	private GetnetCreditConfirm creditConfirm;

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

	public GetnetCreditConfirm getCreditConfirm() {
		return creditConfirm;
	}

	public void setCreditConfirm(GetnetCreditConfirm creditConfirm) {
		this.creditConfirm = creditConfirm;
	}
}
