/*
 * Holds what comes back after a charge is created. It is a narrower set than
 * AsaasCobrancaConsultaUnicaResponse: no creation, payment or credit dates and no flags. It also
 * nests the card data in creditCard. Every field is a bean property with a getter and a setter;
 * only toString adds behaviour, and it prints a short subset suited to logs.
 */
package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;
import java.sql.Date;

/**
 * Cobrança criada pelo POST /v3/payments.
 */
public class AsaasCobrancaResponse implements Serializable {

	private String object;
	private String id;
	private String customer;
	private String installment;
	private String billingType;
	private String status;
	/**
	 * Nullable Double, so a missing amount reads null rather than 0.0. Check it before unboxing.
	 */
	private Double value;
	private Double netValue;
	private String description;
	private String externalReference;
	/**
	 * java.sql.Date, printed by toString as yyyy-mm-dd.
	 */
	private Date dueDate;
	private String invoiceNumber;
	private String invoiceUrl;
	private String bankSlipUrl;
	/**
	 * Null until set. Its fields come from CartaoCreditoTokenizacaoResponse through
	 * AsaasCobrancaCreditCardResponse, which adds nothing of its own.
	 */
	private AsaasCobrancaCreditCardResponse creditCard;

	@Override
	public String toString() {
		// Leaves out creditCard, netValue, description, external reference and the URLs, so card
		// data returned with the charge never reaches a log through this method.
		return "AsaasCobrancaResponse [id=" + id + ", customer=" + customer + ", status=" + status + ", value=" + value
				+ ", dueDate=" + dueDate + ", invoiceNumber=" + invoiceNumber + "]";
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getInstallment() {
		return installment;
	}

	public void setInstallment(String installment) {
		this.installment = installment;
	}

	public String getBillingType() {
		return billingType;
	}

	public void setBillingType(String billingType) {
		this.billingType = billingType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Double getNetValue() {
		return netValue;
	}

	public void setNetValue(Double netValue) {
		this.netValue = netValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExternalReference() {
		return externalReference;
	}

	public void setExternalReference(String externalReference) {
		this.externalReference = externalReference;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getInvoiceUrl() {
		return invoiceUrl;
	}

	public void setInvoiceUrl(String invoiceUrl) {
		this.invoiceUrl = invoiceUrl;
	}

	public String getBankSlipUrl() {
		return bankSlipUrl;
	}

	public void setBankSlipUrl(String bankSlipUrl) {
		this.bankSlipUrl = bankSlipUrl;
	}

	public AsaasCobrancaCreditCardResponse getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(AsaasCobrancaCreditCardResponse creditCard) {
		this.creditCard = creditCard;
	}
}
