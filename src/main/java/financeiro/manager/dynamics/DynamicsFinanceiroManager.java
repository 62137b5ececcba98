/*
 * Declares a single remote operation that takes a contract id, a flag, a Usuario and a
 * caller-supplied Transaction, and returns a list of OrdemVendaDynamics; the @RMI annotation names
 * the implementing class.
 */
package financeiro.manager.dynamics;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.dynamics.DynamicsFinanceiroManagerImpl;
import financeiro.persistencia.tables.dynamics.OrdemVendaDynamics;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(DynamicsFinanceiroManagerImpl.class)
public interface DynamicsFinanceiroManager extends ObjectManager {

	/**
	 * The flag is a primitive boolean and always carries a value, while idContrato is a boxed
	 * Integer that a caller can pass as null.
	 */
	public ArrayList<OrdemVendaDynamics> gerarOrdemVendaContrato(Integer idContrato, boolean agendar, Usuario usuarioLogado, Transaction transacao)
			throws RemoteException, GenericException;
	
}
