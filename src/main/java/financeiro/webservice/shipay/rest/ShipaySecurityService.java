/*
 * Obtains and caches Shipay PIX authentication tokens per gateway and environment. getValidToken
 * loads the gateway, checks its credentials and returns the stored ShipayToken while it has not
 * expired. Otherwise requestToken, under the singleton's lock, either refreshes the token or falls
 * back to novoToken, which authenticates with the credentials. Each renewed token is written back
 * to tb_shipay_token, updating the row for that gateway and environment or inserting one.
 */
package financeiro.webservice.shipay.rest;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.webservice.shipay.beans.ShipayAuth;

import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kong.unirest.HttpRequestWithBody;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;
import kong.unirest.UnirestParsingException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Servico responsavel em validar o acesso/solicitar novo token modulo PIX
 * do WebService Shipay
 */


public class ShipaySecurityService extends ObjectManagerImpl
{
	/**
	 * Lazily created singleton; because requestToken is a synchronized instance method, token
	 * renewals in the JVM run one at a time.
	 */
	private static ShipaySecurityService instance = null;
	
	private ShipaySecurityService() throws RemoteException
	{
		super();
	}
	/**
	 * Retorna uma instância desta classe
	 * @return a instância do serviço
	 */
	public static synchronized ShipaySecurityService getInstance() throws RemoteException
	{
		if(instance == null)
			instance = new ShipaySecurityService();
		
		return instance;
	}
	
	/**
	 * Builds a trust manager that forwards every check to the JVM default one, so certificates are
	 * judged exactly as the default trust store would, and installs it process-wide as the default
	 * SSLContext and HttpsURLConnection socket factory.
	 */
	public static void trustSelfSignedSSL() throws GeneralSecurityException
	{
		final X509TrustManager padrao = defaultTrustManager();
		X509TrustManager trustManager = new X509TrustManager() {
	        public void checkClientTrusted(X509Certificate[] xc, String string) throws CertificateException {
	            padrao.checkClientTrusted(xc, string);
	        }

	        public void checkServerTrusted(X509Certificate[] xc, String string) throws CertificateException {
	            padrao.checkServerTrusted(xc, string);
	        }

	        public X509Certificate[] getAcceptedIssuers() {
	            return padrao.getAcceptedIssuers();
	        }
	    };
	    SSLContext sslContext = SSLContext.getInstance("SSL");
	    sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

	    SSLContext.setDefault(sslContext);
	    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}

