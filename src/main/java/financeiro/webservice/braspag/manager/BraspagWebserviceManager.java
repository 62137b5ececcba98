package financeiro.webservice.braspag.manager;

import base.persistencia.tables.permissoes.Usuario;

import java.rmi.RemoteException;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * manager de serviços (webservices) para consumir serviços
 * da braspag.
 */

@RMI(value=BraspagWebserviceManagerImpl.class)
public interface BraspagWebserviceManager extends ObjectManager {
	/**
	 * Envio das informações dos clientes para a BRASPAG.
	 * 
	 * @param trx
	 * @param usuario
	 * @throws GenericException
	 */
   public void sendInfoCliente(Transaction trx, Usuario usuario) throws GenericException, RemoteException;
}
