/*
 * Serializable bean for one split entry: a wallet id with a fixed value and a percentage, each
 * held as a nullable Integer. It only stores and prints these values.
 */
package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;

public class AsaasCobrancaSplit implements Serializable {

	private String walletId;
	/**
	 * Both amounts are Integer, so they cannot hold fractional values.
	 */
	private Integer fixedValue;
	private Integer percentualValue;
	
	public String getWalletId() {
		return walletId;
	}
	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}
	public Integer getFixedValue() {
		return fixedValue;
	}
	public void setFixedValue(Integer fixedValue) {
		this.fixedValue = fixedValue;
	}
	public Integer getPercentualValue() {
		return percentualValue;
	}
	public void setPercentualValue(Integer percentualValue) {
		this.percentualValue = percentualValue;
	}
	@Override
	public String toString() {
		return "AsaasCobrancaSplit [walletId=" + walletId + ", fixedValue=" + fixedValue + ", percentualValue="
				+ percentualValue + "]";
	}
	
	
	
}
