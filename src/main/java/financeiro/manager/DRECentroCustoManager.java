package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.DRECentroCustoManagerImpl;
import financeiro.persistencia.tables.dre.DreComparativo;
import financeiro.persistencia.tables.dre.DreGerencialCC;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The RMI annotation binds this interface to DRECentroCustoManagerImpl.
 */
@RMI(DRECentroCustoManagerImpl.class)
public interface DRECentroCustoManager extends ObjectManager  {
	
	/**
	 * This method is deprecated. findDreGerencial3 adds ignorarPlanoConta, incluirApenasConta and
	 * excluirContaGerencial.
	 */
	@Deprecated
	ArrayList<DreGerencialCC> findDreGerencial(Integer idEmpresa, String periodo, Integer idCentroCustoPai, Integer idClasseGerencialPai, Integer exibirMovimentacao, String ignorarCentroCusto, boolean incluirMovimentacaoPaciente, Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * Several String filters sit next to each other here, so their order must match this signature
	 * exactly.
	 */
	ArrayList<DreGerencialCC> findDreGerencial3(Integer idEmpresa, String periodo, Integer idCentroCustoPai, Integer idClasseGerencialPai, Integer exibirMovimentacao, String ignorarCentroCusto, String ignorarPlanoConta, boolean incluirMovimentacaoPaciente, String incluirApenasConta, String excluirContaGerencial, Usuario usuario) throws GenericException, RemoteException;
	
	/**
	 * This method is deprecated. findDreGrupoContas3 adds the ignorar filters,
	 * somenteMovimentacaoNaPeriodo, incluirApenasConta and excluirContaGerencial.
	 */
	@Deprecated
	ArrayList<DreGrupoContasCC> findDreGrupoContas(Integer idEmpresa, String periodo, Integer idCentroCustoPai, Integer idGrupoContaPai, Integer idClasseGerencialPai, boolean incluirMovimentacaoPaciente, boolean soDetalhesDeClassesGerenciais, Usuario usuario) throws GenericException, RemoteException;
	
	ArrayList<DreGrupoContasCC> findDreGrupoContas3(Integer idEmpresa, String periodo, Integer idCentroCustoPai, Integer idGrupoContaPai, Integer idClasseGerencialPai, String ignorarCentroCusto, String ignorarPlanoConta, boolean incluirMovimentacaoPaciente, boolean soDetalhesDeClassesGerenciais, boolean somenteMovimentacaoNaPeriodo, String incluirApenasConta, String excluirContaGerencial, Usuario usuario) throws GenericException, RemoteException;

	void importarMovimentacaoDre(Integer item, Integer idDre, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * dataInicio and dataFim are Strings and are separated by other arguments, so check their
	 * positions when calling.
	 */
	ArrayList<DreComparativo> findDreComparativoAnual(Integer idEmpresa, String periodo, Integer idCentroCusto, String ignorarCentroCusto,  Integer idContaGerencial, Integer ano1, Integer anoN, String dataInicio, boolean movimentacaoPaciente, boolean considerarTodasClasses, String dataFim, Usuario usuario) throws GenericException, RemoteException;
	
}
