/*
 * Server side of ApplicationBaseManager. Settings, the server name and the server's clock come
 * from this process's Application singleton, and the address comes from the local host.
 */
package base.manager.impl.config;

import base.manager.config.ApplicationBaseManager;
import base.server.Application;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalTime;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class ApplicationBaseManagerImpl extends ObjectManagerImpl implements ApplicationBaseManager {

	public ApplicationBaseManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public Application getApplicationServerObjectInstance() throws RemoteException {
		return Application.getInstance();
	}

	@Override
	public String getHash() throws RemoteException, GenericException {
		// With no server.hash setting, the null default is returned.
		return Application.getInstance().setting("server.hash", null);
	}

	@Override
	public String getServerName() throws RemoteException {
		return Application.getInstance().getServerName();
	}

	@Override
	public String getServerIPAddress() throws RemoteException, GenericException {
		try {
			// Resolves the local host; a lookup failure is rethrown as GenericException.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			throw new GenericException(e);
		}
	}

	@Override
	public boolean validaServerName(String serverName) throws RemoteException {
		// The comparison is exact and case-sensitive, and a null name never matches this server.
		return serverName != null && serverName.equals(getServerName());
	}

	@Override
	public Timestamp getCurrentTimestampServerFromDate(Date data) throws RemoteException {
		// Keeps the day of data and replaces its time with the server's clock. For example, a call
		// at 14:30:05 yields that day at 14:30:05.
		return Timestamp.valueOf(data.toLocalDate().atTime(LocalTime.now()));
	}
}
