/*
 * Wraps the Getnet REST API for storing cards in its vault, paying by credit card, and registering
 * boletos and downloading their PDFs. Each public call spawns a private Unirest client, builds its
 * URL from the gateway's environment through getUrlApi, and sends JSON with an OAuth authorization
 * header. It turns parse failures and non-success statuses into GenericException and shuts the
 * client down in a finally block. Some calls take a ready OAuth token; others fetch one through
 * SwaPayManager. A card is tokenized before it is vaulted, a payment first reads the vaulted card
 * for its number token, and confirmation and cancellation need the Getnet payment id that the
 * payment produced.
 */
package financeiro.webservice.getnet;

import base.docs.beans.DefaultRuntimeExtraParameter;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.validate.Validate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.getnet.beans.GetnetAdress;
import financeiro.webservice.getnet.beans.GetnetBoletoResponseErrors;
import financeiro.webservice.getnet.beans.GetnetOrder;
import financeiro.webservice.getnet.beans.boleto.GetnetBoleto;
import financeiro.webservice.getnet.beans.boleto.GetnetBoletoRequest;
import financeiro.webservice.getnet.beans.boleto.GetnetBoletoResponse;
import financeiro.webservice.getnet.beans.boleto.GetnetCustomerBoleto;
import financeiro.webservice.getnet.beans.cartao.GetnetCartaoCreditoCancelamentoResponse;
import financeiro.webservice.getnet.beans.cartao.GetnetCartaoCreditoRequest;
import financeiro.webservice.getnet.beans.cartao.GetnetCartaoCreditoResponse;
import financeiro.webservice.getnet.beans.cartao.GetnetTokenizacaoResponse;
import financeiro.webservice.getnet.beans.cartao.GetnetTokenizarCartaoRequest;
import financeiro.webservice.getnet.beans.cartao.confirmacao.GetnetConfirmacaoPagamentoResponse;
import financeiro.webservice.getnet.beans.cartao.pagamento.GetnetPagamentoCartaoRequest;
import financeiro.webservice.getnet.beans.cartao.pagamento.GetnetPagamentoCartaoResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kong.unirest.HttpResponse;
import kong.unirest.RequestBodyEntity;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;
import kong.unirest.UnirestParsingException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;

/**
 * Holds no state besides the singleton, so every call builds its own client, headers and token
 * from the arguments it receives.
 */
public class GetnetService {

	public final static String URL_SANDBOX = "https://api-homologacao.getnet.com.br";
	public final static String URL_PRODUCAO = "https://api.getnet.com.br";
	
	/* No sandbox, use o número 1snn5n9w enquanto estiver testando e no ambiente de produção, use k8vif92e*/
	public final static String URL_ANTIFRAUDE_SANDBOX = "https://h.online-metrix.net/fp/tags.js?org_id=1snn5n9w&session_id=";
	public final static String URL_ANTIFRAUDE_PRODUCAO ="https://h.online-metrix.net/fp/tags.js?org_id=k8vif92e&session_id=";
	
	public final static String URI_AUTENTICACAO = "/auth/oauth/v2/token";
		
	public final static String URI_CARDS = "/v1/cards";
	public final static String URI_TOKENIZACAO = "/v1/tokens/card";
		
	public final static String URI_PAGAMENTO_CREDITO = "/v1/payments/credit";
	/**
	 * The {payment_id} placeholder here and in the paths below is filled with String.replace by
	 * the callers, not by Unirest route parameters.
	 */
	public final static String URI_CONFIRMACAO_PAGAMENTO_CREDITO ="/v1/payments/credit/{payment_id}/confirm";
	public final static String URI_CANCELA_PAGAMENTO_CREDITO = "/v1/payments/credit/{payment_id}/cancel";
	
	public final static String URI_PAGAMENTO_BOLETO = "/v1/payments/boleto";
	/**
	 * Resolves to "/v1/payments/boleto/{payment_id}/pdf" before the id is substituted.
	 */
	public final static String URI_DOWNLOAD_BOLETO_PDF = URI_PAGAMENTO_BOLETO + "/{payment_id}/pdf";
	
