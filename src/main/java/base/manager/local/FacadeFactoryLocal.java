package base.manager.local;

import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Hands the client its managers, in this process: newInstance a fresh one, use the one kept
 * for the whole program, with the kept ObjectManager.
 */
public class FacadeFactoryLocal {

	private FacadeFactoryLocal() {
	}

	public static <T> T newInstance(Class<T> manager) throws RemoteException {
		return ObjectManagerServerCache.getInstance().newInstance(manager);
	}

	/**
	 * The kept manager; a failure to make it is a GenericException.
	 */
	public static <T> T use(Class<T> manager) throws GenericException {
		try {
			return ObjectManagerServerCache.getInstance().getInstance(manager);
		} catch (RemoteException e) {
			throw new GenericException(e);
		}
	}

	public static ObjectManager with() throws RemoteException {
		return ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
	}
}
