/*
 * Adds no methods of its own: it inherits every PlanoPagamentoManager operation and only names
 * PlanoPagamentoContratoManagerImpl through @RMI.
 */
package financeiro.manager;

import financeiro.manager.impl.PlanoPagamentoContratoManagerImpl;

import swa.persistency.annotation.RMI;

@RMI(PlanoPagamentoContratoManagerImpl.class)
public interface PlanoPagamentoContratoManager extends PlanoPagamentoManager{
		
}
