package base.manager.perfil;

import base.manager.impl.perfil.LogPerfilManagerImpl;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The log of what happened to a perfil (e-mails sent, changes), shown on its record.
 */
@RMI(LogPerfilManagerImpl.class)
public interface LogPerfilManager extends ObjectManager {

	/**
	 * Records descricao on the perfil's log, of tipo, from modulo, by origem (the machine or
	 * channel it came from).
	 */
	void createLogPerfil(Integer idPerfil, String descricao, String tipo, String modulo, String origem, Usuario usuario) throws RemoteException, GenericException;
}
