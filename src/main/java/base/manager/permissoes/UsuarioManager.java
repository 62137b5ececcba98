package base.manager.permissoes;

import base.manager.impl.permissoes.UsuarioManagerImpl;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The users of the system and their login.
 */
@RMI(UsuarioManagerImpl.class)
public interface UsuarioManager extends ObjectManager {

	/**
	 * The ATIVO user with this login whose password is senha (plain text; the table keeps its
	 * SHA-256), or null. With senhaCriptografada, senha is already that SHA-256 hex.
	 */
	Usuario findByLoginSenha(String login, String senha, boolean senhaCriptografada) throws RemoteException, GenericException;
}
