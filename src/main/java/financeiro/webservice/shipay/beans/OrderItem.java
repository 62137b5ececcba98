/*
 * Describes one line of an Order by title, quantity and unit price.
 */
package financeiro.webservice.shipay.beans;

import java.io.Serializable;

public class OrderItem implements Serializable {

	private String item_title;
	/**
	 * Quantity is a Double, so fractional amounts such as 1.5 fit. No per-item total is kept or
	 * computed.
	 */
	private Double quantity;
	private Double unit_price;

	public String getItem_title() {
		return item_title;
	}

	public void setItem_title(String item_title) {
		this.item_title = item_title;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(Double unit_price) {
		this.unit_price = unit_price;
	}
}
