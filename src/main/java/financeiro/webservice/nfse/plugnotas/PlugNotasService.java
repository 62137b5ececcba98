/*
 * Wraps the PlugNotas REST API for service invoices (NFS-e): it registers a company's certificate,
 * company data and webhook, issues, resolves and cancels invoices, queries them by code, summary
 * or period, and downloads their PDF or XML. Each public method runs the same sequence: getToken
 * decrypts the API key from the gateway configuration, getUrlApi picks the base URL from the
 * gateway's environment, and a freshly spawned Unirest instance sends the request with the key in
 * the x-api-key header. That instance is shut down in a finally block. Failed responses become a
 * PlugNotasServiceException whose text comes from buildStringError, and a few methods map chosen
 * status codes to null or to the parsed body instead.
 */
package financeiro.webservice.nfse.plugnotas;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.basicos.Ambiente;
import base.server.Application;
import base.util.EncryptorUtil;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasCertificadoResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasEmpresa;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasEmpresaResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasErrorResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasIdentificacaoNota;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalRequest;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasNotaFiscalResumo;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasPeriodoResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasResponse;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasServiceException;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasWebhook;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasWebhookHeaders;
import financeiro.webservice.nfse.plugnotas.beans.PlugNotasWebhookNfse;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.manager.ObjectManagerServerCache;

public class PlugNotasService {
	
	/**
	 * Every method appends its path straight onto the base URL, so both base URLs end with a
	 * slash; for example "certificado" becomes the base plus "certificado".
	 */
	public static final String URL = "https://api.plugnotas.com.br/";
	public static final String SANDBOX_URL = "https://api.sandbox.plugnotas.com.br/";
	public static final String SANDBOX_TOKEN = "<SANDBOX_TOKEN>";
	
	/**
	 * Created lazily on the first getInstance call; the class keeps no other fields, so every
	 * caller shares this one stateless object.
	 */
	private static PlugNotasService instance = null;
	
	private PlugNotasService() {}
	
	/**
	 * Synchronized so two threads making the first call at the same moment cannot each create an
	 * instance.
	 */
	public static synchronized PlugNotasService getInstance() {
		if(instance == null)
			instance = new PlugNotasService();
		return instance;
	}
	
	/**
	 * Only Ambiente.PRODUCAO gets the production default; any other value, including null, falls
	 * to the sandbox default. Both branches look up the same "plugnotas.url" key and differ only
	 * in the default they pass to Application.url.
	 */
	private String getUrlApi(Ambiente ambiente) {
				
		if(Ambiente.PRODUCAO.equals(ambiente))
			return Application.getInstance().url("plugnotas.url", PlugNotasService.URL);
		else
			return Application.getInstance().url("plugnotas.url", PlugNotasService.SANDBOX_URL);
		
	}
	
