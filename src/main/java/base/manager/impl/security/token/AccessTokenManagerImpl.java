/*
 * Issues access tokens that last 30 minutes, in two forms. One is an opaque random token stored as
 * a row tied to a referenced record. The other is an HS256-signed JWT carrying the record id as
 * subject and a scope claim, signed with token.jwt.secret read from config.properties on the
 * classpath.
 */
package base.manager.impl.security.token;

import base.manager.security.token.AccessTokenManager;
import base.security.token.AccessToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HexFormat;
import java.util.Properties;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class AccessTokenManagerImpl extends ObjectManagerImpl implements AccessTokenManager {

	private static final int VALIDADE_MINUTOS = 30;

	private static final SecureRandom RANDOM = new SecureRandom();

	public AccessTokenManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public AccessToken createToken(Integer idReferencia, String tipoReferencia) throws RemoteException, GenericException {
		if (idReferencia == null) {
			throw new GenericException("O registro do token não foi informado.");
		}
		// The 32 random bytes become a 64-character lower-case hex token.
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		AccessToken token = new AccessToken();
		token.setIdAccessToken(getGen(token));
		token.setToken(HexFormat.of().formatHex(bytes));
		token.setIdReferencia(idReferencia);
		token.setTipoReferencia(tipoReferencia);
		// 30 × 60,000 = 1,800,000 ms, so a token made at 10:00:00 expires at 10:30:00. The long
		// literal keeps the product in long arithmetic.
		token.setDataExpiracao(new Timestamp(System.currentTimeMillis() + VALIDADE_MINUTOS * 60_000L));
		token.setDadosBasicos(null, true);
		insert(token, null);
		return token;
	}

	@Override
	public String createTokenJWT(String scope, Integer idReferencia) throws RemoteException, GenericException {
		String secret = getSetting("token.jwt.secret");
		// The length is counted in UTF-8 bytes because HS256 needs a key of at least 256 bits, so
		// a 32-byte secret is the smallest accepted.
		if (secret == null || secret.getBytes(StandardCharsets.UTF_8).length < 32) {
			throw new GenericException("A chave dos tokens (token.jwt.secret, 32 caracteres ou mais) não foi configurada.");
		}
		long agora = System.currentTimeMillis();
		// A null idReferencia becomes the subject text "null", since that is what String.valueOf
		// returns.
		JWTClaimsSet claims = new JWTClaimsSet.Builder()
				.subject(String.valueOf(idReferencia))
				.claim("scope", scope)
				.issueTime(new Date(agora))
				.expirationTime(new Date(agora + VALIDADE_MINUTOS * 60_000L))
				.build();
		try {
			SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
			jwt.sign(new MACSigner(secret.getBytes(StandardCharsets.UTF_8)));
			return jwt.serialize();
		} catch (JOSEException e) {
			throw new GenericException(e);
		}
	}

	/**
	 * The file is read again on each call. When it is absent the properties stay empty and any key
	 * gives null.
	 */
	private String getSetting(String chave) throws GenericException {
		Properties p = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.properties")) {
			if (in != null) {
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new GenericException(e);
		}
		return p.getProperty(chave);
	}
}
