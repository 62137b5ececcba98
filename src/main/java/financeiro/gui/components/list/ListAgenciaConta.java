/*
 * Shows the bank accounts and cash boxes available to the session user in a checkable list with a
 * selection column and a name column. refresh clears the list, asks AgenciaContaManager for the
 * user's accounts using an empty AgenciaConta as the filter, and marks each returned account as
 * selected before showing it.
 */
package financeiro.gui.components.list;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.AgenciaContaManager;
import financeiro.persistencia.tables.AgenciaConta;

import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.list.ListComponent;
import jdaap.gui.components.table.CellConfig;

import swa.persistency.exceptions.GenericException;

public class ListAgenciaConta extends ListComponent {

	public ArrayList<CellConfig> getColumns() {
		ArrayList<CellConfig> columns = new ArrayList();
		// The first column is bound to the selected property, which refresh sets on every row.
		columns.add(new CellConfig("...", "selected", 10, true));
		columns.add(new CellConfig("Conta/Caixa", "nome", 200));
		return columns;
	}
	
	@Override
	public ArrayList<AgenciaConta> getSelectedObjects() {
		return super.getSelectedObjects();
	}

	public void refresh() {
		clear();
		AgenciaConta obj = populaObjeto();
		if (obj != null) {
			try {
				AgenciaContaManager acmanager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
				ArrayList<AgenciaConta> dados = acmanager.findContasByUsuario(obj, Session.getUsuario());
				// Every account starts checked, so the user unchecks the ones to leave out.
				for (AgenciaConta a : dados) {
					a.setSelected(true);
				}
				setDados(dados);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public AgenciaConta populaObjeto() {
		return new AgenciaConta();
	}

}