	/**
	 * Checks the configuration and token before any server lookup, so a missing gateway or an
	 * empty token fails fast with a plain message. Anything thrown inside the try, including the
	 * missing-hash exception, is caught and rethrown as a new PlugNotasServiceException built from
	 * the caught exception.
	 */
	private String getToken(NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		if(configGateway == null || Validate.isNullOrEmpty(configGateway.getToken()))
			throw new PlugNotasServiceException("Não foi possível encontrar o token na configuração do gateway");
		
		try {
			// The server hash is the AES key, and it is read from a new ApplicationBaseManager on
			// every call, so no key is cached here.
			ApplicationBaseManager manager = ObjectManagerServerCache.getInstance().newInstance(ApplicationBaseManager.class);
			
			String hash = manager.getHash();
			
			if(Validate.isNullOrEmpty(hash))
				throw new PlugNotasServiceException("Hash do servidor não encontrado.");
			
			// the stored token is AES-encrypted with the server hash
			return EncryptorUtil.decryptAES(configGateway.getToken(), hash);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e);
		} 
		
	}
	
	/**
	 * Uploads the certificate as a multipart form with the fields arquivo, senha and email. With
	 * no codigoIntegracao it POSTs to "certificado" to create one; with a code such as "abc" it
	 * PUTs to "certificado/abc" to replace that certificate. On success it returns the parsed
	 * body.
	 */
	public PlugNotasResponse cadastrarCertificado(NotaFiscalServicoGateway configGateway, String email, String senha, File arquivo, String codigoIntegracao) throws PlugNotasServiceException {
		
		// Each call spawns its own Unirest instance, so the verifySsl setting and the connection
		// pool stay local to this request; the finally block shuts the instance down whether the
		// call succeeds or throws.
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "certificado";
		
			HttpResponse<PlugNotasResponse> response = null;
			// Both null and "" take the create branch; only a non-empty code produces the PUT
			// path.
			if (Validate.isNullOrEmpty(codigoIntegracao)) {
				response = unirest.post(url)
						.headers(headers)
						.field("arquivo", arquivo)
						.field("senha", senha)
						.field("email", email)
						.asObject(PlugNotasResponse.class);
				
			} else {
				response = unirest.put(url +"/" + codigoIntegracao)
						.headers(headers)
						.field("arquivo", arquivo)
						.field("senha", senha)
						.field("email", email)
						.asObject(PlugNotasResponse.class);
			}
			
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao cadastrar certificado: resposta nula.");
			
			System.out.println("PlugNotasService.cadastrarCertificado() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
	
			// Unirest counts 2xx statuses as success; any other status goes to buildStringError
			// for a readable message.
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Fetches one certificate by its integration code from "certificado/{code}". A 404 returns
	 * null, so callers can treat an unknown code as absent rather than as an error. Every other
	 * failed status throws.
	 */
	public PlugNotasCertificadoResponse consultarCertificado(String codigoIntegracao, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "certificado";
		
			HttpResponse<PlugNotasCertificadoResponse> response = unirest.get(url+"/"+codigoIntegracao)
					.headers(headers)
					.asObject(PlugNotasCertificadoResponse.class);
			
			
			System.out.println("PlugNotasService.consultarCertificado() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao consultar certificado: resposta nula.");
			
			if (!response.isSuccess()) {
				
				if(response.getStatus() == 404)
					return null;
				
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Creates or updates the company's webhook at "empresa/{cnpj}/webhook". It first GETs the
	 * current webhook to choose between POST (create) and PUT (update). The body always asks for
	 * method POST to webhookUrl, with an Authorization header set to webhookToken and a
	 * default-built PlugNotasWebhookNfse section.
	 */
	public PlugNotasResponse cadastrarWebhookEmpresa(String cnpj, String webhookUrl, String webhookToken, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
			
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "empresa/"+cnpj+"/webhook";
		
			
			PlugNotasWebhookHeaders header = new PlugNotasWebhookHeaders();
			header.setAuthorization(webhookToken);
			
			PlugNotasWebhook request = new PlugNotasWebhook();
			request.setMethod("POST");
			request.setUrl(webhookUrl);
			request.setHeaders(header);
			request.setNfse(new PlugNotasWebhookNfse());
			
			// Starts as false, so a successful lookup leads to a PUT that overwrites the existing
			// webhook; only the 400 branch below switches to POST.
			boolean isInsert = false;
			
			HttpResponse<PlugNotasWebhook> responseConsulta = unirest.get(url)
					.headers(headers)
					.asObject(PlugNotasWebhook.class);
			
			
			System.out.println("PlugNotasService.consultarWebhook() -> codigo de retorno: "+responseConsulta.getStatus()+" - "+responseConsulta.getStatusText());
			
			if (responseConsulta == null) {
				throw new PlugNotasServiceException("Erro ao consultar webhook: resposta nula.");
			}
			
			// Any failed status other than 400 aborts here, before any write is attempted.
			if (!responseConsulta.isSuccess()) {
				
				// a 400 on lookup means no webhook is registered yet
				if(400 != responseConsulta.getStatus()) {
					String error = buildStringError(responseConsulta);
					throw new PlugNotasServiceException(error);
				}	
				
				isInsert = true;
			}
				
			
			HttpResponse<PlugNotasResponse> response = null;
			// The insert and update requests send the same body to the same URL and differ only in
			// the HTTP verb.
			if (isInsert) {
				response = unirest.post(url)
						.headers(headers)
						.body(request)
						.asObject(PlugNotasResponse.class);
			} else {
				response = unirest.put(url)
						.headers(headers)
						.body(request)
						.asObject(PlugNotasResponse.class);
			}
			
			System.out.println("PlugNotasService.cadastrarWebhookEmpresa() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao cadastrar webhook para a empresa: resposta nula.");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * The caller decides between insert and update. POST to "empresa" creates the company, while
	 * PATCH to "empresa/{cpfCnpj}" updates it using the CPF/CNPJ carried in the request. An update
	 * therefore needs request.getCpfCnpj() set, or the path ends in "/null".
	 */
	public PlugNotasResponse cadastrarEmpresa(PlugNotasEmpresa request, boolean isInsert, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "empresa";
		
			HttpResponse<PlugNotasResponse> response = null;
			// No lookup is made here; unlike the webhook, choosing insert or update is left to the
			// caller.
			if (isInsert) {
				
				response = unirest.post(url)
						.headers(headers)
						.body(request)
						.asObject(PlugNotasResponse.class);
				
			} else {
				
				response = unirest
						.patch(url+"/"+request.getCpfCnpj())
						.headers(headers)
						.body(request)
						.asObject(PlugNotasResponse.class);
			}
			
			System.out.println("PlugNotasService.cadastrarEmpresa() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao cadastrar empresa: resposta nula.");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Looks up a company at "empresa/{cnpj}". A 404 returns null, so callers can tell a company
	 * that is not registered from a failed call. Other failed statuses throw.
	 */
	public PlugNotasEmpresaResponse consultarEmpresaCnpj(String cnpj, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "empresa";
		
			HttpResponse<PlugNotasEmpresaResponse> response = unirest.get(url+"/"+cnpj)
					.headers(headers)
					.asObject(PlugNotasEmpresaResponse.class);
			
			System.out.println("PlugNotasService.consultarEmpresa() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao consultar empresa: resposta nula.");
			
			if (!response.isSuccess()) {
				
				if(response.getStatus() == 404)
					return null;
				
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Posts the whole list as one JSON array to "nfse" and returns a single response for the
	 * batch. Connect and socket timeouts are 120000 ms each, which is two minutes, only on this
	 * request.
	 */
	public PlugNotasNotaFiscalResponse emitirNotaFiscalServico(ArrayList<PlugNotasNotaFiscalRequest> request, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "nfse";
		
			System.out.println("PlugNotasService.emitirNotaFiscalServico() -> quantidade de notas request: "+request.size());
			
			// The start and end timestamps bracket the HTTP call so the log shows how long the
			// batch took.
			System.out.println("Inicio: "+DateUtil.getTimestamp());

			HttpResponse<PlugNotasNotaFiscalResponse> response = unirest.post(url)
					.headers(headers)
					.body(request)
					.connectTimeout(120000)
					.socketTimeout(120000)
					.asObject(PlugNotasNotaFiscalResponse.class);
			

			System.out.println("Fim: "+DateUtil.getTimestamp());
			System.out.println("PlugNotasService.emitirNotaFiscalServico() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao emitir nota: resposta nula.");
			
			if (!response.isSuccess()) {
				
				// For 500 and 502 the body is not parsed; the message holds only the status code
				// and status text.
				if(response.getStatus() == 502 || response.getStatus() == 500)
					throw new PlugNotasServiceException("Erro no serviço do PlugNotas: " + response.getStatus() +" - " + response.getStatusText());
				
				// For 400 and 409 the parsed body is returned instead of an exception, so the
				// caller must inspect the response itself to detect these outcomes.
				if (response.getStatus() == 400) {
					return response.getBody();
				}
				
				if (response.getStatus() == 409) {
					return response.getBody();
				}
				
				// Any other failed status, such as 401 or 404, throws using the message from
				// buildStringError.
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Posts identificacaoNota, wrapped in a PlugNotasIdentificacaoNota, to "nfse/resolve/{code}".
	 * Any failed status throws. On success it returns the parsed PlugNotasResponse.
	 */
	public PlugNotasResponse resolverNota(String codigoIntegracaoNota, String identificacaoNota, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "nfse/resolve/"+codigoIntegracaoNota;
		
			
			PlugNotasIdentificacaoNota body = new PlugNotasIdentificacaoNota(identificacaoNota);
			
			HttpResponse<PlugNotasResponse> response = unirest.post(url)
					.headers(headers)
					.body(body)
					.asObject(PlugNotasResponse.class);
			
			System.out.println("PlugNotasService.resolverNota() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao resolver nota: resposta nula.");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Has the same shape as resolverNota, but posts to "nfse/cancelar/{code}". A success result
	 * reports only what the API returned.
	 */
	public PlugNotasResponse cancelarNota(String codigoIntegracaoNota, String identificacaoNota, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "nfse/cancelar/"+codigoIntegracaoNota;
		
			
			PlugNotasIdentificacaoNota body = new PlugNotasIdentificacaoNota(identificacaoNota);
			
			HttpResponse<PlugNotasResponse> response = unirest.post(url)
					.headers(headers)
					.body(body)
					.asObject(PlugNotasResponse.class);
			
			System.out.println("PlugNotasService.cancelarNota() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao cancelar nota: resposta nula.");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Returns one page of invoices for an issuer over a date range from "nfse/consultar/periodo".
	 * The caller passes back hashProximaPagina to move to the next page. All four filters travel
	 * as query-string parameters, and Unirest converts the Date objects to text.
	 */
	public PlugNotasPeriodoResponse consultarNotasPorPeriodo(String cpfCnpj, Date dataInicial, Date dataFinal, String hashProximaPagina, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);

			// The CPF/CNPJ is passed through StringUtil before it goes into the query string, and
			// the result replaces the parameter's local value.
			cpfCnpj = StringUtil.removeCaracteresEspeciaisEFormatacao(cpfCnpj);

			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "nfse/consultar/periodo";
		
			HttpResponse<PlugNotasPeriodoResponse> response = unirest.get(url)
					.headers(headers)
					.queryString("cpfCnpj", cpfCnpj)
					.queryString("dataInicial", dataInicial)
					.queryString("dataFinal", dataFinal)
					.queryString("hashProximaPagina", hashProximaPagina)
					.asObject(PlugNotasPeriodoResponse.class);
			
			System.out.println("PlugNotasService.consultarNota() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
			
			if (response == null)
				throw new PlugNotasServiceException("Erro ao consultar notas por período: resposta nula.");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Fetches the full invoice from "nfse/{code}" and maps it into the same bean type that
	 * emitirNotaFiscalServico sends. Unlike the certificate and company lookups, a 404 here throws
	 * rather than returning null.
	 */
	public PlugNotasNotaFiscalRequest consultarNota(String codigoIntegracao, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "nfse/"+codigoIntegracao;
		
			HttpResponse<PlugNotasNotaFiscalRequest> response = unirest.get(url)
					.headers(headers)
					.asObject(PlugNotasNotaFiscalRequest.class);
			
			System.out.println("PlugNotasService.consultarNota() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
	
			if (response == null)
				throw new PlugNotasServiceException("Erro ao consultar nota: resposta nula.");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			return response.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Fetches the summary from "nfse/consultar/{code}", adding "/{cnpj}" when a CNPJ is given. The
	 * API answers with a list, and only the first element is returned. A null or empty list
	 * throws.
	 */
	public PlugNotasNotaFiscalResumo consultarResumoNota(String codigoIntegracao, String cnpj, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = PlugNotasService.getInstance().getToken(configGateway);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
			
			unirest.config().verifySsl(true);
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente()) + "nfse/consultar/"+codigoIntegracao;
		
			// For example, code "abc" and cnpj "123" give ".../nfse/consultar/abc/123", while an
			// empty cnpj leaves ".../nfse/consultar/abc".
			if(!Validate.isNullOrEmpty(cnpj))
				url += "/"+cnpj;
			
			HttpResponse<List<PlugNotasNotaFiscalResumo>> response = unirest.get(url)
					.headers(headers)
					.asObject(new GenericType<List<PlugNotasNotaFiscalResumo>>(){});
			
			System.out.println("PlugNotasService.consultarResumoNota() -> codigo de retorno: "+response.getStatus()+" - "+response.getStatusText());
	
			if (response == null)
				throw new PlugNotasServiceException("Erro ao consultar nota: resposta nula.");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			List<PlugNotasNotaFiscalResumo> notas =  response.getBody();
			
			if(Validate.isEmpty(notas))
				throw new PlugNotasServiceException("Erro ao consultar nota. Retorno nulo.");
			
			return notas.get(0);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Downloads the invoice PDF from "nfse/pdf/{code}" as raw bytes, with no JSON mapping. On
	 * success the body bytes are returned unchanged.
	 */
	public byte[] downloadPDFNotaFiscal(String codigoIntegracao, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = this.getToken(configGateway);
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			headers.put("x-api-key", token);
		
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente())+"nfse/pdf/"+codigoIntegracao;
			
			HttpResponse<byte[]> response = unirest.get(url)
					.headers(headers)
					.asBytes();
	
			if (response == null)
				throw new PlugNotasServiceException("Erro ao processar o download do PDF: resposta nula");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			byte[] pdfBytes = response.getBody();
			
			return pdfBytes;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}
	
	/**
	 * Downloads the invoice XML from "nfse/xml/{code}" as raw bytes and sends an Accept header
	 * asking for application/xml.
	 */
	public byte[] downloadXMLNotaFiscal(String codigoIntegracao, NotaFiscalServicoGateway configGateway) throws PlugNotasServiceException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String token = this.getToken(configGateway);
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			headers.put("Accept", "application/xml");
			headers.put("x-api-key", token);
			
			String url = PlugNotasService.getInstance().getUrlApi(configGateway.getAmbiente())+"nfse/xml/"+codigoIntegracao;
			
			HttpResponse<byte[]> response = unirest.get(url)
					.headers(headers)
					.asBytes();
	
			if (response == null)
				throw new PlugNotasServiceException("Erro ao processar o download do XML: resposta nula");
			
			if (!response.isSuccess()) {
				String error = buildStringError(response);
				throw new PlugNotasServiceException(error);
			}
			
			// A 202 counts as success, so it passes the check above. It is tested separately to
			// report that the XML is still being generated rather than to return an empty or
			// partial body.
			if(response.getStatus() == 202)
				throw new PlugNotasServiceException("O xml está em processamento, aguarde alguns minutos e tente novamente.");
			
			byte[] xmlBytes = response.getBody();
			
			return xmlBytes;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlugNotasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
		
	}

	
	/**
	 * Builds a readable message from a failed response. A null response gives a fixed text.
	 * Otherwise it tries to map the error body into PlugNotasErrorResponse. If mapping yields
	 * null, it returns the raw body kept by Unirest's parsing error or, failing that, the code and
	 * status text, such as "Ocorreu um erro: Código 422, Descrição: Unprocessable Entity".
	 */
	public static String buildStringError(HttpResponse<?> resposta) {
		
		if(resposta == null)
			return "Sem resposta da API do PlugNotas";
		
		PlugNotasErrorResponse ex = resposta.mapError(PlugNotasErrorResponse.class);
		
		if(ex == null) {
			if(resposta.getParsingError().isPresent())
				return resposta.getParsingError().get().getOriginalBody();
			else
				return "Ocorreu um erro: Código "+resposta.getStatus()+", Descrição: "+resposta.getStatusText();
		}
		
		// When the mapped error carries a message, that message is used, and the arquivo detail
		// from its data part is added after " \n " when present.
		if(ex != null && ex.getError() != null && ex.getError().getMessage() != null) {
			String msg = ex.getError().getMessage();
			
			if(ex.getError().getData() != null && ex.getError().getData().getArquivo() != null)
				msg += " \n "+ex.getError().getData().getArquivo();
			return msg;
		}
		// This is reached when the body was mapped but had no error message; it uses the same two
		// fallbacks as the null-mapping branch above.
		if(resposta.getParsingError().isPresent())
			return resposta.getParsingError().get().getOriginalBody();
		return "Ocorreu um erro: Código "+resposta.getStatus()+", Descrição: "+resposta.getStatusText();
	}
	
	
	
}
