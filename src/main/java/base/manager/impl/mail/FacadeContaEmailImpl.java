/*
 * Finds an organisation's e-mail account by type through the server cache. This is either the
 * default account, or the finance or NFSE account, which fall back to the default one when the
 * organisation has none of its own.
 */
package base.manager.impl.mail;

import base.manager.mail.IFacadeContaEmail;
import base.persistencia.tables.config.ContaEmail;

import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class FacadeContaEmailImpl extends ObjectManagerImpl implements IFacadeContaEmail {

	public FacadeContaEmailImpl() throws RemoteException {
		super();
	}

	@Override
	public ContaEmail getEmailContaPadrao(Integer idOrg) throws RemoteException, GenericException {
		return getEmailContaPadrao(idOrg, false, false);
	}

	@Override
	public ContaEmail getEmailContaPadrao(Integer idOrg, boolean exigir, boolean recarregar) throws RemoteException, GenericException {
		// exigir turns a missing default account into an error; recarregar is passed on to the
		// cache lookup.
		ContaEmail conta = getConta(idOrg, ContaEmail.PADRAO, recarregar);
		if (conta == null && exigir) {
			throw new GenericException("Nenhuma conta de e-mail padrão configurada para a organização.");
		}
		return conta;
	}

	@Override
	public ContaEmail getEmailContaFinanceiro(Integer idOrg) throws RemoteException, GenericException {
		ContaEmail conta = getConta(idOrg, ContaEmail.FINANCEIRO, false);
		// The fallback does not require the default account, so the result can still be null. For
		// example, an organisation with only a PADRAO account gets that account here.
		return conta != null ? conta : getEmailContaPadrao(idOrg);
	}

	@Override
	public ContaEmail getEmailContaNFSE(Integer idOrg) throws RemoteException, GenericException {
		ContaEmail conta = getConta(idOrg, ContaEmail.NFSE, false);
		return conta != null ? conta : getEmailContaPadrao(idOrg);
	}

	private ContaEmail getConta(Integer idOrg, String tipo, boolean recarregar) throws RemoteException, GenericException {
		// A null organisation finds no account, so with exigir the default lookup then throws.
		if (idOrg == null) {
			return null;
		}
		ContaEmail filtro = new ContaEmail();
		filtro.setId_org(idOrg);
		filtro.setTipo(tipo);
		return findByCache(filtro, null, recarregar);
	}
}
