package base.manager.local;

import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.Entity;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Reads for the screens through the shared ObjectManager, without checked exceptions: a
 * failure of the read comes out as an IllegalStateException with its message.
 */
public class ManagerFacades {

	private static final ManagerFacades INSTANCE = new ManagerFacades();

	private ManagerFacades() {
	}

	public static ManagerFacades getInstance() {
		return INSTANCE;
	}

	private ObjectManager manager() throws RemoteException {
		return ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
	}

	/**
	 * The row that matches the values set on filtro, or null.
	 */
	public <T extends Entity> T find(T filtro, Usuario usuario) {
		try {
			return manager().findByPrimaryKey(filtro, usuario);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public <T extends Entity> ArrayList<T> finds(T filtro, Usuario usuario) {
		return finds(filtro, null, usuario);
	}

	/**
	 * The rows that match the values set on filtro, in orderBy order (SQL, may be null).
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> ArrayList<T> finds(T filtro, String orderBy, Usuario usuario) {
		try {
			return manager().findByOthersFields(filtro, usuario, null, orderBy, null);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
