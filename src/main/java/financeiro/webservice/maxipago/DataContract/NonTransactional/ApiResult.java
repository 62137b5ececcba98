/*
 * Holds a customerId and a token, readable as public fields or through the getters.
 */
package financeiro.webservice.maxipago.DataContract.NonTransactional;

public class ApiResult
{
	public String customerId;
	
	public String token;
	
	public String getCustomerId()
	{
		return customerId;
	}
	public String getToken()
	{
		return token;
	}
}
