/*
 * Client for the Asaas account onboarding API, covering sub-account creation and updates, document
 * listing and upload, status checks, account settings, the main bank account and paged account
 * lookups. Each request method joins AsaasService's base URL for the chosen environment with a /v3
 * path, sends the API token in the access_token header and turns the JSON reply into a response
 * object. Most requests use a fresh Unirest instance that is shut down in finally, while the
 * document upload builds a multipart POST with Apache HttpClient. Non-2xx replies, transport
 * errors and parse errors all reach the caller as AsaasServiceException. Apart from the lazy
 * singleton the class keeps no state, so its calls can be made in any order.
 */
package financeiro.webservice.asaas;

import base.manager.local.http.GsonClassConverter;
import base.manager.local.http.GsonSqlOnlyDateConverter;
import base.manager.local.http.GsonSqlTimestampNoTZDataConverter;
import base.server.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.webservice.AsaasServiceException;
import financeiro.webservice.asaas.client.AsaasResponseError;
import financeiro.webservice.asaas.conta.AsaasConsultaConta;
import financeiro.webservice.asaas.conta.AsaasCreateAccountRequest;
import financeiro.webservice.asaas.conta.AsaasCreateAccountResponse;
import financeiro.webservice.asaas.conta.AsaasCreateBankAccountRequest;
import financeiro.webservice.asaas.conta.AsaasCreateBankAccountResponse;
import financeiro.webservice.asaas.conta.AsaasEnableAutomaticTransferRequest;
import financeiro.webservice.asaas.conta.AsaasEnableAutomaticTransferResponse;
import financeiro.webservice.asaas.conta.AsaasStatusContaResponse;
import financeiro.webservice.asaas.conta.AsaasUpdateAccountBasicDataRequest;
import financeiro.webservice.asaas.conta.AsaasUpdateAccountBasicDataResponse;
import financeiro.webservice.asaas.documentacao.AsaasAnexoDocumentoResponse;
import financeiro.webservice.asaas.documentacao.AsaasDocumentacaoResponseWrapper;
import financeiro.webservice.asaas.seguranca.AsaasRecuperarChaveRequest;
import financeiro.webservice.asaas.seguranca.AsaasRecuperarChaveResponse;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;

