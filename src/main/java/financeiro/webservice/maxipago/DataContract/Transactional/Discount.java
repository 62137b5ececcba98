/*
 * Holds a discount value with its type and a limit date in text.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

import java.io.Serializable;

/**
 * Desconto do boleto concedido até a data (yyyy-MM-dd).
 */
public class Discount implements Serializable {

	/**
	 * Double, so if ServiceBase.read fills it, an empty element gives null and 3 gives 3.0.
	 */
	private Double value;
	private String type;
	private String date;

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
