package financeiro.webservice.asaas.cartao;

import java.io.Serializable;

/**
 * Resposta da tokenização de cartão: os últimos dígitos, a bandeira e o token do cartão.
 */
public class CartaoCreditoTokenizacaoResponse implements Serializable {

	private String creditCardNumber;
	private String creditCardToken;

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}

	public String getCreditCardToken() {
		return creditCardToken;
	}

	public void setCreditCardToken(String creditCardToken) {
		this.creditCardToken = creditCardToken;
	}
}