	private static GetnetService service;
	
	private GetnetService(){}

	/**
	 * Creates the instance on first use and returns that same object afterwards.
	 */
	public static GetnetService getInstance(){
		if(service == null){
			service = new GetnetService();
		}
		return service;
	}
	
	/**
	 * Gives the token endpoint for an environment with the same host choice as the API calls, for
	 * example the production host plus "/auth/oauth/v2/token" when ambiente is "PRODUCAO".
	 */
	public String getUrlAutenticacao(String ambiente){
		return getUrlApi(ambiente)+URI_AUTENTICACAO;
	}
	
	/**
	 * Only the exact string "PRODUCAO" selects production. Null, lowercase or any other value
	 * falls back to the sandbox URL. The setting getnet.url, when set, takes the place of the host
	 * (base.server.Application.url).
	 */
	private String getUrlApi(String ambiente){
		if("PRODUCAO".equals(ambiente)){
			return Application.getInstance().url("getnet.url", URL_PRODUCAO);
		}else{
			return Application.getInstance().url("getnet.url", URL_SANDBOX);
		}
	}
	
	/**
	 * Builds the header set shared by callPost and callGet. With token type "Bearer" and access
	 * token "abc", Authorization becomes "Bearer abc". A null or empty sellerId leaves out the
	 * seller_id header; the boleto and payment calls pass null because their seller id travels in
	 * the request body instead.
	 */
	private Map<String, String> buildHeaders(String sellerId, SwaPayOAuthToken token){
		Map<String, String> map = null;
		map = new HashMap<>();
		map.put("Content-type", "application/json; charset=utf-8");
		map.put("Authorization", token.getToken_type() +" "+ token.getAccess_token());
		if(!Validate.isNullOrEmpty(sellerId)){
			map.put("seller_id", sellerId);
		}
		map.put("Accept", "application/json");
		return map;
	}
	
	/**
	 * Only prepares the request; nothing is sent until the caller invokes asObject on the returned
	 * entity.
	 */
	private RequestBodyEntity callPost(UnirestInstance unirest, String uri, Object body, String salerId, SwaPayOAuthToken token){
		return unirest
				.post(uri)
				.headers(buildHeaders(salerId, token)).body(body);
	}
	
	/**
	 * Sends the GET right away and maps the body to clazz. The wildcard result forces callers into
	 * an unchecked cast to the concrete response type.
	 */
	private HttpResponse<?> callGet(UnirestInstance unirest, String uri, String salerId, SwaPayOAuthToken token, Class<?> clazz){
		return unirest
				.get(uri)
				.headers(buildHeaders(salerId, token)).asObject(clazz);
	}
	
	/**
	 * Spawns a separate instance so resetting its config leaves the global Unirest client
	 * untouched. Every caller must shut it down, which each method here does in its finally block.
	 */
	private UnirestInstance getUnirest(){
		UnirestInstance client = Unirest.spawnInstance();
		client.config().reset();
		client.config().verifySsl(true);
		return client;
	}
	
	/**
	 * Looks up the OAuth settings for this card gateway and asks the manager for a token that is
	 * valid for the user. Any failure from the manager propagates unchanged to the caller.
	 */
	private SwaPayOAuthToken getnetObtemToken(CartaoCreditoGateway gateway, SwaPayManager payManager, Usuario usuario) throws RemoteException, GenericException {
		LogController.getInstance().print("CartaoCreditoManagerImpl.getnetObtemToken() - Entrou");
		ISwaPayOAuth oAuthConfig = payManager.oAuthConfig(gateway);
		SwaPayOAuthToken validToken = payManager.getValidToken(oAuthConfig, usuario);
		LogController.getInstance().print("CartaoCreditoManagerImpl.getnetObtemToken() - Saiu");
		return validToken;
	}
	
