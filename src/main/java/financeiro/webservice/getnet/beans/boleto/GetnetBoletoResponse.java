/*
 * Answer to a boleto registration, read from JSON into fields. payment_id and order_id keep their
 * snake_case form as Java names, and the Gson and Jackson annotations name the same keys. amount,
 * currency, status and the nested boleto use plain names that match their keys.
 */
package financeiro.webservice.getnet.beans.boleto;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Boleto registrado (POST /v1/payments/boleto).
 */
public class GetnetBoletoResponse {

	@SerializedName("payment_id")
	@JsonAlias("payment_id")
	private String payment_id;
	/**
	 * An Integer, so an absent amount reads as null rather than zero.
	 */
	private Integer amount;
	private String currency;
	/**
	 * Status kept as the text returned, not mapped to an enum, so comparisons must use the exact
	 * string.
	 */
	private String status;
	@SerializedName("order_id")
	@JsonAlias("order_id")
	private String order_id;
	private BoletoResponse boleto;

	public String getPayment_id() {
		return payment_id;
	}

	public void setPayment_id(String payment_id) {
		this.payment_id = payment_id;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public BoletoResponse getBoleto() {
		return boleto;
	}

	public void setBoleto(BoletoResponse boleto) {
		this.boleto = boleto;
	}
}
