/*
 * Looks up the permission row keyed by a user group and a permission item. When either is null it
 * returns null without querying; otherwise it sets both key fields on an empty Permissao and
 * returns what findByPrimaryKey finds for it.
 */
package base.manager.impl.permissoes;

import base.manager.permissoes.PermissaoManager;
import base.persistencia.tables.permissoes.Permissao;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class PermissaoManagerImpl extends ObjectManagerImpl implements PermissaoManager {

	public PermissaoManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public Permissao findPermissao(String itemPermissao, Integer idGrupoUsuario, Usuario usuario) throws RemoteException, GenericException {
		if (itemPermissao == null || idGrupoUsuario == null) {
			return null;
		}
		Permissao p = new Permissao();
		p.setIdGrupoUsuario(idGrupoUsuario);
		p.setItemPermissao(itemPermissao);
		return findByPrimaryKey(p, usuario);
	}
}
