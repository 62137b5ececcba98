/*
 * Batch (lote) client for the Manager SaaS NFS-e service: enviaLote and consultaLote build a
 * request for a NotaFiscalEmpresa, and performRequest sends it with Basic auth and a ManagerAPIWeb
 * cookie over a fresh Unirest instance. enviaLote then turns error text found in the response into
 * typed exceptions. Config checks are done locally by validarConfiguracao rather than through a
 * separate manager. The two FAKE methods return canned response text built from a NotaFiscalLote
 * without any network call.
 */
package financeiro.nfse.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.nfse.ManagerSaasServiceV2;
import financeiro.nfse.util.TecnoSpeedNFSEWS;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.Map;
import java.util.Random;

import kong.unirest.Cookie;
import kong.unirest.HttpRequestWithBody;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.exceptions.GenericException;

public class ManagerSaasServiceV2Impl implements ManagerSaasServiceV2 {

	@Override
	public String enviaLote(NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			Usuario usuario) throws GenericException, NotaFiscalLoteException, ManagerSaasAuthenticationException,
			ManagerSaasNfseExistenteException, ManagerSaasValidacaoException {
		// Only the 'arquivo' key is checked here; config validation happens inside performRequest.
		if (!parameters.containsKey("arquivo"))
			throw new GenericException("Para enviar uma NFS-e é necessário os dados do arquivo Tx2.");
		try {
			String response = performRequest(empresa, config, TecnoSpeedNFSEWS.NFSE_ENVIA, parameters, usuario, POST);
			System.out.println("response + " + response);
			// Errors are detected in the body text: EspdManNFSeJaExisteException or
			// EspdManNFSeCheckParamsException map to ManagerSaasValidacaoException,
			// EspdAPIWebAuthenticationException to ManagerSaasAuthenticationException, anything
			// else to NotaFiscalLoteException. Each exception gets the text from the first
			// EXCEPTION onward, so a body such as EXCEPTION,EspdAPIWebAuthenticationException,...
			// becomes an authentication exception carrying that whole text.
			if (response != null && response.contains("EXCEPTION")) {
				if (response.contains("EspdManNFSeJaExisteException")
						|| response.contains("EspdManNFSeCheckParamsException")) {
					throw new ManagerSaasValidacaoException(response.substring(response.indexOf("EXCEPTION")));
				} else if (response.contains("EspdAPIWebAuthenticationException")) {
					throw new ManagerSaasAuthenticationException(response.substring(response.indexOf("EXCEPTION")));
				}
				throw new NotaFiscalLoteException(response.substring(response.indexOf("EXCEPTION")));
			}
			return response;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public String consultaLote(NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config,
			Map<String, Object> parameters, Usuario usuario) throws GenericException {

		// Filtro must be present; the request goes as GET, so Filtro and the added Grupo travel in
		// the query string.
		if (!parameters.containsKey("Filtro"))
			throw new GenericException("Para consultar uma NFS-e é necessário informar o parâmetro 'Filtro'.");
		return performRequest(empresa, config, TecnoSpeedNFSEWS.NFSE_CONSULTA, parameters, usuario, GET);
	}

	/*
	 * Gera base64 String usuario:senha, cria Basic Cookie, faz o Request e
	 * retorna o response como String
	 */
	protected String performRequest(NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config,
			TecnoSpeedNFSEWS wsfunction, Map<String, Object> parameters, Usuario usuario, String method)
			throws GenericException {

		// A config failure is thrown here, before any Unirest instance exists, so there is nothing
		// for the finally block to shut down.
		validarConfiguracao(config);
		UnirestInstance unirest = Unirest.spawnInstance();
		// SSL certificate verification is switched on explicitly for this spawned instance.
		unirest.config().verifySsl(true);

		try {

			// 10 s to connect and 90 s waiting on the socket, both in milliseconds.
			int connectTimeout = 10 * 1000;
			int socketTimeout = 90 * 1000;
			String url = "";

			String x = config.getSaasUsuario() + ":" + config.getSaasSenha();
			String encoding = StringUtil.base64Encode(x);

			HttpRequestWithBody httpRequest = unirest
					.request(method,
							StringUtil.urify(Application.getInstance().url("managersaas.url", SAAS_URL))
									+ TecnoSpeedNFSEWS.BASE_PATH + wsfunction)
					.header("Authorization", "Basic " + encoding).cookie(createBasicCookieV2(empresa, config))
					.connectTimeout(connectTimeout).socketTimeout(socketTimeout);

			// Mutates the caller's map, overwriting any Grupo already there; the loop then prints
			// every entry, including 'arquivo', to standard output.
			parameters.put("Grupo", config.getSaasGrupo());
			System.out.println("Parameters:");
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				System.out.println(entry.getKey() + "=" + entry.getValue());
			}

			HttpResponse<String> response = null;
			if (method.equals(GET)) {
				response = httpRequest.queryString(parameters).asString();
			} else {
				response = httpRequest.fields(parameters).asString();
			}
			System.out.println("request response code: " + response.getStatus());
			System.out.println("body: " + response.getBody());
			// The status is printed but not checked; every body goes through
			// StringUtil.changeCharset (utf-8, iso-8859-1) back to the caller, where enviaLote
			// inspects it for EXCEPTION.
			return StringUtil.changeCharset(response.getBody(), "utf-8", "iso-8859-1");

		} catch (Exception e) {
			// Rethrown unchanged; because the method declares only GenericException, what passes
			// here is either a GenericException or an unchecked exception, such as one raised by
			// Unirest.
			throw e;
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Builds the same operation URI that performRequest targets, after the same config validation,
	 * without sending anything.
	 */
	protected String getManagerSaasOperationFor(NotaFiscalServicoGateway config, TecnoSpeedNFSEWS wsfunction)
			throws GenericException {

		validarConfiguracao(config);

		String uri = StringUtil.urify(Application.getInstance().url("managersaas.url", SAAS_URL)) + TecnoSpeedNFSEWS.BASE_PATH
				+ wsfunction;

		System.out.println("URI: " + uri);
		return uri;
	}

	/*
	 * Cria Request Cookie, baseado em Grupo, Usuario, Senha e CNPJ
	 * versão 2
	 */
	protected Cookie createBasicCookieV2(NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config)
			throws GenericException {

		validarConfiguracao(config);

		// Uses the company's CNPJ after StringUtil.retiraFormatacao; for example,
		// Grupo=G1&cnpj=<CNPJ>&usuario=u&senha=p.
		String conteudo = "Grupo=" + config.getSaasGrupo() + "&cnpj="
				+ StringUtil.retiraFormatacao(empresa.getCnpj()) + "&usuario=" + config.getSaasUsuario() + "&senha="
				+ config.getSaasSenha();

		return new Cookie("ManagerAPIWeb", conteudo);
	}

	/**
	 * Returns exactly the same URI as getManagerSaasOperationFor for the same config and
	 * operation.
	 */
	protected String getManagerSaasOperationForConsumidor(NotaFiscalServicoGateway config, TecnoSpeedNFSEWS wsfunction)
			throws GenericException {
		validarConfiguracao(config);

		String uri = StringUtil.urify(Application.getInstance().url("managersaas.url", SAAS_URL)) + TecnoSpeedNFSEWS.BASE_PATH
				+ wsfunction;

		System.out.println("URI: " + uri);
		return uri;
	}

	private void validarConfiguracao(NotaFiscalServicoGateway config) throws GenericException {
		// Checks stop at the first failure in the order id, user, password, group; for example, a
		// config with an id and a user but no password fails with the password message even if the
		// group is also missing.
		if (config == null || config.getIdNotaFiscalServicoGateway() == null)
			throw new GenericException("Nenhuma configuração informada.");
		else if (Validate.isNullOrEmpty(config.getSaasUsuario()))
			throw new GenericException("Nenhum usuário para a autenticação foi informado.");
		else if (Validate.isNullOrEmpty(config.getSaasSenha()))
			throw new GenericException("Nenhuma senha para a autenticação foi informada.");
		else if (Validate.isNullOrEmpty(config.getSaasGrupo()))
			throw new GenericException("Nenhum Grupo informado para conexão com o Manager Saas.");

	}

	@Override
	public String FAKEenviaLote(NotaFiscalLote notaFiscalLote, NotaFiscalServicoGateway config,
			Map<String, Object> parameters, String responseType, Usuario usuario)
			throws GenericException, NotaFiscalLoteException {
		// The constant is on the left of equals, so a null responseType falls through to the error
		// text.
		if (RESPONSE_AUTORIZADO.equals(responseType)) {
			// Reads notes 0, 1 and 2, so the lote must hold at least three notes; each line pairs
			// a sequence number and a fixed code with one note id.
			return "8, 8594," + notaFiscalLote.getNotas().get(0).getIdNotaFiscal()
					+ ",RPS Autorizada com sucesso \n9, 8594,"
					+ notaFiscalLote.getNotas().get(1).getIdNotaFiscal() + ",RPS Autorizada com sucesso \n10, 8594,"
					+ notaFiscalLote.getNotas().get(2).getIdNotaFiscal() + ",RPS Autorizada com sucesso\n";
		} else if (RESPONSE_EM_PROCESSAMENTO.equals(responseType)) {
			return " Lote ainda em processamento ";
		}
		// Contains EXCEPTION but neither a validation nor an authentication name, which is the
		// shape enviaLote classifies as NotaFiscalLoteException.
		return "EXCEPTION,EspdManNFSeScriptsConverterException,Erro ao montar notas - Erro durante a execução do script. Mensagem do parser:\r\n"
				+
				"Exception: Para essa cidade o campo \"CepTomador\" não deve ser Maior que 8 Caracteres \r\n" +
				"Script: LoadEnvio \r\n" +
				"Arquivo: \"..\\\\Comuns\\\\RotinasLerSetarCampos.txt\" \r\n" +
				"Linha: 294 Coluna: 9 ";
	}

	@Override
	public String FAKEconsultaLote(NotaFiscalLote lote, NotaFiscalServicoGateway config, Map<String, Object> parameters,
			boolean ok, Usuario usuario) throws GenericException, ManagerSaasAuthenticationException {
		// One comma-separated line of 15 fields per note: id, 0, AUTORIZADA, RPS number, lote,
		// fixed 123, tomador e-mail, fixed text, RPS number again, fixed series text, two fixed
		// dates, two empty fields and a random int. An empty lote gives an empty string, not the
		// no-records text.
		if (ok) {
			StringBuilder response = new StringBuilder("");
			Random random = new Random();
			for (NotaFiscal nota : lote.getNotas()) {
				response.append("" + nota.getIdNotaFiscal() + ", " + "0," + "AUTORIZADA," + nota.getNumeroRps() // NUMERO
																												// NOTA
						+ "," + nota.getLote() + "," + "123" + "," + nota.get_emailTomador() + "," + "tipo" + ","
						+ nota.getNumeroRps() + "," + "serieprestacao" + "," + "22/06/2023" + "," + "22/06/2023"
						+ "," + "," + "," + random.nextInt() + "\n");
			}
			return response.toString();
		} else {
			return "Nenhum registro encontrado.";
		}
	}

}
