/*
 * Wraps the Asaas REST API: creating, querying and cancelling charges, tokenizing cards, reading
 * statements, balance and customers, downloading boleto PDFs and managing webhook configuration.
 * Most remote calls follow one path: resolve the base URL from the environment name with
 * getUrlApi, record an AsaasRequestLog row through registrarLogRequest, spawn a private
 * UnirestInstance, send the request with the token in the access_token header, and shut the
 * instance down in finally. The webhook and PDF calls skip the log row. Failed responses become
 * AsaasServiceException messages, mostly built by buildStringError, while the webhook calls return
 * an empty Optional instead. The class keeps no per-call fields, so the one shared object is the
 * lazily created singleton.
 */
package financeiro.webservice.asaas;

import base.manager.local.http.GsonClassConverter;
import base.manager.local.http.GsonSqlDateConverter;
import base.manager.local.http.GsonSqlOnlyDateConverter;
import base.manager.local.http.GsonSqlTimestampConverter;
import base.manager.local.http.GsonSqlTimestampNoTZDataConverter;
import base.server.Application;
import base.util.validate.Validate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import financeiro.manager.impl.swa.pay.pix.PixException;
import financeiro.persistencia.tables.asaas.AsaasRequestLog;
import financeiro.webservice.AsaasServiceException;
import financeiro.webservice.asaas.cartao.CartaoCreditoTokenizacaoRequest;
import financeiro.webservice.asaas.cartao.CartaoCreditoTokenizacaoResponse;
import financeiro.webservice.asaas.client.AsaasClientResponse;
import financeiro.webservice.asaas.client.AsaasResponseError;
import financeiro.webservice.asaas.client.AsaasResponseErrorItem;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaDeleteResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaIdentificationFieldResponse;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaRequest;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaResponse;
import financeiro.webservice.asaas.cobranca.AsaasConsultaCobranca;
import financeiro.webservice.asaas.conta.AsaasSaldoConta;
import financeiro.webservice.asaas.extrato.AsaasExtratoResponseWrapper;
import financeiro.webservice.asaas.util.AsaasYyyyMmDdDateTypeAdapter;
import financeiro.webservice.asaas.webhook.AsaasWebhookDTO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.GetRequest;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestException;
import kong.unirest.UnirestInstance;

