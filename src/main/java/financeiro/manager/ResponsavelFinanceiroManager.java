/*
 * Declares a single remote lookup that returns ResponsavelFinanceiro entries for a pagador id and
 * an org id on behalf of a Usuario. It declares GenericException and RemoteException, and @RMI
 * names ResponsavelFinanceiroManagerImpl.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.ResponsavelFinanceiroManagerImpl;
import financeiro.persistencia.tables.ResponsavelFinanceiro;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value = { ResponsavelFinanceiroManagerImpl.class })
public interface ResponsavelFinanceiroManager extends ObjectManager{

	// idPagador and idOrg are adjacent Integers, so passing them swapped still compiles.
	ArrayList<ResponsavelFinanceiro> findResponsaveisOrPagadores(Integer idPagador, Integer idOrg, Usuario usuario) throws GenericException, RemoteException ;
}
