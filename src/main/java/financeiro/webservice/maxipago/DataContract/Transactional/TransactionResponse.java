/*
 * Holds the answer to one transaction as text fields: codes, messages, identifiers and a boleto
 * URL. As a ResponseBase subclass, it makes IsTransactionResponse return true. When
 * ServiceBase.read fills it, each element goes to the field whose name matches, ignoring case and
 * hyphens.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

import financeiro.webservice.maxipago.DataContract.ResponseBase;

/**
 * Resposta de uma transação (transaction-response); para boleto traz a URL e a linha digitável (processorCode).
 */
public class TransactionResponse extends ResponseBase {

	private String authCode;
	/**
	 * orderID and transactionID end in capitals, but the case-insensitive lookup still matches
	 * tags such as orderId or transactionid.
	 */
	private String orderID;
	private String referenceNum;
	private String transactionID;
	/**
	 * responseCode is text, so comparing it with a number needs parsing, and an empty element
	 * yields "" rather than null.
	 */
	private String responseCode;
	private String responseMessage;
	private String processorCode;
	private String processorMessage;
	private String processorTransactionID;
	private String processorReferenceNumber;
	/**
	 * errorMessage can sit beside a responseCode, and nothing here decides which of the two
	 * signals a failure.
	 */
	private String errorMessage;
	/**
	 * Stays null for answers that lack this element.
	 */
	private String boletoUrl;

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getReferenceNum() {
		return referenceNum;
	}

	public void setReferenceNum(String referenceNum) {
		this.referenceNum = referenceNum;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getProcessorCode() {
		return processorCode;
	}

	public void setProcessorCode(String processorCode) {
		this.processorCode = processorCode;
	}

	public String getProcessorMessage() {
		return processorMessage;
	}

	public void setProcessorMessage(String processorMessage) {
		this.processorMessage = processorMessage;
	}

	public String getProcessorTransactionID() {
		return processorTransactionID;
	}

	public void setProcessorTransactionID(String processorTransactionID) {
		this.processorTransactionID = processorTransactionID;
	}

	public String getProcessorReferenceNumber() {
		return processorReferenceNumber;
	}

	public void setProcessorReferenceNumber(String processorReferenceNumber) {
		this.processorReferenceNumber = processorReferenceNumber;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getBoletoUrl() {
		return boletoUrl;
	}

	public void setBoletoUrl(String boletoUrl) {
		this.boletoUrl = boletoUrl;
	}
}