	/**
	 * Unlike most public methods here, this one does not fetch a token; it uses the one passed in,
	 * which lets salvarCofreGetnet reuse the token it already obtained.
	 */
	public String tokenizarCartao(String numeroCartao, String codigoClienteIntegradora, CartaoCreditoGateway cartaoCreditoGateway, SwaPayOAuthToken token) throws GenericException{
		LogController.getInstance().print("GetnetService.tokenizarCartao() - Entrou");
		
		GetnetTokenizarCartaoRequest tokenizarCartaoRequest =  new GetnetTokenizarCartaoRequest(numeroCartao, codigoClienteIntegradora);
		UnirestInstance unirest = getUnirest();
		
		try{	
			RequestBodyEntity request;
			
			request = callPost(unirest, getUrlApi(cartaoCreditoGateway.get_ambiente())+URI_TOKENIZACAO, tokenizarCartaoRequest, cartaoCreditoGateway.get_getnetSallerId(), token);
			HttpResponse<GetnetTokenizacaoResponse> response = request.asObject(GetnetTokenizacaoResponse.class);
			
			// Runs before the status check, so a body that cannot be mapped is reported as a parse
			// error together with the status, whether or not that status was a success.
			if(response.getParsingError().isPresent()){
				UnirestParsingException unirestParsingException = response.getParsingError().get();
				LogController.getInstance().print("GetnetService.tokenizarCartao() - Saiu - ERRO");
				throw new GenericException("Ocorreu um erro ao salvar seu cartão na integradora: "
						+ "Status: " + response.getStatus() +"\n"				
						+ unirestParsingException.getLocalizedMessage());
			}
			
			if (!response.isSuccess()) {
				// mapError with String.class hands back the raw error body, which is appended to
				// the message unparsed.
				String error = response.mapError(String.class);
				throw new GenericException("Ocorreu um erro ao cadastrar o token do cartão na integradora.\n" +
						"Status code: "+response.getStatus() +"\n" + error);
			}
			
			GetnetTokenizacaoResponse body = response.getBody();
			System.out.println("GetnetService.tokenizarCartao() response: " + body);
			// The returned number token is what salvarCofreGetnet sends to the card vault in place
			// of the card number.
			return body.getNumberToken();
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}finally{
			LogController.getInstance().print("GetnetService.tokenizarCartao() - Saiu");
			unirest.shutDown();
		}
	}
	
	
	/**
	 * Uses two clients: tokenizarCartao spawns and shuts down its own, while this method's client
	 * is used only for the vault request.
	 */
	public GetnetCartaoCreditoResponse salvarCofreGetnet(CartaoCredito cartao, CartaoCreditoGateway cartaoCreditoGateway, Usuario usuario, SwaPayManager manager) throws GenericException {
		LogController.getInstance().print("GetnetService.salvarCofreGetnet() - Entrou");
		UnirestInstance unirest = getUnirest();
		
		try{
			RequestBodyEntity request;
			// A single token is fetched here and used for both the tokenization and the vault
			// request.
			SwaPayOAuthToken tokenApi = getnetObtemToken(cartaoCreditoGateway,manager,usuario);
			// Must come before the vault request, because that request carries the number token
			// rather than the card number.
			String tokenCartao = tokenizarCartao(cartao.getNumeroCartao(), cartao.getIdClienteIntegradora(), cartaoCreditoGateway, tokenApi);
			// Receives the environment along with the number token, so the request content can
			// differ between sandbox and production.
			GetnetCartaoCreditoRequest cartaoRequest = new GetnetCartaoCreditoRequest(tokenCartao , cartao, cartaoCreditoGateway.get_ambiente());
			System.out.println("GetnetService.salvarCofreGetnet() request: [" + cartao.getIdCartaoCredito() +"] - " + cartaoRequest);
			request = callPost(unirest, getUrlApi(cartaoCreditoGateway.get_ambiente())+URI_CARDS, cartaoRequest, cartaoCreditoGateway.get_getnetSallerId(), tokenApi);
			HttpResponse<GetnetCartaoCreditoResponse> response = request.asObject(GetnetCartaoCreditoResponse.class);
			
			if(response.getParsingError().isPresent()){
				String errorParse = "";
				if(response.getParsingError().isPresent()){
					UnirestParsingException unirestParsingException = response.getParsingError().get();
					errorParse = unirestParsingException.getLocalizedMessage();
				}				
				throw new GenericException("Ocorreu um erro ao salvar o cartão no cofre da integradora: "
						+ "Status: " + response.getStatus() +"\n" 
						+ errorParse);
			}
			
			if (!response.isSuccess()) {
				String error = response.mapError(String.class);
				throw new GenericException("Ocorreu um erro ao cadastrar o cartão na integradora.\n" +
							"Status code: "+response.getStatus() +"\n" + error);
			}
			
			GetnetCartaoCreditoResponse body = response.getBody();
			System.out.println("GetnetService.salvarCofreGetnet() response: ["+ cartao.getIdCartaoCredito() + "] - " + body);
			return body;
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}finally{
			LogController.getInstance().print("GetnetService.salvarCofreGetnet() - Saiu");
			unirest.shutDown();
		}
	}
	
