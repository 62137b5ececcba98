package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.cartao.CartaoCreditoGateway;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

public class ComboBoxGateway extends AbstractComboBoxFlex {

	/**
	 * This field is separate from the inherited itemTodos. refresh() checks it, and addItemTodos
	 * itself does not.
	 */
	boolean isItemTodos = false;
	public ComboBoxGateway(boolean isItemTodos) {
		super(new ArrayList(), "descricao", "idCartaoCreditoGateway");
		this.isItemTodos = isItemTodos;
		refresh();
	}
	
	public ComboBoxGateway() {
		super(new ArrayList(), "descricao", "idCartaoCreditoGateway");
		refresh();
	}

	public void changeSelectionEvent() {
	
	}
	
	public void refresh() {
		this.clear();
		
		ArrayList<CartaoCreditoGateway> concs = new ArrayList<CartaoCreditoGateway>();
		
		if(isItemTodos) {
			addItemTodos(concs);
		}
		
		CartaoCreditoGateway conc = populaObjeto();
		if (conc!=null) {
			
			try {
				// Only active gateways, ordered by description.
				ArrayList al = with().findByOthersFields(conc, Session.getUsuario(), "", " gat.descricao ", null);
				concs.addAll(al);
				this.setDados(concs);
			} catch(RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList concs) {
		CartaoCreditoGateway conc = new CartaoCreditoGateway();
		conc.setDescricao("-- Todos --");
		concs.add(conc);
	}	
	
	public CartaoCreditoGateway populaObjeto() {
		CartaoCreditoGateway conc = new CartaoCreditoGateway();
		conc.setStatus("ATIVO");
		
		return conc;
	}
	
	public CartaoCreditoGateway getObject() {
		CartaoCreditoGateway conta = (CartaoCreditoGateway)super.getObject();
		if (conta!=null && conta.getIdCartaoCreditoGateway()!=null) return conta;
		return null;
	}
}
