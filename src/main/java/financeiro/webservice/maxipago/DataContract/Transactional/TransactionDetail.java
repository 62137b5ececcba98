/*
 * Holds a PayType created at construction, and with no setter getPayType never returns null.
 */
package financeiro.webservice.maxipago.DataContract.Transactional;

public class TransactionDetail
{
	private PayType payType = new PayType();

	public PayType getPayType()
	{
		return payType;
	}
}
