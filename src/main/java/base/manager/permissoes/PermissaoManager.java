package base.manager.permissoes;

import base.manager.impl.permissoes.PermissaoManagerImpl;
import base.persistencia.tables.permissoes.Permissao;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The permissions granted to the user groups.
 */
@RMI(PermissaoManagerImpl.class)
public interface PermissaoManager extends ObjectManager {

	/**
	 * The grant of itemPermissao to the group, or null when the group lacks it.
	 */
	Permissao findPermissao(String itemPermissao, Integer idGrupoUsuario, Usuario usuario) throws RemoteException, GenericException;
}
