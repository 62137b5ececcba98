/*
 * Wraps the Pix REST API and the certificate files it needs for mutual TLS. Each HTTP method
 * spawns its own Unirest instance and gives it an SSL context built from the digital certificate
 * registered for the given clientId. It then sends JSON with the caller's bearer token and turns
 * any non-success answer into a GenericException whose text comes from buildStringError. The
 * certificate methods run inside a persistence Transaction: gerarCertificadoDigital creates an RSA
 * key and CSR and registers them, and importarCertificadoDigital later converts the signed
 * certificate to PEM and attaches it to that registry record and to the gateway. Importing
 * therefore expects a record whose CSR and key paths name files that the file manager can return,
 * as the generation step produces.
 */
package financeiro.webservice.sicredi.pix;

import base.manager.config.ApplicationBaseManager;
import base.manager.file.FileManager;
import base.manager.impl.file.FileManagerImpl;
import base.manager.local.http.GsonClassConverter;
import base.manager.local.http.GsonSqlDateConverter;
import base.manager.local.http.GsonSqlOnlyDateConverter;
import base.manager.local.http.GsonSqlTimestampConverter;
import base.manager.local.http.GsonSqlTimestampNoTZDataConverter;
import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.chave.digital.ChaveDigitalValorDecriptado;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.http.HttpUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import financeiro.persistencia.tables.pix.PixGateway;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.itau.pix.ItauPixService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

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
 * Holds no per-call state apart from the singleton reference; environment, clientId and token
 * arrive as arguments on every call.
 */
public class SicrediPixService {
	private static SicrediPixService instance;
	
	private SicrediPixService() {
	}
	
	/**
	 * Synchronized so that two threads making the first call at the same moment cannot each create
	 * and publish a separate instance.
	 */
	public synchronized static SicrediPixService getInstance() {
        if (instance == null) {
            instance = new SicrediPixService();
        }
        
        return instance;
    }
	
	public static final String URL_PRODUCAO = "https://api-pix.sicredi.com.br/api/v2";	
	public static final String URL_SANDBOX = "https://api-pix-h.sicredi.com.br/api/v2";
	
	public static final String URL_TOKEN_PRODUCAO = "https://api-pix.sicredi.com.br/oauth/token";
	public static final String URL_TOKEN_HOMOLOGACAO = "https://api-pix-h.sicredi.com.br/oauth/token";
	
	/**
	 * "PRODUCAO" selects the production constant, while "SANDBOX" and "HOMOLOGACAO" both select
	 * the sandbox constant; each goes to Application.url under the same "sicredi.url" key. Any
	 * other value, null included, returns null, and callers append their path to that null.
	 */
	public String getUrlApi(String ambiente) {
		if ("PRODUCAO".equals(ambiente)) {
			return base.server.Application.getInstance().url("sicredi.url", URL_PRODUCAO);
		} else if ("SANDBOX".equals(ambiente) || "HOMOLOGACAO".equals(ambiente)) {
			return base.server.Application.getInstance().url("sicredi.url", URL_SANDBOX);
		} else {
			return null;
		}
	}
	
