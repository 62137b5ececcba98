/*
 * Holds the card number, the expiry month and year, and the security code as text.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

import java.io.Serializable;

/**
 * Cartão em aberto de uma transação.
 */
public class CreditCard implements Serializable {

	/**
	 * All four fields stay text, so a month such as 05 keeps its leading zero, and no check on
	 * length or digits happens here.
	 */
	private String number;
	private String expMonth;
	private String expYear;
	private String cvvNumber;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getExpMonth() {
		return expMonth;
	}

	public void setExpMonth(String expMonth) {
		this.expMonth = expMonth;
	}

	public String getExpYear() {
		return expYear;
	}

	public void setExpYear(String expYear) {
		this.expYear = expYear;
	}

	public String getCvvNumber() {
		return cvvNumber;
	}

	public void setCvvNumber(String cvvNumber) {
		this.cvvNumber = cvvNumber;
	}
}
