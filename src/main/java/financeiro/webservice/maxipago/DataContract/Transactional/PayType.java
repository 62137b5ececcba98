/*
 * Holds the payment method of a transaction as one of two card objects. Nothing here stops both
 * from being set or both from staying null.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

import java.io.Serializable;

/**
 * Meio de pagamento de uma transação.
 */
public class PayType implements Serializable {

	private CreditCard creditCard;
	private DebitCard debitCard;

	public CreditCard getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
	}

	public DebitCard getDebitCard() {
		return debitCard;
	}

	public void setDebitCard(DebitCard debitCard) {
		this.debitCard = debitCard;
	}
}
