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

	ArrayList<PlanoContaSaldo> findPlanosContaWithTotais(PlanoContaSaldo filtro, Date dataInicial, Date dataFinal, ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException;

	// Picked over the next overload only by arity: four arguments call this one, and five (with
	// situacao) call the other.
	ArrayList<PlanoConta> findPlanosDisponiveis(PlanoConta plano, Integer coluna, String ordem, Usuario usuario) throws GenericException, RemoteException;

	ArrayList<PlanoConta> findPlanosDisponiveis(PlanoConta filtro, Integer tipo, String texto, Integer situacao, Usuario usuario) throws GenericException, RemoteException;

	// Ativos and Passivos share the parameter list of the five-argument findPlanosDisponiveis.
	ArrayList<PlanoConta> findPlanosDisponiveisAtivos(PlanoConta filtro, Integer tipo, String texto, Integer situacao, Usuario usuario) 
			throws GenericException, RemoteException;

	ArrayList<PlanoConta> findPlanosDisponiveisPassivos(PlanoConta filtro, Integer tipo, String texto, Integer situacao, Usuario usuario) 
			throws GenericException, RemoteException;

}
