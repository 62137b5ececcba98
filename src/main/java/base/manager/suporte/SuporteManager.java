package base.manager.suporte;

import swa.persistency.manager.ObjectManager;

/**
 * The support calls of a module to the Director (its REST API); each module's manager extends
 * this one with its calls.
 */
public interface SuporteManager extends ObjectManager {
}
