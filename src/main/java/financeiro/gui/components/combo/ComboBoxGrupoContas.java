package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.dre.GrupoContas;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

public class ComboBoxGrupoContas extends AbstractComboBoxFlex {

	public ComboBoxGrupoContas(boolean itemTodos) {
		this(itemTodos, true);
	}
	
	/**
	 * Passing false for isTriggerRefresh skips the load, leaving the list empty until the caller
	 * runs refresh.
	 */
	public ComboBoxGrupoContas(boolean itemTodos, boolean isTriggerRefresh) {
		super(new ArrayList(), "descricao", "idGrupoContas");
		this.itemTodos = itemTodos;
		if(isTriggerRefresh) refresh();
	}
	
	public ComboBoxGrupoContas() {
		this(false);
	}

	public void changeSelectionEvent() {
	
	}
	
	public void refresh() {
		this.clear();
		
		ArrayList<GrupoContas> dados = new ArrayList<GrupoContas>();
		addItemTodos(dados);
		
		GrupoContas obj = populaObjeto();
		if (obj!=null) {
			
			try {
				ArrayList al = with().findByOthersFields(obj, Session.getUsuario(), "", " gc.indice, gc.ordem, gc.descricao ", null);
				dados.addAll(al);
				this.setDados(dados);
			} catch(RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList dados) {
		if(this.itemTodos) {
			GrupoContas obj = new GrupoContas();
			obj.setDescricao("-- Todos --");
			dados.add(obj);
		}
	}	
	
	public GrupoContas populaObjeto() {
		GrupoContas obj = new GrupoContas();
		obj.setIdCliente(Session.getOrganizacao().getIdCliente());
		
		return obj;
	}
	
	public GrupoContas getObject() {
		GrupoContas conta = (GrupoContas)super.getObject();
		if (conta!=null && conta.getIdGrupoContas()!=null) return conta;
		return null;
	}
	
}
