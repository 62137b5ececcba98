package base.util.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

import base.persistencia.tables.certificado.digital.CertificadoDigitalDinamicoRegistro;
import base.server.Application;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Helpers of the HTTP calls to outside services.
 */
public class HttpUtil {

	/**
	 * Puts the parameters on the query string of the GET. Null values are left out unless
	 * incluirNulos; the values are sent as their text.
	 */
	public static GetMethod addRequestParameters(GetMethod method, Map<String, Object> parametros, boolean incluirNulos) {
		method.setQueryString(pares(parametros, incluirNulos));
		return method;
	}

	/** Puts the parameters in the form body of the POST, as {@link #addRequestParameters(GetMethod, Map, boolean)}. */
	public static PostMethod addRequestParameters(PostMethod method, Map<String, Object> parametros, boolean incluirNulos) {
		method.addParameters(pares(parametros, incluirNulos));
		return method;
	}

	private static NameValuePair[] pares(Map<String, Object> parametros, boolean incluirNulos) {
		List<NameValuePair> pares = new ArrayList<>();
		if (parametros != null) {
			for (Map.Entry<String, Object> e : parametros.entrySet()) {
				if (e.getValue() != null || incluirNulos) {
					pares.add(new NameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue().toString()));
				}
			}
		}
		return pares.toArray(new NameValuePair[0]);
	}

	/**
	 * The TLS context of the bank's mutual authentication, with the ATIVO certificate generated
	 * for the client id under that origin (ITAU, SICREDI).
	 */
	public static SSLContext createSSLContextWithCertificadoDigital(String origem, String clientId, Transaction trx) throws GenericException {
		try {
			CertificadoDigitalDinamicoRegistro filtro = new CertificadoDigitalDinamicoRegistro();
			filtro.setOrigemReferencia(origem);
			filtro.setCodigoReferencia(clientId);
			filtro.setStatus("ATIVO");
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			ArrayList<?> registros = om.findByOthersFields(filtro, trx, null);
			if (registros == null || registros.isEmpty()) {
				throw new GenericException("Nenhum certificado digital ativo para " + origem + " / " + clientId + ".");
			}
			CertificadoDigitalDinamicoRegistro registro = (CertificadoDigitalDinamicoRegistro) registros.get(registros.size() - 1);
			return createSSLContextWithCertificadoDigital(registro.getPathCrt(), registro.getPathKey());
		} catch (GenericException e) {
			throw e;
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}

	/**
	 * The TLS context of a PEM certificate (chain) and its PEM private key. A bare file name is
	 * looked up in the certificate folder of the server.
	 */
	public static SSLContext createSSLContextWithCertificadoDigital(String pathCrt, String pathKey) throws GenericException {
		try {
			File crt = arquivo(pathCrt);
			File key = arquivo(pathKey);
			Collection<? extends Certificate> cadeia;
			try (InputStream in = new FileInputStream(crt)) {
				cadeia = CertificateFactory.getInstance("X.509").generateCertificates(in);
			}
			PrivateKey privateKey;
			try (PEMParser parser = new PEMParser(new FileReader(key))) {
				Object pem = parser.readObject();
				JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
				privateKey = pem instanceof PEMKeyPair ? converter.getKeyPair((PEMKeyPair) pem).getPrivate()
						: converter.getPrivateKey((PrivateKeyInfo) pem);
			}
			char[] senha = new char[0];
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("certificado", privateKey, senha, cadeia.toArray(new Certificate[0]));
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, senha);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}

	private static File arquivo(String path) {
		File f = new File(path);
		if (f.isAbsolute()) {
			return f;
		}
		String dir = Application.getInstance().getDiretorioCertificadoDigital();
		return dir == null ? f : new File(dir, path);
	}
}
