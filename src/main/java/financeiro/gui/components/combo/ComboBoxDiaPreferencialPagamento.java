/*
 * Lists the active preferred due days of the session organization, sorted by day, beneath a prompt
 * entry. Both constructors load the list immediately; the second sets itemTodos before that load.
 * The prompt entry has no dia, so getObject returns null until the user picks a real day.
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.DiaPreferencialVencimento;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class ComboBoxDiaPreferencialPagamento extends AbstractComboBoxFlex {
	
	public ComboBoxDiaPreferencialPagamento() {
		super(new ArrayList(), "descricao# #dia", "dia");
		refresh();
	}

	public ComboBoxDiaPreferencialPagamento(boolean itemTodos) {
		super(new ArrayList(), "descricao# #dia", "dia");
		this.itemTodos = itemTodos;
		refresh();
	}

	public void changeSelectionEvent() {
	
	}
	
	public void refresh() {
		this.clear();
		
		ArrayList<DiaPreferencialVencimento> dados = new ArrayList<DiaPreferencialVencimento>(0);
		// The prompt is added before the query so it stays first; addItemTodos adds it without
		// checking itemTodos.
		addItemTodos(dados);
		
		DiaPreferencialVencimento obj = populaObjeto();
		if (obj!=null) {
			// Organization and status are filtered in this where clause, with the organization id
			// placed inside quotes in the SQL text, not through the probe, which carries no
			// fields.
			String where = " dia_pref.id_org = '" + Session.getOrganizacao().getIdOrg() + "' and dia_pref.status = 'ATIVO' ";
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList al = om.findByOthersFields(obj, Session.getUsuario(), where, " dia_pref.dia ", null);
				dados.addAll(al);
				this.setDados(dados);
			} catch(RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList objs) {
		DiaPreferencialVencimento cb = new DiaPreferencialVencimento();
		cb.setDescricao("Selecione um dia preferencial");
		objs.add(cb);
	}
	
	public DiaPreferencialVencimento populaObjeto() {
		return new DiaPreferencialVencimento();
	}
	
	public DiaPreferencialVencimento getObject() {
		DiaPreferencialVencimento obj = (DiaPreferencialVencimento)super.getObject();
		if (obj!=null && obj.getDia()!=null) return obj;
		return null;
	}
}
