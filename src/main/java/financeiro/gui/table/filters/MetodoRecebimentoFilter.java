/*
 * Filter listing MetodoRecebimento records whose nome starts with the typed text, ordered by
 * mr.nome. Selections map to idMetodoRecebimento.
 */
package financeiro.gui.table.filters;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.MetodoRecebimento;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.filter.ObjectFilter;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class MetodoRecebimentoFilter extends ObjectFilter {
	
	public MetodoRecebimentoFilter(Window owner, String field) {
		super(owner, field);
	}

	@Override
	public ArrayList findValues() {
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			MetodoRecebimento mr = new MetodoRecebimento();
			// Typed "Car" becomes the pattern "Car%". Unlike the account filter, no client or type
			// restriction is set on the probe object.
			mr.setNome(tfDescricao.getValue() + "%");
			return om.findByOthersFields(mr, Session.getUsuario(), "", " mr.nome ", null);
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
		return "idMetodoRecebimento";
	}
	
	@Override
	public String getSqlStatement() {
		// Selecting everything drops the condition: null is returned instead of the base
		// statement.
		if (isAllSelected()){
			return null;
		}
		return super.getSqlStatement();
	}
	
}
