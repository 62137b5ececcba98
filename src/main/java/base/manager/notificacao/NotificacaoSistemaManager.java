package base.manager.notificacao;

import base.manager.impl.notificacao.NotificacaoSistemaManagerImpl;
import base.persistencia.tables.notificacao.NotificacaoSistema;
import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The notices shown to the users of the system.
 */
@RMI(NotificacaoSistemaManagerImpl.class)
public interface NotificacaoSistemaManager extends ObjectManager {

	/**
	 * Saves the notice with its links to the users, in one transaction.
	 */
	NotificacaoSistema salvarNotificacao(NotificacaoSistema notificacao, Usuario usuario) throws RemoteException, GenericException;
}