	/**
	 * Builds the billing address and customer from the profile, and the boleto and order data from
	 * the registration record, then posts them to the boleto endpoint.
	 */
	public GetnetBoletoResponse registrarBoleto(BoletoRegistro boletoRegistro, Perfil perfil, BoletoGateway boletoGateway, SwaPayOAuthToken token) throws GenericException {
		LogController.getInstance().print("GetnetService.registrarBoleto() - Entrou");
		UnirestInstance unirest = getUnirest();
		try{
			RequestBodyEntity request;

			GetnetAdress billing_address = new GetnetAdress(perfil);
			GetnetCustomerBoleto customer = new GetnetCustomerBoleto(perfil, billing_address);
			GetnetBoleto getNetBoleto = new GetnetBoleto(boletoRegistro);
			GetnetOrder order = new GetnetOrder(boletoRegistro);

			// The seller id goes into the body, which is why callPost below gets null and sends no
			// seller_id header.
			GetnetBoletoRequest pagamentoBoletoRequest = new GetnetBoletoRequest(boletoGateway.getGetnetSallerId(), boletoRegistro.getValor(), order, getNetBoleto, customer);		

			request = callPost(unirest, getUrlApi(boletoGateway.ambiente())+URI_PAGAMENTO_BOLETO, pagamentoBoletoRequest, null, token);
			HttpResponse<GetnetBoletoResponse> response = request.asObject(GetnetBoletoResponse.class);	

			if(response.getParsingError().isPresent()){
				String errorParse = "";
				if(response.getParsingError().isPresent()){
					UnirestParsingException unirestParsingException = response.getParsingError().get();
					errorParse = unirestParsingException.getLocalizedMessage();
				}
				throw new GenericException("Ocorreu um erro ao registrar o boleto: "
						+ "Status: " + response.getStatus() +"\n" 
						+ errorParse);
			}

			// On failure, the error body is read with Gson into GetnetBoletoResponseErrors and
			// only its message is shown. If the body does not fit that shape, the resulting
			// exception is wrapped by the catch below.
			if (!response.isSuccess()) {		
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				String error = response.mapError(String.class);
				GetnetBoletoResponseErrors getnetErrors = gson.fromJson(error, GetnetBoletoResponseErrors.class);
				throw new GenericException("Ocorreu um erro ao registrar o boleto.\n" +
						"Status code: "+response.getStatus() + " \n"+
						getnetErrors.getMessage());
			}

			return response.getBody();
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);	
		}finally{
			LogController.getInstance().print("GetnetService.registrarBoleto() - Saiu");
			unirest.shutDown();
		}
	}
	
	/**
	 * A null payment id is rejected before any client is spawned. The PDF goes to a uniquely named
	 * file in the application temp directory, and the returned stream is owned and closed by the
	 * caller. The gateway's OAuth token authorizes the call; an answer other than success is an
	 * error, not a PDF.
	 */
	public InputStream downloadPDFBoleto(String gatewayAmbiente, String payment_id, SwaPayOAuthToken token) throws GenericException {
		LogController.getInstance().print("GetnetService.downloadPDFBoleto() - Entrou");
		if(payment_id == null){
			throw new GenericException("O boleto informado não possui registro na plataformar Getnet.");
		}
		
		UnirestInstance unirest = getUnirest();
		try{
			// A random UUID in the name keeps concurrent downloads from writing to the same temp
			// file.
			String tempFileName = Application.getInstance().getTmp() + File.separator + UUID.randomUUID().toString() + ".pdf";
			
			String uri = getUrlApi(gatewayAmbiente) + URI_DOWNLOAD_BOLETO_PDF.replace("{payment_id}", payment_id);
			
			// Sends only the Authorization header, without the JSON Content-type and Accept
			// headers that buildHeaders adds, and writes the response body straight to the temp
			// file.
			HttpResponse<File> response = unirest.get(uri)
					.header("Authorization", token.getToken_type() +" "+ token.getAccess_token())
					.connectTimeout(1035)
					.asFile(tempFileName);
			File file = response.getBody();
			// The file is deleted on failure as well, so the status is reported without leaving a
			// file behind.
			if (!response.isSuccess()) {
				file.delete();
				throw new GenericException("Não foi possível realizar o download do boleto.\nStatus code: " + response.getStatus());
			}

			// Reading the bytes into memory before deleting the file lets the returned stream
			// outlive the temp file.
			byte[] pdf = Files.readAllBytes(file.toPath());
			file.delete();
			return new ByteArrayInputStream(pdf);
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);	
		}finally{
			LogController.getInstance().print("GetnetService.downloadPDFBoleto() - Saiu");
			unirest.shutDown();
		}
	}
	
	/**
	 * The vault lookup fetches its own OAuth token through getnetObtemToken instead of receiving
	 * one.
	 */
	public GetnetCartaoCreditoResponse buscaCartaoCofre(String tokenCartao, CartaoCreditoGateway gateway, Usuario usuario, SwaPayManager manager) throws GenericException {
		LogController.getInstance().print("GetnetService.buscaCartaoCofre() - Entrou");
		UnirestInstance unirest = getUnirest();
		
		try{
			// Sits inside the try, so this message also reaches the caller wrapped in another
			// GenericException.
			if(Validate.isNullOrEmpty(tokenCartao)){
				throw new GenericException("Erro ao consultar o cartão [Card id null]");
			}
			
			// For a card token "abc" the URL is the API host followed by "/v1/cards/abc".
			String url = getUrlApi(gateway.get_ambiente()) + URI_CARDS + "/" + tokenCartao;//{token}
			HttpResponse<GetnetCartaoCreditoResponse> cartaoCreditoResponse = (HttpResponse<GetnetCartaoCreditoResponse>) callGet(unirest, url, gateway.get_getnetSallerId(), getnetObtemToken(gateway, manager, usuario),GetnetCartaoCreditoResponse.class);

			if(cartaoCreditoResponse.getParsingError().isPresent()){
				UnirestParsingException unirestParsingException = cartaoCreditoResponse.getParsingError().get();
				throw new GenericException("Erro ao consultar o cartão no cofre da integradora. "
						+ "Status: " + cartaoCreditoResponse.getStatus() +"\n"				
						+ unirestParsingException.getLocalizedMessage());
			}

			if (!cartaoCreditoResponse.isSuccess()) {
				String error = cartaoCreditoResponse.mapError(String.class);
				throw new GenericException("Erro ao consultar o cartão no cofre da integradora.\n" +
						"Status code: "+cartaoCreditoResponse.getStatus() +"\n" + error);
			}

			return cartaoCreditoResponse.getBody();
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}finally{
			LogController.getInstance().print("GetnetService.buscaCartaoCofre() - Saiu");
			unirest.shutDown();
		}	
	}
	
	/**
	 * Generates a fresh UUID and requests the antifraud fingerprint script with it as session_id,
	 * discarding the response. The same UUID is returned so the payment request carries the device
	 * id that was just registered. Exceptions are not caught here; they rise into
	 * registrarPagamentoCartao's catch.
	 */
	private String criarDeviceId(String ambiente){
		String deviceId = UUID.randomUUID().toString();
		UnirestInstance unirest = getUnirest();
		try{
			// The environment check matches getUrlApi: only "PRODUCAO" picks the production
			// script, and anything else, null included, picks the sandbox one.
			if("PRODUCAO".equals(ambiente)){
				unirest.get(Application.getInstance().url("getnet.url", URL_ANTIFRAUDE_PRODUCAO+deviceId)).asEmpty();
			}else{
				unirest.get(Application.getInstance().url("getnet.url", URL_ANTIFRAUDE_SANDBOX+deviceId)).asEmpty();
			}
		}finally{
			unirest.shutDown();
		}
		
		return deviceId;
	}

	/**
	 * Runs in a fixed order: read the vaulted card to get its number token, register the device
	 * id, build the request, then post the payment. A null params object only leaves the IP
	 * address null.
	 */
	public GetnetPagamentoCartaoResponse registrarPagamentoCartao(CartaoCreditoGateway gateway, PagamentoCartao pagamento, CartaoCreditoSecure cartaoSecured,
			Perfil perfil, DefaultRuntimeExtraParameter params, Usuario usuario, SwaPayManager manager) throws GenericException {
		LogController.getInstance().print("GetnetService.registrarPagamentoCartao() - Entrou");
		UnirestInstance unirest = getUnirest();
		String ipAddress = null;
		if(params!=null){
			ipAddress = params.getUserIpAddress();
		}
		
		try{
			// This lookup obtains one OAuth token, and the post below obtains another through
			// getnetObtemToken.
			GetnetCartaoCreditoResponse cartao = buscaCartaoCofre(cartaoSecured.getToken(), gateway, usuario, manager);
			// Stops before any payment is sent when the vault returns no card or a card without a
			// number token.
			if(cartao == null || Validate.isNullOrEmpty(cartao.getNumberToken())){
				throw new GenericException("Ocorreu um erro ao obter o token do cartão na integradora [Number token null]");
			}
			GetnetPagamentoCartaoRequest pagamentoCartaoRequest = new GetnetPagamentoCartaoRequest(gateway.get_getnetSallerId(), pagamento, cartaoSecured, cartao.getNumberToken(),
					perfil ,ipAddress ,criarDeviceId(gateway.get_ambiente()), gateway.get_ambiente());
			// Moves the customer id from the card object onto the customer object and then clears
			// it on the card, so the request carries it only at the customer level.
			pagamentoCartaoRequest.getCustomer().setCustomerId(pagamentoCartaoRequest.getCredit().getCard().getCustomerId());
			pagamentoCartaoRequest.getCredit().getCard().setCustomerId(null);
			// The seller id is put in the body by the request constructor, so no seller_id header
			// is sent.
			RequestBodyEntity request = callPost(unirest, getUrlApi(gateway.get_ambiente())+URI_PAGAMENTO_CREDITO, pagamentoCartaoRequest, null, getnetObtemToken(gateway,manager, usuario));
			HttpResponse<GetnetPagamentoCartaoResponse> response = request.asObject(GetnetPagamentoCartaoResponse.class);

			if(response.getParsingError().isPresent()){
				UnirestParsingException unirestParsingException = response.getParsingError().get();
				throw new GenericException("Ocorreu um erro efetuar o pagamento por cartão: "
						+ "Status: " + response.getStatus() +"\n" 
						+ unirestParsingException.getLocalizedMessage());
			}

			if (!response.isSuccess()) {
				String error = response.mapError(String.class);
				throw new GenericException("Ocorreu um erro efetuar o pagamento por cartão.\n" +
						"Status code: "+response.getStatus() +"\n" + error);
			}

			return response.getBody();
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}finally{
			LogController.getInstance().print("GetnetService.registrarPagamentoCartao() - Saiu");
			unirest.shutDown();
		}
	}

	/**
	 * Needs the Getnet payment id stored on the card payment; an empty id fails inside the try and
	 * is wrapped like any other error.
	 */
	public GetnetConfirmacaoPagamentoResponse processaConfirmacaoPagamentoCartaoCredito(PagamentoCartao pagamentoCartao, CartaoCreditoGateway gateway, 
			Usuario usuario, SwaPayManager manager) throws GenericException {
		LogController.getInstance().print("GetnetService.processaConfirmacaoPagamentoCartaoCredito() - Entrou");
		 
		UnirestInstance unirest = getUnirest();
		
		try{
			if(Validate.isNullOrEmpty(pagamentoCartao.getGetnetPaymentId())){
				throw new GenericException("Erro ao confirmar o pagamento [paymentid null]");
			}
			
			String url = getUrlApi(gateway.get_ambiente()) + URI_CONFIRMACAO_PAGAMENTO_CREDITO.replace("{payment_id}", pagamentoCartao.getGetnetPaymentId());
			
			// The JSON body is built by string concatenation from the cent value. If it returns
			// 1999 the body is {"amount": 1999}, and a null value gives {"amount": null}.
			String body = "{\"amount\": "+pagamentoCartao.getValorPagamentoCentavos() +"}";
			
			RequestBodyEntity request = callPost(unirest, url, body, null, getnetObtemToken(gateway, manager, usuario));
			HttpResponse<GetnetConfirmacaoPagamentoResponse> response = request.asObject(GetnetConfirmacaoPagamentoResponse.class);
			
			if(response.getParsingError().isPresent()){
				UnirestParsingException unirestParsingException = response.getParsingError().get();
				throw new GenericException("Ocorreu ao processar a confirmação do pagamento: "
						+ "Status: " + response.getStatus() +"\n"				
						+ unirestParsingException.getLocalizedMessage());
			}

			if (!response.isSuccess()) {
				String error = response.mapError(String.class);
				throw new GenericException("Ocorreu ao processar a confirmação do pagamento.\n" +
						"Status code: "+response.getStatus() +"\n" + error);
			}
			
			return response.getBody();
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}finally{
			LogController.getInstance().print("GetnetService.processaConfirmacaoPagamentoCartaoCredito() - Saiu");
			unirest.shutDown();
		}
	}

	/**
	 * Unlike the confirmation, this method checks the payment id before spawning a client, so an
	 * empty id fails without a wrapping GenericException and without any HTTP call.
	 */
	public GetnetCartaoCreditoCancelamentoResponse cancelaRecebimentoCartao(PagamentoCartao pagamento, CartaoCreditoGateway gateway, 
			Usuario usuario, SwaPayManager manager) throws GenericException {
		LogController.getInstance().print("GetnetService.cancelaRecebimentoCartao() - Entrou");
		if(Validate.isNullOrEmpty(pagamento.getGetnetPaymentId())){
			throw new GenericException("Erro ao cancelar o pagamento por cartão [Payment id nulo]");
		}
		UnirestInstance unirest = getUnirest();
		try{
			String url = getUrlApi(gateway.get_ambiente()) + URI_CANCELA_PAGAMENTO_CREDITO.replace("{payment_id}", pagamento.getGetnetPaymentId());
			// Posts with a null body; the payment id in the path is the only input the
			// cancellation sends.
			RequestBodyEntity request = callPost(unirest, url, null, null, getnetObtemToken(gateway,manager, usuario));
			HttpResponse<GetnetCartaoCreditoCancelamentoResponse> response = request.asObject(GetnetCartaoCreditoCancelamentoResponse.class);

			if(response.getParsingError().isPresent()){
				UnirestParsingException unirestParsingException = response.getParsingError().get();
				throw new GenericException("Ao cancelar o pagamento por cartão: "
						+ "Status: " + response.getStatus() +"\n" 
						+ unirestParsingException.getLocalizedMessage());
			}

			if (!response.isSuccess()) {
				String error = response.mapError(String.class);
				throw new GenericException("Ocorreu um erro efetuar o pagamento por cartão.\n" +
						"Status code: "+response.getStatus() +"\n" + error);
			}
			return response.getBody();
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}finally{
			LogController.getInstance().print("GetnetService.cancelaRecebimentoCartao() - Saiu");
			unirest.shutDown();
		}
	}
}
