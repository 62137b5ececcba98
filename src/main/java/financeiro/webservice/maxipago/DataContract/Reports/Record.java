/*
 * Holds one transaction row of a transaction detail report, with every column as a String. When
 * ServiceBase.read fills it, each child element goes to the field whose name matches the tag,
 * ignoring case and hyphens, and its trimmed text is stored without parsing.
 */
package financeiro.webservice.maxipago.DataContract.Reports;

import java.io.Serializable;

/**
 * Uma transação do relatório transactionDetailReport; todos os valores chegam como texto.
 */
public class Record implements Serializable {

	/**
	 * Field names double as the XML tag names for that lookup, so renaming one, say transactionId
	 * to txId, leaves the field null after reading.
	 */
	private String transactionId;
	private String referenceNumber;
	/**
	 * orderId and referenceNumber are separate columns, and nothing here links either of them to
	 * transactionId.
	 */
	private String orderId;
	private String transactionType;
	private String transactionState;
	private String billingName;
	private String boletoNumber;
	/**
	 * Dates are text as well, kept in whatever form the element carries.
	 */
	private String expirationDate;
	/**
	 * Amounts stay text, so checking paidAmount 10.00 minus bankFee 1.50 against netAmount 8.50
	 * needs parsing first. An empty element gives "" rather than null, while an absent one leaves
	 * the field null.
	 */
	private String paidAmount;
	private String bankFee;
	private String netAmount;
	private String dateOfPayment;
	private String dateOfFunding;
	private String bankOfPayment;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getTransactionState() {
		return transactionState;
	}

	public void setTransactionState(String transactionState) {
		this.transactionState = transactionState;
	}

	public String getBillingName() {
		return billingName;
	}

	public void setBillingName(String billingName) {
		this.billingName = billingName;
	}

	public String getBoletoNumber() {
		return boletoNumber;
	}

	public void setBoletoNumber(String boletoNumber) {
		this.boletoNumber = boletoNumber;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public String getBankFee() {
		return bankFee;
	}

	public void setBankFee(String bankFee) {
		this.bankFee = bankFee;
	}

	public String getNetAmount() {
		return netAmount;
	}

	public void setNetAmount(String netAmount) {
		this.netAmount = netAmount;
	}

	public String getDateOfPayment() {
		return dateOfPayment;
	}

	public void setDateOfPayment(String dateOfPayment) {
		this.dateOfPayment = dateOfPayment;
	}

	public String getDateOfFunding() {
		return dateOfFunding;
	}

	public void setDateOfFunding(String dateOfFunding) {
		this.dateOfFunding = dateOfFunding;
	}

	public String getBankOfPayment() {
		return bankOfPayment;
	}

	public void setBankOfPayment(String bankOfPayment) {
		this.bankOfPayment = bankOfPayment;
	}
}
