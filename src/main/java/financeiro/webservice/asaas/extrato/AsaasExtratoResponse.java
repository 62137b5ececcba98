/*
 * Holds one entry of an Asaas account statement and turns it into a local PayExtratoConta record.
 * The static create copies all fourteen fields into the record's setters unchanged, then derives
 * tipoMovimento from the type string. Apart from create, the class has only accessors. Boxed
 * fields such as value and balance may be null, and create passes any null straight through to the
 * record.
 */
package financeiro.webservice.asaas.extrato;

import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import java.io.Serializable;
import java.sql.Date;

/**
 * Uma movimentação do extrato da conta ASAAS (GET /v3/financialTransactions).
 */
public class AsaasExtratoResponse implements Serializable {

	private String object;
	private String id;
	/**
	 * value and balance are boxed Doubles, so an entry without them stays null, and create copies
	 * that null as is instead of turning it into zero.
	 */
	private Double value;
	private Double balance;
	private String type;
	/**
	 * java.sql.Date carries only a calendar day; it is the same type that
	 * AsaasYyyyMmDdDateTypeAdapter produces from a yyyy-MM-dd string.
	 */
	private Date date;
	private String description;
	private String paymentId;
	private String transferId;
	private String anticipationId;
	private String billId;
	private String invoiceId;
	private String paymentDunningId;
	private String creditBureauReportId;

	/**
	 * Movimento local do extrato. The tipo follows the Asaas type: a received payment, its fee,
	 * its reversal, any other fee; the rest is OUTROS (transfers are marked by the caller).
	 */
	public static PayExtratoConta create(AsaasExtratoResponse aer) {
		// A new record is built on each call, and create reads aer only through getters and never
		// changes it, so the same response can be converted more than once.
		PayExtratoConta ec = new PayExtratoConta();
		ec.setDataMovimento(aer.getDate());
		ec.setDescricaoMovimento(aer.getDescription());
		ec.setValorMovimento(aer.getValue());
		ec.setSaldo(aer.getBalance());
		ec.setAsaasObject(aer.getObject());
		ec.setAsaasId(aer.getId());
		ec.setAsaasType(aer.getType());
		ec.setAsaasPaymentId(aer.getPaymentId());
		ec.setAsaasTransferId(aer.getTransferId());
		ec.setAsaasAnticipationId(aer.getAnticipationId());
		ec.setAsaasBillId(aer.getBillId());
		ec.setAsaasInvoiceId(aer.getInvoiceId());
		ec.setAsaasPaymentDunningId(aer.getPaymentDunningId());
		ec.setAsaasCreditBureauReportId(aer.getCreditBureauReportId());
		// A null type becomes the empty string so the endsWith test below cannot throw a
		// NullPointerException; an empty or null type therefore ends up as OUTROS.
		String type = aer.getType() == null ? "" : aer.getType();
		// Exact names are tested before the suffix because PAYMENT_FEE also ends with _FEE; if the
		// suffix were checked first, a payment fee would be filed as TAXA instead of
		// RECEBIMENTO_TAXA.
		if ("PAYMENT_RECEIVED".equals(type)) {
			ec.setTipoMovimento(PayExtratoConta.RECEBIMENTO);
		} else if ("PAYMENT_FEE".equals(type)) {
			ec.setTipoMovimento(PayExtratoConta.RECEBIMENTO_TAXA);
		} else if ("PAYMENT_REVERSAL".equals(type)) {
			ec.setTipoMovimento(PayExtratoConta.RECEBIMENTO_ESTORNO);
		} else if (type.endsWith("_FEE")) {
			ec.setTipoMovimento(PayExtratoConta.TAXA);
		} else {
			ec.setTipoMovimento(PayExtratoConta.OUTROS);
		}
		return ec;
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

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	public String getAnticipationId() {
		return anticipationId;
	}

	public void setAnticipationId(String anticipationId) {
		this.anticipationId = anticipationId;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(String invoiceId) {
		this.invoiceId = invoiceId;
	}

	public String getPaymentDunningId() {
		return paymentDunningId;
	}

	public void setPaymentDunningId(String paymentDunningId) {
		this.paymentDunningId = paymentDunningId;
	}

	public String getCreditBureauReportId() {
		return creditBureauReportId;
	}

	public void setCreditBureauReportId(String creditBureauReportId) {
		this.creditBureauReportId = creditBureauReportId;
	}
}
