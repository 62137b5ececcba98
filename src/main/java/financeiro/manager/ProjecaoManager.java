/*
 * Declares three remote projection lookups, all keyed by plain Integer ids and none taking a
 * Usuario. One returns a GraficoProjecaoComparativo series for a projection, a type imported from
 * a gui.actions package. The other two return PlanoContaProjecaoCalculo and
 * PlanoContaProjecaoEconomicaCalculo rows for a projection period. Each declares RemoteException
 * and GenericException, and @RMI names ProjecaoManagerImpl.
 */
package financeiro.manager;

import financeiro.gui.actions.grafico.GraficoProjecaoComparativo;
import financeiro.manager.impl.ProjecaoManagerImpl;
import financeiro.persistencia.tables.PlanoContaProjecaoCalculo;
import financeiro.persistencia.tables.PlanoContaProjecaoEconomicaCalculo;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value = { ProjecaoManagerImpl.class })
public interface ProjecaoManager extends ObjectManager{

	public ArrayList<GraficoProjecaoComparativo> findProjecoesComparativo(Integer idProjecao ) throws RemoteException, GenericException;
	// idPeriodoProjecao and idOrg are adjacent Integers, so passing them swapped still compiles.
	public ArrayList<PlanoContaProjecaoCalculo> findProjecoesEfetivas(Integer idPeriodoProjecao, Integer idOrg ) throws RemoteException, GenericException;
	// idOrg and idCliente are adjacent Integers, and the two flags are
	// adjacent booleans, so swapped arguments still compile.
	public ArrayList<PlanoContaProjecaoEconomicaCalculo> findProjecoesFaturadas(Integer idPeriodoProjecao, Integer idPlanoConta, Integer idOrg, Integer idCliente, boolean porVencimento, boolean somentePagos) throws RemoteException, GenericException;
}
