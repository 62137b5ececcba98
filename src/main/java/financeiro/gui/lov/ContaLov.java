/*
 * Lookup over AgenciaConta that answers typed codes and search text through
 * AgenciaContaManager.findContasByUsuario for the session user, passing along the operacao that
 * callers set. The code lookup takes the first entry of the returned list, and the text search
 * passes a limit argument of 20. populaObjeto builds the query example with the session client,
 * ATIVO status and, when set, tipoConta. pesquisar opens the search frame with the same tipoConta,
 * ATIVO and operacao. getParameters exposes the chosen id under P_ID_AGENCIA_CONTA.
 */
package financeiro.gui.lov;

import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaConta;
import financeiro.manager.AgenciaContaManager;
import financeiro.persistencia.tables.AgenciaConta;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.lov.ObjectLov;

import swa.persistency.exceptions.GenericException;

public class ContaLov extends ObjectLov {
	
	/**
	 * Map key under which getParameters publishes the selected account id.
	 */
	public static String P_ID_AGENCIA_CONTA = "P_ID_AGENCIA_CONTA";
	/**
	 * Optional account type. When it is null or empty, populaObjeto leaves the type out of the
	 * example. It is passed to the search frame as it stands.
	 */
	protected String tipoConta = null; 
	
	/**
	 * Values meant for operacao. This class only forwards operacao to the manager and the search
	 * frame and never compares it with these.
	 */
	public static final String PAGAMENTO = "PAGAMENTO";
	public static final String RECEBIMENTO = "RECEBIMENTO";
	public static final String TRANSFERENCIA = "TRANSFERENCIA";
	public static final String VISUALIZACAO_CAIXA = "VISUALIZACAO_CAIXA";
	
	/**
	 * Null until setOperacao is called. It is passed unchanged to every findContasByUsuario call
	 * and to FrameConsultaConta.
	 */
	protected String operacao;
	
	public ContaLov(){
		setFieldCodigo("idAgenciaConta");
		setFieldDescricao("nome");
		setClasse(AgenciaConta.class);
		setText("int");
	}
	/*
	 * Faz a busca pelo objeto correspondente ao ID.
	 */
	public Object findPrimaryKey(Object obj) throws GuiException {
		try {
			AgenciaContaManager acmanager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
			// Passes -1 as the limit argument, where findOtherFields passes 20. A null or empty
			// list gives null, and when several accounts return only the first is used.
			ArrayList<AgenciaConta> lista = acmanager.findContasByUsuario((AgenciaConta)obj, Session.getUsuario(), -1, operacao);
			if (lista == null || lista.size() <= 0) return null;

			return lista.get(0);
		}
		catch(RemoteException e) {
			e.printStackTrace();
			// The cause's own message is passed on, unlike the fixed texts in ContaDestinoLov.
			throw new GuiException(e.getMessage());
		}
		catch(GenericException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		}
	}
	/**
	 * Retorna um ArrayList de <AgenciaConta> de acordo com o que o usuario digitou
	 */
	public ArrayList<AgenciaConta> findOtherFields(Object obj) throws GuiException{
		try {
			AgenciaContaManager acmanager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
			ArrayList<AgenciaConta> lista = acmanager.findContasByUsuario((AgenciaConta)obj, Session.getUsuario(), 20, operacao);
			
			return lista;
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		}
		catch(GenericException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		}
	}
	
	@Override
	public Object populaObjeto(){
		AgenciaConta ac = (AgenciaConta) super.populaObjeto();
		// Client and ATIVO are set after the base fills the example, so they override whatever it
		// held for those fields.
		ac.set_idCliente(Session.getOrganizacao().getIdCliente());
		ac.setStatus("ATIVO");
		if(tipoConta != null && !tipoConta.equals("")) {
			ac.setTipoConta(tipoConta);
		}
		return ac;
	}

	public AgenciaConta getObject(){
		return (AgenciaConta) super.getObject();
	}
	/**
	 * Instancia o frame de pesquisar.
	 */
	public void pesquisar(){
		// The frame receives the same filters populaObjeto applies: tipoConta and ATIVO, plus
		// operacao.
		FrameConsultaConta fc = new FrameConsultaConta(window, true, this, tipoConta, "ATIVO", operacao, false);
		fc.setModal(true);
		GuiSecurity.show(window, fc);
	}
	
	

	public Map<String, Object> getParameters() {
		 Map<String, Object> map = new HashMap<String, Object>();
		 AgenciaConta agenciaConta = getObject();
		 // With nothing selected the map is returned empty, not null.
		 if(agenciaConta != null)
		 	map.put(P_ID_AGENCIA_CONTA, agenciaConta.getIdAgenciaConta().toString());
		 return map;
	}
	
	public String getTipoConta() {
		return tipoConta;
	}
	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}
	
	public String getOperacao() {
		return operacao;
	}
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	
}
