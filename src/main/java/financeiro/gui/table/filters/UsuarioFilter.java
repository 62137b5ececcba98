/*
 * Filter listing Usuario records whose nome starts with the typed text, ordered by nome, with
 * idUsuario as each row's value.
 */
package financeiro.gui.table.filters;

import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.filter.ObjectFilter;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class UsuarioFilter extends ObjectFilter {
	
	public UsuarioFilter(Window owner, String field) {
		super(owner, field);
	}

	@Override
	public ArrayList findValues() {
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			Usuario usuario = new Usuario();
			// No client restriction is applied; typed "an" becomes "an%".
			usuario.setNome(tfDescricao.getValue()+"%");
			return om.findByOthersFields(usuario, Session.getUsuario(), "", " nome ", null);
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
	public String getFieldValue() {
		return "idUsuario";
	}

	@Override
	public String getFieldDescricao() {
		return "nome";
	}
	
	@Override
	public String getSqlStatement() {
		// When every item is selected and the filter is narrowed, an explicit IN list is built
		// instead of returning null. With field x and getValuesToString() returning 3,7, the
		// clause is "x in (3,7) ". A null field yields null.
		if (isAllSelected() && isFiltered()){
			String itens = getValuesToString();
			return field!=null ? field +" in ("+itens+") ":null;
			
		}
		return super.getSqlStatement();
	}
	
}