	/**
	 * Initializing the factory with a null KeyStore uses the JVM's default trust store; the first
	 * X509TrustManager found is returned, and finding none throws.
	 */
	private static X509TrustManager defaultTrustManager() throws GeneralSecurityException
	{
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers())
		{
			if (tm instanceof X509TrustManager)
				return (X509TrustManager) tm;
		}
		throw new GeneralSecurityException("X509TrustManager padrão não encontrado");
	}

	public ShipayToken getValidToken(Integer idGateway, Usuario usuario) throws RemoteException, GenericException
	{
		PixGateway gateway = new PixGateway();
		gateway.setIdPixGateway(idGateway);
		gateway = findByOnlyPrimaryKey(gateway, usuario);
		if( gateway == null )
			throw new GenericException("SHIPAY - Gateway não encontrado/configurado");
		// The token is looked up by gateway id and environment together, so production and
		// homologation keep separate tokens.
		ShipayToken token = new ShipayToken();
		token.setIdPixGateway(idGateway);
		token.setAmbiente(gateway.getAmbiente());
		token = findByPrimaryKey(token, usuario);
		// Credentials are checked even when a stored token is still valid, so a gateway whose keys
		// were cleared fails here instead of reusing an old token.
		if( Validate.isNullOrEmpty(gateway.getShipayClientId()) || Validate.isNullOrEmpty(gateway.getShipaySecretKey()) || Validate.isNullOrEmpty(gateway.getShipayAccessKey()) )
			throw new GenericException("SHIPAY Gateway - ClientID, SecretKey ou AccessKey não configurados");
		if( token == null || token.tokenExpirou() )
			return requestToken(gateway, usuario);
		return token;
		
	}
	/**
	 * Re-reads the row inside the lock and checks expiry again, so a caller that waited behind
	 * another renewal works on fresh data; with no stored row it authenticates from scratch, and a
	 * still-valid row is returned unchanged.
	 */
	private synchronized ShipayToken requestToken(PixGateway gateway, Usuario usuario) throws GenericException, RemoteException
	{
		ShipayToken token = new ShipayToken();
		token.setIdPixGateway(gateway.getIdPixGateway());
		token.setAmbiente(gateway.getAmbiente());
		token = findByPrimaryKey(token,usuario);
		if( token == null || token.getIdShipayToken() == null )
			return novoToken(gateway, usuario);
		else
		{
			if( token.tokenExpirou() )
			{
	
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				UnirestInstance unirest = Unirest.spawnInstance();
				// A gateway flag of 1 turns off certificate verification for this spawned Unirest
				// instance only.
				if(Validate.eq(gateway.getDesabilitarValidacaoSsl(),1))
					unirest.config().verifySsl(false);
				
	            String url = "";
	            // Homologation targets the staging host; any other environment uses production, or
	            // the legacy host when the gateway's legacy flag is 1.
	            if( gateway.getAmbiente().equals(PixGateway.HOMOLOGACAO) )
	            	url = "https://api-staging.shipay.com.br/";
	    		else
	    		{
	    			url = "https://api.shipay.com.br/";
	    			if( Validate.eq(gateway.getUtilizarApiLegada(), 1))
	    				url = "https://apilegacy.shipay.com.br/";
	    		}
	            // The built address is handed to Application.url under the key shipay.url, and its
	            // result is the URL actually called.
	            url = base.server.Application.getInstance().url("shipay.url", url + "refresh-token");
				HttpResponse<ShipayToken> resposta = null;
				
				// The refresh endpoint receives the stored refresh token as a Bearer header and no
				// body.
				headers.put("Authorization", "Bearer " + token.getRefresh_token());		
				
				try
				{
					HttpRequestWithBody tentativa = unirest.post(url).headers(headers);
					resposta = tentativa.asObject(ShipayToken.class);
	
					// A body that cannot be mapped to ShipayToken raises GenericException inside
					// the try, which the catch below rewraps, so the caller sees the parse message
					// after the word Status.
					if(resposta.getParsingError().isPresent())
					{
						UnirestParsingException ex = resposta.getParsingError().get();
						String erro = "Erro: "+ex.getMessage()+"\n\nMensagem retorno: "+ex.getOriginalBody();
						throw new GenericException(erro);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					throw new GenericException("SHIPAY - Erro ao obter o token de autenticação. Status " + e.getMessage());
				}
				finally
				{
					unirest.shutDown();
				}
				// A 401 means the refresh token was refused, so it falls back to full
				// authentication with the gateway credentials; any other non-200 status throws.
				if (resposta.getStatus() == 401)				
				{
					return novoToken(gateway, usuario);
				}
				else if (resposta.getStatus() != 200)
					throw new GenericException("SHIPAY - Erro ao obter o token de autenticação. Status " + resposta.getStatus()); 
	
				// Only the two token strings are replaced; the row keeps its id, gateway and
				// environment and is updated in place.
				token.setAccess_token(resposta.getBody().getAccess_token());
				token.setRefresh_token(resposta.getBody().getRefresh_token());
				token.setDadosBasicos(usuario, false);
				update(token, usuario);
			}
			
			return token;
		}
	}
	/**
	 * Posts the gateway's access key, secret key and client id to the pdvauth endpoint, picking
	 * the host the same way as the refresh path, and stores the returned tokens.
	 */
	private ShipayToken novoToken(PixGateway gateway, Usuario usuario) throws GenericException, RemoteException
	{
		ShipayToken token = new ShipayToken();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		UnirestInstance unirest = Unirest.spawnInstance();
		if(Validate.eq(gateway.getDesabilitarValidacaoSsl(),1))
			unirest.config().verifySsl(false);
		
        String url = "";
        if( gateway.getAmbiente().equals(PixGateway.HOMOLOGACAO) )
        	url = "https://api-staging.shipay.com.br/";
		else
		{
			url = "https://api.shipay.com.br/";
			if( Validate.eq(gateway.getUtilizarApiLegada(), 1))
				url = "https://apilegacy.shipay.com.br/";
		}
			
        url = base.server.Application.getInstance().url("shipay.url", url + "pdvauth");
		HttpResponse<ShipayToken> resposta = null;
		
		ShipayAuth auth = new ShipayAuth();
		auth.setAccess_key(gateway.getShipayAccessKey());
		auth.setSecret_key(gateway.getShipaySecretKey());
		auth.setClient_id(gateway.getShipayClientId());
		
		try
		{
			HttpRequestWithBody tentativa = unirest.post(url).headers(headers);
			resposta = tentativa.body(auth).asObject(ShipayToken.class);

			if(resposta.getParsingError().isPresent())
			{
				UnirestParsingException ex = resposta.getParsingError().get();
				String erro = "Erro: "+ex.getMessage()+"\n\nMensagem retorno: "+ex.getOriginalBody();
				throw new GenericException(erro);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new GenericException("SHIPAY - Erro ao obter o token de autenticação. Status " + e.getMessage());
		}
		finally
		{
			unirest.shutDown();
		}
		// The error body is mapped to ShipayExceptionResponse only for console output; the thrown
		// message carries just the HTTP status.
		if (resposta.getStatus() != 200)
		{
			ShipayExceptionResponse ex = resposta.mapError(ShipayExceptionResponse.class); 
			if (ex != null)
				System.out.println("ex.code:" + ex.getCode() + " response: " + ex.getMessage());			
			System.out.println(resposta.getStatusText());
			throw new GenericException("SHIPAY - Erro ao obter o token de autenticação. Status " + resposta.getStatus()); 
		}
		token = resposta.getBody(); 
		
		// Looks the row up again: an existing row, as after a refused refresh, gets the new tokens
		// and is returned, otherwise the response body becomes a new row with an id from getGen,
		// passing true to setDadosBasicos where updates pass false.
		ShipayToken t = new ShipayToken();
		t.setIdPixGateway(gateway.getIdPixGateway());
		t.setAmbiente(gateway.getAmbiente());
		t = findByPrimaryKey(t, usuario);
		
		if( t != null && t.getIdShipayToken() != null )
		{
			t.setAccess_token(token.getAccess_token());
			t.setRefresh_token(token.getRefresh_token());
			t.setDadosBasicos(usuario, false);
			update(t, usuario);
			
			return t;
		}

		token.setIdShipayToken(getGen(token));
		token.setIdPixGateway(gateway.getIdPixGateway());
		token.setAmbiente(gateway.getAmbiente());
		token.setDadosBasicos(usuario, true);
		
		insert(token, usuario);
		
		return token;
	}
}
