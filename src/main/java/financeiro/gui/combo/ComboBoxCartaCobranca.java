package financeiro.gui.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.cobranca.CartaCobranca;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class ComboBoxCartaCobranca extends AbstractComboBoxFlex {

	public ComboBoxCartaCobranca() {
		super(new ArrayList(), "descricao# - #idCartaCobranca", "idCartaCobranca");
	}

	public void changeSelectionEvent() {

	}
	
	public void refresh() {
		this.clear();
		
		ArrayList<CartaCobranca> dados = new ArrayList<CartaCobranca>();
		addItemTodos(dados);
		addSemItens(dados); 
		
		CartaCobranca carta = populaObjeto();
		if (carta!=null) {
			
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList al = om.findByOthersFields(carta, Session.getUsuario(), "", " ordem ", null);
				dados.addAll(al);
				this.setDados(dados);
			} catch(RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Added without checking itemTodos; it has no id, so getObject returns null for it.
	 */
	public void addItemTodos(ArrayList objs) {
		CartaCobranca cb = new CartaCobranca();
		cb.setDescricao("-- Todos --");
		objs.add(cb);
	}
	
	// "no letter" entry, identified by a fixed sentinel id
	public void addSemItens(ArrayList objs) {
		CartaCobranca cb = new CartaCobranca();
		cb.setDescricao("Sem Carta");
		cb.setIdCartaCobranca(999999999);
		cb.setOrdem(-1);
		objs.add(cb);
	}	
	
	/**
	 * Probe for the query: the session organization and ativo equal to 1 become the filter.
	 */
	public CartaCobranca populaObjeto() {
		CartaCobranca carta = new CartaCobranca();
		carta.setId_org(Session.getOrganizacao().getId_org());
		carta.setAtivo(1);
		return carta;
	}
	
	public CartaCobranca getObject() {
		CartaCobranca carta = (CartaCobranca)super.getObject();
		if (carta!=null && carta.getIdCartaCobranca()!=null) return carta;
		return null;
	}
}
