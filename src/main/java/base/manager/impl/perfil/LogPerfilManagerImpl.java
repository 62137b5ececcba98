/*
 * Records one profile log entry. A missing idPerfil is rejected with a GenericException, and the
 * other text fields are stored as given, null included. The row gets a generated id and the
 * server's current time, then goes through the manager's own insert with no transaction passed in.
 */
package base.manager.impl.perfil;

import base.manager.perfil.LogPerfilManager;
import base.persistencia.tables.perfil.LogPerfil;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.sql.Timestamp;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class LogPerfilManagerImpl extends ObjectManagerImpl implements LogPerfilManager {

	public LogPerfilManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public void createLogPerfil(Integer idPerfil, String descricao, String tipo, String modulo, String origem, Usuario usuario) throws RemoteException, GenericException {
		if (idPerfil == null) {
			throw new GenericException("O perfil do registro de log não foi informado.");
		}
		LogPerfil log = new LogPerfil();
		log.setIdLogPerfil(getGen(log));
		log.setIdPerfil(idPerfil);
		log.setDescricao(descricao);
		log.setTipo(tipo);
		log.setModulo(modulo);
		log.setOrigem(origem);
		log.setData(new Timestamp(System.currentTimeMillis()));
		log.setDadosBasicos(usuario, true);
		insert(log, usuario);
	}
}
