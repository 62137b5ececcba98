/*
 * Declares the accessor pairs an implementation must provide for a payment gateway's
 * authentication settings: gateway name, primary and alternative authentication URLs, client id
 * and secret, scope, access and secret keys, auth type, environment, Pix gateway id and reference.
 */
package financeiro.persistencia.tables.swa.pay;

public interface ISwaPayOAuth {

	/**
	 * Interface fields are implicitly public, static and final; BASIC and BEARER match the HTTP
	 * Authorization scheme names.
	 */
	public String BASIC = "Basic";
	public String BEARER = "Bearer";
	public String REF_PIX = "PIX";
	public String REF_BOLETO = "BOLETO";
	
	public String getGateway();

	public void setGateway(String gateway);

	public String getUrlAutenticacao();

	public void setUrlAutenticacao(String urlAutenticacao);

	public String getUrlAutenticacaoAlternativa();

	public void setUrlAutenticacaoAlternativa(String urlAutenticacaoAlternativa);

	public String getClientId();

	public void setClientId(String clientId);

	public String getClientSecret();

	public void setClientSecret(String clientSecret);

	public String getScope();

	public void setScope(String scope);

	public String getAccessKey();

	public void setAccessKey(String accessKey);

	public String getSecretKey();

	public void setSecretKey(String secretKey);

	public String getAuthType();

	public void setAuthType(String authType);

	public Integer getIdPixGateway();

	public void setIdPixGateway(Integer idPixGateway);

	public void setAmbiente(String ambiente);

	public String getAmbiente();

	public String getReferencia();

	public void setReferencia(String refPix);
	
}