import org.apache.commons.io.FileUtils;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class AsaasService {
    /**
     * Created on the first getInstance call and reused afterwards; the class has no other mutable
     * field.
     */
    private static AsaasService instance;

    public static final String URL_PRODUCAO = "https://api.asaas.com";
    public static final String URL_SANDBOX = "https://sandbox.asaas.com/api";


    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private AsaasService() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both see null and build
     * separate objects. Methods inside the class call getInstance() rather than using this, which
     * resolves to the same object.
     */
    public static synchronized AsaasService getInstance() {
        if (instance == null) instance = new AsaasService();
        return instance;
    }

    /**
     * Maps the environment name to a base URL. PRODUCAO uses the production constant; SANDBOX and
     * HOMOLOGACAO both use the sandbox constant. Both branches read the same asaas.url key and
     * differ only in the default passed to Application.url. Any other value, including null,
     * returns null.
     */
    public String getUrlApi(String ambiente) {
        if ("PRODUCAO".equals(ambiente)) return Application.getInstance().url("asaas.url", URL_PRODUCAO);
        if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) return Application.getInstance().url("asaas.url", URL_SANDBOX);
        return null;
    }

    /**
     * Builds a Gson configuration whose date handling depends on incluirTz. It is returned unbuilt
     * so that callers can add adapters before create(). Nulls are serialized, so absent fields are
     * written as JSON null rather than omitted.
     */
    public GsonBuilder getGsonBuilder(boolean incluirTz) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // With incluirTz the pattern carries a 'T' separator and a numeric zone offset; without it
        // the date and time are separated by a space and no zone is written.
        gsonBuilder = gsonBuilder.setDateFormat(incluirTz ?
                "yyyy-MM-dd'T'HH:mm:ssZ":
                "yyyy-MM-dd HH:mm:ss");
        gsonBuilder = gsonBuilder.serializeNulls();
        gsonBuilder.registerTypeHierarchyAdapter(java.sql.Date.class, new GsonSqlDateConverter());
        // The timestamp converter follows the same incluirTz choice as the date pattern above, so
        // plain dates and Timestamps use matching time-zone handling.
        gsonBuilder.registerTypeHierarchyAdapter(java.sql.Timestamp.class,  incluirTz ?
                new GsonSqlTimestampConverter():
                new GsonSqlTimestampNoTZDataConverter());
        gsonBuilder.registerTypeHierarchyAdapter(Class.class, new GsonClassConverter());
        return gsonBuilder;
    }

    /**
     * Date-only variant: dates use the yyyy-MM-dd pattern and the only-date converter. Besides
     * webhook use, it is the parser for every response that is read as a String and decoded by
     * hand below.
     */
    public GsonBuilder getGsonBuilderForWebhook() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder = gsonBuilder.setDateFormat("yyyy-MM-dd");
        gsonBuilder = gsonBuilder.serializeNulls();
        gsonBuilder.registerTypeHierarchyAdapter(java.sql.Date.class, new GsonSqlOnlyDateConverter());
        gsonBuilder.registerTypeHierarchyAdapter(java.sql.Timestamp.class,  new GsonSqlTimestampNoTZDataConverter());
        gsonBuilder.registerTypeHierarchyAdapter(Class.class, new GsonClassConverter());
        return gsonBuilder;
    }

    /**
     * Posts to the charge's refund endpoint with no body and returns the mapped charge. The log
     * row is labelled CARTAO.
     */
    public AsaasCobrancaConsultaUnicaResponse cancelarCobrancaCartao(String asaasCobrancaId, String ambiente, String tokenApi) throws AsaasServiceException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            // The charge id is appended to the path unencoded, so it must already be a valid path
            // segment.
            String url = getInstance().getUrlApi(ambiente) + "/v3/payments/" + asaasCobrancaId + "/refund";
            // The logged endpoint is a fixed label without the charge id, so every refund shares
            // one log key.
            getInstance().registrarLogRequest(tokenApi,  "/v3/payments/refund", "CARTAO");
            System.out.println("AsaasService.cancelarCobrancaCartao() -> " + asaasCobrancaId);
            HttpResponse<AsaasCobrancaConsultaUnicaResponse> resposta = unirest
                    .post(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .asObject(AsaasCobrancaConsultaUnicaResponse.class);

            // On failure, only the first error item's description is used for the message. A
            // failure whose error body has no items skips the throw and falls through to return
            // the body.
            if (!resposta.isSuccess()) {
                System.out.println("AsaasService.cancelarCobrancaCartao() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
                AsaasResponseError ex = resposta.mapError(AsaasResponseError.class);
                if (ex != null && !Validate.isEmpty(ex.getErrors())) {
                    AsaasResponseErrorItem it = ex.getErrors().get(0);
                    throw new AsaasServiceException(it.getDescription());
                }
            }

            return resposta.getBody();
        } catch (Exception e) {
            // The AsaasServiceException thrown above is also caught here and rewrapped. Its
            // message is kept and the first exception becomes the cause.
            e.printStackTrace();
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Creates a charge and returns the API's response object. The due-date check runs before any
     * network call or log row, so an overdue request leaves no trace in AsaasRequestLog.
     */
    public AsaasCobrancaResponse criarCobranca(AsaasCobrancaRequest cobranca, String ambiente, String tokenApi, Integer idPerfil, String tipoReferencia, Integer idReferencia) throws AsaasServiceException {
        // Rejects the request when compareOnlyDates returns a negative value for the due date
        // against the current SQL date. A charge due today compares as 0 and passes.
        if (DateUtil.compareOnlyDates(cobranca.getDueDate(), DateUtil.getSQLDate()) < 0) throw new AsaasServiceException("A integradora não permite o registro de cobranças para títulos vencidos");

        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/payments";

            // Chooses the log label from the billing type: CREDIT_CARD gives CARTAO, PIX gives
            // PIX, and anything else, including null, stays BOLETO. Because the constant is on the
            // left of equals, a null billing type is safe here.
            String tipo = "BOLETO";
            if (AsaasCobrancaRequest.CREDIT_CARD.equals(cobranca.getBillingType())) tipo = "CARTAO";
            else if (AsaasCobrancaRequest.PIX.equals(cobranca.getBillingType())) tipo = "PIX";

            getInstance().registrarLogRequest(tokenApi, "/v3/payments", tipo);

            // A dedicated Gson with AsaasYyyyMmDdDateTypeAdapter serializes the request's
            // java.sql.Date fields. The JSON string is then sent as the raw body, so Unirest's own
            // object mapper is not used for the request.
            Gson gs = new GsonBuilder().registerTypeAdapter(Date.class, new AsaasYyyyMmDdDateTypeAdapter()).create();
            String json =  gs.toJson(cobranca);
            System.out.println(url);
            System.out.println(json);
            HttpResponse<AsaasCobrancaResponse> resposta = unirest
                    .post(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .body(json)
                    .asObject(AsaasCobrancaResponse.class);

            System.out.println("AsaasService.criarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            // On failure, every error item is joined by buildStringError. When that gives null or
            // empty, the raw original body from the parsing error is used as the message instead.
            if (!resposta.isSuccess()){
                AsaasResponseError error = resposta.mapError(AsaasResponseError.class);
                String errorString = buildStringError(error);
                if (Validate.isNullOrEmpty(errorString)) {
                    errorString= resposta.getParsingError().get().getOriginalBody();
                }
                throw new AsaasServiceException(errorString);
            }

            return resposta.getBody();
        } catch (UnirestException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Fetches one charge by id. The log row is labelled BOLETO whatever the charge type.
     */
    public AsaasCobrancaConsultaUnicaResponse consultarCobranca(String invoiceNumber, String ambiente, String tokenApi) throws AsaasServiceException {
        System.out.println("AsaasService.consultarCobranca() -> " + invoiceNumber);
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/payments/" + invoiceNumber;

            getInstance().registrarLogRequest(tokenApi, "/v3/payments", "BOLETO");

            System.out.println(url);
            // Read as a String, not mapped by Unirest, so the body can be used both as an error
            // message and for parsing with the date-only Gson below.
            HttpResponse<String> resposta = unirest
                    .get(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .asString();

            System.out.println("AsaasService.consultarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            if (!resposta.isSuccess()) {
                String error = buildStringError(resposta.mapError(AsaasResponseError.class));
                // Falls back to the raw response body when the error has no items.
                if (Validate.isNullOrEmpty(error)) error = resposta.getBody();
                throw new AsaasServiceException(error);
            }

            // Parsed with the webhook Gson, whose date format is yyyy-MM-dd.
            return getGsonBuilderForWebhook().create().fromJson(resposta.getBody(), AsaasCobrancaConsultaUnicaResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Lists RECEIVED charges whose payment date lies in the inclusive range [dataInicio, dataFim],
     * one page at a time. The page size is fixed at 100, so a caller walking every page advances
     * offset by 100 per call: 0, 100, 200 and so on.
     */
    public AsaasConsultaCobranca consultarCobrancas(java.sql.Date dataInicio, java.sql.Date dataFim, Integer offset, String ambiente, String tokenApi) throws AsaasServiceException {
        System.out.println("AsaasService.consultarCobrancas() dataInicio: " + dataInicio + " -> dataFim: " + dataFim + " -> offset: " + offset);
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/payments";
            getInstance().registrarLogRequest(tokenApi, "/v3/payments", "BOLETO");
            System.out.println(url);
            // The [ge] and [le] suffixes give greater-or-equal and less-or-equal bounds on
            // paymentDate. The Date objects are handed to queryString as they are.
            HttpResponse<String> resposta = unirest
                    .get(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .queryString("paymentDate[ge]", dataInicio)
                    .queryString("paymentDate[le]", dataFim)
                    .queryString("status", "RECEIVED")
                    .queryString("offset", offset)
                    .queryString("limit", 100)
                    .asString();
            System.out.println("AsaasService.consultarCobrancas() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            // No raw-body fallback here: when the error has no items, the exception is created
            // with a null message.
            if (!resposta.isSuccess()) {
                String error = buildStringError(resposta.mapError(AsaasResponseError.class));
                throw new AsaasServiceException(error);
            }

            return getGsonBuilderForWebhook().create().fromJson(resposta.getBody(), AsaasConsultaCobranca.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Searches charges by externalReference and billingType, returning at most 100 results. No
     * offset is sent, so only the first page is read.
     */
    public AsaasConsultaCobranca consultarCobrancasByFields(String billingType, String externalReference,  String customerId, String ambiente, String tokenApi) throws AsaasServiceException {
        System.out.println("AsaasService.consultarCobrancasByFields() tipoCobranca: " + billingType + " -> externalReference: " + externalReference);
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/payments";

            getInstance().registrarLogRequest(tokenApi, "/v3/payments", "BOLETO");

            System.out.println(url);

            GetRequest getRequest = unirest
                    .get(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .queryString("externalReference", externalReference)
                    .queryString("billingType", billingType)
                    .queryString("limit", 100);

            // The customer filter is added only when a non-empty id is given; otherwise the search
            // spans all customers.
            if (!Validate.isNullOrEmpty(customerId)) getRequest = getRequest.queryString("customer", customerId);

            // Prints a summary of the assembled request, query string included, before it is sent.
            System.out.println(getRequest.toSummary().asString());
            HttpResponse<String> resposta = getRequest.asString();

            System.out.println("AsaasService.consultarCobrancasByFields() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            // The first error item is thrown as a PixException carrying code and description. The
            // catch below turns it into an AsaasServiceException with the same message. A failure
            // with no error items falls through and parses the error body as a result.
            if (!resposta.isSuccess()) {

                AsaasResponseError ex = resposta.mapError(AsaasResponseError.class);
                if (ex != null && !Validate.isEmpty(ex.getErrors())) {
                    AsaasResponseErrorItem it = ex.getErrors().get(0);
                    throw new PixException(it.getCode() + " - " + it.getDescription());
                }
            }

            return getGsonBuilderForWebhook().create().fromJson(resposta.getBody(), AsaasConsultaCobranca.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Reads one page of account financial transactions between the two dates, with the same
     * limit-100 and offset paging as consultarCobrancas. The log row is labelled BOLETO.
     */
    public AsaasExtratoResponseWrapper consultarExtrato(Date startDate, Date finishDate, Integer offset, String ambiente, String tokenApi) throws AsaasServiceException {
        System.out.println("AsaasService.consultarExtrato() startDate: " + startDate + " -> finishDate: " + finishDate + " -> offset: " + offset);
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/financialTransactions";
            getInstance().registrarLogRequest(tokenApi, "/v3/financialTransactions", "BOLETO");
            System.out.println(url);
            // Mapped by Unirest's own object mapper rather than by the Gson builders defined
            // above.
            HttpResponse<AsaasExtratoResponseWrapper> resposta = unirest
                    .get(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .queryString("startDate", startDate)
                    .queryString("finishDate", finishDate)
                    .queryString("offset", offset)
                    .queryString("limit", 100)
                    .asObject(AsaasExtratoResponseWrapper.class);
            System.out.println("AsaasService.consultarExtrato() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            // As in consultarCobrancas, an error body without items yields a null message.
            if (!resposta.isSuccess()) {
                String error = buildStringError(resposta.mapError(AsaasResponseError.class));
                throw new AsaasServiceException(error);
            }

            return resposta.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Downloads the boleto PDF from the given absolute URL with no token header, and returns its
     * bytes as an in-memory stream. No AsaasRequestLog row is written.
     */
    public InputStream downloadPDFBoleto(String url /*bankSlipUrl*/) throws AsaasServiceException {
        System.out.println("AsaasService.downloadPDFBoleto() -> " + url);
        // A random UUID gives each download its own temp file, so concurrent downloads do not
        // overwrite each other. The file is read into memory and deleted.
        String tempFileName = Application.getInstance().getTmp() + File.separator + UUID.randomUUID().toString() + ".pdf";
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            System.out.println("AsaasService.downloadPDFBoleto()" + url);
            File file = unirest
                    .get(url)
                    .connectTimeout(1035)
                    .asFile(tempFileName)
                    .getBody();

            return new ByteArrayInputStream(FileUtils.readFileToByteArray(file));
        } catch (Exception e){
            e.printStackTrace();

            // A timeout is recognised by the exception message containing the
            // SocketTimeoutException class name. It gets a fixed Portuguese message, and every
            // other failure keeps its own message.
            if (e.getMessage()!= null && e.getMessage().contains("java.net.SocketTimeoutException")) {
                throw new AsaasServiceException("Erro de comunicação com a plataforma do ASAAS (time out)", e);
            }
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
            // Runs on success and on failure, after the Unirest instance is closed. deleteQuietly
            // does not throw, even when the file was never created.
            FileUtils.deleteQuietly(new File(tempFileName));
        }
    }

    /**
     * Returns the boleto's typed line, read as the identificationField of the response.
     */
    public String consultarLinhaDigitavelBoleto(String asaasCobrancaId, String ambiente, String tokenApi) throws AsaasServiceException {
        String linhaDigitavel = "";
        String url = getInstance().getUrlApi(ambiente) + "/v3/payments/" + asaasCobrancaId + "/identificationField";

        // The log row is written before the Unirest instance exists, so it is recorded even if the
        // request later fails.
        getInstance().registrarLogRequest(tokenApi, "/v3/payments/identificationField", "BOLETO");
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            HttpResponse<AsaasCobrancaIdentificationFieldResponse> response = unirest
                    .get(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .asObject(AsaasCobrancaIdentificationFieldResponse.class);

            // The HTTP status is not inspected here. If the body did not map and getBody() is
            // null, the dereference throws and the catch turns it into AsaasServiceException.
            linhaDigitavel = response.getBody().getIdentificationField();
        } catch (Exception e) {
            e.printStackTrace();
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
        }
        return linhaDigitavel;
    }

    /**
     * Deletes a charge with an HTTP DELETE on its path and returns the API's delete response.
     */
    public AsaasCobrancaDeleteResponse cancelarCobranca(String asaasCobrancaId, String ambiente, String tokenApi) throws AsaasServiceException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/payments/" + asaasCobrancaId;
            // The logged endpoint is a fixed label, not the real path.
            getInstance().registrarLogRequest(tokenApi,  "/v3/payments/for-cancelar-cobranca", "BOLETO");
            System.out.println("AsaasService.cancelarCobranca() -> " + asaasCobrancaId);
            HttpResponse<AsaasCobrancaDeleteResponse> resposta = unirest
                    .delete(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .asObject(AsaasCobrancaDeleteResponse.class);

            // The status is printed only on failure. The message is the first error item as code -
            // description; a failure with no items falls through and returns the body.
            if (!resposta.isSuccess()) {
                System.out.println("AsaasService.cancelarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
                AsaasResponseError ex = resposta.mapError(AsaasResponseError.class);
                if (ex != null && !Validate.isEmpty(ex.getErrors())) {
                    AsaasResponseErrorItem it = ex.getErrors().get(0);
                    throw new AsaasServiceException(it.getCode() + " - " + it.getDescription());
                }
            }

            return resposta.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new AsaasServiceException(e.getMessage(), e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Fetches one customer by id and returns the mapped response.
     */
    public AsaasClientResponse consultarCliente(String asaasClientId, String ambiente, String tokenApi) throws AsaasServiceException {
        System.out.println("AsaasService.consultarCliente() -> " + asaasClientId);
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/customers/" + asaasClientId;
            System.out.println(url);
            getInstance().registrarLogRequest(tokenApi,  "/v3/customers/", "BOLETO");
            HttpResponse<AsaasClientResponse> resposta = unirest
                    .get(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .asObject(AsaasClientResponse.class);

            System.out.println("AsaasService.consultarCliente() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            if (!resposta.isSuccess()) {
                // buildStringError returns null when the error has no items, so the message can be
                // null.
                throw new AsaasServiceException(buildStringError(resposta.mapError(AsaasResponseError.class)));
            }

            return resposta.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is passed whole to the constructor rather than as message plus cause,
            // unlike most other methods here.
            throw new AsaasServiceException(e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Joins every error item into one string, one line each, ending with a newline. Code
     * invalid_object drops the code prefix. Example: items {invalid_object, "A"} and
     * {invalid_value, "B"} give "A\ninvalid_value - B\n". Returns null for a null error or an
     * empty item list, which callers test to pick a fallback message.
     */
    public static String buildStringError(AsaasResponseError ex){
        if (ex!= null && !Validate.isEmpty(ex.getErrors())){
            List<AsaasResponseErrorItem> errors = ex.getErrors();
            // Repeats the emptiness test made on the line above, so this branch is always taken
            // once the outer one is.
            if (!Validate.isEmpty(errors)) {
                String msgError = "";
                for (AsaasResponseErrorItem i : errors){
                    msgError += ("invalid_object".equals(i.getCode()) ? "" : i.getCode() + " - ") + i.getDescription() + "\n";
                }
                return msgError;
            }
        }
        return null;
    }

    /**
     * Reads the account balance, parsing the String body with the date-only Gson.
     */
    public AsaasSaldoConta consultarSaldoConta(String ambiente, String tokenApi) throws AsaasServiceException{
        System.out.println("AsaasService.consultarSaldoConta()");
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/finance/balance";
            System.out.println(url);
            getInstance().registrarLogRequest(tokenApi,  "/v3/finance/balance", "BOLETO");
            HttpResponse<String> resposta = unirest
                    .get(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .asString();

            System.out.println("AsaasService.consultarSaldoConta() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            if (!resposta.isSuccess()) {
                String error = buildStringError(resposta.mapError(AsaasResponseError.class));
                // Falls back to the raw body when no error items exist.
                if (Validate.isNullOrEmpty(error)) error=resposta.getBody();
                throw new AsaasServiceException(error);
            }

            return getGsonBuilderForWebhook().create().fromJson(resposta.getBody(), AsaasSaldoConta.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is carried over; the caught exception is not attached as the cause.
            throw new AsaasServiceException(e.getMessage());
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Sends card data to the tokenize endpoint and returns the token response. Error handling
     * mirrors criarCobranca: it joins the items, and when there are none it uses the original body
     * from the parsing error.
     */
    public CartaoCreditoTokenizacaoResponse tokenizarCartaoCredito(CartaoCreditoTokenizacaoRequest cartaoRequest,
                                                                   String ambiente, String tokenApi) throws AsaasServiceException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            String url = getInstance().getUrlApi(ambiente) + "/v3/creditCard/tokenize";
            getInstance().registrarLogRequest(tokenApi,  "/v3/creditCard/tokenize", "CARTAO");

            // Unlike criarCobranca, the request object itself is passed as the body, so
            // serialization is left to the Unirest instance's object mapper.
            HttpResponse<CartaoCreditoTokenizacaoResponse> resposta = unirest
                    .post(url)
                    .header("Content-Type", "application/json")
                    .header("access_token", tokenApi)
                    .body(cartaoRequest)
                    .asObject(CartaoCreditoTokenizacaoResponse.class);

            System.out.println("AsaasService.tokenizarCartaoCredito() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            if (!resposta.isSuccess()){
                AsaasResponseError error = resposta.mapError(AsaasResponseError.class);
                String errorString = buildStringError(error);
                if (Validate.isNullOrEmpty(errorString)) {
                    errorString = resposta.getParsingError().get().getOriginalBody();
                }
                throw new AsaasServiceException(errorString);
            }

            return resposta.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            // As in consultarSaldoConta, the cause is not attached to the new exception.
            throw new AsaasServiceException(e.getMessage());
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Inserts one AsaasRequestLog row per outgoing call, holding the token, an endpoint label and
     * a type label. Any failure is printed and swallowed, so a logging problem never stops the API
     * call that follows.
     */
    public void registrarLogRequest(String tokenApi, String endpoint, String tipo) {
        try {
            // The ObjectManager comes from the server cache at every call rather than being held
            // in a field.
            ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
            AsaasRequestLog ar = new AsaasRequestLog();
            ar.setTipo(tipo);
            ar.setTokenApi(tokenApi);
            ar.setEnpoint(endpoint);
            ar.setData_criacao(DateUtil.getTimestamp());
            // Creation and alteration times are set from the same timestamp, so a fresh row shows
            // them equal.
            ar.setData_alteracao(ar.getData_criacao());
            om.insert(ar, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the webhook configuration for the given token. A non-success status gives an empty
     * Optional rather than an exception, so callers can tell "none configured or refused" apart
     * from a transport failure.
     */
    public Optional<AsaasWebhookDTO> getWebhookCobranca(String ambiente, String accessToken) throws GenericException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try{
            String url = getInstance().getUrlApi(ambiente).concat("/v3/webhooks");
            System.out.println(url);
            HttpResponse<AsaasWebhookDTO> response = unirest
                    .get(url)
                    .header("accept", "application/json")
                    .header("access_token", accessToken)
                    .connectTimeout(5000)
                    .asObject(AsaasWebhookDTO.class);
            System.out.println("request response code: " + response.getStatus());
            if (!response.isSuccess()) return Optional.ofNullable(null);
            return Optional.ofNullable(response.getBody());
        } catch (Exception e) {
            e.printStackTrace();
            // Transport and mapping failures are rethrown as GenericException with only the
            // message.
            throw new GenericException(e.getMessage());
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Posts the payload to the webhooks endpoint to create or replace the configuration, and
     * returns the API's echo. A non-success status again gives an empty Optional.
     */
    public Optional<AsaasWebhookDTO> criarOuAtualizarConfiguracaoWebhookCobranca(String ambiente, AsaasWebhookDTO payload) throws GenericException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try{
            String url = getInstance().getUrlApi(ambiente).concat("/v3/webhooks");
            System.out.println(url);
            HttpResponse<AsaasWebhookDTO> response = unirest
                    .post(url)
                    .header("accept", "application/json")
                    .header("Content-Type", "application/json")
                    .header("access_token", payload.getAuthToken())
                    .body(payload)
                    .connectTimeout(5000)
                    .asObject(AsaasWebhookDTO.class);

            System.out.println("request response code: " + response.getStatus());
            if (!response.isSuccess()) return Optional.ofNullable(null);
            return Optional.ofNullable(response.getBody());
        } catch (Exception e) {
            e.printStackTrace();
            throw new GenericException(e.getMessage());
        } finally {
            unirest.shutDown();
        }
    }
}
