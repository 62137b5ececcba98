package financeiro.manager.impl.dynamics;

import financeiro.manager.dynamics.DynamicsFinanceiroManager;

import swa.persistency.manager.impl.ObjectManagerImpl;

public class DynamicsFinanceiroManagerImpl extends ObjectManagerImpl implements DynamicsFinanceiroManager {
}
