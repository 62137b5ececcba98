package base.manager.security.token;

import base.manager.impl.security.token.AccessTokenManagerImpl;
import base.security.token.AccessToken;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Keys that let other systems (the portal, integrations) act for a record of this one.
 */
@RMI(AccessTokenManagerImpl.class)
public interface AccessTokenManager extends ObjectManager {

	/**
	 * A new random token for the record (tipoReferencia USUARIO: a user), stored in
	 * tb_access_token and valid for VALIDADE_MINUTOS.
	 */
	AccessToken createToken(Integer idReferencia, String tipoReferencia) throws RemoteException, GenericException;

	/**
	 * A JWT (HS256, key from the setting token.jwt.secret) whose subject is the record id, with
	 * the scope and an expiry.
	 */
	String createTokenJWT(String scope, Integer idReferencia) throws RemoteException, GenericException;
}
