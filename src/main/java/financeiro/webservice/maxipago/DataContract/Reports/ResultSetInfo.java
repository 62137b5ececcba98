/*
 * Holds the paging data of a report as text fields, filled from elements whose names match.
 */
package financeiro.webservice.maxipago.DataContract.Reports;

import java.io.Serializable;

/**
 * Paginação do relatório: total de registros, token e número da página, total de páginas.
 */
public class ResultSetInfo implements Serializable {

	/**
	 * Counts stay text, so they must be parsed before they can drive any paging loop.
	 */
	private String totalNumberOfRecords;
	/**
	 * The token goes back, with a page number, through the pageToken overload of
	 * Report.GetTransactionDetailReport to fetch later pages.
	 */
	private String pageToken;
	private String numberOfPages;

	public String getTotalNumberOfRecords() {
		return totalNumberOfRecords;
	}

	public void setTotalNumberOfRecords(String totalNumberOfRecords) {
		this.totalNumberOfRecords = totalNumberOfRecords;
	}

	public String getPageToken() {
		return pageToken;
	}

	public void setPageToken(String pageToken) {
		this.pageToken = pageToken;
	}

	public String getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(String numberOfPages) {
		this.numberOfPages = numberOfPages;
	}
}
