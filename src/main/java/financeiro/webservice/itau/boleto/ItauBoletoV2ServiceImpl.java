/*
 * Registers boletos with the bank's cash-management API, either as a plain boleto or in the
 * Pix-enabled "bolecode" form, and obtains or renews the client certificate that production calls
 * need. registrarBoleto uses getItauBoletoRequest to turn a BoletoRegistro into an
 * ItauBoletoRequest, serializes it with Gson, and posts it through a fresh Unirest instance to the
 * address from getUrlApi. It stores the sent and received JSON on the boleto and turns any answer
 * other than 200 or 201 into a readable GenericException. gerarCertificadoDigital uses generateCSR
 * to build a key pair and a CSR, sends the CSR for a first issue or a renewal, and in one database
 * transaction saves the returned secret on the gateway and records the new files as the active
 * certificate record. The version flag on the boleto or gateway (V2 versus V2_BOLECODE) decides
 * the body wrapping, the header names, the endpoint and several request fields.
 */
package financeiro.webservice.itau.boleto;

import base.beansutils.FinanceiroUtil;
import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.chave.digital.ChaveDigitalValorDecriptado;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.http.HttpUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.itau.boleto.transients.ItauBoletoResponse;
import financeiro.webservice.itau.boleto.transientsv2.BeneficiarioItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.DadoBoletoItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.DadosIndividuaisBoletoItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.DadosQrcodeItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.DescontoItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.DescontosItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.EnderecoItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.ItauBoletoErrorCampo;
import financeiro.webservice.itau.boleto.transientsv2.ItauBoletoErrorResponse;
import financeiro.webservice.itau.boleto.transientsv2.ItauBoletoRequest;
import financeiro.webservice.itau.boleto.transientsv2.JurosItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.MultaItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.PagadorItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.PessoaItauBoleto;
import financeiro.webservice.itau.boleto.transientsv2.RecebimentoDivergenteItauBoleto;
import financeiro.webservice.itau.pix.ItauPixService;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import jdaap.gui.components.data.DateUtil;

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

/**
 * Used as one shared instance from getInstance; it keeps no per-call state, since each HTTP call
 * spawns and shuts down its own Unirest instance.
 */
public class ItauBoletoV2ServiceImpl implements ItauBoletoService {

	private static ItauBoletoV2ServiceImpl instance = null;
	
	/**
	 * Base addresses of the Pix-enabled (bolecode) API for production and sandbox; getUrlApi
	 * chooses between them when isBolecode is true.
	 */
	public static final String URL_PRODUCAO_BOLECODE = "https://secure.api.itau/pix_recebimentos_conciliacoes/v2";
	public static final String URL_SANDBOX_BOLECODE = "https://devportal.itau.com.br/sandboxapi/itau-ep9-gtw-pix-recebimentos-conciliacoes-v2-ext/v2";

	/**
	 * Base addresses of the plain boleto API for production and sandbox, chosen by getUrlApi when
	 * isBolecode is false.
	 */
	public static final String URL_PRODUCAO_BOLETO = "https://api.itau.com.br/cash_management/v2";
	public static final String URL_SANDBOX_BOLETO = "https://devportal.itau.com.br/sandboxapi/itau-ep9-gtw-cash-management-ext-v2/v2";
	
