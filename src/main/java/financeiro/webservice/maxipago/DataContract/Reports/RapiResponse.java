/*
 * Top of a reports answer. ServiceBase.read fills result from the child element whose tag matches
 * the field name.
 */
package financeiro.webservice.maxipago.DataContract.Reports;

import java.io.Serializable;

/**
 * Resposta da API de relatórios (rapi-response).
 */
public class RapiResponse implements Serializable {

	private ReportResult result;

	public ReportResult getResult() {
		return result;
	}

	public void setResult(ReportResult result) {
		this.result = result;
	}
}
