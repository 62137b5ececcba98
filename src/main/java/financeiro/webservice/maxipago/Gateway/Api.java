/*
 * Builds api-request XML for two commands, adding a consumer and storing a card, posts it and
 * reads the answer into an ApiResponse. Each public method joins its arguments as child tags
 * through tag, which escapes the text and drops null arguments, then hands the command name and
 * that fragment to send. send wraps them with the merchant verification, posts through
 * ServiceBase.post and maps the children of the root element into ApiResponse.
 */
package financeiro.webservice.maxipago.Gateway;

import financeiro.webservice.maxipago.DataContract.NonTransactional.ApiResponse;

import org.w3c.dom.Element;

import swa.persistency.exceptions.GenericException;

/**
 * API de cadastros da maxiPago (api-request, POST /UniversalAPI/postAPI): cliente e cartão guardado.
 * The answer's errorCode is "0" on success; result carries the customerId or the card token.
 */
public class Api extends ServiceBase {

	private static final String PATH = "/UniversalAPI/postAPI";

	public ApiResponse AddConsumer(String merchantId, String merchantKey, String customerIdExt, String firstName, String lastName,
			String address1, String address2, String city, String state, String zip, String phone, String email, String dob,
			String ssn, String sex) throws GenericException {
		// Tags follow the argument order, and a null argument such as address2 writes no element
		// at all.
		return send(merchantId, merchantKey, "add-consumer",
				tag("customerIdExt", customerIdExt) + tag("firstName", firstName) + tag("lastName", lastName)
				+ tag("address1", address1) + tag("address2", address2) + tag("city", city) + tag("state", state)
				+ tag("zip", zip) + tag("phone", phone) + tag("email", email) + tag("dob", dob) + tag("ssn", ssn) + tag("sex", sex));
	}

	public ApiResponse AddCardOnFile(String merchantId, String merchantKey, String customerId, String creditCardNumber,
			String expirationMonth, String expirationYear, String billingName, String billingAddress1, String billingAddress2,
			String billingCity, String billingState, String billingZip, String billingCountry, String billingPhone, String billingEmail,
			String onFileEndDate, String onFilePermissions, String onFileComment, String onFileMaxChargeAmount) throws GenericException {
		// The parameter onFilePermissions is written under the singular tag onFilePermission.
		return send(merchantId, merchantKey, "add-card-onfile",
				tag("customerId", customerId) + tag("creditCardNumber", creditCardNumber) + tag("expirationMonth", expirationMonth)
				+ tag("expirationYear", expirationYear) + tag("billingName", billingName) + tag("billingAddress1", billingAddress1)
				+ tag("billingAddress2", billingAddress2) + tag("billingCity", billingCity) + tag("billingState", billingState)
				+ tag("billingZip", billingZip) + tag("billingCountry", billingCountry) + tag("billingPhone", billingPhone)
				+ tag("billingEmail", billingEmail) + tag("onFileEndDate", onFileEndDate) + tag("onFilePermission", onFilePermissions)
				+ tag("onFileComment", onFileComment) + tag("onFileMaxChargeAmount", onFileMaxChargeAmount));
	}

	private ApiResponse send(String merchantId, String merchantKey, String command, String request) throws GenericException {
		// The request fragment is inserted as is, so it must already be escaped, which tag does
		// for each value.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><api-request>" + verification(merchantId, merchantKey)
				+ tag("command", command) + "<request>" + request + "</request></api-request>";
		Element answer = post(PATH, xml);
		try {
			// read skips unknown elements, so an answer of a different shape still yields an
			// ApiResponse with null fields instead of failing.
			ApiResponse response = read(answer, ApiResponse.class);
			// an api-error root carries errorMsg instead of errorMessage
			if (response.getErrorMessage() == null) {
				org.w3c.dom.NodeList msg = answer.getElementsByTagName("errorMsg");
				if (msg.getLength() > 0) response.setErrorMessage(msg.item(0).getTextContent());
			}
			return response;
		} catch (Exception e) {
			// Reflection and parsing failures from read become a GenericException that carries the
			// cause.
			throw new GenericException(e);
		}
	}
}
