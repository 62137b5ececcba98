/*
 * One class covers both outcomes of creating an order. A caller tells them apart by which fields
 * are set: order_id and the QR fields on success, code and message on refusal.
 */
package financeiro.webservice.shipay.beans;

import java.io.Serializable;

/**
 * Pedido criado: o order_id e o QR Code (imagem e texto copia-e-cola); code e message quando recusado.
 */
public class OrderResponse implements Serializable {

	private String order_id;
	/**
	 * Free text. No set of values is fixed here.
	 */
	private String status;
	private String wallet;
	private String qr_code;
	private String qr_code_text;
	/**
	 * code and message have the same shape as the pair in ShipayExceptionResponse.
	 */
	private String code;
	private String message;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getQr_code_text() {
		return qr_code_text;
	}

	public void setQr_code_text(String qr_code_text) {
		this.qr_code_text = qr_code_text;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
