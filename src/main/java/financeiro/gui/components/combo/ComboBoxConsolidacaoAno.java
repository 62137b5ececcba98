/*
 * Offers the consolidated years, newest first, with the year serving as both label and key.
 * refresh queries with an empty probe object, so every row the session user may see is listed.
 * setAno selects a given year only when it exists.
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.gestao.ConsolidacaoAno;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class ComboBoxConsolidacaoAno extends AbstractComboBoxFlex {

	public ComboBoxConsolidacaoAno() {
		super(new ArrayList(), "ano", "ano");
		refresh();
	}
	
	/**
	 * Looks the year up by primary key and selects the loaded object. If the row is missing, has
	 * no ano, or the lookup throws, the current selection is left as it was.
	 */
	public void setAno(int ano) {
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			ConsolidacaoAno co = new ConsolidacaoAno();
			co.setAno(ano);
			co = om.findByPrimaryKey(co, null);
			if(co!=null && co.getAno()!=null) {
				super.setSelectedItem(co);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void changeSelectionEvent() {
	
	}
	
	public void refresh() {
		this.clear();
		
		ArrayList<ConsolidacaoAno> concs = new ArrayList<ConsolidacaoAno>();
		ConsolidacaoAno conc = populaObjeto();
		if (conc!=null) {
			
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList al = om.findByOthersFields(conc, Session.getUsuario(), "", " cf.ano desc ", null);
				concs.addAll(al);
				this.setDados(concs);
			} catch(RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList concs) {}	
	
	public ConsolidacaoAno populaObjeto() {
		ConsolidacaoAno conc = new ConsolidacaoAno();
		
		return conc;
	}
	
	public ConsolidacaoAno getObject() {
		ConsolidacaoAno conta = (ConsolidacaoAno)super.getObject();
		// Null unless a real year is selected.
		if (conta!=null && conta.getAno()!=null) return conta;
		return null;
	}
	
}
