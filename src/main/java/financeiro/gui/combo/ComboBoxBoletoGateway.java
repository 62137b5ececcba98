/*
 * Lists active boleto gateway configurations in a combo box, newest first. refresh builds a probe
 * object with status ATIVO through populaObjeto, adds optional filter clauses chosen by four flags
 * to a base condition, and loads the matching rows through ObjectManager. The flags are read only
 * inside refresh, so after calling any setter the caller must call refresh again. The
 * constructor's own refresh runs with all four flags false. getObject hides the placeholder row by
 * requiring an id.
 */
package financeiro.gui.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.boleto.BoletoGateway;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class ComboBoxBoletoGateway extends AbstractComboBoxFlex {

	private boolean isSomenteGateways;
	private boolean isSomenteCredenciada;
	private boolean isSomenteCartao;
	private boolean isSomenteBoleto;
	
	public ComboBoxBoletoGateway() {
		super(new ArrayList(), "gateway# - #descricao# - #_contaBancaria$ - #idBoletoGateway", "idBoletoGateway");
		refresh();
	}

	public void changeSelectionEvent() {
	
	}
	
	public void refresh() {
		this.clear();
		
		ArrayList<BoletoGateway> concs = new ArrayList<BoletoGateway>();
		BoletoGateway conc = populaObjeto();
		if (conc!=null) {
			addItemTodos(concs);			
			// The always-true " 1=1 " lets each enabled filter be appended with a leading "and",
			// whichever of the others are on.
			String where = " 1=1 ";
			if(isSomenteGateways) {
				where += " and bg.gateway in ('PJBANK','MAXIPAGO','CIELO', 'ASAAS', 'GETNET') ";
			}
			// Card filter: a non-ASAAS gateway needs is_cartao set, with null counted as 0, while
			// every ASAAS row passes.
			if(isSomenteCartao) {
				where += " and ( (bg.gateway <> 'ASAAS' and coalesce(bg.is_cartao,0) = 1 ) "
						+ "\tor "
						+ "\tbg.gateway = 'ASAAS' )";
			}
			if(isSomenteBoleto) {
				where += " and coalesce(bg.is_cartao,0) = 0 ";
			}
			if(isSomenteCredenciada) {
				where += " and bg.credenciada = 1 ";
			}
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				ArrayList al = om.findByOthersFields(conc, Session.getUsuario(), where, "bg.data_criacao desc ", null);
				concs.addAll(al);
				this.setDados(concs);
			} catch(RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When itemTodos is on, a prompt row with no id is added first, so getObject returns null
	 * while it is selected.
	 */
	public void addItemTodos(ArrayList concs) {
		BoletoGateway turma = new BoletoGateway();
		if(this.itemTodos) {
			turma.setDescricao("- - Configurar um Gateway");
			turma.set_contaBancaria("-");
			concs.add(turma);
		}
	}	
	
	public BoletoGateway populaObjeto() {
		BoletoGateway conc = new BoletoGateway();
		conc.setStatus("ATIVO");
		
		return conc;
	}
	
	public BoletoGateway getObject() {
		BoletoGateway conta = (BoletoGateway)super.getObject();
		if (conta!=null && conta.getIdBoletoGateway()!=null) return conta;
		return null;
	}

	public void setSomenteGateways(boolean isSomenteGateways) {
		this.isSomenteGateways = isSomenteGateways;
	}

	public void setSomenteCredenciada(boolean isSomenteCredenciada) {
		this.isSomenteCredenciada = isSomenteCredenciada;
	}
	
	public void setSomenteCartao(boolean isSomenteCartao) {
		this.isSomenteCartao = isSomenteCartao;
	}

	public void setSomenteBoleto(boolean isSomenteBoleto) {
		this.isSomenteBoleto = isSomenteBoleto;
	}
}
