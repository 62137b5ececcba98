/*
 * Holds the charge total, the currency code and the descriptor of a transaction as text.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

import java.io.Serializable;

/**
 * Valores de uma transação: total, moeda e descrição na fatura.
 */
public class Payment implements Serializable {

	/**
	 * Text. ServiceBase.amount gives text in this form from a Double, with 10.5 becoming 10.50 and
	 * a dot as the separator under any default locale.
	 */
	private String chargeTotal;
	private String currencyCode;
	private String softDescriptor;

	public String getChargeTotal() {
		return chargeTotal;
	}

	public void setChargeTotal(String chargeTotal) {
		this.chargeTotal = chargeTotal;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getSoftDescriptor() {
		return softDescriptor;
	}

	public void setSoftDescriptor(String softDescriptor) {
		this.softDescriptor = softDescriptor;
	}
}
