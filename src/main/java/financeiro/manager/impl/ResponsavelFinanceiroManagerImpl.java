/*
 * Looks up financial-responsibility links for one person within an org. It uses a
 * ResponsavelFinanceiro template for the org and a raw condition for the person.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.ResponsavelFinanceiroManager;
import financeiro.persistencia.tables.ResponsavelFinanceiro;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class ResponsavelFinanceiroManagerImpl extends ObjectManagerImpl implements ResponsavelFinanceiroManager {
	public ResponsavelFinanceiroManagerImpl() throws RemoteException {
		super();
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<ResponsavelFinanceiro> findResponsaveisOrPagadores(Integer idPagador, Integer idOrg, Usuario usuario) throws GenericException, RemoteException {
		// The same id is matched against both id_pagador and id_responsavel, so rows where the
		// person pays and rows where the person is responsible come back together.
		String where = " (rf.id_pagador = " + idPagador + " or rf.id_responsavel = " + idPagador + ") "; 
		ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
		rf.setId_org(idOrg);
		return (ArrayList<ResponsavelFinanceiro>) QueryFactory.getInstance().newInstance(ResponsavelFinanceiro.class).select(rf, where, null);
	}
}
