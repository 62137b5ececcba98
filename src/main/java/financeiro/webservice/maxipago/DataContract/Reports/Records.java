/*
 * Wraps a list of Record; nothing here assigns it, so getRecord returns null unless set by outside
 * means.
 */
package financeiro.webservice.maxipago.DataContract.Reports;

import java.util.List;

public class Records
{
	private List<Record> record;
	
	public List<Record> getRecord()
	{
		return record;
	}
}