import kong.unirest.GetRequest;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class AsaasServiceCredenciamento {

	/**
	 * Holds the single shared instance, created on the first getInstance call; it is the only
	 * field, so sharing it between threads shares no mutable data.
	 */
	private static AsaasServiceCredenciamento instance;

	private AsaasServiceCredenciamento() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create
	 * their own instance.
	 */
	public static synchronized AsaasServiceCredenciamento getInstance() {
		if (instance == null) {
			instance = new AsaasServiceCredenciamento();
		}

		return instance;
	}

	/**
	 * Turns an environment name into a base URL by asking Application for the asaas.url setting,
	 * passing the production or sandbox constant as the second argument. For example,
	 * "HOMOLOGACAO" takes the same branch as "SANDBOX" and passes URL_SANDBOX. The comparisons are
	 * exact and case-sensitive.
	 */
	public String getUrlApi(String ambiente) {
		if ("PRODUCAO".equals(ambiente)) {
			return Application.getInstance().url("asaas.url", AsaasService.URL_PRODUCAO);
		} else if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) {
			return Application.getInstance().url("asaas.url", AsaasService.URL_SANDBOX);
		}
		// Any other name, including null, gives null. The request methods below build their URLs
		// with AsaasService's getUrlApi, not with this method.
		return null;
	}

	/**
	 * Creates an account by POSTing the request object, serialized by Unirest's object mapper, to
	 * /v3/accounts, and returns the parsed body on success.
	 */
	public AsaasCreateAccountResponse criarConta(AsaasCreateAccountRequest contaBancaria, String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.criarConta()");
		// Each call spawns its own Unirest instance, so no connection pool or configuration is
		// shared with other calls or with the global Unirest.
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/accounts";
			System.out.println(url);
			HttpResponse<AsaasCreateAccountResponse> resposta = unirest.post(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.body(contaBancaria)
					.asObject(AsaasCreateAccountResponse.class);
			System.out.println("AsaasService.criarConta() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			// isSuccess is true only for 2xx statuses. A 401 gets a fixed message about the key or
			// source IP, and any other failure parses the error body into AsaasResponseError and
			// formats it through AsaasService.buildStringError.
			if (!resposta.isSuccess()) {
				if (resposta.getStatus() == 401) {
					throw new AsaasServiceException("Acesso não autorizado para a chave de acesso cadastrado ou o IP de origem da requisição");
				} else {
					throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
				}
			}
			return resposta.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex);
		} finally {
			// Runs on both success and failure, so the spawned instance's connections are released
			// even when mapping throws.
			unirest.shutDown();
		}
	}

	/**
	 * POSTs basic registration data to /v3/myAccount/commercialInfo and handles the reply exactly
	 * as criarConta does, including the 401 case.
	 */
	public AsaasUpdateAccountBasicDataResponse updateDadosCadastraisConta(AsaasUpdateAccountBasicDataRequest contaBancaria, String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.updateDadosCadastraisConta()");
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/myAccount/commercialInfo";
			System.out.println(url);
			HttpResponse<AsaasUpdateAccountBasicDataResponse> resposta = unirest.post(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.body(contaBancaria)
					.asObject(AsaasUpdateAccountBasicDataResponse.class);
			System.out.println("AsaasService.criarConta() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()) {
				if (resposta.getStatus() == 401) {
					throw new AsaasServiceException("Acesso não autorizado para a chave de acesso cadastrado ou o IP de origem da requisição");
				} else {
					throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
				}
			}
			return resposta.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex);
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * GETs the document list from /v3/myAccount/documents. Unlike criarConta, the catch passes on
	 * only the message, so the caller loses the original exception type and stack trace.
	 */
	public AsaasDocumentacaoResponseWrapper consultarDocumentacao(String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.consultarDocumentacao()");
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/myAccount/documents";
			System.out.println(url);
			HttpResponse<AsaasDocumentacaoResponseWrapper> resposta = unirest.get(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.asObject(AsaasDocumentacaoResponseWrapper.class);
			System.out.println("AsaasService.consultarDocumentacao() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()) {
				if (resposta.getStatus() == 401) {
					throw new AsaasServiceException("Acesso não autorizado para a chave de acesso cadastrado ou o IP de origem da requisição");
				} else {
					throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
				}
			}
			return resposta.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Uploads one file for the document slot named by doc's Asaas id. The request is a multipart
	 * POST with a "type" text part and a "documentFile" binary part, and the reply is parsed by
	 * hand with Gson.
	 */
	public AsaasAnexoDocumentoResponse enviarDocumento(BoletoGatewayDocumento doc, File file, String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.enviarDocumento() -> doc-id -> " + doc.getAsaasId());
		System.out.println("AsaasService.enviarDocumento() -> filename -> " + file.getName());
		System.out.println("AsaasService.enviarDocumento() -> type -> " + doc.getAsaasTipo());
		CloseableHttpClient client = null;
		try {
			// The Asaas document id becomes the last path segment; appending the empty string
			// changes nothing.
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/myAccount/documents/" + doc.getAsaasId() + "";
			System.out.println("AsaasService.enviarDocumento() url -> " + url);
			client = HttpClients.createDefault();
			HttpPost httpPost = new HttpPost(url);
			// No Content-Type header is set here because the multipart entity supplies its own,
			// including the boundary that the server needs to split the parts.
			httpPost.addHeader("access_token", tokenApi);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.addTextBody("type", doc.getAsaasTipo());
			// Sent as application/octet-stream under the file's own name, whatever its real type,
			// so the server gets the file name but no specific media type.
			builder.addBinaryBody("documentFile", file, ContentType.APPLICATION_OCTET_STREAM, file.getName());

			HttpEntity multipart = builder.build();
			httpPost.setEntity(multipart);

			CloseableHttpResponse response = client.execute(httpPost);
			System.out.println(response.getStatusLine().getStatusCode());
			// A 401 gets a fixed message. Other non-2xx statuses are decoded from the error body
			// into AsaasResponseError; only a success body is parsed as an AsaasAnexoDocumentoResponse.
			if (response.getStatusLine().getStatusCode() == 401) {
				throw new AsaasServiceException("Acesso não autorizado para a chave de acesso cadastrado ou o IP de origem da requisição");
			}
			// The body is read only after the 401 check. EntityUtils consumes the stream, so the
			// same string is reused for both the error and the success parse.
			String json = EntityUtils.toString(response.getEntity());
			System.out.println(json);
			// The status is checked by hand as a 2xx range: for example, 400 goes to the
			// AsaasResponseError parse and 201 to the AsaasAnexoDocumentoResponse parse.
			if (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 300) {
				throw new AsaasServiceException(AsaasService.buildStringError(new Gson().fromJson(json, AsaasResponseError.class)));
			}
			return new Gson().fromJson(json, AsaasAnexoDocumentoResponse.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex.getMessage());
		} finally {
			// Closes the client on every path; an IOException while closing is only printed, so it
			// cannot replace the result or the exception from the try block.
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * GETs the account's registration status from /v3/myAccount/status/ with a trailing slash,
	 * handling errors like consultarDocumentacao.
	 */
	public AsaasStatusContaResponse consultarSituacaoCadastralConta(String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.consultarSituacaoCadastralConta()");
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/myAccount/status/";
			System.out.println(url);
			HttpResponse<AsaasStatusContaResponse> resposta = unirest.get(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.asObject(AsaasStatusContaResponse.class);
			System.out.println("AsaasService.consultarSituacaoCadastralConta() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()) {
				if (resposta.getStatus() == 401) {
					throw new AsaasServiceException("Acesso não autorizado para a chave de acesso cadastrado ou o IP de origem da requisição");
				} else {
					throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
				}
			}
			return resposta.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * POSTs the automatic-transfer flag to /v3/accounts/updateConfig. The flag is logged first, so
	 * enable must not be null.
	 */
	public AsaasEnableAutomaticTransferResponse habilitarTransferenciaAutomatica(AsaasEnableAutomaticTransferRequest enable, String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.habilitarTransferenciaAutomatica() -> enable: " + enable.isEnableAutomaticTransfer());
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/accounts/updateConfig";
			System.out.println(url);
			HttpResponse<AsaasEnableAutomaticTransferResponse> resposta = unirest.post(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.body(enable)
					.asObject(AsaasEnableAutomaticTransferResponse.class);
			System.out.println("AsaasService.habilitarTransferenciaAutomatica() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()) {
				if (resposta.getStatus() == 401) {
					throw new AsaasServiceException("Acesso não autorizado para a chave de acesso cadastrado ou o IP de origem da requisição");
				} else {
					throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
				}
			}
			return resposta.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex);
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Decides whether a gateway account counts as accredited using only locally stored fields,
	 * without calling the API.
	 */
	public boolean isContaCredenciada(BoletoGateway gateway) {
		if (BoletoGateway.ASAAS_CONTA_CLIENTE.equals(gateway.getAsaasTipoConta())) {
			//conta do cliente é sempre considerada aprovada
			return true;
		}
		// equals is called on the constant, so a null status on the gateway gives false instead of
		// an exception.
		return BoletoGateway.ASAAS_STATUS_CONTA_APROVADA.equals(gateway.getAsaasStatusConta());
	}

	/**
	 * Registers the main bank account at /v3/bankAccounts/mainAccount. This method has no separate
	 * 401 branch, so every non-2xx status, 401 included, is reported through buildStringError.
	 */
	public AsaasCreateBankAccountResponse criarContaBancaria(AsaasCreateBankAccountRequest contaBancaria, String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.criarContaBancaria()");
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/bankAccounts/mainAccount";
			System.out.println(url);
			System.out.println("params: " + contaBancaria);
			HttpResponse<AsaasCreateBankAccountResponse> resposta = unirest.post(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.body(contaBancaria)
					.asObject(AsaasCreateBankAccountResponse.class);
			System.out.println("AsaasService.criarContaBancaria() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()) {
				throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
			}
			return resposta.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * POSTs the key-recovery request to /v3/accounts/updateConfig, the same path used by
	 * habilitarTransferenciaAutomatica; only the body type and the response type differ. Like
	 * criarContaBancaria, it has no separate 401 branch.
	 */
	public AsaasRecuperarChaveResponse recuperarSenhaAcesso(AsaasRecuperarChaveRequest req, String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.recuperarSenhaAcesso() -> account id: " + req.getId());
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/accounts/updateConfig";
			System.out.println(url);
			HttpResponse<AsaasRecuperarChaveResponse> resposta = unirest.post(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.body(req)
					.asObject(AsaasRecuperarChaveResponse.class);
			System.out.println("AsaasService.recuperarSenhaAcesso() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()) {
				throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
			}
			return resposta.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex);
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Builds the Gson setup used for account lookups, so that java.sql Date, Timestamp and Class
	 * fields in the response classes are read by the project's converters.
	 */
	private GsonBuilder getGsonBuilderForWebhook() {
		GsonBuilder builder = new GsonBuilder();
		// Applies to date types that have no adapter of their own, such as java.util.Date.
		// serializeNulls affects only output, not parsing.
		builder = builder.setDateFormat("yyyy-MM-dd");
		builder = builder.serializeNulls();
		// conversores para datas sql e classes
		builder.registerTypeHierarchyAdapter(Date.class, new GsonSqlOnlyDateConverter());
		builder.registerTypeHierarchyAdapter(Timestamp.class, new GsonSqlTimestampNoTZDataConverter());
		builder.registerTypeHierarchyAdapter(Class.class, new GsonClassConverter());
		return builder;
	}

	/**
	 * Looks up accounts by walletId one page at a time. The reply is read as a raw String and
	 * parsed with the builder above rather than Unirest's object mapper.
	 */
	public AsaasConsultaConta consultarConta(String walletId, Integer offset, String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.consultarConta() walletId: " + walletId + " -> offset: " + offset);
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/accounts";
			System.out.println(url);
			HttpResponse<String> resposta = unirest.get(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.queryString("walletId", walletId)
					.queryString("offset", offset)
					.queryString("limit", 100)
					.asString();
			System.out.println("AsaasService.consultarConta() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()) {
				// mapError parses the same raw string body into AsaasResponseError.
				throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
			}
			// A new Gson is built for each call; the builder is cheap to rebuild and holds no
			// state between calls.
			return getGsonBuilderForWebhook().create().fromJson(resposta.getBody(), AsaasConsultaConta.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Same as consultarConta, but the filter name and value are given by the caller. value must
	 * not be null, because its toString is called in the first log line before the try block.
	 */
	public AsaasConsultaConta consultarContaV2(String field, Object value, Integer offset, String ambiente, String tokenApi) throws AsaasServiceException {
		System.out.println("AsaasService.consultarContaV2() field: " + field + "=" + value.toString() + " -> offset: " + offset);
		UnirestInstance unirest = Unirest.spawnInstance();
		try {
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/accounts";
			System.out.println(url);
			HttpResponse<String> resposta = unirest.get(url)
					.header("Content-Type", "application/json")
					.header("access_token", tokenApi)
					.queryString(field, value)
					.queryString("offset", offset)
					.queryString("limit", 100)
					.asString();
			System.out.println("AsaasService.consultarConta() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (!resposta.isSuccess()) {
				throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
			}
			return getGsonBuilderForWebhook().create().fromJson(resposta.getBody(), AsaasConsultaConta.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AsaasServiceException(ex.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

}
