/*
 * Gets OAuth access tokens for payment gateways (boleto, Pix, card), stores them in the database
 * and builds the credential configs those token requests need. The oAuthConfig overloads turn a
 * gateway record into an ISwaPayOAuth holding client id, secret, scope and authentication URL.
 * getValidToken and getValidTokenItauV2 take such a config, look up the stored SwaPayOAuthToken,
 * and only when it has expired post a client-credentials request, then insert or update the
 * record. SHIPAY tokens take a separate path: getValidTokenShipay reuses a stored ShipayToken,
 * refreshes it with its refresh token, or falls back to getNovoToken for a full login.
 * verificarSituacaoWebhooksPix walks active ASAAS Pix gateways and hands each to a factory-built
 * handler that checks its webhook.
 */
package financeiro.manager.impl.swa.pay;

import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.http.HttpUtil;
import base.util.validate.Validate;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.pix.ISwaPayPixGateway;
import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.manager.impl.swa.pay.pix.PixGatewayFactory;
import financeiro.manager.impl.swa.pay.pix.PixMetodoNaoImplementado;
import financeiro.manager.impl.swa.pay.pix.gateways.PixGatewayBancoBrasil;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.pix.IPixGateway;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.bb.pix.BancoBrasilAuthException;
import financeiro.webservice.getnet.GetnetService;
import financeiro.webservice.shipay.beans.ShipayAuth;
import financeiro.webservice.shipay.rest.ShipayExceptionResponse;
import financeiro.webservice.shipay.rest.ShipayToken;

import java.rmi.RemoteException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kong.unirest.HttpRequestWithBody;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;
import kong.unirest.UnirestParsingException;

import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * The findByPrimaryKey, findByOthersFields, insert, update and getGen calls used for persistence
 * here are not declared in this class, so they come from ObjectManagerImpl. No instance fields are
 * kept, so all token state lives in database records read and written on each call.
 */
public class SwaPayManagerImpl extends ObjectManagerImpl implements SwaPayManager {

	public SwaPayManagerImpl() throws RemoteException {		
	}
		
