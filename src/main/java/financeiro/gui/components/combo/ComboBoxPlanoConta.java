/*
 * Lists active PlanoConta entries ordered by description, with an optional leading "all" item. The
 * three constructors chain to one that stores itemTodos and, unless isRefresh is false, loads at
 * once. Passing false lets a caller configure the combo before its first refresh().
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.PlanoConta;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@SuppressWarnings("all")
public class ComboBoxPlanoConta extends AbstractComboBoxFlex {

	public ComboBoxPlanoConta() {
		this(true, true);
	}

	public ComboBoxPlanoConta(boolean itemTodos) {
		this(itemTodos, true);
	}

	public ComboBoxPlanoConta(boolean itemTodos, boolean isRefresh) {
		super(new ArrayList(0), "descricao", "idPlanoConta");
		this.itemTodos = itemTodos;
		if (isRefresh) refresh();
	}

	@Override
	public void changeSelectionEvent() {

	}

	public void refresh() {
		this.clear();
		ArrayList dados = new ArrayList(0);
		// The placeholder goes in before the query results so that it stays first in the list.
		addItemTodos(dados);
		PlanoConta obj = populaObjeto();
		if (obj != null) {
			try {
				// A new ObjectManager is obtained from the factory on every refresh.
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList al = om.findByOthersFields(obj, Session.getUsuario(), "", " pc.descricao ", null);
				dados.addAll(al);
				this.setDados(dados);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}

	public void addItemTodos(ArrayList objs) {
		if (itemTodos) {
			PlanoConta cb = new PlanoConta();
			cb.setDescricao(legendaTodos);
			objs.add(cb);
		}
	}

	public PlanoConta populaObjeto() {
		PlanoConta obj = new PlanoConta();
		obj.setStatus("ATIVO");
		return obj;
	}

	/**
	 * The placeholder from addItemTodos has no idPlanoConta, so selecting it yields null.
	 */
	public PlanoConta getObject() {
		PlanoConta obj = (PlanoConta) super.getObject();
		if (obj != null) {
			if (obj.getIdPlanoConta() != null) {
				return obj;
			} else {
				return null;
			}
		}
		return null;
	}

}
