/*
 * Declares one remote check of a NotaFiscalServicoGateway configuration.
 */
package financeiro.nfse;

import financeiro.nfse.impl.NotaFiscalConfiguracaoManagerImpl;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value=NotaFiscalConfiguracaoManagerImpl.class)
public interface NotaFiscalConfiguracaoManager extends ObjectManager {

	/**
	 * Returns nothing, so a configuration that fails the check can only be reported by throwing.
	 */
	void validarConfiguracaoNotaFiscal(NotaFiscalServicoGateway gateway) throws RemoteException, GenericException;
}
