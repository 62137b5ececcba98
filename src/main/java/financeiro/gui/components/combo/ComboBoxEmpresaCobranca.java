package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.EmpresaCobranca;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class ComboBoxEmpresaCobranca extends AbstractComboBoxFlex {
	
	/**
	 * Nothing in this class changes status, so only ATIVO companies are listed.
	 */
	private String status = "ATIVO";
	
	public ComboBoxEmpresaCobranca() {
		super(new ArrayList(), "nome", "idEmpresaCobranca");
		refresh();
	}
			
	public void refresh() {
		this.clear();		

		ArrayList<EmpresaCobranca> dados = new ArrayList<EmpresaCobranca>();
		// The constructor has already loaded once, so an itemTodos set afterwards only shows on
		// the next refresh().
		addItemTodos(dados);
		
		EmpresaCobranca ec = populaObjeto();
		if (ec!=null) {
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				// Companies of the session's client, ordered by name.
				ArrayList<EmpresaCobranca> al = om.findByOthersFields(ec, Session.getUsuario(), "", " ec.nome ", null);
				dados.addAll(al);
				this.setDados(dados);
			} catch(RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList concs) {
		if(this.itemTodos) {
			EmpresaCobranca ec = new EmpresaCobranca();
			ec.setNome("-- Todos --");
			concs.add(ec);
		}
	}

	public EmpresaCobranca populaObjeto() {
		EmpresaCobranca conc = new EmpresaCobranca();
		conc.setStatus(this.status);
		conc.setIdCliente(Session.getOrganizacao().getIdCliente());
		
		return conc;
	}
	
	public EmpresaCobranca getObject() {
		EmpresaCobranca ec = (EmpresaCobranca)super.getObject();
		if (ec != null && ec.getIdEmpresaCobranca() != null) return ec;
		return null;
	}

}
