/*
 * Holds an order's state as fetched later, to learn whether and when it was paid. Every field is
 * text. payment_date is kept as an unparsed string, so parsing it is left to the caller.
 */
package financeiro.webservice.shipay.beans;

import java.io.Serializable;

/**
 * Situação do pedido (GET order/{order_id}): status (pending, approved, expired ...), a referência e a data do pagamento.
 */
public class OrderStatusResponse implements Serializable {

	private String order_id;
	/**
	 * Kept apart from order_id. The class comment calls it the reference.
	 */
	private String external_id;
	private String status;
	private String payment_date;
	private String wallet;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getExternal_id() {
		return external_id;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPayment_date() {
		return payment_date;
	}

	public void setPayment_date(String payment_date) {
		this.payment_date = payment_date;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}
}
