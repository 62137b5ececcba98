/*
 * Sends invoice operations (send, query, cancel, discard, resolve, print PDF) to a remote HTTP
 * service for three note types: NotaFiscal, NotaFiscalConsumidor and NotaFiscalConsumidorAvulsa.
 * Each public operation checks that its required keys are in the parameter map. It then calls the
 * callAsString overload for that note type, naming a TecnoSpeedNFSEWS function and GET or POST.
 * callAsString builds a new HttpClient carrying a cookie built from the gateway config and
 * resolves the URL. It then adds context values to the caller's map, sets Basic authentication and
 * runs the request. Any failure, or a body containing "EXCEPTION", becomes a GenericException; no
 * state is kept between calls except the JVM-wide default SSLContext that bypassSSL replaces on
 * each call.
 */
package financeiro.nfse.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.StringUtil;
import base.util.http.HttpUtil;
import base.util.validate.Validate;

import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.util.TecnoSpeedNFSEWS;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import swa.persistency.exceptions.GenericException;

/**
 * Holds no fields: every call builds its own client, cookie and request objects from its
 * arguments, and GET, POST and SAAS_URL come from the ManagerSaasService interface.
 */
@Deprecated
public class ManagerSaasServiceImpl implements ManagerSaasService {

    // ////////////////////////////////////////////////////////////
    //
    // INVOCACAO DO SERVICO
    //
    protected String callAsString(NotaFiscal nota, NotaFiscalServicoGateway config, TecnoSpeedNFSEWS wsfunction,
            Map<String, Object> parameters, Usuario usuario, String method) throws GenericException {
        // Runs first so the TLS default is set before the client opens any connection; it replaces
        // the JVM-wide default on every call, not just for this request.
        bypassSSL();

        // recuperando urls
        HttpClient client = createHttpRequest(nota, config);
        // createHttpRequest and the URL lookup each run validateConfiguracao, so a bad config
        // throws before any request object exists; both calls sit outside the try, so the finally
        // block only runs once httpMethod has been assigned.
        HttpMethodBase httpMethod = createRequestMethod(getManagerSaasOperationFor(config, wsfunction), method);

        // The caller's map is changed in place: "Grupo" is overwritten with the config value and
        // stays in the map after the call, so the map must be mutable; an unmodifiable map fails
        // on put and surfaces as GenericException through the catch below.
        try {
            // Adicionando os parametros do contexto da requisicao
            parameters.put("Grupo", config.getSaasGrupo());

            // e os passados via requisicao
            System.out.println("Parameters:");
            // Prints every parameter, including any arquivo payload and the Grupo just added, to
            // standard output before the request is built.
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                System.out.println(entry.getKey() + "=" + entry.getValue());
            }

            // Only "GET" takes the GetMethod branch and anything else is cast to PostMethod, while
            // createRequestMethod makes a PostMethod only for "POST", so method must be exactly
            // GET or POST for the cast to match.
            if (GET.equals(method)) {
                httpMethod = HttpUtil.addRequestParameters((GetMethod) httpMethod, parameters, false);
            } else {
                httpMethod = HttpUtil.addRequestParameters((PostMethod) httpMethod, parameters, false);
            }

            // Basic authentication from usuario and senha joined by a colon: for usuario "ana" and
            // senha "x1" the encoded input is "ana:x1"; the same credentials also travel in the
            // cookie from createBasicCookie.
            String x = config.getSaasUsuario() + ":" + config.getSaasSenha();
            String encoding = StringUtil.base64Encode(x);
            httpMethod.setRequestHeader("Authorization", "Basic " + encoding);

            // The HTTP status is not inspected; only the body decides success. An unresolvable
            // host makes executeMethod throw UnknownHostException, which the catch turns into its
            // own message.
            client.executeMethod(httpMethod);
            String response = httpMethod.getResponseBodyAsString();
            // The service reports errors inside the body, so any body containing "EXCEPTION" is
            // treated as a failure and a null body gets a fixed message.
            if (response == null || response.contains("EXCEPTION"))
            {
                System.out.println(response);
                // Known prefixes are stripped in order: "EXCEPTION,EspdManNFSeConfigException,
                // Grupo invalido" loses "EXCEPTION," and then "EspdManNFSeConfigException, ",
                // leaving "Grupo invalido" after trim.
                throw new GenericException(response == null ? "Nenhuma resposta recebida do Manager Saas." : response
                        .replace("EXCEPTION,", "")
                        .replace("EspdManNFSeConfigException, ", "")
                        .replace("EspdAPIWebRouteNotFoundException, ", "").trim());
            }
            return StringUtil.changeCharset(httpMethod.getResponseBodyAsString(), "utf-8", "iso-8859-1");
        }
        catch (Exception e) {
            // The GenericException thrown for an error body is caught here as well and rewrapped
            // from its own message, so callers still see the stripped text; only an unresolved
            // host gets the prefixed domain message.
            e.printStackTrace();
            if (e instanceof UnknownHostException) {
                throw new GenericException("Não foi possivel resolver o dominio: " + e.getMessage());
            }
            else
                throw new GenericException(e.getMessage());
        }
        finally {
            // Runs on success and on every failure inside the try, handing the connection back to
            // the client's connection manager.
            httpMethod.releaseConnection();
        }
    }

    /**
     * Only key presence is checked, so a key mapped to null passes and is sent; NomeCidade is
     * checked before Handle, so a map missing both reports NomeCidade.
     */
    @Override
    public String descarta(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("NomeCidade")) {
            throw new GenericException("Para DESCARTAR uma NFS-e é necessário informar o parâmetro 'NomeCidade'.");
        }

        if (!parameters.containsKey("Handle")) {
            throw new GenericException("Para DESCARTAR uma NFS-e é necessário informar o parâmetro 'Handle'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_DESCARTA, parameters, usuario, POST);
    }

    /**
     * Same checks and order as descarta (NomeCidade, then Handle); the map is posted under
     * NFSE_CANCELA.
     */
    @Override
    public String cancela(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("NomeCidade")) {
            throw new GenericException("Para CANCELAR uma NFS-e é necessário informar o parâmetro 'NomeCidade'.");
        }

        if (!parameters.containsKey("Handle")) {
            throw new GenericException("Para CANCELAR uma NFS-e é necessário informar o parâmetro 'Handle'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_CANCELA, parameters, usuario, POST);
    }

    /**
     * Sent as GET, so Filtro and the added Grupo go through the GetMethod overload of
     * HttpUtil.addRequestParameters.
     */
    @Override
    public String consulta(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("Filtro")) {
            throw new GenericException("Para consultar uma NFS-e é necessário informar o parâmetro 'Filtro'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_CONSULTA, parameters, usuario, GET);
    }

    /**
     * No required keys: whatever the caller passes, plus Grupo, is sent by GET under
     * NFSE_IMPRIMEPDF, and the body comes back as a String.
     */
    @Override
    public String imprimePDF(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_IMPRIMEPDF, parameters, usuario, GET);
    }

    /**
     * No key checks; the caller's map plus Grupo is posted under NFSE_RESOLVE.
     */
    @Override
    public String resolve(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_RESOLVE, parameters, usuario, POST);
    }

    /**
     * Requires the arquivo key holding the Tx2 data, which is posted with the other parameters
     * under NFSE_ENVIA.
     */
    @Override
    public String envia(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("arquivo")) {
            throw new GenericException("Para enviar uma NFS-e é necessário os dados do arquivo Tx2.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_ENVIA, parameters, usuario, POST);
    }

    // ////////////////////////////////////////////////////////////
    //
    // URL E COOKIES
    //
    protected HttpMethodBase createRequestMethod(String wsUri, String method) throws GenericException {
        // Only the exact string POST makes a PostMethod; null or any other value gives a GetMethod
        // for the same URI.
        if (POST.equals(method))
            return new PostMethod(wsUri);

        return new GetMethod(wsUri);
    }

    protected String getManagerSaasOperationFor(NotaFiscalServicoGateway config, TecnoSpeedNFSEWS wsfunction)
            throws GenericException {

        // Validates even though the URI does not use config, so a bad config fails here with its
        // specific message.
        validateConfiguracao(config);

        // The URI is the base URL from Application under the key managersaas.url (SAAS_URL passed
        // as the second argument), run through StringUtil.urify, followed by BASE_PATH and then
        // wsfunction concatenated as a string.
        String uri = StringUtil.urify(Application.getInstance().url("managersaas.url", SAAS_URL)) + TecnoSpeedNFSEWS.BASE_PATH + wsfunction;

        System.out.println("URI: " + uri);
        return uri;
    }

    protected String getManagerSaasOperationForConsumidor(NotaFiscalServicoGateway config, TecnoSpeedNFSEWS wsfunction) throws GenericException {

        // Differs from getManagerSaasOperationFor only in using BASE_PATH_NFE; both consumer
        // callAsString overloads use this path.
        validateConfiguracao(config);

        String uri = StringUtil.urify(Application.getInstance().url("managersaas.url", SAAS_URL)) + TecnoSpeedNFSEWS.BASE_PATH_NFE + wsfunction;

        System.out.println("URI: " + uri);
        return uri;
    }

    protected HttpClient createHttpRequest(NotaFiscal nota, NotaFiscalServicoGateway config) throws GenericException {

        // createHttpRequest, createBasicCookie and the URI lookup each validate on their own, so
        // one callAsString call checks the config three times; the first missing field decides the
        // message.
        validateConfiguracao(config);

        HttpClient client = new HttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();

        HttpState initialState = new HttpState();
        // The cookie goes into the client's initial HttpState, the state this client uses when it
        // executes the request.
        initialState.addCookie(createBasicCookie(nota, config));

        // 90 * 1000 = 90000 ms socket read timeout on this client's connection manager; a response
        // stalled for 90 seconds raises an exception that callAsString rewraps as
        // GenericException.
        int timeout = 90 * 1000; // 90 segundos de timeout
        client.getHttpConnectionManager().getParams().setSoTimeout(timeout);

        client.setState(initialState);
        // The RFC 2109 policy controls how the cookie in initialState is formatted into the
        // request headers.
        client.getParams().setCookiePolicy(CookiePolicy.RFC_2109);

        // Bind custom cookie store to the local context
        localContext.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);

        return client;
    }

    protected Cookie createBasicCookie(NotaFiscal nota, NotaFiscalServicoGateway config) throws GenericException {

        // nota must be non-null, since get_cnpjPrestador is read from it after validation.
        validateConfiguracao(config);

        // The cookie value is a query-like string, e.g. Grupo=G1&cnpj=<CNPJ after
        // retiraFormatacao>&usuario=ana&senha=x1, stored under the name ManagerAPIWeb with path
        // "/", no expiry date and the secure flag off.
        String conteudo = "Grupo=" + config.getSaasGrupo() + "&cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + "&usuario="
                + config.getSaasUsuario() + "&senha=" + config.getSaasSenha();

        // Create basic cookie
        Cookie cookie = new Cookie("managersaas.tecnospeed.com.br:8081/", "ManagerAPIWeb", conteudo, "/", null, false);

        return cookie;
    }

    private void validateConfiguracao(NotaFiscalServicoGateway config) throws GenericException {

        // A config without an id counts as absent even if it holds credentials; the checks then
        // run usuario, senha and grupo in that order, and the first to fail decides the message.
        if (config == null || config.getIdNotaFiscalServicoGateway() == null)
            throw new GenericException("Nenhuma configuração informada.");

        if (Validate.isNullOrEmpty(config.getSaasUsuario()))
            throw new GenericException("Nenhum usuário para a autenticação foi informado.");

        if (Validate.isNullOrEmpty(config.getSaasSenha()))
            throw new GenericException("Nenhuma senha para a autenticação foi informada.");

        if (Validate.isNullOrEmpty(config.getSaasGrupo()))
            throw new GenericException("Nenhum Grupo informado para conexão com o Manager Saas.");
    }

    // /////////////////////////////////////////////////////
    // SSL

    /**
     * Installs a default TLS context that validates certificates
     * against the JVM's trusted certificate authorities.
     */
    protected static void bypassSSL() {
        try {
            // init with null key and trust managers uses the JVM defaults, and setDefault replaces
            // the default SSLContext for the whole JVM each time this runs.
            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, null, new SecureRandom());

            SSLContext.setDefault(sc);
        }
        catch (Exception e) {
            // Failures are only printed; the caller goes on with whatever default SSLContext was
            // already in place.
            e.printStackTrace();
        }
    }

    // ////////////////////////////////////////////////////////
    //
    //
    // IMPLEMENTACAO DA INTERFACE NFE
    //

    protected String callAsString(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, TecnoSpeedNFSEWS wsfunction,
            Map<String, Object> parameters, Usuario usuario, String method) throws GenericException {

        // Same flow as the NotaFiscal overload, but the URL uses the NF-e base path and different
        // context parameters are added.
        bypassSSL();

        // recuperando urls
        HttpClient client = createHttpRequest(nota, config);
        HttpMethodBase httpMethod = createRequestMethod(getManagerSaasOperationForConsumidor(config, wsfunction), method);

        // Adds lowercase "cnpj" (the emitter CNPJ after retiraFormatacao) and "grupo" to the
        // caller's map, overwriting earlier values under those exact keys; a caller's capitalised
        // "Grupo" stays alongside them.
        try {
            // Adicionando os parametros do contexto da requisicao
            parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
            parameters.put("grupo", config.getSaasGrupo());

            // e os passados via requisicao
            System.out.println("Parameters:");
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                System.out.println(entry.getKey() + "=" + entry.getValue());
            }

            if (GET.equals(method)) {
                httpMethod = HttpUtil.addRequestParameters((GetMethod) httpMethod, parameters, false);
            } else {
                httpMethod = HttpUtil.addRequestParameters((PostMethod) httpMethod, parameters, false);
            }

            String x = config.getSaasUsuario() + ":" + config.getSaasSenha();
            String encoding = StringUtil.base64Encode(x);
            httpMethod.setRequestHeader("Authorization", "Basic " + encoding);

            client.executeMethod(httpMethod);
            String response = httpMethod.getResponseBodyAsString();
            // Error bodies are detected and their prefixes stripped the same way as in the
            // NotaFiscal overload.
            if (response == null || response.contains("EXCEPTION"))
            {
                System.out.println(response);
                throw new GenericException(response
                        .replace("EXCEPTION,", "")
                        .replace("EspdManNFSeConfigException, ", "")
                        .replace("EspdAPIWebRouteNotFoundException, ", "").trim());
            }
            return StringUtil.changeCharset(httpMethod.getResponseBodyAsString(), "utf-8", "iso-8859-1");
        }
        catch (Exception e) {
            e.printStackTrace();
            // No special case for UnknownHostException here: every failure becomes a
            // GenericException carrying the original message.
            throw new GenericException(e.getMessage());
        }
        finally {
            httpMethod.releaseConnection();
        }
    }

    /**
     * An NF-e discard needs ChaveNota and NumeroLote instead of NomeCidade and Handle, and reuses
     * NFSE_DESCARTA on the NF-e base path.
     */
    @Override
    public String descarta(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("ChaveNota")) {
            throw new GenericException("Para DESCARTAR uma NF-e é necessário informar o parâmetro 'ChaveNota'.");
        }

        if (!parameters.containsKey("NumeroLote")) {
            throw new GenericException("Para DESCARTAR uma NF-e é necessário informar o parâmetro 'NumeroLote'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_DESCARTA, parameters, usuario, POST);
    }

    /**
     * Justificativa is checked before ChaveNota, so a map lacking both reports Justificativa.
     */
    @Override
    public String cancela(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("Justificativa")) {
            throw new GenericException("Para CANCELAR uma NF-e é necessário informar o parâmetro 'Justificativa'.");
        }

        if (!parameters.containsKey("ChaveNota")) {
            throw new GenericException("Para CANCELAR uma NF-e é necessário informar o parâmetro 'ChaveNota'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_CANCELA, parameters, usuario, POST);
    }

    /**
     * Sent by GET with Filtro plus the cnpj and grupo added in callAsString.
     */
    @Override
    public String consulta(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("Filtro")) {
            throw new GenericException("Para consultar uma NF-e é necessário informar o parâmetro 'Filtro'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_CONSULTA, parameters, usuario, GET);
    }

    /**
     * No required keys; sent by GET with cnpj and grupo added.
     */
    @Override
    public String imprimePDF(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario) throws GenericException {

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_IMPRIMEPDF, parameters, usuario, GET);
    }

    /**
     * No key checks; posted under NFSE_RESOLVE with cnpj and grupo added.
     */
    @Override
    public String resolve(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_RESOLVE, parameters, usuario, POST);
    }

    @Override
    public String envia(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        // Requires the arquivo key with the Tx2 data; it is posted under NFSE_ENVIA on the NF-e
        // base path.
        if (!parameters.containsKey("arquivo")) {
            throw new GenericException("Para enviar uma Nota é necessário os dados do arquivo Tx2.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_ENVIA, parameters, usuario, POST);
    }

    // ////////////////////////////////////////////////////////////
    //
    // URL E COOKIES nota fiscal Consumidor
    //
    protected HttpClient createHttpRequest(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config) throws GenericException {

        // Builds the client the same way as the NotaFiscal version; only the cookie overload
        // differs, taking the CNPJ from get_cnpjEmitente.
        validateConfiguracao(config);

        HttpClient client = new HttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();

        HttpState initialState = new HttpState();
        initialState.addCookie(createBasicCookie(nota, config));

        // Same 90000 ms socket read timeout as the other client builders.
        int timeout = 90 * 1000; // 90 segundos de timeout
        client.getHttpConnectionManager().getParams().setSoTimeout(timeout);

        client.setState(initialState);
        client.getParams().setCookiePolicy(CookiePolicy.RFC_2109);

        // Bind custom cookie store to the local context
        localContext.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);

        return client;
    }

    protected Cookie createBasicCookie(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config) throws GenericException  {

        validateConfiguracao(config);

        // Same Grupo, cnpj, usuario, senha layout as the NotaFiscal cookie, but cnpj comes from
        // the emitter rather than the provider.
        String conteudo = "Grupo=" + config.getSaasGrupo() + "&cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjEmitente()) + "&usuario="
                + config.getSaasUsuario() + "&senha=" + config.getSaasSenha();

        // Create basic cookie
        Cookie cookie = new Cookie("managersaas.tecnospeed.com.br:8081/", "ManagerAPIWeb", conteudo, "/", null, false);

        return cookie;
    }

    // ////////////////////////////////////////////////////////
    //
    //
    // IMPLEMENTACAO DA INTERFACE Consumidor Avulsa
    //

    protected String callAsString(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, TecnoSpeedNFSEWS wsfunction,
            Map<String, Object> parameters, Usuario usuario, String method) throws GenericException {

        // Same steps as the NotaFiscalConsumidor overload: NF-e base path, with lowercase cnpj and
        // grupo added to the caller's map.
        bypassSSL();

        // recuperando urls
        HttpClient client = createHttpRequest(nota, config);
        HttpMethodBase httpMethod = createRequestMethod(getManagerSaasOperationForConsumidor(config, wsfunction), method);

        try {
            // Adicionando os parametros do contexto da requisicao
            parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
            parameters.put("grupo", config.getSaasGrupo());

            // e os passados via requisicao
            System.out.println("Parameters:");
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                System.out.println(entry.getKey() + "=" + entry.getValue());
            }

            if (GET.equals(method)) {
                httpMethod = HttpUtil.addRequestParameters((GetMethod) httpMethod, parameters, false);
            } else {
                httpMethod = HttpUtil.addRequestParameters((PostMethod) httpMethod, parameters, false);
            }

            String x = config.getSaasUsuario() + ":" + config.getSaasSenha();
            String encoding = StringUtil.base64Encode(x);
            httpMethod.setRequestHeader("Authorization", "Basic " + encoding);

            client.executeMethod(httpMethod);
            String response = httpMethod.getResponseBodyAsString();
            // Error bodies are recognised by "EXCEPTION" and stripped of the same prefixes before
            // being thrown.
            if (response == null || response.contains("EXCEPTION"))
            {
                System.out.println(response);
                throw new GenericException(response
                        .replace("EXCEPTION,", "")
                        .replace("EspdManNFSeConfigException, ", "")
                        .replace("EspdAPIWebRouteNotFoundException, ", "").trim());
            }
            return StringUtil.changeCharset(httpMethod.getResponseBodyAsString(), "utf-8", "iso-8859-1");
        }
        catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the error-body GenericException, is rewrapped from its
            // message.
            throw new GenericException(e.getMessage());
        }
        finally {
            httpMethod.releaseConnection();
        }
    }

    /**
     * Same key rules as the NotaFiscalConsumidor descarta: ChaveNota, then NumeroLote.
     */
    @Override
    public String descarta(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("ChaveNota")) {
            throw new GenericException("Para DESCARTAR uma NF-e é necessário informar o parâmetro 'ChaveNota'.");
        }

        if (!parameters.containsKey("NumeroLote")) {
            throw new GenericException("Para DESCARTAR uma NF-e é necessário informar o parâmetro 'NumeroLote'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_DESCARTA, parameters, usuario, POST);
    }

    /**
     * Justificativa is checked first, then ChaveNota, and the map is posted under NFSE_CANCELA.
     */
    @Override
    public String cancela(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        if (!parameters.containsKey("Justificativa")) {
            throw new GenericException("Para CANCELAR uma NF-e é necessário informar o parâmetro 'Justificativa'.");
        }

        if (!parameters.containsKey("ChaveNota")) {
            throw new GenericException("Para CANCELAR uma NF-e é necessário informar o parâmetro 'ChaveNota'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_CANCELA, parameters, usuario, POST);
    }

    @Override
    public String consulta(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        // Filtro is required and the query goes out by GET.
        if (!parameters.containsKey("Filtro")) {
            throw new GenericException("Para consultar uma NF-e é necessário informar o parâmetro 'Filtro'.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_CONSULTA, parameters, usuario, GET);
    }

    @Override
    public String imprimePDF(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario) throws GenericException {

        // No required keys; GET under NFSE_IMPRIMEPDF.
        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_IMPRIMEPDF, parameters, usuario, GET);
    }

    @Override
    public String resolve(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        // No key checks; posted under NFSE_RESOLVE.
        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_RESOLVE, parameters, usuario, POST);
    }

    @Override
    public String envia(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
            throws GenericException {

        // Requires arquivo before posting under NFSE_ENVIA.
        if (!parameters.containsKey("arquivo")) {
            throw new GenericException("Para enviar uma Nota é necessário os dados do arquivo Tx2.");
        }

        return this.callAsString(nota, config, TecnoSpeedNFSEWS.NFSE_ENVIA, parameters, usuario, POST);
    }

    // ////////////////////////////////////////////////////////////
    //
    // URL E COOKIES nota fiscal Consumidor Avulsa
    //
    protected HttpClient createHttpRequest(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config) throws GenericException {

        // Validates before building the client, so a bad config stops here before any cookie or
        // timeout is set.
        validateConfiguracao(config);

        HttpClient client = new HttpClient();
        BasicCookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();

        HttpState initialState = new HttpState();
        initialState.addCookie(createBasicCookie(nota, config));

        // 90000 ms socket read timeout, as in the other two client builders.
        int timeout = 90 * 1000; // 90 segundos de timeout
        client.getHttpConnectionManager().getParams().setSoTimeout(timeout);

        client.setState(initialState);
        client.getParams().setCookiePolicy(CookiePolicy.RFC_2109);

        // Bind custom cookie store to the local context
        localContext.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);

        return client;
    }

    protected Cookie createBasicCookie(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config) throws GenericException {

        validateConfiguracao(config);

        // Cookie value built from the emitter CNPJ, as in the NotaFiscalConsumidor version.
        String conteudo = "Grupo=" + config.getSaasGrupo() + "&cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjEmitente()) + "&usuario="
                + config.getSaasUsuario() + "&senha=" + config.getSaasSenha();

        // Create basic cookie
        Cookie cookie = new Cookie("managersaas.tecnospeed.com.br:8081/", "ManagerAPIWeb", conteudo, "/", null, false);

        return cookie;
    }
}
