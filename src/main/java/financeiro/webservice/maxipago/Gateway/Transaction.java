/*
 * Builds maxiPago transaction requests as XML strings and posts them. Boleto and Sale each
 * assemble a sale order, Void assembles a void order, and all three hand the order to send. send
 * wraps the order in a transaction-request with the fixed VERSION and the merchant verification,
 * posts it to PATH, and picks the response type by the tag name of the returned element. Elements
 * come from the inherited tag helper and amounts from amount, so the order of the appends is the
 * order of elements in the request.
 */
package financeiro.webservice.maxipago.Gateway;

import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.webservice.maxipago.DataContract.ResponseBase;
import financeiro.webservice.maxipago.DataContract.Transactional.Charge;
import financeiro.webservice.maxipago.DataContract.Transactional.Discount;
import financeiro.webservice.maxipago.DataContract.Transactional.ErrorResponse;
import financeiro.webservice.maxipago.DataContract.Transactional.InterestRate;
import financeiro.webservice.maxipago.DataContract.Transactional.TransactionResponse;

import org.w3c.dom.Element;

import swa.persistency.exceptions.GenericException;

/**
 * Transações da maxiPago (transaction-request, POST /UniversalAPI/postXML): emissão de boleto,
 * venda com cartão guardado (onFile) e cancelamento (void). The answer is a TransactionResponse,
 * or an ErrorResponse when the request itself is refused.
 */
public class Transaction extends ServiceBase {

	/**
	 * Endpoint path handed to post for every request this class sends.
	 */
	private static final String PATH = "/UniversalAPI/postXML";
	/**
	 * Sent as the version element at the head of every transaction-request.
	 */
	private static final String VERSION = "3.1.1.15";

	public ResponseBase Boleto(BoletoRegistro boleto, String merchantId, String merchantKey, String referenceNum, double chargeTotal,
			String processorId, String ipAddress, String customerIdExt, String expirationDate, String number, String instructions,
			String billingName, String billingAddress, String billingAddress2, String billingCity, String billingState,
			String billingPostalCode, String billingCountry, String billingPhone, String billingEmail,
			Discount discount, Charge charge, InterestRate interestRate) throws GenericException {
		// The boleto block is built first because it is nested inside payType. Its fixed children
		// are expirationDate, number and instructions, in that order.
		StringBuilder boletoXml = new StringBuilder("<boleto>")
				.append(tag("expirationDate", expirationDate))
				.append(tag("number", number))
				.append(tag("instructions", instructions));
		// Each optional block is appended only when its argument is non-null; a null leaves the
		// element out. Discount and charge values go through amount, but the interestRate value is
		// passed to tag as it is.
		if (discount != null) {
			boletoXml.append("<discount>").append(tag("value", amount(discount.getValue()))).append(tag("type", discount.getType()))
					.append(tag("date", discount.getDate())).append("</discount>");
		}
		if (charge != null) {
			boletoXml.append("<charge>").append(tag("value", amount(charge.getValue()))).append(tag("type", charge.getType()))
					.append(tag("date", charge.getDate())).append("</charge>");
		}
		if (interestRate != null) {
			boletoXml.append("<interestRate>").append(tag("value", interestRate.getValue())).append(tag("frequency", interestRate.getFrequency()))
					.append(tag("type", interestRate.getType())).append(tag("date", interestRate.getDate())).append("</interestRate>");
		}
		boletoXml.append("</boleto>");
		// Children of sale in order: processorID, referenceNum, ipAddress, customerIdExt, billing,
		// then transactionDetail holding the boleto, then payment with chargeTotal.
		String sale = "<sale>"
				+ tag("processorID", processorId)
				+ tag("referenceNum", referenceNum)
				+ tag("ipAddress", ipAddress)
				+ tag("customerIdExt", customerIdExt)
				+ "<billing>" + tag("name", billingName) + tag("address", billingAddress) + tag("address2", billingAddress2)
				+ tag("city", billingCity) + tag("state", billingState) + tag("postalcode", billingPostalCode)
				+ tag("country", billingCountry) + tag("phone", billingPhone) + tag("email", billingEmail) + "</billing>"
				+ "<transactionDetail><payType>" + boletoXml + "</payType></transactionDetail>"
				+ "<payment>" + tag("chargeTotal", amount(chargeTotal)) + "</payment>"
				+ "</sale>";
		// Credentials travel separately so that send can place them in the verification part of
		// the envelope.
		return send(merchantId, merchantKey, sale);
	}

	/**
	 * Charges a stored card: the onFile block identifies it by customerId and token, with
	 * cvvNumber alongside.
	 */
	public ResponseBase Sale(String merchantId, String merchantKey, String referenceNum, double chargeTotal, String processorId,
			String token, String cvvNumber, String customerId, String numberOfInstallments, String chargeInterest, String ipAddress,
			String currencyCode, String fraudCheck, String softDescriptor, String iataFee) throws GenericException {
		// The comparison is exact. A null or "0" gives an empty string and no creditInstallment
		// element, while for example "3" adds the block with numberOfInstallments 3 and
		// chargeInterest.
		String installments = numberOfInstallments == null || "0".equals(numberOfInstallments) ? ""
				: "<creditInstallment>" + tag("numberOfInstallments", numberOfInstallments) + tag("chargeInterest", chargeInterest) + "</creditInstallment>";
		// Unlike Boleto, fraudCheck sits between referenceNum and ipAddress. Payment carries
		// currencyCode, softDescriptor, iataFee and the installment block after chargeTotal.
		String sale = "<sale>"
				+ tag("processorID", processorId)
				+ tag("referenceNum", referenceNum)
				+ tag("fraudCheck", fraudCheck)
				+ tag("ipAddress", ipAddress)
				+ "<transactionDetail><payType><onFile>" + tag("customerId", customerId) + tag("token", token)
				+ tag("cvvNumber", cvvNumber) + "</onFile></payType></transactionDetail>"
				+ "<payment>" + tag("chargeTotal", amount(chargeTotal)) + tag("currencyCode", currencyCode)
				+ tag("softDescriptor", softDescriptor) + tag("iataFee", iataFee) + installments + "</payment>"
				+ "</sale>";
		return send(merchantId, merchantKey, sale);
	}

	/**
	 * Cancels an earlier transaction by its transactionID, using the same envelope and response
	 * handling as the other two methods.
	 */
	public ResponseBase Void(String merchantId, String merchantKey, String transactionID, String ipAddress) throws GenericException {
		return send(merchantId, merchantKey, "<void>" + tag("transactionID", transactionID) + tag("ipAddress", ipAddress) + "</void>");
	}

	private ResponseBase send(String merchantId, String merchantKey, String order) throws GenericException {
		// Envelope order: the XML declaration, version, the verification credentials, then the
		// caller's order inside an order element.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><transaction-request>" + tag("version", VERSION)
				+ verification(merchantId, merchantKey) + "<order>" + order + "</order></transaction-request>";
		// post runs outside the try, so its own exceptions reach the caller unwrapped.
		Element answer = post(PATH, xml);
		try {
			// Only a transaction-response tag maps to TransactionResponse; any other tag name is
			// read as an ErrorResponse.
			if ("transaction-response".equals(answer.getTagName())) {
				return read(answer, TransactionResponse.class);
			}
			return read(answer, ErrorResponse.class);
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}
}
