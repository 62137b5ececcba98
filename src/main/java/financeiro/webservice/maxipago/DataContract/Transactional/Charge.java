/*
 * Holds a charge value with its type and a start date in text.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

import java.io.Serializable;

/**
 * Multa do boleto, cobrada a partir da data (yyyy-MM-dd).
 */
public class Charge implements Serializable {

	/**
	 * Double, so ServiceBase.amount would print 2.5 as 2.50. A null value there gives null, and
	 * tag then writes no element.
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
