/*
 * Server-side ObjectManagerImpl subclass holding only a message constant about a return file not
 * yet found.
 */
package financeiro.manager.impl.nfse;

import java.rmi.RemoteException;

import swa.persistency.manager.impl.ObjectManagerImpl;

public class FiscalManagerImpl extends ObjectManagerImpl {

	private static String MSG_SEM_RETORNO = "Arquivo de retorno não encontrado.\n Tente novamente mais tarde.";

	public FiscalManagerImpl() throws RemoteException {
	}

}
