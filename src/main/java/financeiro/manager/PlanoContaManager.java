/*
 * Declares remote lookups over PlanoConta accounts. One returns PlanoContaSaldo rows for a date
 * range and a supplied list of Transacao. The others return the accounts available for a client
 * and an operacao, in a plain form, a form with a limit, and ativos and passivos variants. Every
 * method takes a Usuario and declares GenericException and RemoteException, and @RMI names
 * PlanoContaManagerImpl.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.PlanoContaManagerImpl;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.PlanoContaSaldo;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value = { PlanoContaManagerImpl.class })
public interface PlanoContaManager extends ObjectManager{

	// PlanoContaSaldo is both the filter type and the element type of the result. The transactions
	// are passed in as a list alongside the date range.
	ArrayList<PlanoContaSaldo> findPlanosContaWithTotais(PlanoContaSaldo filtro, Date dataInicial, Date dataFinal, ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException;

	// Picked over the next overload only by arity: four arguments call this one, and five (with
	// limit) call the other.
	ArrayList<PlanoConta> findPlanosDisponiveis(PlanoConta plano, Integer idCliente, String operacao, Usuario usuario) throws GenericException, RemoteException;

	ArrayList<PlanoConta> findPlanosDisponiveis(PlanoConta filtro, Integer idCliente, String operacao, Integer limit, Usuario usuario) throws GenericException, RemoteException;

	// The Ativos and Passivos variants take exactly the same five arguments, in the same order, as
	// the limit overload of findPlanosDisponiveis.
	ArrayList<PlanoConta> findPlanosDisponiveisAtivos(PlanoConta filtro, Integer idCliente, String operacao, Integer limit, Usuario usuario) 
			throws GenericException, RemoteException;

	ArrayList<PlanoConta> findPlanosDisponiveisPassivos(PlanoConta filtro, Integer idCliente, String operacao, Integer limit, Usuario usuario) 
			throws GenericException, RemoteException;

}
