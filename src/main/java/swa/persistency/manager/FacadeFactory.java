package swa.persistency.manager;

/**
 * Hands the managers to the listeners of the writes, in the process like ObjectManagerServerCache.
 */
public class FacadeFactory {

	private static final FacadeFactory INSTANCE = new FacadeFactory();

	public static FacadeFactory getInstance() {
		return INSTANCE;
	}

	public <T> T getInstance(Class<T> manager) throws java.rmi.RemoteException {
		return ObjectManagerServerCache.getInstance().getInstance(manager);
	}

	public <T> T newInstance(Class<T> manager) throws java.rmi.RemoteException {
		return ObjectManagerServerCache.getInstance().newInstance(manager);
	}
}
