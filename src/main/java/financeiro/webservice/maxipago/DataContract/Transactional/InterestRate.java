/*
 * Holds interest as a value, a frequency, a type and a start date.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

import java.io.Serializable;

/**
 * Juros do boleto, com a frequência (daily) e a data de início (yyyy-MM-dd).
 */
public class InterestRate implements Serializable {

	/**
	 * Double, so ServiceBase.amount turns 0.033 into 0.03, and rates finer than two decimals lose
	 * digits if they are sent that way.
	 */
	private Double value;
	private String frequency;
	private String type;
	private String date;

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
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
