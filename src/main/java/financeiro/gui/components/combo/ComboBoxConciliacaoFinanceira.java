/*
 * Lists the financial reconciliations of the session's client, ordered by year then month,
 * optionally restricted to one situacao. populaObjeto builds the probe object that the manager
 * from with() matches against. refresh must be called again after setSituacao for a new filter to
 * apply; the constructor loads once with no situacao.
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

public class ComboBoxConciliacaoFinanceira extends AbstractComboBoxFlex {

	private String situacao;
	
	public ComboBoxConciliacaoFinanceira() {
		super(new ArrayList(), "_descricao", "idConciliacaoFinanceira");
		refresh();
	}

	public void changeSelectionEvent() {
	
	}
	
	public void refresh() {
		this.clear();
		
		ArrayList<ConciliacaoFinanceira> concs = new ArrayList<ConciliacaoFinanceira>();
		ConciliacaoFinanceira conc = populaObjeto();
		if (conc!=null) {
			
			try {
				// No extra where clause is passed, so filtering comes only from the fields set on
				// the probe.
				ArrayList al = with().findByOthersFields(conc, Session.getUsuario(), "", " cf.ano, cf.mes ", null);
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
		ConciliacaoFinanceira conc = new ConciliacaoFinanceira();
		conc.set_descricao("-- Todos --");
		concs.add(conc);
	}	
	
	public ConciliacaoFinanceira populaObjeto() {
		ConciliacaoFinanceira conc = new ConciliacaoFinanceira();
		conc.setIdCliente(Session.getOrganizacao().getIdCliente());
		// A null or empty situacao means no filter, so every situation of the client is listed.
		if(this.situacao!=null && !this.situacao.equals("")) {
			conc.setSituacao(this.situacao);
		}
		return conc;
	}
	
	public ConciliacaoFinanceira getObject() {
		ConciliacaoFinanceira conta = (ConciliacaoFinanceira)super.getObject();
		if (conta!=null && conta.getIdConciliacaoFinanceira()!=null) return conta;
		return null;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	
}
