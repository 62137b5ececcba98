/*
 * Sends NFS-e requests for a NotaFiscal to the Manager SaaS web service over HTTP with Unirest.
 * Every NotaFiscalConsumidor and NotaFiscalConsumidorAvulsa overload, and imprimePDF for
 * NotaFiscal, throws GenericException at once. Each working public method checks the note's
 * provider CNPJ, the gateway config and its required parameter keys, then hands off to
 * performRequest with the matching TecnoSpeedNFSEWS operation. performRequest validates the config
 * through the cached NotaFiscalConfiguracaoManager, opens a fresh Unirest instance, sends Basic
 * auth plus a ManagerAPIWeb cookie, adds Grupo to the caller's parameter map and returns the
 * response body as text. Every NotaFiscal call except consulta is a POST.
 */
package financeiro.nfse.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.NotaFiscalConfiguracaoManager;
import financeiro.nfse.util.TecnoSpeedNFSEWS;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;
import java.util.Map;

import kong.unirest.Cookie;
import kong.unirest.HttpRequestWithBody;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class ManagerSaasServiceUnirestImpl implements ManagerSaasService {

	/**
	 * Resolved from ObjectManagerServerCache when the object is created; performRequest and
	 * createBasicCookieV2 both route config validation through it.
	 */
	NotaFiscalConfiguracaoManager notaFiscalConfiguracaoManager = ObjectManagerServerCache
			.getInstance().getInstance(NotaFiscalConfiguracaoManager.class);

	public ManagerSaasServiceUnirestImpl() throws RemoteException {
		super();
	}

	@Override
	public String envia(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters, Usuario usuario)
			throws GenericException {

		// These checks run before the try block, so their GenericExceptions reach the caller
		// unwrapped; a null parameters map fails at containsKey with a NullPointerException
		// instead.
		if (nota == null || Validate.isNullOrEmpty(nota.get_cnpjPrestador()))
			throw new GenericException("A nota não possui cnpj do prestador.");

		if (config == null)
			throw new GenericException("Informe a configuração da nota fiscal");

		// Only the key's presence is tested, so an 'arquivo' entry whose value is null still
		// passes this check.
		if (!parameters.containsKey("arquivo"))
			throw new GenericException("Para enviar uma NFS-e é necessário os dados do arquivo Tx2.");

		try {

			// Sent as POST, so the parameters, including 'arquivo' and the Grupo that
			// performRequest adds, go as form fields rather than in the query string.
			return performRequest(nota.get_cnpjPrestador(), config, TecnoSpeedNFSEWS.NFSE_ENVIA, parameters, POST);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is wrapped again here, including a GenericException already raised by
			// performRequest, so callers find the real error as the cause of a new
			// GenericException.
			throw new GenericException(e);
		}

	}

	@Override
	public String resolve(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		if (nota == null || Validate.isNullOrEmpty(nota.get_cnpjPrestador()))
			throw new GenericException("A nota não possui cnpj do prestador.");

		if (config == null)
			throw new GenericException("Informe a configuração da nota fiscal");

		try {

			// resolve requires no parameter key; whatever the map holds is forwarded as form
			// fields.
			return performRequest(nota.get_cnpjPrestador(), config, TecnoSpeedNFSEWS.NFSE_RESOLVE, parameters, POST);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	@Override
	public String cancela(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		if (nota == null || Validate.isNullOrEmpty(nota.get_cnpjPrestador()))
			throw new GenericException("A nota não possui cnpj do prestador.");

		if (config == null)
			throw new GenericException("Informe a configuração da nota fiscal");

		// Both NomeCidade and Handle must be present as keys, and the same pair is required by
		// descarta below; their values are not inspected.
		if (!parameters.containsKey("NomeCidade"))
			throw new GenericException("Para CANCELAR uma NFS-e é necessário informar o parâmetro 'NomeCidade'.");
		if (!parameters.containsKey("Handle"))
			throw new GenericException("Para CANCELAR uma NFS-e é necessário informar o parâmetro 'Handle'.");

		try {

			return performRequest(nota.get_cnpjPrestador(), config, TecnoSpeedNFSEWS.NFSE_CANCELA, parameters, POST);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	@Override
	public String descarta(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		if (nota == null || Validate.isNullOrEmpty(nota.get_cnpjPrestador()))
			throw new GenericException("A nota não possui cnpj do prestador.");

		if (config == null)
			throw new GenericException("Informe a configuração da nota fiscal");

		if (!parameters.containsKey("NomeCidade"))
			throw new GenericException("Para DESCARTAR uma NFS-e é necessário informar o parâmetro 'NomeCidade'.");
		if (!parameters.containsKey("Handle"))
			throw new GenericException("Para DESCARTAR uma NFS-e é necessário informar o parâmetro 'Handle'.");

		try {

			return performRequest(nota.get_cnpjPrestador(), config, TecnoSpeedNFSEWS.NFSE_DESCARTA, parameters, POST);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	@Override
	public String consulta(NotaFiscal notaFiscal, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		if (notaFiscal == null || Validate.isNullOrEmpty(notaFiscal.get_cnpjPrestador()))
			throw new GenericException("A nota não possui cnpj do prestador.");

		if (config == null)
			throw new GenericException("Informe a configuração da nota fiscal");
		if (!parameters.containsKey("Filtro"))
			throw new GenericException("Para consultar uma NFS-e é necessário informar o parâmetro 'Filtro'.");
		try {

			// consulta is the only NotaFiscal operation sent as GET, so Filtro and the added Grupo
			// end up in the query string.
			return performRequest(notaFiscal.get_cnpjPrestador(), config, TecnoSpeedNFSEWS.NFSE_CONSULTA, parameters,
					GET);

		} catch (GenericException e) {
			// Unlike the other operations, a GenericException from performRequest is rethrown as
			// is, and a RemoteException keeps only its message.
			throw e;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		}
	}

	@Override
	public String imprimePDF(NotaFiscal nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		// Always throws, so no request is ever made for this overload.
		throw new GenericException("Método não implementado");
	}

	@Override
	public String envia(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		// This overload and every NotaFiscalConsumidor and NotaFiscalConsumidorAvulsa overload
		// below throw this same GenericException without contacting the service.
		throw new GenericException("Método não implementado");

	}

	@Override
	public String resolve(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String cancela(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String descarta(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String consulta(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String imprimePDF(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String envia(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Map<String, Object> parameters, Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String resolve(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Map<String, Object> parameters, Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String cancela(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Map<String, Object> parameters, Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String descarta(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Map<String, Object> parameters, Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String consulta(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Map<String, Object> parameters, Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	@Override
	public String imprimePDF(NotaFiscalConsumidorAvulsa nota, NotaFiscalServicoGateway config,
			Map<String, Object> parameters, Usuario usuario) throws GenericException {
		throw new GenericException("Método não implementado");
	}

	/*
	 * Gera base64 String usuario:senha, cria Basic Cookie, faz o Request e
	 * retorna o response como String
	 */
	private String performRequest(String cnpj, NotaFiscalServicoGateway config, TecnoSpeedNFSEWS wsfunction,
			Map<String, Object> parameters, String method) throws RemoteException, GenericException {

		// Validation runs before the Unirest instance is created, so a bad config throws its
		// GenericException unchanged and there is no instance to shut down.
		validarConfiguracao(config);

		// A separate instance per call keeps these timeouts and this cookie off the shared Unirest
		// client; the finally block shuts it down again.
		UnirestInstance unirest = Unirest.spawnInstance();

		try {

			// Values are in milliseconds: 10 000 ms (10 s) to connect and 90 000 ms (90 s) waiting
			// on the socket for the response.
			int connectTimeout = 10 * 1000;
			int socketTimeout = 90 * 1000;

			// Basic credentials are user and password joined by a colon; for example, user u and
			// password p give u:p before StringUtil.base64Encode.
			String x = config.getSaasUsuario() + ":" + config.getSaasSenha();
			String encoding = StringUtil.base64Encode(x);

			// The URL is the managersaas.url base (SAAS_URL passed with that key) run through
			// StringUtil.urify, then BASE_PATH, then the operation's string form; building the
			// cookie here validates the config a second time.
			HttpRequestWithBody httpRequest = unirest.request(method,
					StringUtil.urify(Application.getInstance().url("managersaas.url", SAAS_URL)) + TecnoSpeedNFSEWS.BASE_PATH
							+ wsfunction)
					.header("Authorization", "Basic " + encoding).cookie(createBasicCookieV2(cnpj, config))
					.connectTimeout(connectTimeout).socketTimeout(socketTimeout);

			// Writes into the caller's map, so the map must be mutable and holds a Grupo entry
			// after the call; any Grupo already there is overwritten with the config's group.
			parameters.put("Grupo", config.getSaasGrupo());

			HttpResponse<String> response = null;

			// GET sends the map as query parameters; any other method string sends it as form
			// fields in the body.
			if (method.equals(GET)) {
				response = httpRequest.queryString(parameters).asString();
			} else {
				response = httpRequest.fields(parameters).asString();
			}
			System.out.println("request response code: " + response.getStatus());
			System.out.println("body: " + response.getBody());
			// The status code is only printed, so a body returned with an error status is handed
			// back like any other result after StringUtil.changeCharset with utf-8 and iso-8859-1.
			return StringUtil.changeCharset(response.getBody(), "utf-8", "iso-8859-1");

		} catch (Exception e) {
			e.printStackTrace();
			// Failures inside the try, including a GenericException from cookie validation, become
			// a new GenericException holding only the message, so the stack trace exists only in
			// the printed output.
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/*
	 * Cria Request Cookie, baseado em Grupo, Usuario, Senha e CNPJ
	 * versão 2
	 */
	private Cookie createBasicCookieV2(String cnpj, NotaFiscalServicoGateway config)
			throws GenericException, RemoteException {

		// Second validation of the same config within one request; a failure here comes out of
		// performRequest's catch as a message-only GenericException.
		notaFiscalConfiguracaoManager.validarConfiguracaoNotaFiscal(config);

		// Example value: group G1, user u and password p give Grupo=G1&cnpj=<CNPJ after
		// StringUtil.retiraFormatacao>&usuario=u&senha=p.
		String conteudo = "Grupo=" + config.getSaasGrupo() + "&cnpj=" + StringUtil.retiraFormatacao(cnpj) + "&usuario="
				+ config.getSaasUsuario() + "&senha=" + config.getSaasSenha();

		return new Cookie("ManagerAPIWeb", conteudo);
	}

	/**
	 * Delegates to the cached manager, so that manager's rules and messages decide what counts as
	 * a usable config here.
	 */
	private void validarConfiguracao(NotaFiscalServicoGateway config) throws GenericException, RemoteException {
		notaFiscalConfiguracaoManager.validarConfiguracaoNotaFiscal(config);
	}
}
