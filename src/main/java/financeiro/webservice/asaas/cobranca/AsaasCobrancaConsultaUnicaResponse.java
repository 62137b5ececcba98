/*
 * Holds one charge's data as bean properties, each with a getter and a setter, and no logic beyond
 * toString. Amounts are nullable Double wrappers. Dates are java.sql.Date values, whose toString
 * prints only year-month-day. The two flags are primitive booleans, so an instance that was never
 * filled in reports them as false. AsaasConsultaCobranca keeps a list of these as one page of
 * results, so each listed charge has exactly this shape.
 */
package financeiro.webservice.asaas.cobranca;

import java.io.Serializable;
import java.sql.Date;

/**
 * Cobrança do ASAAS, como devolvida pela consulta de uma cobrança, pela listagem e pelo webhook.
 */
public class AsaasCobrancaConsultaUnicaResponse implements Serializable {

	private String object;
	private String id;
	/**
	 * java.sql.Date rather than java.util.Date, so any time of day is dropped when the value is
	 * printed.
	 */
	private Date dateCreated;
	private String customer;
	private String installment;
	private String billingType;
	private String status;
	/**
	 * Double wrapper, so a missing amount stays null instead of 0.0. Code that unboxes it for
	 * arithmetic must check for null first.
	 */
	private Double value;
	/**
	 * Nullable like value. Nothing here relates the two amounts or checks that netValue is not
	 * greater than value.
	 */
	private Double netValue;
	private String description;
	private String externalReference;
	/**
	 * Printed by toString as yyyy-mm-dd through java.sql.Date's own toString, or as null when
	 * unset.
	 */
	private Date dueDate;
	private Date paymentDate;
	private Date clientPaymentDate;
	private Date creditDate;
	private String invoiceNumber;
	private String invoiceUrl;
	private String bankSlipUrl;
	private String nossoNumero;
	/**
	 * Primitive, so an absent flag reads false and cannot be told apart from one that was never
	 * set.
	 */
	private boolean deleted;
	/**
	 * Same primitive default as deleted: false unless setAnticipated(true) was called.
	 */
	private boolean anticipated;

	@Override
	public String toString() {
		// Prints only id, customer, status, the two amounts, due and payment dates and invoice
		// number. Description, external reference, URLs, nossoNumero, the other dates and both
		// flags stay out of logs produced through this method.
		return "AsaasCobrancaConsultaUnicaResponse [id=" + id + ", customer=" + customer + ", status=" + status
				+ ", value=" + value + ", netValue=" + netValue + ", dueDate=" + dueDate + ", paymentDate=" + paymentDate
				+ ", invoiceNumber=" + invoiceNumber + "]";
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

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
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

	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	public Date getClientPaymentDate() {
		return clientPaymentDate;
	}

	public void setClientPaymentDate(Date clientPaymentDate) {
		this.clientPaymentDate = clientPaymentDate;
	}

	public Date getCreditDate() {
		return creditDate;
	}

	public void setCreditDate(Date creditDate) {
		this.creditDate = creditDate;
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

	public String getNossoNumero() {
		return nossoNumero;
	}

	public void setNossoNumero(String nossoNumero) {
		this.nossoNumero = nossoNumero;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isAnticipated() {
		return anticipated;
	}

	public void setAnticipated(boolean anticipated) {
		this.anticipated = anticipated;
	}
}
