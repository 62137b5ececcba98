/*
 * Reuses the inherited payment-plan logic for contracts by supplying ContratoParcela and
 * ContratoParcelaItem as the installment and item objects.
 */
package financeiro.manager.impl;

import financeiro.manager.PlanoPagamentoContratoManager;
import financeiro.persistencia.tables.ContratoParcela;
import financeiro.persistencia.tables.ContratoParcelaItem;
import financeiro.persistencia.tables.IPlanoItem;
import financeiro.persistencia.tables.IPlanoParcela;

import java.rmi.RemoteException;

public class PlanoPagamentoContratoManagerImpl extends PlanoPagamentoManagerImpl implements PlanoPagamentoContratoManager {
	public PlanoPagamentoContratoManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Each call returns a fresh object typed only by its interface.
	 */
	public IPlanoParcela newInstancePlanoParcela() {
		return new ContratoParcela();
	}
	
	public IPlanoItem newInstancePlanoItem() {
		return new ContratoParcelaItem();
	}
}
