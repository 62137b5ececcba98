/*
 * Carries one Pix order request as a plain bean, nesting an OrderBuyer and a list of OrderItem.
 * Field names are snake_case, so a mapping based on field names produces keys such as order_ref
 * and callback_url, and renaming a field changes its key.
 */
package financeiro.webservice.shipay.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pedido Pix (POST order): a referência, o total, a carteira, o comprador, os itens e o endereço do webhook.
 */
public class Order implements Serializable {

	private String order_ref;
	private String wallet;
	/**
	 * A Double holds binary floating point, so 0.1 + 0.2 gives 0.30000000000000004, and a total
	 * summed from items can differ from the decimal sum in its last digits.
	 */
	private Double total;
	private OrderBuyer buyer;
	/**
	 * setItems stores the caller's list itself, so later changes to that list show through here.
	 */
	private ArrayList<OrderItem> items;
	private String callback_url;

	public String getOrder_ref() {
		return order_ref;
	}

	public void setOrder_ref(String order_ref) {
		this.order_ref = order_ref;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public OrderBuyer getBuyer() {
		return buyer;
	}

	public void setBuyer(OrderBuyer buyer) {
		this.buyer = buyer;
	}

	public ArrayList<OrderItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<OrderItem> items) {
		this.items = items;
	}

	public String getCallback_url() {
		return callback_url;
	}

	public void setCallback_url(String callback_url) {
		this.callback_url = callback_url;
	}
}
