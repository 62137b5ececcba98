/*
 * Lookup for destination accounts. A code lookup sends the AgenciaConta straight to the manager's
 * primary-key search for the session user, instead of taking the first entry of the user's account
 * list as ContaLov does. Errors from either lookup are turned into GuiException with fixed
 * messages instead of the cause's text.
 */
package financeiro.gui.lov;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.AgenciaContaManager;
import financeiro.persistencia.tables.AgenciaConta;

import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;

import swa.persistency.exceptions.GenericException;

public class ContaDestinoLov extends ContaLov {
	
	
	
	
	private static final long serialVersionUID = -7575502584131626501L;

	/*
	 * Faz a busca pelo objeto correspondente ao ID.
	 */
	public Object findPrimaryKey(Object obj) throws GuiException {
		try {
			AgenciaContaManager manager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
			AgenciaConta agencia = (AgenciaConta) obj;
			// A null argument or an object without an id gives null before any query runs.
			if (agencia == null || agencia.getIdAgenciaConta() == null) return null;
			
			// operacao is not passed here, so the inherited operacao does not narrow a code lookup
			// in this subclass.
			agencia = manager.findByPrimaryKey(agencia, Session.getUsuario());
			
			return agencia;
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new GuiException("Erro de comunicação com o servidor.");
		}
		catch(GenericException e) {
			e.printStackTrace();
			throw new GuiException("Erro ao consultar uma Conta de Destino.");
		}
	}
	/**
	 * Retorna um ArrayList com as agencias que satisfazem os requisitos de busca
	 */
	public ArrayList<AgenciaConta>findOtherFields(Object obj) throws GuiException {
		try {
			AgenciaContaManager manager = FacadeFactoryLocal.newInstance(AgenciaContaManager.class);
			AgenciaConta agencia = (AgenciaConta) obj;
			
			// This is the parent's query with a limit argument of 20 and the inherited operacao.
			// Only the error messages differ.
			return manager.findContasByUsuario(agencia, Session.getUsuario(), 20, operacao);
		}
		catch(RemoteException e) {
			e.printStackTrace();
			throw new GuiException("Erro de comunicação com o servidor.");
		}
		catch(GenericException e) {
			e.printStackTrace();
			throw new GuiException("Erro ao consultar uma Conta de Destino.");
		}
	}
}