	/**
	 * incluirTz true gives the pattern with a numeric zone offset plus the zone-aware timestamp
	 * converter. False gives a space-separated local pattern plus the no-zone converter. No
	 * serializeNulls is set, so null fields are left out of the output.
	 */
	public GsonBuilder getGsonBuilder(boolean incluirTz) {
		GsonBuilder builder = new GsonBuilder();
		builder = builder.setDateFormat(incluirTz ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd HH:mm:ss");
		builder.registerTypeHierarchyAdapter(java.sql.Date.class,      new GsonSqlDateConverter());
		// Only the Timestamp adapter depends on the flag; the java.sql.Date and Class adapters are
		// the same in both modes.
		builder.registerTypeHierarchyAdapter(java.sql.Timestamp.class, incluirTz ? new GsonSqlTimestampConverter() : new GsonSqlTimestampNoTZDataConverter());
		builder.registerTypeHierarchyAdapter(Class.class,              new GsonClassConverter());
		
		return builder;
	}
	
	/**
	 * Unlike getGsonBuilder, it writes java.util dates as date only, writes null fields explicitly
	 * as JSON null, and uses the date-only converter for java.sql.Date.
	 */
	public GsonBuilder getGsonBuilderForWebhook() {
		GsonBuilder builder = new GsonBuilder();
		builder = builder.setDateFormat("yyyy-MM-dd");
		builder = builder.serializeNulls();
		builder.registerTypeHierarchyAdapter(java.sql.Date.class,      new GsonSqlOnlyDateConverter());
		builder.registerTypeHierarchyAdapter(java.sql.Timestamp.class, new GsonSqlTimestampNoTZDataConverter());
		builder.registerTypeHierarchyAdapter(Class.class,              new GsonClassConverter());		
		return builder;
	}
	
	/**
	 * Sends a POST to the API base plus "/cob", with the charge serialized by the zone-aware Gson.
	 * The reply is mapped by Unirest's asObject, so the Gson built here only shapes the request
	 * body.
	 */
	public SicrediPixResponse criarCobranca(SicrediPixRequest cobranca, 
			                                String ambiente,
			                                String clientId,
			                                SwaPayOAuthToken token) throws GenericException {

        // A separate instance per call keeps the client-certificate SSL context of one clientId
        // out of the global Unirest configuration. It is shut down in finally on every path.
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
		    final Map<String, String> headers = new HashMap<>();
		    headers.put("Content-Type", 	 "application/json");		
			headers.put("Authorization", 	 "Bearer " + token.getAccess_token());

			unirest.config().verifySsl(true);
            // The certificate is picked by the SICREDI origin constant together with clientId. If
            // the registry has no usable certificate for that client, this throws before any
            // request is sent.
            unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.SICREDI, clientId, null));

			String url = SicrediPixService.getInstance().getUrlApi(ambiente) + "/cob";

			Gson gs = getGsonBuilder(true).create();
			String json = gs.toJson(cobranca);

			System.out.println(url);
			System.out.println(json);
			
			// Faz a chamada
			HttpResponse<SicrediPixResponse> resposta = unirest.post(url)
														   .headers(headers)
														   .body(json)
														   .asObject(SicrediPixResponse.class);

