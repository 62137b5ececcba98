/*
 * Shows the active credit cards of one profile in the session organization, newest first, labelled
 * by brand and card number. setPerfil only stores the profile, and populaObjeto returns null
 * without one, so the constructor's refresh leaves the list empty and the caller must call refresh
 * after setPerfil. Loaded cards pass through process, which replaces brand and number with values
 * from the secured copy kept by CartaoCreditoManager before the list is handed to setDados.
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;

import java.util.ArrayList;

import swa.persistency.manager.ObjectManager;

public class ComboBoxCartaoCredito extends AbstractComboBoxFlex {

	private Perfil perfil;
	
	public ComboBoxCartaoCredito() {
		super(new ArrayList(), "bandeira# #_numeroCripto", "idCartaoCredito");
		refresh();
	}

	public void changeSelectionEvent() {
	
	}
	
	public void refresh() {
		this.clear();
		
		ArrayList<CartaoCredito> concs = new ArrayList<CartaoCredito>();
		CartaoCredito conc = populaObjeto();
		if (conc!=null) {
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList al = om.findByOthersFields(conc, Session.getUsuario(), "", " cart.data_criacao desc ", null);
				concs.addAll(al);
				process(concs);
				this.setDados(concs);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// fills brand and displayed card number from the secured card data
	private void process(ArrayList<CartaoCredito> al) {
		CartaoCreditoManager om;
		try {
			om = FacadeFactoryLocal.newInstance(CartaoCreditoManager.class);
		} catch(Exception e) {
			e.printStackTrace();
			// Without the manager the cards are left as loaded, and refresh still shows them with
			// their stored brand and number.
			return;
		}
		for (CartaoCredito x : al) {
			try {
				CartaoCreditoSecure secured = om.getSecureCartaoCredito(x, false);
				if (secured == null) {
					// A card with no secured record keeps its stored values and stays in the list.
					System.err.println("No secured data for card " + x.getIdCartaoCredito());
					continue;
				}
				x.setBandeira(secured.getBandeira());
				x.set_numeroCripto(secured.getNumeroCartao());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList concs) {}	
	
	public CartaoCredito populaObjeto() {
		Perfil pf = perfil;
		if (pf==null) return null;
		CartaoCredito conc = new CartaoCredito();
		conc.setStatus("ATIVO");
		conc.setIdPerfil(pf.getIdPerfil());
		conc.setId_org(Session.getOrganizacao().getIdOrg());
		
		return conc;
	}
	
	public CartaoCredito getObject() {
		CartaoCredito conta = (CartaoCredito)super.getObject();
		if (conta!=null && conta.getIdCartaoCredito()!=null) return conta;
		return null;
	}

	public Perfil getPerfil() {
		return perfil;
	}

	public void setPerfil(Perfil perfil) {
		this.perfil = perfil;
	}	
}