	/**
	 * Token endpoint addresses for the sandbox and for production, with a second production
	 * address kept beside the first.
	 */
	public static final String URL_TOKEN_HOMOLOGACAO = "https://devportal.itau.com.br/api/jwt";
	public static final String URL_TOKEN_PRODUCAO = "https://sts.itau.com.br/api/oauth/token";
	public static final String URL_TOKEN_PRODUCAO_ALTERNATIVA = "https://sts.itau.com.br/as/token.oauth2";
	
	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private ItauBoletoV2ServiceImpl() {
		super();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ItauBoletoV2ServiceImpl getInstance() {
		if (instance == null) {
			instance = new ItauBoletoV2ServiceImpl();
		}
		return instance;
	}
	
	/**
	 * Expects a token that is already valid, since this method never fetches or refreshes one. In
	 * production it also needs a client certificate registered for the boleto's client id. The
	 * boleto object is changed in place: the outgoing JSON is set before the call, and the raw
	 * reply is set after the call whether or not the status is a success.
	 */
	@Override
	public ItauBoletoResponse registrarBoleto(BoletoRegistro boleto, ConfiguracaoFinanceiro config, Perfil perfil, SwaPayOAuthToken token) throws RemoteException, GenericException, BoletoItauException {
		try {
			// The same flag drives the body wrapping, the API-key header name, the endpoint path
			// and, in getItauBoletoRequest, the process stage and the QR-code block.
			boolean isBolecode = BoletoGateway.V2_BOLECODE.equals(boleto.get_bolItauVersion());
			
			ItauBoletoRequest toRegistro = getItauBoletoRequest(boleto, config, perfil);
			Gson gson = new Gson();
			String json = gson.toJson(toRegistro);
			// The plain boleto endpoint takes the payload under a top-level "data" key, so {"a":1}
			// is sent as {"data":{"a":1}}; the bolecode body is sent unwrapped.
			if (!isBolecode) {
				json = "{\"data\":" + json + "}";
			}
			boleto.setBolItauJsonEnvio(json);

			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			if (isBolecode) {
				headers.put("x-itau-apikey", boleto.get_bolItauChave());
			} else {			
				headers.put("itau-chave", boleto.get_bolItauChave());
			}			
			// Special characters are removed and every dot is stripped, so a formatted document
			// number reaches the header as digits only.
			headers.put("identificador", StringUtil.removeCaracteresEspeciais(boleto.get_bolItauIdentificador()).replaceAll("\\.", ""));
			
			// A separate instance gives each call its own SSL configuration, so the client
			// certificate set for production does not leak into other calls; the finally block
			// shuts it down.
			UnirestInstance unirest = Unirest.spawnInstance();
			HttpResponse<String> resposta = null;
			String url = "";
			try {
			// Production sends a Bearer token and uses mutual TLS with the certificate stored for
			// this client id. Homologation sends the raw token in the sandbox header and has no
			// client certificate.
			if (BoletoGateway.PRODUCAO.equals(boleto.get_ambiente())) {
				headers.put("Authorization", "Bearer " + token.getAccess_token());
				unirest.config().verifySsl(true);
				unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.ITAU, boleto.get_bolItauClientId(), null));
				
			} else if (BoletoGateway.HOMOLOGACAO.equals(boleto.get_ambiente())) {
				headers.put("x-sandbox-token", token.getAccess_token());
				unirest.config().verifySsl(true);
			}
				url = getUrlApi(boleto.get_ambiente(), isBolecode) + (isBolecode ? "/boletos_pix" : "/boletos");
				resposta = unirest.post(url).headers(headers).body(json).asString();
				// A parsing error is turned into a GenericException that carries the original
				// body, so the text the server returned is not lost.
				if (resposta.getParsingError().isPresent()) {
					UnirestParsingException unirestParsingException = resposta.getParsingError().get();
					String erro = "Erro: " + unirestParsingException.getMessage() + "\n\nMensagem retorno: " + unirestParsingException.getOriginalBody();
					throw new GenericException(erro);
				}
				System.out.println(resposta.getBody());
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			} finally {
				unirest.shutDown();
			}
			boleto.setBolItauJsonRetorno(resposta.getBody());
			
			// The body is parsed into the success type before the status is checked; on an error
			// status this object is not used, and the same text is parsed again as
			// ItauBoletoErrorResponse.
			ItauBoletoResponse body = gson.fromJson(resposta.getBody(), ItauBoletoResponse.class);
			
			// Only 200 and 201 count as success. Any other status builds a message from one of two
			// code and message pairs, then adds one line per rejected field. For example, code
			// "400" with message "invalid" and a field "valor" gives "Código 400: invalid"
			// followed by " - Campo valor: ...;".
			if (resposta.getStatus() != 200 && resposta.getStatus() != 201) {
				String erro = "";
				ItauBoletoErrorResponse errorResponse = gson.fromJson(resposta.getBody(), ItauBoletoErrorResponse.class);
				if (errorResponse != null) {
					if (!Validate.isNullOrEmpty(errorResponse.getCodigo()) && !Validate.isNullOrEmpty(errorResponse.getMensagem())) {
						erro += "Código " + errorResponse.getCodigo() + ": " + errorResponse.getMensagem() + "\n";
					} else if (!Validate.isNullOrEmpty(errorResponse.getCodigo_erro()) && !Validate.isNullOrEmpty(errorResponse.getMensagem_erro())) {
						erro += "Código " + errorResponse.getCodigo_erro() + ": " + errorResponse.getMensagem_erro() + "\n";
					}
					if (!Validate.isEmpty(errorResponse.getCampos())) {
						for (ItauBoletoErrorCampo campo : errorResponse.getCampos()) {
							erro += " - Campo " + campo.getCampo() + ": " + campo.getMensagem() + (!Validate.isEmpty(campo.getValor()) ? " (Valor: " + campo.getValor() + ")" : "") + ";\n";
						}
					}
				} else {
					erro += resposta.getBody();
				}
				if (Validate.isEmpty(erro)) {
					erro = "Código " + resposta.getStatus() + ", Descrição: " + resposta.getStatusText();
				}
				erro = "Erro ao registrar boleto\n" + erro;
				throw new GenericException(erro);
			}
			return body;
		} catch (BoletoItauException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Compares against the literal strings "PRODUCAO" and "HOMOLOGACAO". It passes the matching
	 * constant to the application's url lookup along with the key "itau.url", and returns null for
	 * any other environment.
	 */
	public String getUrlApi(String ambiente, boolean isBolecode) {
		if ("PRODUCAO".equals(ambiente)) {
			return base.server.Application.getInstance().url("itau.url", isBolecode ? URL_PRODUCAO_BOLECODE : URL_PRODUCAO_BOLETO);
		} else if ("HOMOLOGACAO".equals(ambiente)) {
			return base.server.Application.getInstance().url("itau.url", isBolecode ? URL_SANDBOX_BOLECODE : URL_SANDBOX_BOLETO);
		}
		return null;
	}
	
	/**
	 * Issues a client certificate the first time, or renews it when the wrapper already holds a
	 * current certificate. This is allowed only for a bank gateway on V2 or V2_BOLECODE, in
	 * production, with a client id. The key, the CSR and the certificate are first written to the
	 * system temp directory, then moved into the certificate directory once the HTTP exchange has
	 * succeeded.
	 */
	public void gerarCertificadoDigital(BoletoGateway boletoGateway, CertificadoDigitalWrapper request, Usuario usuario) throws RemoteException, GenericException {
		if (!BoletoGateway.BOLETO_ITAU.equals(boletoGateway.getGateway()) || !Validate.in(boletoGateway.getBolItauVersion(), new String[]{BoletoGateway.V2_BOLECODE, BoletoGateway.V2})) {
			throw new GenericException("O Banco Itaú não gerar o certificado digital na Versão 1!");
		} else if (!BoletoGateway.PRODUCAO.equals(boletoGateway.getAmbiente())) {
			throw new GenericException("O Banco Itaú só pode gerar o certificado digital em ambiente de Produção!");
		} else if (Validate.isNullOrEmpty(request.getClientId())) {
			throw new GenericException("O Banco Itaú precisa do ClientId para gerar o certificado digital!");
		}
		
		// Whether this is null decides the whole flow. Null means a first request authorized with
		// the token from the wrapper. Otherwise it is a renewal, authorized with a freshly
		// obtained OAuth token and sent over mutual TLS with the current certificate files.
		CertificadoDigitalDinamicoRegistro cddr = request.getCertificadoDigitalAtual();
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			String systemTemp = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getApplicationServerObjectInstance().getSystemTemp();
			String diretorioCertificadoDigital = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getApplicationServerObjectInstance().getDiretorioCertificadoDigital();
			
			// The client id plus a random UUID makes the CRT, CSR and KEY names unique, and the
			// three files share the suffix. For example, client id "abc" gives names like
			// "KEY_abc_<uuid>.key".
			String basefilename = "_" + request.getClientId() + "_" + UUID.randomUUID().toString();
			// The client name and city go through escapeRdn before being joined into the
			// distinguished name; the client id, state and country are inserted as given.
			String subject = "CN=" + request.getClientId() + ",OU=" + ItauPixService.escapeRdn(request.getNomeCliente()) + ",L=" + ItauPixService.escapeRdn(request.getCidade()) + ",ST=" + request.getSiglaEstado() + ",C=" + request.getSiglaPais();
			String outFile = systemTemp + File.separator + "CSR" + basefilename + ".csr";
			
			File csr = new File(systemTemp + File.separator + "CSR" + basefilename + ".csr");
			File key = new File(systemTemp + File.separator + "KEY" + basefilename + ".key");
			
			generateCSR(subject, outFile, csr, key);
			
			UnirestInstance unirest = Unirest.spawnInstance();
			unirest.config().verifySsl(true);
			
			HttpResponse<String> resposta = null;
			try {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "text/plain");
				String url = "";
				if (cddr == null) {
					headers.put("Authorization", "Bearer " + request.getToken());
					url = base.server.Application.getInstance().url("itau.url", "https://sts.itau.com.br/seguranca/v1/certificado/solicitacao");
				} else {
					// The stored extra info holds the secret with a "SecretId: " prefix, the same
					// form written for the new record further down, so stripping the prefix and
					// any carriage return gives back the bare secret.
					String clientSecret = cddr.getInformacoesExtras().replaceAll("SecretId: ", "").replaceAll("\\r", "");
					// When the stored secret differs, it is written to the gateway and committed
					// at once, before the OAuth token is requested. That update therefore stays
					// saved even if the renewal call fails later.
					if (!clientSecret.equals(boletoGateway.getBolItauClientSecret())) {
						//Caso o clientSecret não seja o mesmo, atualiza o gateway com o do certificado atual
						boletoGateway.setBolItauClientSecret(clientSecret);
						boletoGateway.setDadosBasicos(usuario, false);
						trxx.update(boletoGateway, usuario);
						trxx.commitTransaction();
					}
					
					SwaPayManager swaPayManager = ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class);
					ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(boletoGateway);
					SwaPayOAuthToken token = swaPayManager.getValidTokenItauV2(oAuthConfig, boletoGateway.getAmbiente(), usuario);
					
					headers.put("Authorization", "Bearer " + token.getAccess_token());
					url = base.server.Application.getInstance().url("itau.url", "https://sts.itau.com.br/seguranca/v1/certificado/renovacao");
					
					unirest.config().verifySsl(true);
					// Renewal authenticates with the certificate and key of the record being
					// replaced, using its stored paths.
					unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(cddr.getPathCrt(), cddr.getPathKey()));
				}
				