			System.out.println("SicrediPixService.criarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            // isSuccess covers 2xx statuses. A 4xx or 5xx reply becomes an exception carrying the
            // parsed error text.
            if (!resposta.isSuccess()) {
            	final String errorString = buildStringError(resposta);
            	throw new GenericException(errorString);
            }

            return resposta.getBody();
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Sends a GET to base plus "/cob/" plus txid, with txid appended as given and not URL-encoded:
	 * txid "abc123" gives ".../cob/abc123".
	 */
	public SicrediPixResponse consultarCobranca(final String txid, 
			                                    String ambiente,
			                                    String clientId,
			                                    SwaPayOAuthToken token) throws GenericException {
		
		System.out.println("SicrediPixService.consultarCobranca() -> " + txid);

        UnirestInstance unirest = Unirest.spawnInstance();
        try {
		    final Map<String, String> headers = new HashMap<>();
		    headers.put("Content-Type", 	 "application/json");		
			headers.put("Authorization", 	 "Bearer " + token.getAccess_token());

			unirest.config().verifySsl(true);
            unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.SICREDI, clientId, null));
			
			String url = SicrediPixService.getInstance().getUrlApi(ambiente) + "/cob/" + txid;
			
			// Faz a chamada
			HttpResponse<SicrediPixResponse> resposta = unirest.get(url)
														   .headers(headers)
														   .asObject(SicrediPixResponse.class);

			System.out.println("SicrediPixService.consultarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            if (!resposta.isSuccess()) {
            	final String error = buildStringError(resposta);
            	throw new GenericException(error);
            }

            return resposta.getBody();
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Cancels by sending a PATCH to the same "/cob/{txid}" path as the query. The body is a fresh
	 * request that only sets the removal status.
	 */
	public SicrediPixResponse cancelarCobranca(String txid, 
											   String ambiente,
											   String clientId,
											   SwaPayOAuthToken token) throws GenericException {

        UnirestInstance unirest = Unirest.spawnInstance();

        try {
			final Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", 	 "application/json");		
			headers.put("Authorization", 	 "Bearer " + token.getAccess_token());
				
            unirest.config().verifySsl(true);
            unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.SICREDI, clientId, null));
            
			String url = SicrediPixService.getInstance().getUrlApi(ambiente) + "/cob/" + txid;

			SicrediPixRequest cobrancaCancelar = new SicrediPixRequest();
			cobrancaCancelar.setStatus(SicrediPixStatus.REMOVIDA_PELO_USUARIO_RECEBEDOR);

			// Because this Gson does not serialize nulls, the unset fields of the fresh request
			// are omitted and the JSON carries the status plus any non-null defaults of
			// SicrediPixRequest.
			Gson gs = getGsonBuilder(true).create();
			String json = gs.toJson(cobrancaCancelar);
			
			System.out.println("SicrediPixService.cancelarCobranca() -> " + txid);

			HttpResponse<SicrediPixResponse> resposta = unirest.patch(url)
														      .headers(headers)
														      .body(json)
														      .asObject(SicrediPixResponse.class);

			// Unlike the other calls, the status line here is logged only when the call fails.
			if (!resposta.isSuccess()) {
				System.out.println("SicrediPixService.cancelarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
            	final String errorString = buildStringError(resposta);
            	throw new GenericException(errorString);
            }

            return resposta.getBody();
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}	

	/**
	 * Tries sources in a fixed order. A null response gives a fixed text. Next comes the mapped
	 * error body: its violation list if non-empty, otherwise the first non-empty of message, api
	 * and detail. After that comes the raw body that failed to parse, and finally a status code
	 * and status text line.
	 */
	public static String buildStringError(HttpResponse<?> resposta) {
		if (resposta == null) {
			return "Sem resposta da API do Banco Itaú";
		}
			
		// mapError parses the error body into the error class. A null result means nothing usable
		// was mapped, so only the parse-error body or the status line is left.
		SicrediPixErrorResponse ex = resposta.mapError(SicrediPixErrorResponse.class);
		if (ex == null) {
			if (resposta.getParsingError().isPresent()) {
				return resposta.getParsingError().get().getOriginalBody();
			} else {
				return "Ocorreu um erro: Código " + resposta.getStatus() + ", Descrição: " + resposta.getStatusText();
			}
		}
		
		// With detail "Invalid" and one violation (razao "x", propriedade "valor.original", valor
		// "0"), the result is "Invalid\n - Razão: x, propriedade: valor.original = 0\n". Each
		// violation ends with a newline.
		if (!Validate.isEmpty(ex.getViolacoes())) {
			List<ViolacaoPixErrorResponse> violacoes = ex.getViolacoes();
			String msgError = ex.getDetail() + "\n";
			if (!Validate.isEmpty(violacoes)) {
				for (ViolacaoPixErrorResponse v : violacoes) {
					msgError += " - Razão: " + v.getRazao() + ", propriedade: " + v.getPropriedade() + " = " + v.getValor() + "\n";
				}
					
				return msgError;
			}
		} else {
			if (!Validate.isNullOrEmpty(ex.getMessage())) {
				return ex.getMessage();
			} else if (!Validate.isNullOrEmpty(ex.getApi())) {
				return ex.getApi();
			} else if (!Validate.isNullOrEmpty(ex.getDetail())){
				return ex.getDetail();
			}
		}
	
		// Reached when the mapped error has no violations and message, api and detail are all
		// empty. The raw body then beats the bare status line.
		if (resposta.getParsingError().isPresent()) {
			return resposta.getParsingError().get().getOriginalBody();
		}
		return "Ocorreu um erro: Código " + resposta.getStatus() + ", Descrição: " + resposta.getStatusText();
	}
	
	/**
	 * Sends a PUT to base plus "/webhook/" plus the key, with the key appended unencoded. Building
	 * the body through JsonObject escapes the URL as JSON instead of splicing it into a string.
	 */
	public void cadastrarWebhook(String ambiente,
            					 String chave,
            					 String webhookUrl,
            					 String clientId,
            					 SwaPayOAuthToken token) throws GenericException {
		
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
		    final Map<String, String> headers = new HashMap<>();
		    headers.put("Content-Type", 	 "application/json");		
			headers.put("Authorization", 	 "Bearer " + token.getAccess_token());
			
			unirest.config().verifySsl(true);
            unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.SICREDI, clientId, null));
            			
			String url = SicrediPixService.getInstance().getUrlApi(ambiente) + "/webhook/" + chave;
			JsonObject body = new JsonObject();
			body.addProperty("webhookUrl", webhookUrl);
			String json = body.toString();
			
			// Faz a chamada
			HttpResponse<String> resposta = unirest.put(url)
														   .headers(headers)
														   .body(json)
														   .asString();

