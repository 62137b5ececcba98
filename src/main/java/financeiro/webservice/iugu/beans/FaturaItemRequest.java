/*
 * Describes one invoice line for iugu as a description, a quantity and a price.
 */
package financeiro.webservice.iugu.beans;

import java.io.Serializable;

/**
 * Item da fatura: descrição, quantidade e preço em centavos.
 */
public class FaturaItemRequest implements Serializable {

	private String description;
	private Integer quantity;
	/**
	 * Whole cents in an Integer, so 10.50 is stored as 1050, and the largest price it holds is
	 * 2147483647 cents.
	 */
	private Integer price_cents;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getPrice_cents() {
		return price_cents;
	}

	public void setPrice_cents(Integer price_cents) {
		this.price_cents = price_cents;
	}
}
