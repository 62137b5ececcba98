package base.manager.config;

import base.manager.impl.config.ApplicationBaseManagerImpl;
import base.server.Application;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The server this process runs as: its settings, name and address.
 */
@RMI(ApplicationBaseManagerImpl.class)
public interface ApplicationBaseManager extends ObjectManager {

	Application getApplicationServerObjectInstance() throws RemoteException;

	/**
	 * The server's security hash (setting server.hash); null when none is set.
	 */
	String getHash() throws RemoteException, GenericException;

	String getServerName() throws RemoteException;

	String getServerIPAddress() throws RemoteException, GenericException;

	/**
	 * Whether a record tied to the server named serverName is this server's to process.
	 */
	boolean validaServerName(String serverName) throws RemoteException;

	/**
	 * The day data at the server's current time of day.
	 */
	Timestamp getCurrentTimestampServerFromDate(Date data) throws RemoteException;
}
