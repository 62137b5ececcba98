package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;

/**
 * Cartão em aberto enviado com a cobrança ou a tokenização; a validade vai como mês e ano.
 */
public class AsaasCobrancaCreditCardRequest implements Serializable {

	private String holderName;
	private String number;
	private Integer expiryMonth;
	private Integer expiryYear;
	private String ccv;

	@Override
	public String toString() {
		// Number and security code stay out of logs.
		return "AsaasCobrancaCreditCardRequest [holderName=" + holderName + ", expiryMonth=" + expiryMonth + ", expiryYear=" + expiryYear + "]";
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Integer getExpiryMonth() {
		return expiryMonth;
	}

	public void setExpiryMonth(Integer expiryMonth) {
		this.expiryMonth = expiryMonth;
	}

	public Integer getExpiryYear() {
		return expiryYear;
	}

	public void setExpiryYear(Integer expiryYear) {
		this.expiryYear = expiryYear;
	}

	public String getCcv() {
		return ccv;
	}

	public void setCcv(String ccv) {
		this.ccv = ccv;
	}
}
