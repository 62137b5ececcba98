/*
 * Binds a lookup field to AgenciaConta records: the inherited ObjectLov is set up with
 * idAgenciaConta as code and nome as description, and the selection is returned typed as
 * AgenciaConta. Two optional filters, the card flag and tipoConta, go both into the filter object
 * built by populaObjeto and into the search frame opened by pesquisar. Set them before a lookup or
 * search runs.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaConta;
import financeiro.persistencia.tables.AgenciaConta;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.lov.ObjectLov;

public class AgenciaContaLov extends ObjectLov {

	public static String P_ID_AGENCIA_CONTA = "P_ID_AGENCIA_CONTA";
	
	protected String tipoConta = null;
	
	private boolean isCartao = false;
	
	public AgenciaContaLov() {
		init();
	}

	public AgenciaContaLov(Window window) {
		super(window);
		init();
	}

	/**
	 * Only switches the card filter on; nothing in this class sets it back to false.
	 */
	public void isCartao() {
		isCartao = true;
	}
	
	private void init() {
		this.setFieldCodigo("idAgenciaConta");
		this.setFieldDescricao("nome");
		this.setClasse(AgenciaConta.class);
		this.setText("int");
	}

	/**
	 * Builds on the inherited filter and restricts it to the session client and ATIVO status.
	 * isCartao=1 is added only when flagged, and tipoConta only when it is non-null and non-empty.
	 */
	public Object populaObjeto() {
		AgenciaConta ac = (AgenciaConta)super.populaObjeto();
		ac.set_idCliente( Session.getOrganizacao().getIdCliente());
		ac.setStatus("ATIVO");
		if(isCartao) {
			ac.setIsCartao(1);
		}
		if(tipoConta != null && !tipoConta.equals("")) {
			ac.setTipoConta(tipoConta);
		}
		return ac;
	}

	public AgenciaConta getObject() {
		return (AgenciaConta)super.getObject();
	}

	public void pesquisar() {
		// The search frame gets the same tipoConta, ATIVO status and card flag as populaObjeto, so
		// typed lookups and searches filter alike.
		FrameConsultaConta fc = new FrameConsultaConta(window, true, this, tipoConta, "ATIVO", null, isCartao);
		fc.setModal(true);
		GuiSecurity.show(window, fc);
	}

	/**
	 * Returns an empty map when nothing is selected; otherwise P_ID_AGENCIA_CONTA holds the id as
	 * a string.
	 */
	public Map<String,Object>getParameters() {
		Map<String,Object> map = new HashMap();
		AgenciaConta agenciaConta= getObject();
		if(agenciaConta!= null) {
			map.put(P_ID_AGENCIA_CONTA,agenciaConta.getIdAgenciaConta().toString());
		}
		return map;
	}

	public String getTipoConta() {
		return tipoConta;
	}

	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}
}
