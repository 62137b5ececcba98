/*
 * Hands out one manager per interface for the process, built by reflection from the first class
 * named in @RMI, or from the class itself without @RMI. getInstance caches the first one it
 * builds, while newInstance builds a new one on every call.
 */
package swa.persistency.manager;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import swa.persistency.annotation.RMI;

/**
 * The managers of the process: the implementation that a manager interface names with @RMI,
 * made once by getInstance and afresh by newInstance.
 */
public class ObjectManagerServerCache {

	private static final ObjectManagerServerCache INSTANCE = new ObjectManagerServerCache();

	private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

	public static ObjectManagerServerCache getInstance() {
		return INSTANCE;
	}

	@SuppressWarnings("unchecked")
	public <T> T getInstance(Class<T> manager) throws RemoteException {
		// The map is checked again under the lock, so racing first calls build only one manager;
		// later calls take no lock.
		Object instance = instances.get(manager);
		if (instance == null) {
			synchronized (this) {
				instance = instances.get(manager);
				if (instance == null) {
					instance = newInstance(manager);
					instances.put(manager, instance);
				}
			}
		}
		return (T) instance;
	}

	@SuppressWarnings("unchecked")
	public <T> T newInstance(Class<T> manager) throws RemoteException {
		RMI rmi = manager.getAnnotation(RMI.class);
		// With no @RMI value, the manager class itself must be concrete and have a no-argument
		// constructor.
		Class<?> impl = rmi != null && rmi.value().length > 0 ? rmi.value()[0] : manager;
		if (impl.isInterface()) {
			throw new RemoteException("O gerenciador " + manager.getName() + " não indica sua implementação com @RMI");
		}
		try {
			return (T) impl.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// A constructor's own exception arrives wrapped, so its cause's message is the one
			// reported.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new RemoteException("Erro ao criar o gerenciador " + impl.getName() + ": " + cause.getMessage(), cause);
		}
	}
}