	/**
	 * - Verifica se já existe um token para o gateway, se não existir, ou se o token estiver expirado carrega um novo token válido. <br>		 
	 */
	@Override
	public SwaPayOAuthToken getValidToken(ISwaPayOAuth credentials, Usuario usuario) throws RemoteException, GenericException {
		// Fails before any database or HTTP work if gateway, client id, secret or authentication
		// URL is blank.
		validateCredentials(credentials);
		
		// The probe record sets only gateway and idPixGateway, and those values form the lookup
		// key for the stored token.
		SwaPayOAuthToken validToken = new SwaPayOAuthToken();
		validToken.setGateway(credentials.getGateway());
		validToken.setIdPixGateway(credentials.getIdPixGateway());
		validToken = findByPrimaryKey(validToken, usuario);	
		
		// On a miss a fresh unsaved token is built, so its id stays null and the save step below
		// inserts instead of updating.
		if(validToken == null) {
			validToken = new SwaPayOAuthToken();
			validToken.setIdPixGateway(credentials.getIdPixGateway());
			validToken.setGateway(credentials.getGateway());
		}
				
		// A stored token that has not expired is returned unchanged, with no HTTP call.
		if(validToken.tokenExpirou()) {
			
			Map<String, String> headers = new WeakHashMap<String, String>();
			headers.put("accept","application/json");
			headers.put("Content-Type","application/x-www-form-urlencoded");
			// HTTP Basic credentials from getHash, for example client id "abc" and secret "xyz"
			// give "Basic " plus the Base64 of "abc:xyz".
			headers.put("Authorization", "Basic " + getHash(credentials));
								
			Map<String, Object> fields = new WeakHashMap<String, Object>();		
			
			// Scope is sent only when set. The GETNET configs set none, so their requests carry
			// just grant_type.
			if(!Validate.isNullOrEmpty(credentials.getScope())) {			
					fields.put("scope",credentials.getScope());
			}
			fields.put("grant_type","client_credentials");			
			
			// A separate Unirest instance keeps the per-gateway SSL setup out of the shared global
			// client. It is shut down in the finally block whatever the outcome.
			UnirestInstance unirest = Unirest.spawnInstance();
			HttpResponse<SwaPayOAuthToken> resposta = null;
			
			// For SICREDI the request uses client-certificate TLS: an ATIVO certificate record
			// keyed by gateway and client id must exist, and its crt and key paths build the SSL
			// context.
			if("SICREDI".equals(credentials.getGateway())) {
				CertificadoDigitalDinamicoRegistro cddr = new CertificadoDigitalDinamicoRegistro();
				cddr.setOrigemReferencia(credentials.getGateway());
				cddr.setCodigoReferencia(credentials.getClientId());
				cddr.setStatus("ATIVO");				
				cddr = findByPrimaryKey(cddr, usuario);
				if(cddr == null)  {
					throw new GenericException("O Certificado Digital do Banco Itaú não foi gerado!");		
				}
				unirest.config().verifySsl(true);
				unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(cddr.getPathCrt(), cddr.getPathKey()));
			}else {
				unirest.config().verifySsl(true);
			}						
			
			try {	
				
				System.out.println("SwaPayManagerImpl.getValidToken() url -> "+credentials.getUrlAutenticacao());
				resposta = unirest.post(credentials.getUrlAutenticacao())
									.headers(headers)
									.fields(fields)
									.asObject(SwaPayOAuthToken.class);
				
				
				// Only for Pix on BANCO_BRASIL, the error body is mapped to
				// BancoBrasilAuthException, which Unirest leaves null on a successful response. A
				// non-null result aborts with its error_description.
				if("PIX".equals(credentials.getReferencia()) && "BANCO_BRASIL".equals(credentials.getGateway())) {
					BancoBrasilAuthException bbException = resposta.mapError(BancoBrasilAuthException.class);

					if(bbException != null) {
						throw new GenericException(bbException.getError_description());
					}
				}			
					
				// A body that could not be parsed into SwaPayOAuthToken becomes an error message
				// holding the parser message and the raw response text.
				if(resposta.getParsingError().isPresent()) {
					UnirestParsingException unirestParsingException = resposta.getParsingError().get();
					String erro = "Erro: "+unirestParsingException.getMessage()+"\n\nMensagem retorno: "+unirestParsingException.getOriginalBody();
					throw new GenericException(erro);
				}				
				
			}catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			} finally {
				unirest.shutDown();		
			}
			
		
			// When control reaches here, resposta is always set because any failure in the try
			// block threw. A status outside the 2xx range fails with that status code.
			if(!resposta.isSuccess()) {
				throw new GenericException("SWA.PAY - Erro ao obter o token de autenticação. Status " + resposta.getStatus());
			} else {		
				
				SwaPayOAuthToken retorno = resposta.getBody();
				
				// Only the token fields are copied onto the looked-up record, so its id and key
				// fields stay. A null id means insert with creation data, otherwise update.
				validToken.setGateway(credentials.getGateway());
				validToken.setAccess_token(retorno.getAccess_token());
				validToken.setToken_type(retorno.getToken_type());
				validToken.setExpires_in(retorno.getExpires_in());
				validToken.setRefresh_token(retorno.getRefresh_token());	
				
				if(validToken.getIdSwaPayOAuthToken() == null) {
					validToken.setDadosBasicos(usuario, true);			
					validToken = insert(validToken, usuario);
				}else {
					validToken.setDadosBasicos(usuario, false);
					validToken = update(validToken, usuario);
				}
				
			}				
		}
		return validToken;
	}
	
	/**
	 * Checks run in a fixed order, and only the first blank field is reported.
	 */
	public static void validateCredentials(ISwaPayOAuth credentials) throws GenericException {
		if(Validate.isNullOrEmpty(credentials.getGateway())) {
			throw new GenericException("Erro na Obtenção do Token: [Gateway não especificado].");
		}
		
		if(Validate.isNullOrEmpty(credentials.getClientId())) {
			throw new GenericException("Erro na Obtenção do Token: [Client Id não especificado].");
		}
		
		if(Validate.isNullOrEmpty(credentials.getClientSecret())) {
			throw new GenericException("Erro na Obtenção do Token: [Client Secret não especificado].");
		}	
		
		if(Validate.isNullOrEmpty(credentials.getUrlAutenticacao())) {
			throw new GenericException("Erro na Obtenção do Token: [URL de Autenticação não especificada].");
		}		
	}
	
	/**
	 * Encodes "clientId:clientSecret" with the platform default charset, because getBytes() is
	 * called without one. A null id or secret shows up as the text "null" in the pair.
	 */
	public static String getHash(ISwaPayOAuth credentials) {
		String hashable = credentials.getClientId() + ":" + credentials.getClientSecret();
		return Base64.getEncoder().encodeToString(hashable.getBytes());
	}	

	/**
	 * Handles only BOLETO_ITAU and BOLETO_BANCO_BRASIL and returns null for any other gateway,
	 * while the BoletoGateway overload throws instead.
	 */
	@Override
	public ISwaPayOAuth oAuthConfig(BoletoRegistro registro) throws RemoteException, GenericException {
		if(IBoletoGateway.BOLETO_ITAU.equals(registro.get_gateway())) {
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(registro.get_gateway());
			config.setClientId(registro.get_bolItauClientId());
			config.setClientSecret(registro.get_bolItauClientSecret());
			config.setScope("readonly");
			// Itau versions V2 and V2_BOLECODE rename the gateway to "BOLETO_ITAU_V2", so their
			// tokens are stored apart from version-1 tokens. They also get an alternative
			// authentication URL.
			if(Validate.in(registro.get_bolItauVersion(), BoletoGateway.V2_BOLECODE, BoletoGateway.V2)) {
				config.setGateway("BOLETO_ITAU_V2");
				// The URL comes from Application.url under the itau.url key, with the default
				// chosen by whether the record's ambiente is HOMOLOGACAO.
				config.setUrlAutenticacao(Application.getInstance().url("itau.url", IBoletoGateway.HOMOLOGACAO.equals(registro.get_ambiente()) ? "https://devportal.itau.com.br/api/jwt" : "https://sts.itau.com.br/api/oauth/token"));
				config.setUrlAutenticacaoAlternativa(Application.getInstance().url("itau.url", "https://sts.itau.com.br/as/token.oauth2"));
			}else {
				// Both branches of this ternary yield the same default, so ambiente does not
				// change the version-1 URL here.
				config.setUrlAutenticacao(Application.getInstance().url("itau.url", IBoletoGateway.HOMOLOGACAO.equals(registro.get_ambiente()) ? "https://oauth.itau.com.br/identity/connect/token" : "https://oauth.itau.com.br/identity/connect/token"));
			}
			
			return config;
		
		}else if(IBoletoGateway.BOLETO_BANCO_BRASIL.equals(registro.get_gateway())) {	
			
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(registro.get_gateway());
			config.setClientId(registro.get_bolBBClientId());
			config.setClientSecret(registro.get_bolBBClientSecret());
			config.setScope("cobrancas.boletos-requisicao cobrancas.boletos-info");
			// Both boleto scopes are requested in one space-separated scope value.
			String url = Application.getInstance().url("bb.url", IBoletoGateway.HOMOLOGACAO.equals(registro.get_ambiente()) ? "https://oauth.sandbox.bb.com.br/oauth/token" : "https://oauth.bb.com.br/oauth/token");
			config.setUrlAutenticacao(url);
			return config;
		}
		
		return null;
	}
	
	@Override
	public ISwaPayOAuth oAuthConfig(BoletoGateway gateway) throws RemoteException, GenericException {
		if(BoletoGateway.BOLETO_ITAU.equals(gateway.getGateway())){
			
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(gateway.getGateway());
			config.setClientId(gateway.getBolItauClientId());
			config.setClientSecret(gateway.getBolItauClientSecret());
			config.setScope("readonly");
			if(Validate.in(gateway.getBolItauVersion(),BoletoGateway.V2_BOLECODE, BoletoGateway.V2)) {
				config.setGateway("BOLETO_ITAU_V2");
				config.setUrlAutenticacao(Application.getInstance().url("itau.url", BoletoGateway.HOMOLOGACAO.equals(gateway.getAmbiente()) ? "https://devportal.itau.com.br/api/jwt" : "https://sts.itau.com.br/api/oauth/token"));
				config.setUrlAutenticacaoAlternativa(Application.getInstance().url("itau.url", "https://sts.itau.com.br/as/token.oauth2"));
			}else {
				// Version-1 Itau uses a single default URL under itau.url, whatever the ambiente.
				config.setUrlAutenticacao(Application.getInstance().url("itau.url", "https://autorizador-boletos.itau.com.br/"));
			}
			
			return config;
		
		}else if(BoletoGateway.BOLETO_BANCO_BRASIL.equals(gateway.getGateway())) {	
			
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(gateway.getGateway());
			config.setClientId(gateway.getBolBBClientId());
			config.setClientSecret(gateway.getBolBBClientSecret());	
			config.setScope("cobrancas.boletos-requisicao cobrancas.boletos-info");
			// Referencia "BOLETO" keeps getValidToken from applying its Pix-only BANCO_BRASIL
			// error mapping.
			config.setReferencia("BOLETO");
			String url = Application.getInstance().url("bb.url", BoletoGateway.HOMOLOGACAO.equals(gateway.getAmbiente()) ? "https://oauth.hm.bb.com.br/oauth/token" : "https://oauth.bb.com.br/oauth/token");
			config.setUrlAutenticacao(url);
			return config;
		}else if(BoletoGateway.GETNET.equals(gateway.getGateway())) {			
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(gateway.getGateway());
			config.setClientId(gateway.getGetnetClientId());
			config.setClientSecret(gateway.getGetnetClientSecret());
			// GETNET leaves the authentication URL for the ambiente to GetnetService and sets no
			// scope.
			config.setUrlAutenticacao(GetnetService.getInstance().getUrlAutenticacao(gateway.getAmbiente()));
			return config;
		}else {
			throw new GenericException("Nenhuma implementação para OAuth para o gateway: " + gateway.getGateway());
		}	
	}
	
	@Override
	public ISwaPayOAuth oAuthConfig(IPixGateway gateway) throws RemoteException, GenericException {
		if(IPixGateway.SHIPAY.equals(gateway.gateway())) {
			PixGateway gt = (PixGateway) gateway;
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(gt.getGateway());
			config.setClientId(gt.getShipayClientId());
			config.setClientSecret(gt.getShipaySecretKey());
			config.setAccessKey(gt.getShipayAccessKey());
			config.setScope("readonly");
			// SHIPAY carries the access key and a Bearer auth type on top of the usual client id
			// and secret, and idPixGateway keys its stored token per Pix gateway.
			config.setAuthType("Bearer");
			config.setReferencia("PIX");
			config.setUrlAutenticacao(Application.getInstance().url("shipay.url", (PixGateway.HOMOLOGACAO.equals(gt.getAmbiente()) ? "https://api-staging.shipay.com.br/": "https://api.shipay.com.br/")+"refresh-token"));
			config.setIdPixGateway(gateway.getIdPixGateway());
			return config;
		
		}else if(IPixGateway.BANCO_BRASIL.equals(gateway.gateway())) {	
			
			PixGateway gt = (PixGateway) gateway;
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(gt.getGateway());
			config.setClientId(gt.getBolBBClientId());
			config.setClientSecret(gt.getBolBBClientSecret());	
			config.setScope("cob.read cob.write pix.read pix.write");
			config.setReferencia("PIX");			
			config.setUrlAutenticacao(Application.getInstance().url("bb.url", PixGatewayBancoBrasil.getUrlAuth(gt.getAmbiente())));
			config.setIdPixGateway(gateway.getIdPixGateway());
			return config;
			
		}else if(IPixGateway.BOLETO_ITAU.equals(gateway.gateway())) {	
			
			PixGateway gt = (PixGateway) gateway;
			ISwaPayOAuth config = new SwaPayOAuth();
			// Itau Pix reuses the "BOLETO_ITAU_V2" gateway name and sets no idPixGateway. A token
			// stored by getValidTokenItauV2, which keys on gateway and client id, is shared with
			// boleto V2 configs that have the same client id.
			config.setGateway("BOLETO_ITAU_V2");
			config.setClientId(gt.getItauClientId());
			config.setClientSecret(gt.getItauClientSecret());	
			config.setScope("readonly");
			config.setUrlAutenticacao(Application.getInstance().url("itau.url", PixGateway.HOMOLOGACAO.equals(gt.getAmbiente()) ? "https://devportal.itau.com.br/api/jwt" : "https://sts.itau.com.br/api/oauth/token"));			
			return config;
		}else if(IPixGateway.SICREDI.equals(gateway.gateway())) {	
			PixGateway gt = (PixGateway) gateway;
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(gt.getGateway());
			config.setClientId(gt.getSicrediClientId());
			config.setClientSecret(gt.getSicrediClientSecret());
			config.setScope("cob.write+cob.read+webhook.read+webhook.write");			
			config.setIdPixGateway(gateway.getIdPixGateway());
			// SICREDI keys its token by idPixGateway and picks the token URL by ambiente under the
			// sicredi.url key.
			config.setUrlAutenticacao(Application.getInstance().url("sicredi.url", PixGateway.HOMOLOGACAO.equals(gt.getAmbiente())? "https://api-pix-h.sicredi.com.br/oauth/token":"https://api-pix.sicredi.com.br/oauth/token"));
			return config;
		}else {
			throw new GenericException("Nenhuma implementação para OAuth para o gateway: " + gateway.gateway());
		}	
	}
	
	/**
	 * Full SHIPAY login: posts access key, secret key and client id as the JSON body to the
	 * pdvauth endpoint, then stores the result by idPixGateway and ambiente.
	 */
	private ShipayToken getNovoToken(IPixGateway gateway, Usuario usuario) throws GenericException{		
		ShipayToken token = new ShipayToken();		
		Map<String, String> headers = new WeakHashMap<String, String>();
		headers.put("Content-Type","application/json");		
		
		UnirestInstance unirest = Unirest.spawnInstance();		
		unirest.config().verifySsl(true);
		
		// transforma em Token e salva no banco	
		String url = "";		
		if(PixGateway.HOMOLOGACAO.equals(gateway.ambiente())) {
			url = "https://api-staging.shipay.com.br/";
		}else {
			url = "https://api.shipay.com.br/";
		}
		// The base URL depends on ambiente, and the pdvauth path is added before the result is
		// passed to Application.url as the fallback.
		url = Application.getInstance().url("shipay.url", url + "pdvauth");
		PixGateway pg = (PixGateway) gateway;
		ShipayAuth auth = new ShipayAuth();
		auth.setAccess_key(pg.getShipayAccessKey());
		auth.setSecret_key(pg.getShipaySecretKey());
		auth.setClient_id(pg.getShipayClientId());	
		try {
			HttpResponse<ShipayToken> resposta = unirest.post(url)
					.headers(headers)
					.body(auth)
					.asObject(ShipayToken.class);				
			
			if(resposta.getParsingError().isPresent()) {
				UnirestParsingException unirestParsingException = resposta.getParsingError().get();
				String erro = "Erro: "+unirestParsingException.getMessage()+"\n\nMensagem retorno: "+unirestParsingException.getOriginalBody();
				throw new GenericException(erro);
			}		
			
			// Any status other than exactly 200 fails. The error body is only printed, when it can
			// be mapped.
			if(resposta.getStatus() != 200) {
				ShipayExceptionResponse ex = resposta.mapError(ShipayExceptionResponse.class);
				if(ex != null) {
					System.out.println("ex.code:"+ex.getCode()+ " response: " + ex.getMessage());
				}
				System.out.println(resposta.getStatusText());
				throw new GenericException("SHIPAY - Erro ao obter o token de autenticação. Status " + resposta.getStatus());		
			}
			token = resposta.getBody();
			// tenta pegar o token do gateway e atualizar as infos
			ShipayToken t = new ShipayToken();
			t.setIdPixGateway(gateway.getIdPixGateway());
			t.setAmbiente(gateway.ambiente());
			t = findByPrimaryKey(t, usuario);
			// With no stored row, the response object itself is saved under a generated id.
			// Otherwise only the two tokens are copied onto the stored row, which is then
			// returned, keeping its id.
			if(t == null || t.getIdShipayToken() == null) {
				token.setIdShipayToken(getGen(token));
				token.setIdPixGateway(gateway.getIdPixGateway());
				token.setAmbiente(gateway.ambiente());
				token.setDadosBasicos(usuario, true);								
				token = insert(token, usuario);
			}else {
				t.setAccess_token(token.getAccess_token());
				t.setRefresh_token(token.getRefresh_token());
				t.setDadosBasicos(usuario, false);
				update(t, usuario);
				token = t;
			}
			return token;	
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException("SHIPAY - Erro ao obter o token de autenticação. Status " + e.getMessage());
		}finally {
			unirest.shutDown();
		}					
	}
		
	
	@Override
	public ShipayToken getValidTokenShipay(IPixGateway gateway, Usuario usuario, boolean forceNewToken) throws RemoteException, GenericException{
		if(forceNewToken) {
			return getNovoToken(gateway, usuario);
		}
		
		ShipayToken token = new ShipayToken();
		token.setIdPixGateway(gateway.getIdPixGateway());
		token = findByPrimaryKey(token, usuario);	
		if(token != null && !token.tokenExpirou()) {
			return token;
		} 
		
		// não trouxe nada do banco, cria um novo token
		if(token == null) {
			return getNovoToken(gateway,usuario);			
		} 
		// Trouxe, mas expirou... recupera refresh token
		if(token.tokenExpirou()) {
			Map<String, String> headers = new WeakHashMap<String, String>();
			headers.put("Content-Type","application/json");
			
			UnirestInstance unirest = Unirest.spawnInstance();		
			unirest.config().verifySsl(true);
			
			String url = "";
			// Calls equals on ambiente(), so a null ambiente throws NullPointerException here,
			// unlike the constant-first comparison in getNovoToken.
			if(gateway.ambiente().equals(PixGateway.HOMOLOGACAO)) {
				url = "https://api-staging.shipay.com.br/";
			}else {
				url = "https://api.shipay.com.br/";
			}
			url = Application.getInstance().url("shipay.url", url + "refresh-token");
			headers.put("Authorization", "Bearer " + token.getRefresh_token());
			try {
				HttpResponse<ShipayToken> resposta = unirest.post(url)
						.headers(headers)
						.asObject(ShipayToken.class);				
				
				if(resposta.getParsingError().isPresent()) {
					UnirestParsingException unirestParsingException = resposta.getParsingError().get();
					String erro = "Erro: "+unirestParsingException.getMessage()+"\n\nMensagem retorno: "+unirestParsingException.getOriginalBody();
					throw new GenericException(erro);
				}		
				// Status 400, 401 or 403 is taken as a rejected refresh token and falls back to a
				// full login, whose result is returned directly.
				if(403 == resposta.getStatus() || 400 == resposta.getStatus() || 401 == resposta.getStatus()) {
					return getNovoToken(gateway, usuario);
				}				
				// Any other status than 200 fails. This GenericException is caught below and
				// wrapped again.
				if(resposta.getStatus() != 200) {
					throw new GenericException("SHIPAY - Erro ao obter o token de autenticação. Status " + resposta.getStatus());		
				} 
				
				// Only access and refresh tokens are updated, and the stored row keeps its id and
				// key.
				token.setAccess_token(resposta.getBody().getAccess_token());
				token.setRefresh_token(resposta.getBody().getRefresh_token());
				token.setDadosBasicos(usuario, false);				
				token = update(token, usuario);								
				
			}catch (Exception e) {
				e.printStackTrace();
				throw new GenericException("SHIPAY - Erro ao obter o token de autenticação. Status " + e.getMessage());
			}finally {
				unirest.shutDown();		
			} 						
			return token;
		}	
		return token;
	}

	@Override
	public ISwaPayOAuth oAuthConfig(CartaoCreditoGateway gateway) throws RemoteException, GenericException {
		if(CartaoCreditoGateway.GETNET.equals(gateway.getGateway())) {			
			ISwaPayOAuth config = new SwaPayOAuth();
			config.setGateway(gateway.getGateway());
			config.setClientId(gateway.get_getnetClientId());
			config.setClientSecret(gateway.get_getnetClientSecret());
			config.setUrlAutenticacao(GetnetService.getInstance().getUrlAutenticacao(gateway.get_ambiente()));
			return config;
		}else {
			return null;
		}	
	}

	@Override
	public SwaPayOAuthToken getValidTokenItauV2(ISwaPayOAuth credentials, String ambiente, IUsuario usuario) throws RemoteException, GenericException {
		validateCredentials(credentials);
		
		SwaPayOAuthToken validToken = new SwaPayOAuthToken();
		validToken.setGateway(credentials.getGateway());
		validToken.setClientId(credentials.getClientId());
		validToken = findByPrimaryKey(validToken, (Usuario)usuario);	
		
		// A new token keeps idPixGateway from the credentials, but that field is not part of the
		// lookup key above.
		if(validToken == null) {
			validToken = new SwaPayOAuthToken();
			validToken.setIdPixGateway(credentials.getIdPixGateway());
			validToken.setGateway(credentials.getGateway());
			validToken.setClientId(credentials.getClientId());
		}
				
		if(validToken.tokenExpirou()) {
				
			String json = "";
			Map<String, String> headers = new WeakHashMap<String, String>();											
			
			UnirestInstance unirest = Unirest.spawnInstance();
			unirest.config().verifySsl(true);
			HttpResponse<SwaPayOAuthToken> resposta = null;
			
			try {	
				
				System.out.println("SwaPayManagerImpl.getValidTokenItauV2() url -> "+credentials.getUrlAutenticacao());
				// Only the exact text "HOMOLOGACAO" selects the sandbox style: a hand-built JSON
				// body with client id and secret, sent without a client certificate.
				if("HOMOLOGACAO".equals(ambiente)) {
					headers.put("Content-Type","application/json");	
					// Id and secret are joined into the JSON as they are, with no escaping, so a
					// quote inside either would break the body.
					json = "{  \"client_id\": \""+credentials.getClientId()+"\",   \"client_secret\": \""+credentials.getClientSecret()+"\" }";
					
					resposta = unirest.post(credentials.getUrlAutenticacao())
							.headers(headers)
							.body(json)
							.asObject(SwaPayOAuthToken.class);
					
				}else {				
					// Any other ambiente needs an ATIVO ITAU certificate record for this client
					// id, used for client-certificate TLS.
					CertificadoDigitalDinamicoRegistro cddr = new CertificadoDigitalDinamicoRegistro();
					cddr.setOrigemReferencia(CertificadoDigitalDinamicoRegistro.ITAU);
					cddr.setCodigoReferencia(credentials.getClientId());
					cddr.setStatus("ATIVO");				
					cddr = findByPrimaryKey(cddr, (Usuario)usuario);
					if(cddr == null)  {
						throw new GenericException("O Certificado Digital do Banco Itaú não foi gerado!");		
					}
					unirest.config().verifySsl(true);
					unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(cddr.getPathCrt(), cddr.getPathKey()));					
					
					// Credentials go as form fields with fixed flow and correlation id header
					// values "1" and "2".
					headers.put("Content-Type","application/x-www-form-urlencoded");
					headers.put("x-itau-flowID","1");
					headers.put("x-itau-correlationID","2");
					
					resposta = unirest.post(credentials.getUrlAutenticacao())
							.headers(headers)
							.field("client_id",credentials.getClientId())
							.field("client_secret",credentials.getClientSecret())
							.field("grant_type","client_credentials")
							.asObject(SwaPayOAuthToken.class);
				}
					
				// As in getValidToken, a parse failure includes the raw body, and every exception
				// in this try block is rewrapped.
				if(resposta.getParsingError().isPresent()) {
					UnirestParsingException unirestParsingException = resposta.getParsingError().get();
					String erro = "Erro: "+unirestParsingException.getMessage()+"\n\nMensagem retorno: "+unirestParsingException.getOriginalBody();
					throw new GenericException(erro);
				}				
				
			}catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			} finally {
				unirest.shutDown();		
			}
			
		
			if(!resposta.isSuccess()) {
				throw new GenericException("SWA.PAY - Erro ao obter o token de autenticação. Status " + resposta.getStatus());
			} else {		

				SwaPayOAuthToken retorno = resposta.getBody();

				validToken.setGateway(credentials.getGateway());
				validToken.setAccess_token(retorno.getAccess_token());
				validToken.setToken_type(retorno.getToken_type());
				validToken.setExpires_in(retorno.getExpires_in());
				validToken.setRefresh_token(retorno.getRefresh_token());

				// Same insert-or-update rule as getValidToken: a null id means the token was never
				// stored.
				if(validToken.getIdSwaPayOAuthToken() == null) {
					validToken.setDadosBasicos(usuario, true);			
					validToken = insert(validToken, usuario);
				}else {
					validToken.setDadosBasicos(usuario, false);
					validToken = update(validToken, usuario);
				}				
			}				
		}

		return validToken;
	}
	
	/**
	 * Checks webhook status for every ATIVO PixGateway of type ASAAS, found with a null user.
	 */
	@Override
	public void verificarSituacaoWebhooksPix() throws RemoteException, GenericException, PixException {
		PixGateway pixGateway = new PixGateway();
		pixGateway.setStatus(Status.ATIVO);
		pixGateway.setGateway(PixGateway.ASAAS);
		List<PixGateway> gatewaysList=findByOthersFields(pixGateway, null);
		for (PixGateway gateway : gatewaysList) {
			
			// The factory picks the handler from the gateway type and receives this manager.
			ISwaPayPixGateway swaPayPixGateway = PixGatewayFactory.getInstance().create(this, gateway.getGateway());
			try {
				swaPayPixGateway.verificarStatusWebhook(gateway);
			}catch(PixMetodoNaoImplementado e) {
				System.out.println("o método de pix não implementa esse controle do webhook");
			}catch (PixException e) {
				throw e;
			}
			
		}
	}
}
