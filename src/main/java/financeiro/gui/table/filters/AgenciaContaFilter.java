/*
 * Filter offering the session client's AgenciaConta records whose nome starts with the typed text,
 * optionally limited to one account type. Selections map to idAgenciaConta, and nome is shown.
 */
package financeiro.gui.table.filters;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.AgenciaConta;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.filter.ObjectFilter;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class AgenciaContaFilter extends ObjectFilter {
	
	/**
	 * Optional account type. When it is null, findValues does not restrict by type.
	 */
	private String tipoConta;
	
	public AgenciaContaFilter(Window owner, String field) {
		super(owner, field);
	}

	@Override
	public ArrayList findValues() {
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			AgenciaConta ac = new AgenciaConta();
			// Appends % to the typed text, so "Ita" becomes the pattern "Ita%". Results come back
			// ordered by ac.nome.
			ac.setNome(tfDescricao.getValue() + "%");
			if (tipoConta != null){
				ac.setTipoConta(tipoConta);
			}
			ac.set_idCliente(Session.getOrganizacao().getIdCliente());
			return om.findByOthersFields(ac, Session.getUsuario(), "", " ac.nome ", null);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		return new ArrayList();
	}

	@Override
	public String getFieldDescricao() {
		return "nome";
	}

	@Override
	public String getFieldValue() {
		return "idAgenciaConta";
	}
	
	@Override
	public String getSqlStatement() {
		// With every item selected, no SQL condition is produced at all.
		if (isAllSelected()){
			return null;
		}
		return super.getSqlStatement();
	}
	
	public String getTipoConta() {
		return tipoConta;
	}
	
	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}
	
}