			System.out.println("SicrediPixService.cadastrarWebhook() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            if (!resposta.isSuccess()) {
            	final String errorString = buildStringError(resposta);
            	throw new GenericException(errorString);
            }
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}	

	/**
	 * Sends a DELETE to the same "/webhook/{chave}" path that cadastrarWebhook registers, with no
	 * request body. The Content-Type header is sent anyway.
	 */
	public void removerWebhook(String ambiente,
            				   String chave,
            				   String clientId,
            				   SwaPayOAuthToken token) throws GenericException {

        UnirestInstance unirest = Unirest.spawnInstance();
        try {
		    final Map<String, String> headers = new HashMap<>();
		    headers.put("Content-Type", 	 "application/json");		
			headers.put("Authorization", 	 "Bearer " + token.getAccess_token());
			
			unirest.config().verifySsl(true);
            unirest.config().sslContext(HttpUtil.createSSLContextWithCertificadoDigital(CertificadoDigitalDinamicoRegistro.SICREDI, clientId, null));
            
			String url = SicrediPixService.getInstance().getUrlApi(ambiente) + "/webhook/" + chave;
			
			// Faz a chamada
			HttpResponse<String> resposta = unirest.delete(url)
														   .headers(headers)
														   .asString();

			System.out.println("SicrediPixService.criarCobranca() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

            if (!resposta.isSuccess()) {
            	final String errorString = buildStringError(resposta);
            	throw new GenericException(errorString);
            }
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}

	/**
	 * Generates a new key pair and CSR for request's clientId, moves both into the certificate
	 * directory and, in one transaction, marks the current registry record INATIVO and inserts a
	 * new ATIVO one. The new record has an empty certificate path, which
	 * importarCertificadoDigital fills later.
	 */
	public void gerarCertificadoDigital(PixGateway pixGateway, CertificadoDigitalWrapper request, Usuario usuario) throws RemoteException, GenericException {
		Transaction trxx = DataModulo.newTransaction();
        try {
        	trxx.startTransaction();
            
            String systemTemp               = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getApplicationServerObjectInstance().getSystemTemp();
            String diretorioCertificadoDigital = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getApplicationServerObjectInstance().getDiretorioCertificadoDigital();
            
            // BASE NAME FILE
            String basefilename = "_" + request.getClientId() + "_" + UUID.randomUUID().toString();
            
            // X500Name parses this string, so the names and the city are escaped.
            String subject
    	    	= "CN="+request.getNomeComum()+""
    	    			+    ",O=" +ItauPixService.escapeRdn(request.getNomeCliente())
    	    			+    ",OU="+ItauPixService.escapeRdn(request.getNomeOrg())
    	    			+    ",emailAddress="+request.getEmail()
    	    			+    ",L="+ItauPixService.escapeRdn(request.getCidade())
    	    			+    ",ST="+request.getSiglaEstado()
    	    			+    ",C="+request.getSiglaPais(); 
            
            // The random UUID keeps repeated generations for one client apart. For clientId "abc"
            // the files are named "CSR_abc_<uuid>.csr" and "KEY_abc_<uuid>.key".
            File csr = new File(systemTemp+File.separator+"CSR"+basefilename+".csr");
            File key = new File(systemTemp+File.separator+"KEY"+basefilename+".key");
            	// gera o CSR e a key no temporário...
            generateCSR(subject, csr, key);
            // copia para o local destino...
            FileUtils.moveFile(csr, new File(diretorioCertificadoDigital+"CSR"+basefilename+".csr"));
            // The target directory string is joined to the file name with no separator, so
            // getDiretorioCertificadoDigital must return a path that already ends with one.
            FileUtils.moveFile(key, new File(diretorioCertificadoDigital+"KEY"+basefilename+".key"));
            // registra a modificação................................
			CertificadoDigitalDinamicoRegistro cddr = request.getCertificadoDigitalAtual();
            // Deactivating the old record and inserting the new one in the same transaction means
            // both take effect together on commit, or neither does.
            if(cddr!=null){
            	// inativa o antigo
	        	cddr.setStatus("INATIVO");
	        	cddr.setDadosBasicos(usuario, false);
	        	trxx.update(cddr, usuario);
            }
        	// criar novo
            ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
        	CertificadoDigitalDinamicoRegistro cddrNovo = new CertificadoDigitalDinamicoRegistro();
        	// The primary key is drawn from om.getGen inside trxx, before any field is set.
        	cddrNovo.setIdCertificadoDigitalDinamicoRegistro(om.getGen(cddrNovo, trxx));
        	cddrNovo.setOrigemReferencia(CertificadoDigitalDinamicoRegistro.SICREDI);
        	cddrNovo.setCodigoReferencia(request.getClientId());
        	cddrNovo.setParametrosCriacao(subject);
        	// Left empty because only a CSR exists at this point; the signed certificate path is
        	// set on import.
        	cddrNovo.setPathCrt("");
        	cddrNovo.setPathCsr("CSR"+basefilename+".csr");
        	cddrNovo.setPathKey("KEY"+basefilename+".key");
        	cddrNovo.setStatus("ATIVO");
        	// relaciona o registro da chave digital, se houver...
        	ChaveDigitalValorDecriptado chaveDigital = new ChaveDigitalValorDecriptado();
        	chaveDigital.setValorDecriptado(request.getClientId().trim());
        	// Looks up the digital-key record whose decrypted value equals the trimmed clientId.
        	// The link is set only when one is found, and a missing match is not an error.
        	chaveDigital = om.findByPrimaryKey(chaveDigital, trxx, usuario);
        	if(chaveDigital!=null)
        		cddrNovo.setIdChaveDigitalRegistro(chaveDigital.getIdChaveDigitalRegistro());
        	
        	cddrNovo.setDadosBasicos(usuario, true);
        	
        	trxx.insert(cddrNovo, usuario);
        	
        	trxx.commitTransaction();
        } catch (Exception e) {
        	e.printStackTrace();
			try {
				// Rollback only undoes database changes. The CSR and key files already moved into
				// the certificate directory stay there.
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
        	throw new GenericException(e);
        } finally {
        	// An exception thrown here from finally replaces any GenericException already on its
        	// way out of the catch block, so the caller then sees only the close failure.
        	try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
        }
	}

	/**
	 * Builds a PKCS#10 request for a fresh 2048-bit RSA key, signed with SHA256withRSA. It writes
	 * the request as PEM "CERTIFICATE REQUEST" and the private key's encoding, which for JCA RSA
	 * keys is PKCS#8, as PEM "PRIVATE KEY".
	 */
	private void generateCSR(String subject, File csr, File key) throws Exception {
	    
		// gera o par de chaves RSA...
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();

	    // Construir a petição de certificacao
	    X500Name x500Name = new X500Name(subject);
	    JcaPKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(x500Name, keyPair.getPublic());

	    ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
	    PKCS10CertificationRequest csrRequest = csrBuilder.build(contentSigner);
	    
	    // salva o CSR
	    StringWriter csrStringWriter = new StringWriter();
	    // The PemWriter is closed before the text is read, so the full PEM block, including its
	    // END line, is flushed into the StringWriter first.
	    try (PemWriter pemWriter = new PemWriter(csrStringWriter)) {
	        PemObject pemObject = new PemObject("CERTIFICATE REQUEST", csrRequest.getEncoded());
	        pemWriter.writeObject(pemObject);
	    }
	    try (FileWriter csrFileWriter = new FileWriter(csr)) {
	        csrFileWriter.write(csrStringWriter.toString());
	    }

	    // salva a key
	    StringWriter keyStringWriter = new StringWriter();
	    try (PemWriter pemWriter = new PemWriter(keyStringWriter)) {
	        PemObject pemObject = new PemObject("PRIVATE KEY", keyPair.getPrivate().getEncoded());
	        pemWriter.writeObject(pemObject);
	    }
	    try (FileWriter keyFileWriter = new FileWriter(key)) {
	        keyFileWriter.write(keyStringWriter.toString());
	    }

	    System.out.println("CSR gerado com sucesso!");
	}

	/**
	 * Links the bank-signed certificate to an existing registry record. The certificate is
	 * converted to PEM, the record's current CSR and key are duplicated under the same new suffix,
	 * and the record and gateway are updated with clientId, secret and new paths in one
	 * transaction.
	 */
	public void importarCertificadoDigital(PixGateway gateway, CertificadoDigitalDinamicoRegistro cddr, String clientId, String clientSecret, RMIFile certificadoFile, Usuario usuario) throws RemoteException, GenericException {
		Transaction trxx = DataModulo.newTransaction();
        try {
        	trxx.startTransaction();
            
            String systemTemp                  = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getApplicationServerObjectInstance().getSystemTemp();
            String diretorioCertificadoDigital = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class).getApplicationServerObjectInstance().getDiretorioCertificadoDigital();
            
            // BASE NAME FILE
            String basefilename = "_" + clientId + "_" + UUID.randomUUID().toString();
            
            // converte o certificado para PEM no temporário....
            File crt = new File(systemTemp+File.separator+"PEM"+basefilename+".pem");
    		// converterCERparaPEM only prints its errors. If the upload cannot be parsed, the PEM
    		// file is not created, the moveFile below then fails, and the transaction is rolled
    		// back.
    		converterCERparaPEM(RMIFile.toTmpFile(certificadoFile), crt);
    		// busca o csr e a key atuais
    		FileManagerImpl fm = (FileManagerImpl)ObjectManagerServerCache.getInstance().getInstance(FileManager.class);
    		// These are the CSR and key currently referenced by cddr. They are copied, not moved,
    		// so the old names still exist if the transaction rolls back.
    		File csr = fm.getArquivo(cddr.getPathCsr(), "certificado-digital", Session.getUsuario());
    		File key = fm.getArquivo(cddr.getPathKey(), "certificado-digital", Session.getUsuario());
            // copia para o local destino...
            FileUtils.moveFile(crt, new File(diretorioCertificadoDigital+"PEM"+basefilename+".pem"));
            // The CSR and key are copied under names that share the certificate's suffix, and the
            // cddr paths below are updated to match.
            FileUtils.copyFile(csr, new File(diretorioCertificadoDigital+"CSR"+basefilename+".csr"));
            FileUtils.copyFile(key, new File(diretorioCertificadoDigital+"KEY"+basefilename+".key"));
    		// registra a modificação................................
            ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);

        	// The record's reference code is replaced with the clientId passed in, which may
        	// differ from the one used when the CSR was generated.
        	cddr.setCodigoReferencia(clientId);
        	cddr.setInformacoesExtras("SecretId: " + clientSecret);
        	cddr.setPathCrt("PEM"+basefilename+".pem");
        	cddr.setPathCsr("CSR"+basefilename+".csr");
        	cddr.setPathKey("KEY"+basefilename+".key");
        	
        	// relaciona o registro da chave digital, se houver...
        	ChaveDigitalValorDecriptado chaveDigital = new ChaveDigitalValorDecriptado();
        	chaveDigital.setValorDecriptado(clientId.trim());
        	chaveDigital = om.findByPrimaryKey(chaveDigital, trxx, usuario);
        	// Same lookup as during generation: the digital-key link is refreshed only when a
        	// record matches the trimmed clientId.
        	if(chaveDigital!=null)
        		cddr.setIdChaveDigitalRegistro(chaveDigital.getIdChaveDigitalRegistro());
        	
        	cddr.setDadosBasicos(usuario, false);        	
        	trxx.update(cddr, usuario);
        	
        	// atualiza o gateway
        	gateway.setSicrediClientId(clientId);
        	gateway.setSicrediClientSecret(clientSecret);
        	gateway.setDadosBasicos(usuario, false);
        	trxx.update(gateway, usuario);
        	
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

	/**
	 * CertificateFactory reads the first certificate in the stream, from either binary DER or
	 * Base64 with BEGIN and END lines. It is re-encoded to DER and written as one PEM
	 * "CERTIFICATE" block.
	 */
	private void converterCERparaPEM(File cer, File crt) {
		try (FileInputStream fis = new FileInputStream(cer)) {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            // Carrega o certificado a partir do arquivo .cer
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(fis);
            
            StringWriter crtStringWriter = new StringWriter();
    	    try (PemWriter pemWriter = new PemWriter(crtStringWriter)) {
    	        PemObject pemObject = new PemObject("CERTIFICATE", cert.getEncoded());
    	        pemWriter.writeObject(pemObject);
    	    }
    	    try (FileWriter fileWriter = new FileWriter(crt)) {
    	        fileWriter.write(crtStringWriter.toString());
    	    }			
		} catch (Exception e) {
			// Failures are printed and not rethrown. The caller learns about them only because the
			// output file is missing or incomplete.
			e.printStackTrace();
		}
		
	}

}
