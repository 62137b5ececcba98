package base.web;

import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Hands managers to the code the web portal runs, in the same process as everything else.
 */
public class FacadeFactoryPortal {

	public static <T> T newInstance(Class<T> manager) throws java.rmi.RemoteException {
		return ObjectManagerServerCache.getInstance().newInstance(manager);
	}
}