				String bodyCSR = new String(FileUtils.readFileToByteArray(csr), StandardCharsets.UTF_8);
				resposta = unirest.post(url).headers(headers).body(bodyCSR).asString();
				
				if (resposta.getParsingError().isPresent()) {
					UnirestParsingException unirestParsingException = resposta.getParsingError().get();
					String erro = "Erro: " + unirestParsingException.getMessage() + "\n\nMensagem retorno: " + unirestParsingException.getOriginalBody();
					throw new GenericException(erro);
				}
				System.out.println(resposta.getStatus());
				// Any status other than 200 or 201 becomes an exception carrying the response
				// body, and the outer catch rolls the transaction back.
				if (resposta.getStatus() != 200 && resposta.getStatus() != 201) {
					throw new GenericException(resposta.getBody());
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			} finally {
				unirest.shutDown();
			}
			
			// Na solicitação, a primeira linha da resposta traz o secret e o restante é o certificado
			String crtString = resposta.getBody();
			String clientSecret = null;
			// On a first request, the first line of the reply holds the secret and the rest is the
			// certificate. For example, "Secret: s1\r\n-----BEGIN..." gives the secret "s1" and a
			// certificate text that starts at "-----BEGIN". On renewal the whole body is the
			// certificate, and the gateway keeps its current secret.
			if (cddr == null) {
				clientSecret = crtString.substring(0, crtString.indexOf("\n")).replaceAll("Secret: ", "").replaceAll("\\r", "");
				crtString = crtString.substring(crtString.indexOf("\n") + 1);
			} else {
				clientSecret = boletoGateway.getBolItauClientSecret();
			}
			
