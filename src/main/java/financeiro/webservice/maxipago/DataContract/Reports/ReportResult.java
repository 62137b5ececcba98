/*
 * Groups the paging data and the rows of a report. ServiceBase.read fills both from child elements
 * named resultSetInfo and records, ignoring case.
 */
package financeiro.webservice.maxipago.DataContract.Reports;

import java.io.Serializable;

/**
 * Resultado de um relatório: a paginação e os registros.
 */
public class ReportResult implements Serializable {

	private ResultSetInfo resultSetInfo;
	private Records records;

	public ResultSetInfo getResultSetInfo() {
		return resultSetInfo;
	}

	public void setResultSetInfo(ResultSetInfo resultSetInfo) {
		this.resultSetInfo = resultSetInfo;
	}

	public Records getRecords() {
		return records;
	}

	public void setRecords(Records records) {
		this.records = records;
	}
}
