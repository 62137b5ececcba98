/*
 * Pairs a merchantId with a merchantKey, both fixed by the constructor since no setters exist, and
 * reads them back through two getters.
 */
package financeiro.webservice.maxipago.DataContract;

public class Verification
{
	private String merchantId;
	
	private String merchantKey;
	
	public Verification(String merchantId, String merchantKey)
	{
		this.merchantId = merchantId;
		this.merchantKey = merchantKey;
	}

	public String getMerchantId()
	{
		return merchantId;
	}

	public String getMerchantKey()
	{
		return merchantKey;
	}
}