			File crt = new File(systemTemp + File.separator + "CRT" + basefilename + ".crt");
			FileWriter fw = new FileWriter(crt);
			fw.write(crtString);
			fw.close();
			
			boletoGateway.setBolItauClientSecret(clientSecret);
			boletoGateway.setDadosBasicos(usuario, false);
			trxx.update(boletoGateway, usuario);
			
			// The target path is the directory string joined directly to the file name, so the
			// configured certificate directory must already end with a separator.
			FileUtils.moveFile(crt, new File(diretorioCertificadoDigital + "CRT" + basefilename + ".crt"));
			FileUtils.moveFile(csr, new File(diretorioCertificadoDigital + "CSR" + basefilename + ".csr"));
			FileUtils.moveFile(key, new File(diretorioCertificadoDigital + "KEY" + basefilename + ".key"));
			
			// The certificate being replaced is marked INATIVO in the same transaction that
			// inserts the new ATIVO record, so only the new record is left active.
			if (cddr != null) {
				cddr.setStatus("INATIVO");
				cddr.setDadosBasicos(usuario, false);
				trxx.update(cddr, usuario);
			}
			
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);			

			CertificadoDigitalDinamicoRegistro cddrNovo = new CertificadoDigitalDinamicoRegistro();
			cddrNovo.setIdCertificadoDigitalDinamicoRegistro(om.getGen(cddrNovo, trxx));
			cddrNovo.setOrigemReferencia(CertificadoDigitalDinamicoRegistro.ITAU);
			cddrNovo.setCodigoReferencia(request.getClientId());
			cddrNovo.setParametrosCriacao(subject);
			cddrNovo.setInformacoesExtras("SecretId: " + clientSecret);
			
			// Only bare file names are stored, not full paths; readers of these records must
			// resolve them against the certificate directory.
			cddrNovo.setPathCrt("CRT" + basefilename + ".crt");
			cddrNovo.setPathCsr("CSR" + basefilename + ".csr");
			cddrNovo.setPathKey("KEY" + basefilename + ".key");
			
			cddrNovo.setStatus("ATIVO");
			
			// Looks up the stored digital key whose decrypted value equals the trimmed client id.
			// If one is found, the new certificate is linked to it; if not, the record is saved
			// without that link.
			ChaveDigitalValorDecriptado chaveDigital = new ChaveDigitalValorDecriptado();
			chaveDigital.setValorDecriptado(request.getClientId().trim());
			chaveDigital = om.findByPrimaryKey(chaveDigital, trxx, usuario);
			if (chaveDigital != null) {
				cddrNovo.setIdChaveDigitalRegistro(chaveDigital.getIdChaveDigitalRegistro());
			}
			
			cddrNovo.setDadosBasicos(usuario, true);
			trxx.insert(cddrNovo, usuario);
			
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try { trxx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { trxx.closeConnection(); } catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
	}

	/**
	 * Builds the request object without any network access. It throws BoletoItauException before
	 * any HTTP call in two cases: the bolecode check on the Pix key fails, or the total discount
	 * is over 90% of the title value.
	 */
	private ItauBoletoRequest getItauBoletoRequest(BoletoRegistro registro, ConfiguracaoFinanceiro config, Perfil perfil) throws BoletoItauException {
		boolean isBolecode = BoletoGateway.V2_BOLECODE.equals(registro.get_bolItauVersion());
		if (Validate.isNullOrEmpty(registro.get_chavePix()) && isBolecode) {
			throw new BoletoItauException("Bolecodes (Boleto+Pix) do banco Itau não podem ser gerados com uma chave PIX.");
		}
		ItauBoletoRequest itau = new ItauBoletoRequest();
		
		BeneficiarioItauBoleto beneficiario = new BeneficiarioItauBoleto();
		itau.setBeneficiario(beneficiario);
		// The beneficiary id is the agency padded to 4 digits, the account padded to 7 and the
		// check digit padded to 1. For example, agency "123", account "4567" and digit "8" give
		// "012300045678".
		beneficiario.setId_beneficiario(StringUtil.lpad(registro.get_agenciaNumero(), 4, '0') + StringUtil.lpad(registro.get_agenciaContaNumero(), 7, '0') + StringUtil.lpad(registro.get_agenciaContaDv(), 1, '0'));
		
		DadoBoletoItauBoleto dadosBoleto = new DadoBoletoItauBoleto();
		itau.setDado_boleto(dadosBoleto);
		
		// Homologation sends "validacao" and other environments "efetivacao". The bolecode branch
		// at the end overrides this value.
		itau.setEtapa_processo_boleto(BoletoGateway.HOMOLOGACAO.equals(registro.get_ambiente()) ? "validacao" : "efetivacao");
		
		dadosBoleto.setTipo_boleto("a vista");
		dadosBoleto.setCodigo_carteira(registro.get_bolItauTipoCarteiraTitulo().toString());
		// Separators are stripped from the formatted amount and the digits are left-padded to 17
		// with zeros, so the last two digits are always the cents.
		dadosBoleto.setValor_total_titulo(StringUtil.lpad(StringUtil.formataValorMonetario(registro.getValor()).replaceAll(",", "").replaceAll("\\.", ""), 17, '0'));
		dadosBoleto.setCodigo_especie("01");
		dadosBoleto.setData_emissao(DateUtil.sdfYYYY_MM_DD.format(registro.get_dataEmissao()));
		
		PagadorItauBoleto pagador = new PagadorItauBoleto();
		dadosBoleto.setPagador(pagador);
			
		PessoaItauBoleto pessoaPagador = new PessoaItauBoleto();
		pagador.setPessoa(pessoaPagador);
		
		// A company payer fills the trade-name field and a person fills the person-name field,
		// each cut to 30 characters after accents are replaced.
		if ("JURIDICA".equals(registro.get_tipoPessoa())) {
			pessoaPagador.setNome_fantasia(StringUtil.trocaAcentuacao3(StringUtil.cutStringAt(registro.get_pagador(), 30)));
		} else {
			pessoaPagador.setNome_pessoa(StringUtil.trocaAcentuacao3(StringUtil.cutStringAt(registro.get_pagador(), 30)));
			// The social name replaces the legal name only when the financial config and the
			// payer's profile both have the flag set to 1 and a social name is present.
			if (Validate.eq(config.getUtilizarNomeSocialRegistroFinanceiro(), 1) && Validate.eq(perfil.getUtilizarNomeSocial(), 1) && !Validate.isNullOrEmpty(perfil.getNomeSocial())) {
				pessoaPagador.setNome_pessoa(StringUtil.trocaAcentuacao3(StringUtil.cutStringAt(perfil.getNomeSocial(), 30)));
			}
		}
		String cpfCnpj = "JURIDICA".equals(registro.get_tipoPessoa()) ? registro.get_cnpj() : registro.get_cpf();
		pessoaPagador.setTipo_pessoa(registro.get_tipoPessoa(), cpfCnpj);
			
		EnderecoItauBoleto enderecoPagador = new EnderecoItauBoleto();
		pagador.setEndereco(enderecoPagador);

		// The street number is appended to the street before the 45-character cut, so a long
		// street name can push the number past the limit.
		String endereco = StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(registro.get_endereco()) ? "" : registro.get_endereco().trim()));
		if (!Validate.isNullOrEmpty(registro.get_numero())) {
			endereco = endereco + " " + registro.get_numero();
		}
		enderecoPagador.setNome_logradouro(StringUtil.cutStringAt(endereco, 45));		
		// A null or empty district, city or state becomes an empty string before the cuts to 15,
		// 20 and 2 characters; the CEP is cut to 8.
		enderecoPagador.setNome_bairro(StringUtil.cutStringAt(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(registro.get_bairro()) ? "" : registro.get_bairro().trim())), 15));
		enderecoPagador.setNome_cidade(StringUtil.cutStringAt(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(registro.get_cidade()) ? "" : registro.get_cidade().trim())), 20));
		enderecoPagador.setSigla_UF(StringUtil.cutStringAt(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(registro.get_uf()) ? "" : registro.get_uf().trim())), 2));
		enderecoPagador.setNumero_CEP(StringUtil.cutStringAt(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(registro.get_cep())), 8));
				

		DadosIndividuaisBoletoItauBoleto dadosIndividuaisBoletoItauBolecode = new DadosIndividuaisBoletoItauBoleto();
		dadosIndividuaisBoletoItauBolecode.setNumero_nosso_numero(registro.getNossoNumero());
		dadosIndividuaisBoletoItauBolecode.setData_vencimento(DateUtil.sdfYYYY_MM_DD.format(registro.get_dataVencimento()));
		dadosIndividuaisBoletoItauBolecode.setValor_titulo(StringUtil.lpad(StringUtil.formataValorMonetario(registro.getValor()).replaceAll(",", "").replaceAll("\\.", ""), 17, '0'));
		dadosBoleto.setDados_individuais_boleto(dadosIndividuaisBoletoItauBolecode);
		
		// The monthly rate is divided by 30 and applied to the value to get a daily amount. For
		// example, a value of 300 with a rate of 2 gives 2/30 = 0.06667, then 300 × 0.06667 / 100
		// = 0.20001, and the daily period rounds this to 0.20.
		if (registro.getJuros() != null && registro.getJuros() > 0) {
			Double valor = registro.getValor();
			Double percentual = FinanceiroUtil.divide(registro.getJuros(), 30d, 5);
			valor = FinanceiroUtil.multiplica(valor, percentual, 5);
			valor = FinanceiroUtil.divide(valor, 100d, 5);
			valor = FinanceiroUtil.multiplica(valor, 1d, 5);

			// A daily period rounds to cents, because the daily amount itself is sent. A monthly
			// period keeps 5 decimals and uses the computed value only for the check that it is
			// above zero, since the rate itself is sent.
			if (TransacaoEncargo.DIA.equals(registro.getValorJurosPeriodo())) {
				valor = FinanceiroUtil.arredondar(valor, 2);
			} else if (TransacaoEncargo.MES.equals(registro.getValorJurosPeriodo())) {
				valor = FinanceiroUtil.arredondar(valor, 5);
			}
			
			if (valor > 0) {
				JurosItauBoleto juros = new JurosItauBoleto();
				dadosBoleto.setJuros(juros);				
				if (TransacaoEncargo.DIA.equals(registro.getValorJurosPeriodo())) {
					juros.setCodigo_tipo_juros("93");
					// The amount is formatted with two decimals, both separator kinds are stripped
					// and the result is padded to 17. For example, 0.20 gives "020", which pads to
					// fourteen zeros followed by "20".
					juros.setValor_juros(StringUtil.lpad(new DecimalFormat("#,###,##0.00").format(valor).replaceAll(",","").replaceAll("\\.", ""), 17, '0'));
				} else if (TransacaoEncargo.MES.equals(registro.getValorJurosPeriodo())) {
					juros.setCodigo_tipo_juros("90");
					// The monthly rate is formatted with five decimals, stripped and padded to 12.
					// For example, a rate of 2 gives "200000", sent as "000000200000".
					juros.setPercentual_juros(StringUtil.lpad(new DecimalFormat("#,###,##0.00000").format(registro.getJuros()).replaceAll(",","").replaceAll("\\.", ""), 12, '0'));
				}
			}
		}
		
		MultaItauBoleto multa = new MultaItauBoleto();
		// The fine is attached only when it is positive; it is sent as a percentage in the same
		// 12-digit, five-decimal form as the monthly interest rate.
		if (registro.getMulta() != null && registro.getMulta() > 0) {
			dadosBoleto.setMulta(multa);
			multa.setCodigo_tipo_multa("02");
			String formated = StringUtil.lpad(new DecimalFormat("#,###,##0.00000").format(registro.getMulta()).replaceAll(",","").replaceAll("\\.", ""), 12, '0');
			multa.setPercentual_multa(formated);
		}
				
		// Up to three discounts are collected. Each one is used only when both its value and its
		// date are present and the value is positive, and each adds to the running total checked
		// below.
		DescontosItauBoleto descontoItau = new DescontosItauBoleto();
		ArrayList<DescontoItauBoleto> descontos = new ArrayList<>();
		descontoItau.setDescontos(descontos);
		Double valorTotalDescontos = 0d;
		if (registro.getDescontos() != null && registro.getDatadesconto() != null && registro.getDescontos() > 0) {
			DescontoItauBoleto desconto = new DescontoItauBoleto();
			desconto.setData_desconto(DateUtil.sdfYYYY_MM_DD.format(registro.getDatadesconto()));
			String formated = StringUtil.lpad(StringUtil.formataValorMonetario(registro.getDescontos()).replaceAll(",","").replaceAll("\\.", ""), 17, '0');
			desconto.setValor_desconto(formated);
			descontos.add(desconto);
			valorTotalDescontos = FinanceiroUtil.soma(valorTotalDescontos, registro.getDescontos(), 2);
		}
		if (registro.getDescontos2() != null && registro.getDatadesconto2() != null && registro.getDescontos2() > 0) {
			DescontoItauBoleto desconto = new DescontoItauBoleto();
			desconto.setData_desconto(DateUtil.sdfYYYY_MM_DD.format(registro.getDatadesconto2()));
			String formated = StringUtil.lpad(StringUtil.formataValorMonetario(registro.getDescontos2()).replaceAll(",","").replaceAll("\\.", ""), 17, '0');
			desconto.setValor_desconto(formated);
			descontos.add(desconto);
			valorTotalDescontos = FinanceiroUtil.soma(valorTotalDescontos, registro.getDescontos2(), 2);
		}
		if (registro.getDescontos3() != null && registro.getDatadesconto3() != null && registro.getDescontos3() > 0) {
			DescontoItauBoleto desconto = new DescontoItauBoleto();
			desconto.setData_desconto(DateUtil.sdfYYYY_MM_DD.format(registro.getDatadesconto3()));
			String formated = StringUtil.lpad(StringUtil.formataValorMonetario(registro.getDescontos3()).replaceAll(",","").replaceAll("\\.", ""), 17, '0');
			desconto.setValor_desconto(formated);
			descontos.add(desconto);
			valorTotalDescontos = FinanceiroUtil.soma(valorTotalDescontos, registro.getDescontos3(), 2);
		}
		
		if (valorTotalDescontos > 0) {
			// For example, 950 off 1000 gives 95 and is rejected, while 900 gives exactly 90 and
			// passes.
			Double perc = FinanceiroUtil.multiplica(valorTotalDescontos, 100d, 2);
			perc = FinanceiroUtil.divide(perc, registro.getValor(), 2);
			if (perc > 90) {
				throw new BoletoItauException("Boletos do banco Itau não podem ter mais que 90% de desconto.");
			}
		}
		// The discount block and its type code are attached only when at least one discount was
		// collected.
		if (!Validate.isEmpty(descontos)) {
			dadosBoleto.setDesconto(descontoItau);
			descontoItau.setCodigo_tipo_desconto("01");
		}
		
		// The divergent-payment block is always sent with the same authorization code.
		RecebimentoDivergenteItauBoleto divergencia = new RecebimentoDivergenteItauBoleto();
		dadosBoleto.setRecebimento_divergente(divergencia);
		divergencia.setCodigo_tipo_autorizacao("03");
		
		//Bolecode (Boleto+Pix)
		if (isBolecode) {
			// In homologation the bolecode stage becomes "simulacao", replacing the "validacao"
			// set above.
			itau.setEtapa_processo_boleto(BoletoGateway.HOMOLOGACAO.equals(registro.get_ambiente()) ? "simulacao" : "efetivacao");
			
			DadosQrcodeItauBoleto qrcode = new DadosQrcodeItauBoleto();
			itau.setDados_qrcode(qrcode);
			qrcode.setChave(registro.get_chavePix());
		} else {
			// These two fields are set only for the plain boleto; the bolecode request carries the
			// Pix key block in their place.
			dadosBoleto.setDescricao_instrumento_cobranca("boleto");
			dadosBoleto.setDesconto_expresso("false");
		}
		
		return itau;
	}
	
	/**
	 * Generates a 2048-bit RSA key pair and a CSR for the subject, signed with SHA256withRSA. It
	 * writes both as PEM text: the request under "CERTIFICATE REQUEST" in the csr file and the
	 * PKCS#8-encoded private key under "PRIVATE KEY" in the key file. The outFile argument is not
	 * read.
	 */
	private void generateCSR(String subject, String outFile, File csr, File key) throws Exception {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
	    keyPairGenerator.initialize(2048);
	    KeyPair keyPair = keyPairGenerator.generateKeyPair();
	    
	    // X500Name parses the comma-separated subject, which is why the free-text parts are
	    // escaped before the subject is built.
	    X500Name x500Name = new X500Name(subject);
	    JcaPKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(x500Name, keyPair.getPublic());

	    ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
	    PKCS10CertificationRequest csrRequest = csrBuilder.build(contentSigner);
	    
	    StringWriter csrStringWriter = new StringWriter();
	    try (PemWriter pemWriter = new PemWriter(csrStringWriter)) {
	        pemWriter.writeObject(new PemObject("CERTIFICATE REQUEST", csrRequest.getEncoded()));
	    }
	    
	    try (FileWriter fileWriter = new FileWriter(csr)) {
	        fileWriter.write(csrStringWriter.toString());
	    }
	    
	    StringWriter keyStringWriter = new StringWriter();
	    try (PemWriter keyWriter = new PemWriter(keyStringWriter)) {
	        keyWriter.writeObject(new PemObject("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
	    }
	    
	    try (FileWriter keyFileWriter = new FileWriter(key)) {
	        keyFileWriter.write(keyStringWriter.toString());
	    }
	    
	    System.out.println("CSR gerado com sucesso!");
	}
	
	protected static void bypassSSL() {
	    try {
	        SSLContext sc = SSLContext.getInstance("TLS");
	        sc.init(null, null, new SecureRandom());
	        SSLContext.setDefault(sc);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
