/*
 * Declares no members of its own and, unlike the other managers in this package, carries no @RMI
 * binding.
 */
package financeiro.manager.nfse;

import swa.persistency.manager.ObjectManager;

public interface FiscalManager extends ObjectManager
{
}
