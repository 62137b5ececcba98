/*
 * Maps a payment to tb_braspag_payment, with @Field on most getters naming a column. It sits under
 * BraspagSale.Payment and in turn holds a BraspagRecurrentPayment and a BraspagCreditCard. Those
 * two references have no @Field, so no column of this table is bound to them here.
 */
package financeiro.webservice.braspag.beans;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_braspag_payment", generator="gen_tb_braspag_payment", excludeFields= {})
@QueryDefault(alias="bp", from="tb_braspag_payment bp ", where=" 1=1 ")
public class BraspagPayment extends Base
{
	private Integer idBraspagPayment;
	private String Type;
	// Amount is an Integer, so a fractional value like 10.50 must be turned into a whole number by
	// the caller before it is set. Its range ends at 2147483647, and null means no amount was set.
	private Integer Amount;
	private String Currency;
	private String Country;
	private String Provider;
	// Follows the same Integer rules as Amount: it holds whole numbers only and is null when
	// unset.
	private Integer ServiceTaxAmount;
	// Installments null means unset, which is distinct from zero; nothing here checks that it is
	// positive.
	private Integer Installments;
	// Interest is a free String; its allowed values are not checked here.
	private String Interest;
	// Capture, Authenticate and Recurrent are Boolean wrappers with three states: true, false and
	// null. Gson by default skips null fields, so an unset flag is left out of the JSON rather
	// than written as false.
	private Boolean Capture;
	private Boolean Authenticate;
	private Boolean Recurrent;
	private String SoftDescriptor;
	private String ProofOfSale;
	private String AcquirerTransactionId;
	private String AuthorizationCode;
	private String PaymentId;
	// ReceivedDate is kept as text exactly as set; no date parsing happens here.
	private String ReceivedDate;
	private Integer ReasonCode;
	private String ReasonMessage;
	// Status and ReasonCode are Integers whose meaning is not defined in this class. Compare them
	// with equals, because == on boxed values outside the cached range -128..127 compares
	// references: two Integer 200 objects can be unequal under ==.
	private Integer Status;
	private String ProviderReturnCode;
	private String ProviderReturnMessage;
	
	// Both start null, so code such as getCreditCard().getBrand() throws NullPointerException
	// until the nested object is set.
	private BraspagRecurrentPayment RecurrentPayment;
	private BraspagCreditCard CreditCard;
	
	@Field(value="id_braspag_payment", isPrimaryKey=true) 
	public Integer getIdBraspagPayment() {
		return idBraspagPayment;
	}
	
	public void setIdBraspagPayment(Integer idBraspagPayment) {
		this.idBraspagPayment = idBraspagPayment;
	}
	
	@Field(value="type")
	public String getType() {
		return Type;
	}
	
	public void setType(String type) {
		Type = type;
	}
	
	@Field(value="amount")
	public Integer getAmount() {
		return Amount;
	}
	
	public void setAmount(Integer amount) {
		Amount = amount;
	}
	
	@Field(value="currency")
	public String getCurrency() {
		return Currency;
	}
	
	public void setCurrency(String currency) {
		Currency = currency;
	}
	
	@Field(value="country")
	public String getCountry() {
		return Country;
	}
	
	public void setCountry(String country) {
		Country = country;
	}
	
	@Field(value="provider")
	public String getProvider() {
		return Provider;
	}
	
	public void setProvider(String provider) {
		Provider = provider;
	}
	
	@Field(value="servicetaxamount")
	public Integer getServiceTaxAmount() {
		return ServiceTaxAmount;
	}
	
	public void setServiceTaxAmount(Integer serviceTaxAmount) {
		ServiceTaxAmount = serviceTaxAmount;
	}
	
	@Field(value="installments")
	public Integer getInstallments() {
		return Installments;
	}
	
	public void setInstallments(Integer installments) {
		Installments = installments;
	}
	
	@Field(value="interest")
	public String getInterest() {
		return Interest;
	}
	
	public void setInterest(String interest) {
		Interest = interest;
	}
	
	@Field(value="capture")
	public Boolean getCapture() {
		return Capture;
	}
	
	public void setCapture(Boolean capture) {
		Capture = capture;
	}
	
	@Field(value="authenticate")
	public Boolean getAuthenticate() {
		return Authenticate;
	}
	
	public void setAuthenticate(Boolean authenticate) {
		Authenticate = authenticate;
	}
	
	@Field(value="recurrent")
	public Boolean getRecurrent() {
		return Recurrent;
	}
	
	public void setRecurrent(Boolean recurrent) {
		Recurrent = recurrent;
	}
	
	@Field(value="softdescriptor")
	public String getSoftDescriptor() {
		return SoftDescriptor;
	}
	
	public void setSoftDescriptor(String softDescriptor) {
		SoftDescriptor = softDescriptor;
	}
	
	@Field(value="proofofsale")
	public String getProofOfSale() {
		return ProofOfSale;
	}
	
	public void setProofOfSale(String proofOfSale) {
		ProofOfSale = proofOfSale;
	}
	
	@Field(value="acquirertransactionid")
	public String getAcquirerTransactionId() {
		return AcquirerTransactionId;
	}
	
	public void setAcquirerTransactionId(String acquirerTransactionId) {
		AcquirerTransactionId = acquirerTransactionId;
	}
	
	@Field(value="authorizationcode")
	public String getAuthorizationCode() {
		return AuthorizationCode;
	}
	
	public void setAuthorizationCode(String authorizationCode) {
		AuthorizationCode = authorizationCode;
	}
	
	@Field(value="paymentid")
	public String getPaymentId() {
		return PaymentId;
	}
	
	public void setPaymentId(String paymentId) {
		PaymentId = paymentId;
	}
	
	@Field(value="receiveddate")
	public String getReceivedDate() {
		return ReceivedDate;
	}
	
	public void setReceivedDate(String receivedDate) {
		ReceivedDate = receivedDate;
	}
	
	@Field(value="reasoncode")
	public Integer getReasonCode() {
		return ReasonCode;
	}
	
	public void setReasonCode(Integer reasonCode) {
		ReasonCode = reasonCode;
	}
	
	@Field(value="reasonmessage")
	public String getReasonMessage() {
		return ReasonMessage;
	}
	
	public void setReasonMessage(String reasonMessage) {
		ReasonMessage = reasonMessage;
	}
	
	@Field(value="status")
	public Integer getStatus() {
		return Status;
	}
	
	public void setStatus(Integer status) {
		Status = status;
	}
	
	@Field(value="providerreturncode")
	public String getProviderReturnCode() {
		return ProviderReturnCode;
	}
	
	public void setProviderReturnCode(String providerReturnCode) {
		ProviderReturnCode = providerReturnCode;
	}
	
	@Field(value="providerreturnmessage")
	public String getProviderReturnMessage() {
		return ProviderReturnMessage;
	}
	
	public void setProviderReturnMessage(String providerReturnMessage) {
		ProviderReturnMessage = providerReturnMessage;
	}

	public BraspagRecurrentPayment getRecurrentPayment() {
		return RecurrentPayment;
	}

	public void setRecurrentPayment(BraspagRecurrentPayment recurrentPayment) {
		RecurrentPayment = recurrentPayment;
	}

	public BraspagCreditCard getCreditCard() {
		return CreditCard;
	}

	public void setCreditCard(BraspagCreditCard creditCard) {
		CreditCard = creditCard;
	}
	
	
}
