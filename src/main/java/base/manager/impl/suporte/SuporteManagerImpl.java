package base.manager.impl.suporte;

import base.manager.suporte.SuporteManager;

import java.rmi.RemoteException;

import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Base of the support managers: service makes the calls to the Director's REST API.
 */
public class SuporteManagerImpl extends ObjectManagerImpl implements SuporteManager {

	protected final DirectorRestService service = new DirectorRestService();

	public SuporteManagerImpl() throws RemoteException {
		super();
	}
}
