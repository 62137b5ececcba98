/*
 * Remote interface whose implementation the @RMI annotation names as SlackManagerImpl, exposing
 * one call that passes an application-error notification on.
 */
package base.manager.slack;

import base.manager.impl.slack.SlackManagerImpl;
import base.persistencia.tables.slack.SlackApplicationErrorNotificationDtoReq;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Notices to the support team's Slack, through the Director's REST API.
 */
@RMI(SlackManagerImpl.class)
public interface SlackManager extends ObjectManager {

	/**
	 * Returns nothing; a failed delivery can reach the caller only as GenericException or
	 * RemoteException.
	 */
	void enviarNotificacaoParaDirector(SlackApplicationErrorNotificationDtoReq notificacao) throws RemoteException, GenericException;
}
