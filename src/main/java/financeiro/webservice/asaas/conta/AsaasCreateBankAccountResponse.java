/*
 * Holds the outcome of registering a bank account: an id, a status with an optional denial reason,
 * the account type, and whether it is the main account. Nothing here interprets status or links it
 * to denialReason.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

/**
 * Conta bancária de repasse registrada.
 */
public class AsaasCreateBankAccountResponse implements Serializable {

	/**
	 * Integer, unlike the String ids used by the other classes, and null until set.
	 */
	private Integer bankAccountInfoId;
	private String status;
	private String denialReason;
	private String bankAccountType;
	/**
	 * Boolean wrapper, so getMainAccount can return null. Using it directly in an if statement
	 * then throws NullPointerException on unboxing.
	 */
	private Boolean mainAccount;

	public Integer getBankAccountInfoId() {
		return bankAccountInfoId;
	}

	public void setBankAccountInfoId(Integer bankAccountInfoId) {
		this.bankAccountInfoId = bankAccountInfoId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDenialReason() {
		return denialReason;
	}

	public void setDenialReason(String denialReason) {
		this.denialReason = denialReason;
	}

	public String getBankAccountType() {
		return bankAccountType;
	}

	public void setBankAccountType(String bankAccountType) {
		this.bankAccountType = bankAccountType;
	}

	public Boolean getMainAccount() {
		return mainAccount;
	}

	public void setMainAccount(Boolean mainAccount) {
		this.mainAccount = mainAccount;
	}
}
