/*
 * Sends rapi-request messages for the transactionDetailReport command. Three overloads build the
 * filter from different sets of tags: one transaction, a page of an earlier report, or a period
 * with ordering and a record range. Each passes its filter to send, which adds the verification
 * and the command, posts, checks errorCode and then maps the answer into RapiResponse.
 */
package financeiro.webservice.maxipago.Gateway;

import financeiro.webservice.maxipago.DataContract.Reports.RapiResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import swa.persistency.exceptions.GenericException;

/**
 * Relatórios da maxiPago (rapi-request, POST /ReportsAPI/servlet/ReportsAPI): o detalhe de uma
 * transação, de um período, ou a página seguinte de um relatório já pedido (pageToken). A header
 * errorCode other than 0 is thrown with its message.
 */
public class Report extends ServiceBase {

	private static final String PATH = "/ReportsAPI/servlet/ReportsAPI";

	public RapiResponse GetTransactionDetailReport(String merchantId, String merchantKey, String transactionId) throws GenericException {
		return send(merchantId, merchantKey, tag("transactionId", transactionId));
	}

	public RapiResponse GetTransactionDetailReport(String merchantId, String merchantKey, String pageToken, String pageNumber)
			throws GenericException {
		// Takes the pageToken held in a ResultSetInfo from an earlier report. Null arguments drop
		// their tags.
		return send(merchantId, merchantKey, tag("pageToken", pageToken) + tag("pageNumber", pageNumber));
	}

	public RapiResponse GetTransactionDetailReport(String merchantId, String merchantKey, String period, String pageSize,
			String startDate, String endDate, String startTime, String endTime, String orderByName, String orderByDirection,
			String startRecordNumber, String endRecordNumber) throws GenericException {
		return send(merchantId, merchantKey, tag("period", period) + tag("pageSize", pageSize) + tag("startDate", startDate)
				+ tag("endDate", endDate) + tag("startTime", startTime) + tag("endTime", endTime) + tag("orderByName", orderByName)
				+ tag("orderByDirection", orderByDirection) + tag("startRecordNumber", startRecordNumber)
				+ tag("endRecordNumber", endRecordNumber));
	}

	private RapiResponse send(String merchantId, String merchantKey, String filterOptions) throws GenericException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rapi-request>" + verification(merchantId, merchantKey)
				+ tag("command", "transactionDetailReport") + "<request><filterOptions>" + filterOptions
				+ "</filterOptions></request></rapi-request>";
		Element answer = post(PATH, xml);
		NodeList code = answer.getElementsByTagName("errorCode");
		// The first errorCode element anywhere in the answer is trimmed and compared as text, so "
		// 0 " passes while "00" is thrown. With no errorCode element at all, the answer is read as
		// a success.
		if (code.getLength() > 0 && !"0".equals(code.item(0).getTextContent().trim())) {
			NodeList msg = answer.getElementsByTagName("errorMsg");
			// Uses the first errorMsg when one is present, and otherwise a message such as "Erro
			// 1" built from the code.
			throw new GenericException(msg.getLength() > 0 ? msg.item(0).getTextContent() : "Erro " + code.item(0).getTextContent());
		}
		try {
			return read(answer, RapiResponse.class);
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}
}
