/*
 * Payment inside a sale, used in both directions. The caller fills the request fields: type,
 * amount, installments, capture, provider, boleto instructions and expiry, and the card. Gson
 * fills the rest from the answer: PaymentId, Tid, proof of sale, authorization, return code and
 * message, status, received date, and the boleto url, digitable line and numbers. JSON names come
 * from the SerializedName annotations, and the two enums are written by constant name. Every
 * setter returns this so calls chain.
 */
package financeiro.webservice.cielo.ecommerce;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pagamento de uma venda: boleto ou cartão de crédito, com o valor em centavos; a resposta traz PaymentId, Tid, Status e os dados do boleto.
 */
public class Payment implements Serializable {

	/**
	 * Gson writes the constant name, so the exact spelling and case of each constant is the value
	 * the API receives.
	 */
	public enum Type {
		CreditCard, DebitCard, Boleto
	}

	/**
	 * Constant names are sent exactly as written, including the lower-case bradesco2, so renaming
	 * a constant changes the JSON value.
	 */
	public enum Provider {
		BancoDoBrasil2, bradesco2, Simulado
	}

	@SerializedName("Type")
	private Type type;

	/**
	 * Integer cents, so R$ 15,90 is sent as 1590. A default Gson leaves a null amount out of the
	 * JSON.
	 */
	@SerializedName("Amount")
	private Integer amount;

	@SerializedName("Installments")
	private Integer installments;

	@SerializedName("Interest")
	private String interest;

	/**
	 * A primitive boolean, so it is always written, as false when never set, unlike the nullable
	 * fields around it.
	 */
	@SerializedName("Capture")
	private boolean capture;

	@SerializedName("Provider")
	private Provider provider;

	@SerializedName("Instructions")
	private String instructions;

	/**
	 * The boleto due date as text, sent in whatever layout the caller gives.
	 */
	@SerializedName("ExpirationDate")
	private String expirationDate;

	@SerializedName("CreditCard")
	private CreditCard creditCard;

	@SerializedName("PaymentId")
	private String paymentId;

	@SerializedName("Tid")
	private String tid;

	@SerializedName("ProofOfSale")
	private String proofOfSale;

	@SerializedName("AuthorizationCode")
	private String authorizationCode;

	@SerializedName("ReturnCode")
	private String returnCode;

	@SerializedName("ReturnMessage")
	private String returnMessage;

	/**
	 * Filled from the answer. querySale parses a fresh Sale, so the status on the object the
	 * caller originally sent never changes by itself.
	 */
	@SerializedName("Status")
	private Integer status;

	@SerializedName("Url")
	private String url;

	@SerializedName("DigitableLine")
	private String digitableLine;

	@SerializedName("BarCodeNumber")
	private String barCodeNumber;

	@SerializedName("BoletoNumber")
	private String boletoNumber;

	@SerializedName("ReceivedDate")
	private String receivedDate;

	/**
	 * The amount is the only constructor argument; Sale.payment calls this constructor and stores
	 * the new payment on the sale.
	 */
	public Payment(Integer amount) {
		this.amount = amount;
	}

	/**
	 * Cartão de crédito deste pagamento, com o código de segurança e a bandeira.
	 */
	public CreditCard creditCard(String securityCode, String brand) {
		// Replaces any card already set and returns the new one, so the caller can keep filling
		// the card while the payment holds the same reference.
		creditCard = new CreditCard(securityCode, brand);
		return creditCard;
	}

	public Type getType() {
		return type;
	}

	public Payment setType(Type type) {
		this.type = type;
		return this;
	}

	public Integer getAmount() {
		return amount;
	}

	public Payment setAmount(Integer amount) {
		this.amount = amount;
		return this;
	}

	public Integer getInstallments() {
		return installments;
	}

	public Payment setInstallments(Integer installments) {
		this.installments = installments;
		return this;
	}

	public String getInterest() {
		return interest;
	}

	public Payment setInterest(String interest) {
		this.interest = interest;
		return this;
	}

	public boolean isCapture() {
		return capture;
	}

	public Payment setCapture(boolean capture) {
		this.capture = capture;
		return this;
	}

	public Provider getProvider() {
		return provider;
	}

	public Payment setProvider(Provider provider) {
		this.provider = provider;
		return this;
	}

	public String getInstructions() {
		return instructions;
	}

	public Payment setInstructions(String instructions) {
		this.instructions = instructions;
		return this;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public Payment setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
		return this;
	}

	public CreditCard getCreditCard() {
		return creditCard;
	}

	public Payment setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
		return this;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public Payment setPaymentId(String paymentId) {
		this.paymentId = paymentId;
		return this;
	}

	public String getTid() {
		return tid;
	}

	public Payment setTid(String tid) {
		this.tid = tid;
		return this;
	}

	public String getProofOfSale() {
		return proofOfSale;
	}

	public Payment setProofOfSale(String proofOfSale) {
		this.proofOfSale = proofOfSale;
		return this;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public Payment setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
		return this;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public Payment setReturnCode(String returnCode) {
		this.returnCode = returnCode;
		return this;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public Payment setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
		return this;
	}

	public Integer getStatus() {
		return status;
	}

	public Payment setStatus(Integer status) {
		this.status = status;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public Payment setUrl(String url) {
		this.url = url;
		return this;
	}

	public String getDigitableLine() {
		return digitableLine;
	}

	public Payment setDigitableLine(String digitableLine) {
		this.digitableLine = digitableLine;
		return this;
	}

	public String getBarCodeNumber() {
		return barCodeNumber;
	}

	public Payment setBarCodeNumber(String barCodeNumber) {
		this.barCodeNumber = barCodeNumber;
		return this;
	}

	public String getBoletoNumber() {
		return boletoNumber;
	}

	public Payment setBoletoNumber(String boletoNumber) {
		this.boletoNumber = boletoNumber;
		return this;
	}

	public String getReceivedDate() {
		return receivedDate;
	}

	public Payment setReceivedDate(String receivedDate) {
		this.receivedDate = receivedDate;
		return this;
	}
}
