package financeiro.webservice.itau.pix;

import base.manager.config.ApplicationBaseManager;
import base.manager.local.http.GsonClassConverter;
import base.manager.local.http.GsonSqlDateConverter;
import base.manager.local.http.GsonSqlOnlyDateConverter;
import base.manager.local.http.GsonSqlTimestampConverter;
import base.manager.local.http.GsonSqlTimestampNoTZDataConverter;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.chave.digital.ChaveDigitalValorDecriptado;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.http.HttpUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;
import kong.unirest.UnirestParsingException;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class ItauPixService {

	private static ItauPixService instance;
	public static final String URL_PRODUCAO = "https://secure.api.itau/pix_recebimentos/v2";
	public static final String URL_SANDBOX = "https://devportal.itau.com.br/sandboxapi/itau-ep9-gtw-pix-recebimentos-ext-v2/v2";

	public static final String URL_TOKEN_PRODUCAO = "https://sts.itau.com.br/api/oauth/token";
	public static final String URL_TOKEN_HOMOLOGACAO = "https://devportal.itau.com.br/api/jwt";

	private ItauPixService() {
	}

	/**
	 * Retorna a instancia da classe ItauPixService
	 */
	public static synchronized ItauPixService getInstance() {
		if (instance == null) {
			instance = new ItauPixService();
		}
		return instance;
	}

	public String getUrlApi(String ambiente) {
		if ("PRODUCAO".equals(ambiente)) {
			return Application.getInstance().url("itau.url", URL_PRODUCAO);
		} else if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) {
			return Application.getInstance().url("itau.url", URL_SANDBOX);
		}
		return null;
	}

	/**
	 * Cria o GsonBuilder pros requests
	 */
	public GsonBuilder getGsonBuilder(boolean incluirTz) {
		GsonBuilder builder = new GsonBuilder();
		builder = builder.setDateFormat(incluirTz ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd HH:mm:ss");
		builder.registerTypeHierarchyAdapter(Date.class, new GsonSqlDateConverter());
		builder.registerTypeHierarchyAdapter(Timestamp.class,
				incluirTz ? new GsonSqlTimestampConverter() : new GsonSqlTimestampNoTZDataConverter());
		builder.registerTypeHierarchyAdapter(Class.class, new GsonClassConverter());
		return builder;
	}

	/**
	 * Cria o GsonBuilder pro webhook
	 */
	public GsonBuilder getGsonBuilderForWebhook() {
		GsonBuilder builder = new GsonBuilder();
		builder = builder.setDateFormat("yyyy-MM-dd");
		builder = builder.serializeNulls();
		builder.registerTypeHierarchyAdapter(Date.class, new GsonSqlOnlyDateConverter());
		builder.registerTypeHierarchyAdapter(Timestamp.class, new GsonSqlTimestampNoTZDataConverter());
		builder.registerTypeHierarchyAdapter(Class.class, new GsonClassConverter());
		return builder;
	}

	/**
	 * <pre>
	 * Cria uma cobrança imediata
	 * 
	 * Este recurso é usado para a criação de uma cobrança imediata
	 * A cobrança imediata é destinada a pagamentos à vista, em um contexto em que é 
	 * esperado que o usuário finalizador escaneie um QR Code e pague, idealmente, de 
	 * forma imediata.
	 * </pre>
	 * 
	 * @param cobrancaRequest - o objeto com as informacoes do parceiro
	 * @param ambiente        - PRODUCAO, SANBOX ou HOMOLOGACAO
	 * @param clientId        - codigo do cliente no Banco Itau. Se o ambiente não
	 *                        for PRODUCAO, informar em branco ou nulo
	 * @param token           - o token para consumo nesta api do Itau
	 */
	public ItauPixResponse criarCobranca(ItauPixRequest cobrancaRequest, String ambiente, String clientId, SwaPayOAuthToken token) throws GenericException {
		UnirestInstance unirest = Unirest.spawnInstance();

		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");

			if ("PRODUCAO".equals(ambiente)) {
				headers.put("Authorization", "Bearer " + token.getAccess_token());
				unirest.config().verifySsl(true);
				unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.ITAU, clientId, null));
			} else if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) {
				headers.put("x-sandbox-token", token.getAccess_token());
				unirest.config().verifySsl(false);
			}

			String url = ItauPixService.getInstance().getUrlApi(ambiente) + "/cob";
			
			Gson gs = getGsonBuilder(true).create();
			String json = gs.toJson(cobrancaRequest);
			
			System.out.println(url);
			System.out.println(json);
			
			HttpResponse<String> resposta = unirest.post(url).headers(headers).body(json).asString();
			System.out.println("ItauPixService.criarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (resposta.getStatus() == 200 || resposta.getStatus() == 201) {
				return gs.fromJson(resposta.getBody(), ItauPixResponse.class);
			}
			
			String errorString = buildStringError(resposta);
			throw new GenericException(errorString);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * O objetivo desta rotina é consultar uma cobrança através do txid.
	 * 
	 * @param txid
	 * @param ambiente
	 * @param clientId
	 * @param token
	 * @return
	 * @throws GenericException
	 */
	public ItauPixResponse consultarCobranca(String txid, String ambiente, String clientId, SwaPayOAuthToken token) throws GenericException {
		System.out.println("ItauPixService.consultarCobranca() -> " + txid);

		UnirestInstance unirest = Unirest.spawnInstance();

		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");

			if ("PRODUCAO".equals(ambiente)) {
				headers.put("Authorization", "Bearer " + token.getAccess_token());
				unirest.config().verifySsl(true);
				unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.ITAU, clientId, null));
			} else if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) {
				headers.put("x-sandbox-token", token.getAccess_token());
				unirest.config().verifySsl(false);
			}

			String url = ItauPixService.getInstance().getUrlApi(ambiente) + "/cob/" + txid;
			HttpResponse<ItauPixResponse> resposta = unirest.get(url).headers(headers).asObject(ItauPixResponse.class);
			System.out.println("ItauPixService.consultarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (resposta.getStatus() == 200 || resposta.getStatus() == 201) {
				return resposta.getBody();
			}

			String error = buildStringError(resposta);
			throw new GenericException(error);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Faz o dowload do PDF do boleto e retorna um inputstream desse pdf
	 * 
	 * @param url
	 * @return
	 * @throws GenericException
	 */
	public InputStream downloadPDFBoleto(String url) throws GenericException {
		System.out.println("ItauPixService.downloadPDFBoleto() -> " + url);
		String tempFileName = Application.getInstance().getTmp() + File.separator + UUID.randomUUID().toString() + ".pdf";

		UnirestInstance unirest = Unirest.spawnInstance();

		try {
			File file = unirest.get(url).connectTimeout(1035).asFile(tempFileName).getBody();
			return new ByteArrayInputStream(FileUtils.readFileToByteArray(file));
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
			FileUtils.deleteQuietly(new File(tempFileName));
		}
	}
	
	/**
	 * <pre>
	 * Endpoint para cancelamento da Cobrança imediata. 
	 * 
	 * Este recurso é usado para o cancelamento de uma cobrança imediata.
	 * 
	 * O status da cobrança é enviado como REMOVIDA_PELO_USUARIO_RECEBEDOR
	 * 
	 * </pre>
	 * 
	 * @param txid
	 * @param ambiente
	 * @param clientId
	 * @param token
	 * @return
	 * @throws GenericException
	 */
	public ItauPixResponse cancelarCobranca(String txid, String ambiente, String clientId, SwaPayOAuthToken token) throws GenericException {
		UnirestInstance unirest = Unirest.spawnInstance();

		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");

			if ("PRODUCAO".equals(ambiente)) {
				headers.put("Authorization", "Bearer " + token.getAccess_token());
				unirest.config().verifySsl(true);
				unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.ITAU, clientId, null));
			} else if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) {
				headers.put("x-sandbox-token", token.getAccess_token());
				unirest.config().verifySsl(false);
			}

			String url = ItauPixService.getInstance().getUrlApi(ambiente) + "/cob/" + txid;
			
			ItauPixRequest cobrancaCancelar = new ItauPixRequest();
			cobrancaCancelar.setStatus(ItauPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR);
			
			Gson gs = getGsonBuilder(true).create();
			String json = gs.toJson(cobrancaCancelar);
			
			System.out.println("ItauPixService.cancelarCobranca() -> " + txid);
			
			HttpResponse<ItauPixResponse> resposta = unirest.patch(url).headers(headers).body(json).asObject(ItauPixResponse.class);
			
			if (resposta.getStatus() == 200 || resposta.getStatus() == 201) {
				return resposta.getBody();
			}

			System.out.println("ItauPixService.cancelarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			
			String errorString = buildStringError(resposta);
			throw new GenericException(errorString);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}

	}

	/**
	 * Constroi uma mensagem de erro baseada no mapeamento do retorno do Itau
	 * @param resposta
	 * @return
	 */
	public static String buildStringError(HttpResponse<?> resposta) {
		if (resposta == null) {
			return "Sem resposta da API do Banco Itaú";
		}
		
		ItauPixErrorResponse ex = resposta.mapError(ItauPixErrorResponse.class);
		if (ex == null) {
			if (resposta.getParsingError().isPresent()) {
				return resposta.getParsingError().get().getOriginalBody();
			} else {
				return "Ocorreu um erro: Código " +resposta.getStatus()+", Descrição: "+resposta.getStatusText();
			}
		}

		if (Validate.isEmpty(ex.getViolacoes())) {
			if (!Validate.isNullOrEmpty(ex.getMessage())) {
				return ex.getMessage();
			}
			if (!Validate.isNullOrEmpty(ex.getApi())) {
				return ex.getApi();
			}
	
			if (!Validate.isNullOrEmpty(ex.getCodigo()) || !Validate.isNullOrEmpty(ex.getMensagem())) {
				String messageError = "A API do Itaú retornou o seguinte erro:\n";
				if (!Validate.isNullOrEmpty(ex.getCodigo())) { messageError += "    Código: " + ex.getCodigo() + "\n"; }
				if (!Validate.isNullOrEmpty(ex.getMensagem())) { messageError += "    Mensagem: " + ex.getMensagem(); }
					return messageError;
			}
					
		} else {
			List<ViolacaoPixErrorResponse> violacoes = ex.getViolacoes();
			String msgError = ex.getDetail() + "\n";
	
			if (!Validate.isEmpty(violacoes)) {
				for (ViolacaoPixErrorResponse v : violacoes) {
					msgError += " - Razão: " + v.getRazao() + ", propriedade: " +v.getPropriedade() + " = " + v.getValor() + "\n";
				}
				
				return msgError;
			}
		}
		

		if (resposta.getParsingError().isPresent()) {
			return resposta.getParsingError().get().getOriginalBody();
		}
		return "Ocorreu um erro: Código " +resposta.getStatus()+", Descrição: "+resposta.getStatusText();
	}
	
	
	/**
	 * <pre>
	 * Solicitar e Cadastrar URL de Notificações de um Webhook
	 * 
	 * "O Webhook permite a notificação de pagamentos recebidos pelo receptor das cobranças, através da
	 * URL de callback cadastrada."
	 * </pre>
	 * 
	 * @param ambiente
	 * @param chave
	 * @param webhookUrl
	 * @param clientId
	 * @param token
	 * @throws GenericException
	 */
	public void cadastrarWebhook(String ambiente, String chave, String webhookUrl, String clientId, SwaPayOAuthToken token) throws GenericException {
		UnirestInstance unirest = Unirest.spawnInstance();
		
		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			
			// produção
			if ("PRODUCAO".equals(ambiente)) {
				headers.put("Authorization", "Bearer " + token.getAccess_token());
				unirest.config().verifySsl(true);
				unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.ITAU, clientId, null));
			} else if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) {
				headers.put("x-sandbox-token", token.getAccess_token());
				unirest.config().verifySsl(false);
			}
			
			String url = ItauPixService.getInstance().getUrlApi(ambiente) + "/webhook/" + chave;
			
			JsonObject body = new JsonObject();
			body.addProperty("webhookUrl", webhookUrl);
			String json = body.toString();
			

			HttpResponse<ItauPixResponse> resposta = unirest.put(url).headers(headers).body(json).asObject(ItauPixResponse.class);
			System.out.println("ItauPixService.cadastrarWebhook() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (resposta.getStatus() == 200 || resposta.getStatus() == 201) {
				return;
			}

			String errorString = buildStringError(resposta);
			throw new GenericException(errorString);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}
	
	
	/**
	 * <pre>
	 * Remover uma URL de um Webhook cadastrado.
	 * 
	 * "O Webhook é a notificação de pagamentos recebidos pelo receptor das cobranças, através da
	 * URL de callback cadastrada."
	 * </pre>
	 * 
	 * @param ambiente
	 * @param chave
	 * @param clientId
	 * @param token
	 * @throws GenericException
	 */
	public void removerWebhook(String ambiente, String chave, String clientId, SwaPayOAuthToken token) throws GenericException {
		UnirestInstance unirest = Unirest.spawnInstance();
		
		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			
			// produção
			if ("PRODUCAO".equals(ambiente)) {
				headers.put("Authorization", "Bearer " + token.getAccess_token());
				unirest.config().verifySsl(true);
				unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.ITAU, clientId, null));
			} else if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) {
				headers.put("x-sandbox-token", token.getAccess_token());
				unirest.config().verifySsl(false);
			}
			
			String url = ItauPixService.getInstance().getUrlApi(ambiente) + "/webhook/" + chave;
			HttpResponse<ItauPixResponse> resposta = unirest.delete(url).headers(headers).asObject(ItauPixResponse.class);
			System.out.println("ItauPixService.criarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			if (resposta.getStatus() == 200 || resposta.getStatus() == 201) {
				return;
			}

			String errorString = buildStringError(resposta);
			throw new GenericException(errorString);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}

	}
	

	/**
	 * <pre>
	 * Este recurso é usado para a criação do certificado digital para as integracoes do banco Itau
	 * O certificado deve ser criado em ambiente de producao.
	 * </pre>
	 * 
	 * @param pixGateway - o gateway Itau, deve estar em ambiente PRODUCAO
	 * @param request    - os dados do cliente para gerar o certificado; o clientId e obrigatorio
	 * @param usuario    - o usuario que registra as alteracoes
	 */
	public void gerarCertificadoDigital(PixGateway pixGateway, CertificadoDigitalWrapper request, Usuario usuario) throws RemoteException, GenericException {
		// validacao
		if (!PixGateway.BOLETO_ITAU.equals(pixGateway.getGateway())) {
			throw new GenericException("O Banco Itaú não gerar o certificado digital na Versão 1!");
		}
		if (!PixGateway.PRODUCAO.equals(pixGateway.getAmbiente())) {
			throw new GenericException("O Banco Itaú só pode gerar o certificado digital em ambiente de Produção!");
		}
		if (Validate.isNullOrEmpty(request.getClientId())) {
			throw new GenericException("O Banco Itaú precisa do ClientId para gerar o certificado digital!");
		}
		
		// obter certificado existente
		CertificadoDigitalDinamicoRegistro cddr = request.getCertificadoDigitalAtual();
		
		// abrir transacao
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			String systemTemp = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getApplicationServerObjectInstance().getSystemTemp();
			String diretorioCertificadoDigital = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getApplicationServerObjectInstance().getDiretorioCertificadoDigital();

			// gerar parametros
			String basefilename = "_" + request.getClientId() + "_" + UUID.randomUUID().toString();
			String subject = "CN=" + request.getClientId() + ",OU=" + escapeRdn(request.getNomeCliente()) + ",L=" + escapeRdn(request.getCidade()) + ",ST=" + request.getSiglaEstado() + ",C=" + request.getSiglaPais();
			
			String outFile = systemTemp + File.separator + "CSR" + basefilename + ".csr";
			File csr = new File(systemTemp + File.separator + "CSR" + basefilename + ".csr");
			File key = new File(systemTemp + File.separator + "KEY" + basefilename + ".key");
			generateCSR(subject, outFile, csr, key);
			
			// criar certificado
			UnirestInstance unirest = Unirest.spawnInstance();
			unirest.config().verifySsl(true);

			HttpResponse<String> resposta = null;
			try {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "text/plain");
				String url = "";
				
				// se nao existe certificado ainda, criar a primeira vez
				if (cddr == null) {
					headers.put("Authorization", "Bearer "+request.getToken());
					url = Application.getInstance().url("itau.url", "https://sts.itau.com.br/seguranca/v1/certificado/solicitacao");
				}
				// se ja existe, entao atualizar o certificado
				else {
					// manter no gateway o segredo registrado junto ao certificado atual
					String clientSecret = cddr.getInformacoesExtras().replaceAll("SecretId: ", "").replaceAll("\\r", "");
					if (!clientSecret.equals(pixGateway.getItauClientSecret())) {
						pixGateway.setItauClientSecret(clientSecret);
						pixGateway.setDadosBasicos(usuario, false);
						trxx.update(pixGateway, usuario);
						trxx.commitTransaction();
					}
					
					// obter o token de autenticacao valido pra Itau v2
					SwaPayManager swaPayManager = ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class); 
					ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(pixGateway);
					SwaPayOAuthToken token = swaPayManager.getValidTokenItauV2(oAuthConfig, pixGateway.getAmbiente(), usuario);
					
					// montar os objetos para renovacao do certificado
					headers.put("Authorization", "Bearer "+token.getAccess_token());
					url = Application.getInstance().url("itau.url", "https://sts.itau.com.br/seguranca/v1/certificado/renovacao");
					
					// usar o certificado atual na conexao para que possamos renova-lo
					unirest.config().verifySsl(true);
					unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(cddr.getPathCrt(), cddr.getPathKey()));
				}
				
				String bodyCSR = new String(FileUtils.readFileToByteArray(csr), StandardCharsets.UTF_8);
				
				resposta = unirest.post(url).headers(headers).body(bodyCSR).asString();
				if (resposta.getParsingError().isPresent()) {
					UnirestParsingException unirestParsingException = resposta.getParsingError().get();
					String erro = "Erro: " + unirestParsingException.getMessage() + "\n\nMensagem retorno: " +  unirestParsingException.getOriginalBody();
					throw new GenericException(erro);
				}

				System.out.println(resposta.getStatus());
				
				if (resposta.getStatus() != 200 && resposta.getStatus() != 201) { 
					throw new GenericException(resposta.getBody());
				}
				
				System.out.println(resposta.getBody());
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			} finally {
				unirest.shutDown();
			}
			
			// --- segundo passo, salvar o certificado no diretorio de certificados e popular os dados no banco ------------------------------
			
			// obter datos de retorno em texto
			String crtString = resposta.getBody();
			
			// na solicitação, a primeira linha traz o secret; a renovação traz só o certificado
			String clientSecret = pixGateway.getItauClientSecret();
			if (cddr == null) {
				clientSecret = crtString.substring(0, crtString.indexOf("\n")).replaceAll("Secret: ", "").replaceAll("\\r", "");
				crtString = crtString.substring(crtString.indexOf("\n") + 1);
			}
			
			// salvar o certificado em arquivo
			File crt = new File(systemTemp + File.separator + "CRT" + basefilename + ".crt");
			java.io.FileWriter fw = new java.io.FileWriter(crt);
			fw.write(crtString);
			fw.close();
			
			// atualizar o gateway com o novo clientsecret
			pixGateway.setItauClientSecret(clientSecret);
			pixGateway.setDadosBasicos(usuario, false);
			trxx.update(pixGateway, usuario);
			
			// mover arquivos pro diretorio de certificados
			FileUtils.moveFile(crt, new File(diretorioCertificadoDigital + "CRT" + basefilename + ".crt"));
			FileUtils.moveFile(csr, new File(diretorioCertificadoDigital + "CSR" + basefilename + ".csr"));
			FileUtils.moveFile(key, new File(diretorioCertificadoDigital + "KEY" + basefilename + ".key"));
			
			// inativar certificado antigo, se houver
			if (cddr != null) {
				cddr.setStatus("INATIVO");
				cddr.setDadosBasicos(usuario, false);
				trxx.update(cddr, usuario);
			}
			
			// registrar o novo certificado digital
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			
			CertificadoDigitalDinamicoRegistro cddrNovo = new CertificadoDigitalDinamicoRegistro();
			cddrNovo.setIdCertificadoDigitalDinamicoRegistro(om.getGen(cddrNovo, trxx));
			cddrNovo.setOrigemReferencia(CertificadoDigitalDinamicoRegistro.ITAU);
			cddrNovo.setCodigoReferencia(request.getClientId());
			cddrNovo.setParametrosCriacao(subject);
			cddrNovo.setInformacoesExtras("SecretId: " + clientSecret);
			cddrNovo.setPathCrt("CRT" + basefilename + ".crt");
			cddrNovo.setPathCsr("CSR" + basefilename + ".csr");
			cddrNovo.setPathKey("KEY" + basefilename + ".key");
			cddrNovo.setStatus("ATIVO");
			
			// obtendo a chave digital do clientId, se houver
			ChaveDigitalValorDecriptado chaveDigital = new ChaveDigitalValorDecriptado();
			chaveDigital.setValorDecriptado(request.getClientId().trim());
			chaveDigital = om.findByPrimaryKey(chaveDigital, trxx, usuario);
			
			if (chaveDigital != null) {
				cddrNovo.setIdChaveDigitalRegistro(chaveDigital.getIdChaveDigitalRegistro());
			}
			
			cddrNovo.setDadosBasicos(usuario, true);
			trxx.insert(cddrNovo, usuario);
			
			// commitar a transacao
			trxx.commitTransaction();
			
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		
		
	}
	
	
	public static String escapeRdn(String valor) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(valor).toCharArray()) {
			if (",=+\"\\<>;#".indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private void generateCSR(String subject, String outFile, File csr, File key) throws Exception {
		// Gera um par de chaves RSA
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		keyPairGenerator.initialize(2048);
		KeyPair keyPair = keyPairGenerator.generateKeyPair();

		// Define os campos do CSR
		X500Name x500Name = new X500Name(subject);
		JcaPKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(x500Name, keyPair.getPublic());

		// Assina o CSR com a chave privada
		ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
		PKCS10CertificationRequest csrRequest = csrBuilder.build(contentSigner);

		// Escreve o CSR em um arquivo
		StringWriter csrStringWriter = new StringWriter();
		try (PemWriter pemWriter = new PemWriter(csrStringWriter)) {
			pemWriter.writeObject(new PemObject("CERTIFICATE REQUEST", csrRequest.getEncoded()));
		}
		try (FileWriter fileWriter = new FileWriter(csr)) {
			fileWriter.write(csrStringWriter.toString());
		}

		// Escreve a chave privada em um arquivo
		StringWriter keyStringWriter = new StringWriter();
		try (PemWriter pemWriter = new PemWriter(keyStringWriter)) {
			pemWriter.writeObject(new PemObject("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
		}
		try (FileWriter fileWriter = new FileWriter(key)) {
			fileWriter.write(keyStringWriter.toString());
		}

		System.out.println("CSR gerado com sucesso!");
	}
	
}
