/*
 * Holds agency, account and check digit as three separate strings. Nothing joins them, so a caller
 * needing the full number must concatenate them itself. It is nested in
 * AsaasSearchAccountResponse.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

/**
 * Agência e conta de uma subconta ASAAS.
 */
public class AsaasAccountNumber implements Serializable {

	private String agency;
	private String account;
	private String accountDigit;

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountDigit() {
		return accountDigit;
	}

	public void setAccountDigit(String accountDigit) {
		this.accountDigit = accountDigit;
	}
}
