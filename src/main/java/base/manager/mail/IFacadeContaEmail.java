package base.manager.mail;

import base.manager.impl.mail.FacadeContaEmailImpl;
import base.persistencia.tables.config.ContaEmail;

import java.rmi.RemoteException;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The e-mail accounts of an organization by use. Each getter gives null when the organization
 * has no such account (the financial and NFS-e ones fall back to the default account).
 */
@RMI(FacadeContaEmailImpl.class)
public interface IFacadeContaEmail extends ObjectManager {

	ContaEmail getEmailContaPadrao(Integer idOrg) throws RemoteException, GenericException;

	/**
	 * With exigir a missing account is an error; with recarregar the account is read again
	 * instead of taken from the cache.
	 */
	ContaEmail getEmailContaPadrao(Integer idOrg, boolean exigir, boolean recarregar) throws RemoteException, GenericException;

	ContaEmail getEmailContaFinanceiro(Integer idOrg) throws RemoteException, GenericException;

	ContaEmail getEmailContaNFSE(Integer idOrg) throws RemoteException, GenericException;
}
