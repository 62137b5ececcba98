/*
 * Saves a system notification and its per-user rows in one transaction. The notification gets a
 * generated id and is inserted first. Then each NotificacaoUsuario gets its own id plus the
 * notification's id and is inserted. A SQLException or GenericException rolls everything back and
 * is rethrown as a GenericException, and the connection is closed whether the save succeeds or
 * fails.
 */
package base.manager.impl.notificacao;

import base.manager.notificacao.NotificacaoSistemaManager;
import base.persistencia.tables.notificacao.NotificacaoSistema;
import base.persistencia.tables.notificacao.NotificacaoUsuario;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotificacaoSistemaManagerImpl extends ObjectManagerImpl implements NotificacaoSistemaManager {

	public NotificacaoSistemaManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public NotificacaoSistema salvarNotificacao(NotificacaoSistema notificacao, Usuario usuario) throws RemoteException, GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			notificacao.setIdNotificacao(getGen(notificacao, trx));
			notificacao.setDadosBasicos(usuario, true);
			trx.insert(notificacao, usuario);
			for (NotificacaoUsuario nu : notificacao.getNotificacoesUsuarios()) {
				nu.setIdNotificacaoUsuario(getGen(nu, trx));
				// Copies the parent id assigned above, so the parent's id must be set before this
				// loop runs.
				nu.setIdNotificacao(notificacao.getIdNotificacao());
				nu.setDadosBasicos(usuario, true);
				trx.insert(nu, usuario);
			}
			trx.commitTransaction();
			return notificacao;
		} catch (SQLException e) {
			rollback(trx);
			throw new GenericException(e);
		} catch (GenericException e) {
			rollback(trx);
			throw e;
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rollback errors are only printed, so the caller still receives the exception that caused the
	 * rollback.
	 */
	private static void rollback(Transaction trx) {
		try {
			trx.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
