/*
 * Lists active analytic PlanoConta entries for the client of the session's organization, ordered
 * by description. populaObjeto() copies the nature and the two baixa values set through the
 * setters into the filter, and refresh() queries with it. Because the no-argument constructor
 * loads at once, those setters take effect only on a later refresh(). The boolean constructor with
 * false defers the first load.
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
public class ComboBoxPlanoContaBaixa extends AbstractComboBoxFlex {
	private String naturezaConta;
	private Integer baixaCancelamento;
	private Integer baixaDiversa;

	public ComboBoxPlanoContaBaixa() {
		this(true);
		this.itemTodos = false;
	}

	public ComboBoxPlanoContaBaixa(boolean isRefresh) {
		super(new ArrayList(), "descricao", "idPlanoConta");
		if (isRefresh) refresh();
		this.itemTodos = false;
	}

	@Override
	public void changeSelectionEvent() {
	}

	public void refresh() {
		clear();
		ArrayList concs = new ArrayList();
		// When itemTodos is set, the placeholder is added before the results, so it leads the
		// list.
		if (this.itemTodos) {
			addItemTodos(concs);
		}
		PlanoConta conc = populaObjeto();
		if (conc != null) {
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList al = om.findByOthersFields(conc, Session.getUsuario(), "", " pc.descricao ", null);
				concs.addAll(al);
				setDados(concs);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addItemTodos(ArrayList concs) {
		PlanoConta conc = new PlanoConta();
		conc.setDescricao(legendaTodos);
		concs.add(conc);
	}

	public PlanoConta populaObjeto() {
		PlanoConta conc = new PlanoConta();
		conc.setStatus("ATIVO");
		conc.setBaixaCancelamento(getBaixaCancelamento());
		conc.setBaixaDiversa(getBaixaDiversa());
		// Only analytic accounts are offered, whatever the other filter values are.
		conc.setTipoConta(PlanoConta.ANALITICA);
		conc.setNatureza(getNaturezaConta());
		// Scoped by the organization's client id, not by the organization id.
		conc.setIdCliente(Session.getOrganizacao().getIdCliente());
		return conc;
	}

	/**
	 * Returns null when nothing is selected and for the placeholder, which has no idPlanoConta.
	 */
	public PlanoConta getObject() {
		PlanoConta conc = (PlanoConta) super.getObject();
		if (conc != null) {
			if (conc.getIdPlanoConta() != null) {
				return conc;
			} else {
				return null;
			}
		}
		return null;
	}

	public String getNaturezaConta() {
		return naturezaConta;
	}

	public void setNaturezaConta(String naturezaConta) {
		this.naturezaConta = naturezaConta;
	}

	public Integer getBaixaCancelamento() {
		return baixaCancelamento;
	}

	public void setBaixaCancelamento(Integer baixaCancelamento) {
		this.baixaCancelamento = baixaCancelamento;
	}

	public Integer getBaixaDiversa() {
		return baixaDiversa;
	}

	public void setBaixaDiversa(Integer baixaDiversa) {
		this.baixaDiversa = baixaDiversa;
	}

}
